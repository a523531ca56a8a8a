/*
 * Serializable tracking and support settings: schedule start and end, interval, idle time, days,
 * track mode, support contacts, two further strings, and a Flag of feature switches. The copying
 * constructor converts a NewFleetSettings into this shape, turning its booleans into 0/1 flags.
 * The no-arg constructor leaves strings and flags null and numbers 0.
 */
package com.zenterio.harpie.newModel;

import java.io.Serializable;

public class FleetSettings implements Serializable {
    private String start, end, trackMode, daysOfWeek,supportEmail,supportPhone,cerberus,orthrus;

    private int interval, idle;

    /**
     * Exposed through getFlag/setFlag rather than getFlags.
     */
    private Flag flags;

    public Flag getFlag ()
    {
        return flags;
    }

    public void setFlag (Flag flags)
    {
        this.flags = flags;
    }

    public String getStart ()
    {
        return start;
    }

    public void setStart (String start)
    {
        this.start = start;
    }

    public String getEnd ()
    {
        return end;
    }

    public void setEnd (String end)
    {
        this.end = end;
    }

    public int getInterval ()
    {
        return interval;
    }

    public void setInterval (int interval)
    {
        this.interval = interval;
    }

    public int getIdle ()
    {
        return idle;
    }

    public void setIdle (int idle)
    {
        this.idle = idle;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public String getTrackMode() {
        return trackMode;
    }

    public void setTrackMode(String trackMode) {
        this.trackMode = trackMode;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public String getCerberus() {
        return cerberus;
    }

    public void setCerberus(String cerberus) {
        this.cerberus = cerberus;
    }

    public String getOrthrus() {
        return orthrus;
    }

    public void setOrthrus(String orthrus) {
        this.orthrus = orthrus;
    }

    /**
     * fs must be non-null, and so must its track mode, because equalsIgnoreCase is called on it.
     */
    public FleetSettings(NewFleetSettings fs) {

        this.setStart(fs.getTrackingStart());
        this.setEnd(fs.getTrackingEnd());
        this.setInterval(fs.getTrackingInterval());
        this.setIdle(fs.getIdleInterval());
        this.setDaysOfWeek(fs.getTrackingDays());
        this.setTrackMode(fs.getTrackMode());
        this.setSupportEmail(fs.getSupportEmail());
        this.setSupportPhone(fs.getSupportPhone());
        this.setOrthrus(fs.getOrthrus());
        this.setCerberus(fs.getCerberus());

        // The eld flag is not set here and keeps its default 0.
        Flag f = new Flag();
        f.setVehicles(fs.getVehicles() ? 1:0);
        // Compares case-insensitively, so "Clock" or "CLOCK" give 1 and any other mode gives 0.
        f.setClockin(fs.getTrackMode().equalsIgnoreCase("clock")? 1:0);
        f.setPlaces(fs.getPlaces()? 1:0);
        f.setHos(fs.getHosEnable()? 1:0);
        // task copies the integer as it is; usertask is 1 only when it equals 2. For example,
        // tasks=2 gives task 2 and usertask 1, while tasks=1 gives usertask 0.
        f.setTask(fs.getTasks());
        f.setUsertask(fs.getTasks() == 2? 1:0);
        f.setObd(fs.getUsertask());

        this.setFlag(f);
    }
    public FleetSettings() {

    }
}
