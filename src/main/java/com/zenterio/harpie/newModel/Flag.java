/*
 * A set of integer feature switches. FleetSettings fills most of them from booleans as 1 or 0,
 * while task and obd receive integer settings copied as they are.
 */
package com.zenterio.harpie.newModel;

public class Flag {

    /**
     * Holds the raw task setting, which may be other than 0 or 1; FleetSettings sets usertask to 1
     * only when this value is 2.
     */
    private int task;

    private int vehicles;

    private int places;

    private int hos;

    private int eld;

    private int clockin;

    private int usertask;

    /**
     * FleetSettings fills this from NewFleetSettings.getUsertask().
     */
    private int obd;

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public int getVehicles() {
        return vehicles;
    }

    public void setVehicles(int vehicles) {
        this.vehicles = vehicles;
    }

    public int getPlaces() {
        return places;
    }

    public void setPlaces(int places) {
        this.places = places;
    }

    public int getHos() {
        return hos;
    }

    public void setHos(int hos) {
        this.hos = hos;
    }

    public int getEld() {
        return eld;
    }

    public void setEld(int eld) {
        this.eld = eld;
    }

    public int getClockin() {
        return clockin;
    }

    public void setClockin(int clockin) {
        this.clockin = clockin;
    }

    public int getUsertask() {
        return usertask;
    }

    public void setUsertask(int usertask) {
        this.usertask = usertask;
    }

    public int getObd() {
        return obd;
    }

    public void setObd(int obd) {
        this.obd = obd;
    }
}
