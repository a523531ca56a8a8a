/*
 * Holds an odometer reading and an engine-hours reading as boxed Doubles that stay null until
 * their setters are called.
 */
package com.zenterio.harpie.newModel;

public class SavedVehicle {
    private  Double odometer;
    private  Double engineHours;

    /**
     * Explicit no-argument constructor, leaving both readings null.
     */
    public SavedVehicle() {
    }

    public Double getOdometer() {
        return odometer;
    }

    public Double getEngineHours() {
        return engineHours;
    }

    public void setOdometer(Double odometer) {
        this.odometer = odometer;
    }

    public void setEngineHours(Double engineHours) {
        this.engineHours = engineHours;
    }
}
