/*
 * Receives fleet-wide settings through Gson. Each field is bound to the JSON key named in its
 * @SerializedName, and @Expose keeps it included when Gson is built to skip unexposed fields.
 * Boolean and String fields stay null when their key is missing, while the int fields stay 0, so a
 * caller cannot tell an absent int from an explicit zero. Accessors read and write the fields
 * without validation.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewFleetSettings {

    /**
     * Renaming a Java field is harmless because the string key drives the mapping; changing the
     * string stops existing JSON from being read into the field.
     */
    @SerializedName("hosEnable")
    @Expose
    private Boolean hosEnable;

    @SerializedName("trackMode")
    @Expose
    private String trackMode;

    @SerializedName("vehicles")
    @Expose
    private Boolean vehicles;

    /**
     * cerberus and orthrus are public, so they can be changed directly as well as through their
     * accessors.
     */
    @SerializedName("cerberus")
    @Expose
    public String cerberus;

    @SerializedName("orthrus")
    @Expose
    public String orthrus;

    /**
     * Primitive int, so a missing tasks key reads as 0.
     */
    @SerializedName("tasks")
    @Expose
    private int tasks;

    /**
     * Both intervals are plain ints with no unit or range check here; 0 is also what a missing key
     * produces.
     */
    @SerializedName("trackingInterval")
    @Expose
    private int trackingInterval;

    @SerializedName("idleInterval")
    @Expose
    private int idleInterval;

    /**
     * trackingStart, trackingEnd and trackingDays are kept as raw strings and are not parsed or
     * validated in this class.
     */
    @SerializedName("trackingStart")
    @Expose
    private String trackingStart;

    @SerializedName("trackingEnd")
    @Expose
    private String trackingEnd;

    @SerializedName("trackingDays")
    @Expose
    private String trackingDays;

    @SerializedName("supportEmail")
    @Expose
    private String supportEmail;

    @SerializedName("supportPhone")
    @Expose
    private String supportPhone;

    @SerializedName("places")
    @Expose
    private Boolean places;

    /**
     * usertask is a separate int key from tasks; no code here links the two.
     */
    @SerializedName("usertask")
    @Expose
    private int usertask;


    public Boolean getHosEnable() {
        return hosEnable;
    }

    public void setHosEnable(Boolean hosEnable) {
        this.hosEnable = hosEnable;
    }

    public String getTrackMode() {
        return trackMode;
    }

    public void setTrackMode(String trackMode) {
        this.trackMode = trackMode;
    }

    public Boolean getVehicles() {
        return vehicles;
    }

    public void setVehicles(Boolean vehicles) {
        this.vehicles = vehicles;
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

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public int getIdleInterval() {
        return idleInterval;
    }

    public void setIdleInterval(int idleInterval) {
        this.idleInterval = idleInterval;
    }

    public String getTrackingStart() {
        return trackingStart;
    }

    public void setTrackingStart(String trackingStart) {
        this.trackingStart = trackingStart;
    }

    public String getTrackingEnd() {
        return trackingEnd;
    }

    public void setTrackingEnd(String trackingEnd) {
        this.trackingEnd = trackingEnd;
    }

    public String getTrackingDays() {
        return trackingDays;
    }

    public void setTrackingDays(String trackingDays) {
        this.trackingDays = trackingDays;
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

    public Boolean getPlaces() {
        return places;
    }

    public void setPlaces(Boolean places) {
        this.places = places;
    }

    public int getUsertask() {
        return usertask;
    }

    public void setUsertask(int usertask) {
        this.usertask = usertask;
    }

}
