/*
 * Holds one vehicle data message: engine state, speed, rpm, engine hours, ignition, type,
 * odometer, VIN and asset id, plus created and sent times. Jackson skips unknown JSON properties.
 * Each new instance gets its own random id, which setId or deserialization can replace.
 */
package com.zenterio.harpie.newModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlueLinkMessage implements Serializable {
    /**
     * A random UUID in lowercase, using Locale.US so the case change does not depend on the device
     * language.
     */
    public String id = UUID.randomUUID().toString().toLowerCase(Locale.US);
    /**
     * Both times stay 0 until they are set.
     */
    public long createdTime;
    public long sentTime;
    public Integer asset_id;
    private String bl_en_state;
    public String bl_en_speed;
    public String bl_en_rpm;
    public String bl_eng_hrs;
    public String type;
    public String ignition;
    public double veh_odo;
    public String vin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public Integer getAsset_id() {
        return asset_id;
    }

    public void setAsset_id(Integer asset_id) {
        this.asset_id = asset_id;
    }

    public String getBl_en_state() {
        return bl_en_state;
    }

    public void setBl_en_state(String bl_en_state) {
        this.bl_en_state = bl_en_state;
    }

    public String getBl_en_speed() {
        return bl_en_speed;
    }

    public void setBl_en_speed(String bl_en_speed) {
        this.bl_en_speed = bl_en_speed;
    }

    public String getBl_en_rpm() {
        return bl_en_rpm;
    }

    public void setBl_en_rpm(String bl_en_rpm) {
        this.bl_en_rpm = bl_en_rpm;
    }

    public String getBl_eng_hrs() {
        return bl_eng_hrs;
    }

    public void setBl_eng_hrs(String bl_eng_hrs) {
        this.bl_eng_hrs = bl_eng_hrs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public double getVeh_odo() {
        return veh_odo;
    }

    public void setVeh_odo(double veh_odo) {
        this.veh_odo = veh_odo;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // Includes only odometer, engine hours, rpm and speed, and ends with CRLF so joined
        // messages fall on separate lines. For example: "Odo: 1234.5, EngHours: 10, rpm: 800,
        // speed: 0. \r\n".
        return "Odo: " +this.veh_odo + ", EngHours: " +this.bl_eng_hrs + ", rpm: " + this.bl_en_rpm + ", speed: " + this.bl_en_speed +". \r\n";
    }
}
