/*
 * Records a vehicle choice with its driver, an update time and a driving flag; the fields are
 * public, so the accessors are optional.
 */
package com.zenterio.harpie.newModel;

public class VehicleSelection {
    public Integer vehicle;
    public String driver;

    /**
     * A long with no unit fixed here; it is 0 until set.
     */
    public long updateTime;
    public boolean isDriving;

    /**
     * Reads and writes the field vehicle under the name vehicle_id.
     */
    public Integer getVehicle_id() {
        return vehicle;
    }

    public void setVehicle_id(Integer vehicle_id) {
        this.vehicle = vehicle_id;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public boolean isDriving() {
        return isDriving;
    }

    public void setDriving(boolean driving) {
        isDriving = driving;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
