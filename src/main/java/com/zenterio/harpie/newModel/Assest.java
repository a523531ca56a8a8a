/*
 * Holds one user or driver record with names, license, carrier, time-zone and rule-exception
 * settings. Jackson skips unknown JSON properties, and the class is Serializable so a record can
 * be passed around as a whole. Most members only get and set fields. getTime_zone_offset computes
 * the current day's offset from time_zone instead of returning the stored field, and
 * get_violation_alert_time turns the violation_alerts code into minutes through a static table.
 */
package com.zenterio.harpie.newModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.TimeZoneUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Assest implements Serializable {
    /**
     * A LinkedHashSet keeps the steps in the order they were added and drops duplicates.
     */
    public LinkedHashSet<String> mobile_onboarding_steps_completed = new LinkedHashSet<>();
    public int id = 0;
    public String user_status;
    /**
     * Written by setTime_zone_offset, but getTime_zone_offset computes its value from time_zone
     * and does not read this field.
     */
    public int time_zone_offset;
    public boolean minute_logs = true;

    private String name;
    private String reference;
    private String cycle;
    private String dot_id;
    private String drivers_license_number;
    private String drivers_license_state;
    private String email;
    /**
     * Both names default to an empty string, so they are non-null until a setter stores null.
     */
    private String last_name = "";
    private String first_name = "";
    private String terminal_address;
    private String time_zone;
    private String time_zone_abbreviation;
    private String violation_alerts;
    private int company = 0;
    private int carrier = 0;
    private String carrier_name;
    private String carrier_city;
    private String carrier_state;
    /**
     * Boxed so it can be null when no vehicle id is set, unlike company and carrier, which default
     * to 0.
     */
    private Integer current_vehicle_id;

    private Boolean eld_mode = true;
    private Boolean vehicle_enabled = true;
    private Boolean exception_24_hour_restart = false;
    private Boolean exception_8_hour_break = false;
    private Boolean exception_wait_time = false;
    private boolean metric_units = true;

    private static final String VIOLATION_ALERT_TIME_NEVER = "never";
    private static final String VIOLATION_ALERT_TIME_1_HOUR = "1_hour";
    private static final String VIOLATION_ALERT_TIME_45_MINUTES = "45_minutes";
    private static final String VIOLATION_ALERT_TIME_30_MINUTES = "30_minutes";
    private static final String VIOLATION_ALERT_TIME_15_MINUTES = "15_minutes";

    /**
     * Maps each violation-alert code to the string resource id of its display text.
     */
    private static HashMap<String, Integer> VIOLATION_ALERT_STRINGS = new HashMap<>();
    /**
     * Maps each violation-alert code to minutes; "never" maps to 0.
     */
    private static HashMap<String, Integer> VIOLATION_ALERT_TIMES = new HashMap<>();

    static {
        VIOLATION_ALERT_TIMES.put(Assest.VIOLATION_ALERT_TIME_NEVER, 0);
        VIOLATION_ALERT_TIMES.put(Assest.VIOLATION_ALERT_TIME_15_MINUTES, 15);
        VIOLATION_ALERT_TIMES.put(Assest.VIOLATION_ALERT_TIME_30_MINUTES, 30);
        VIOLATION_ALERT_TIMES.put(Assest.VIOLATION_ALERT_TIME_45_MINUTES, 45);
        VIOLATION_ALERT_TIMES.put(Assest.VIOLATION_ALERT_TIME_1_HOUR, 60);

        VIOLATION_ALERT_STRINGS.put(Assest.VIOLATION_ALERT_TIME_NEVER, R.string.never);
        VIOLATION_ALERT_STRINGS.put(Assest.VIOLATION_ALERT_TIME_15_MINUTES, R.string.minutes_15);
        VIOLATION_ALERT_STRINGS.put(Assest.VIOLATION_ALERT_TIME_30_MINUTES, R.string.minutes_30);
        VIOLATION_ALERT_STRINGS.put(Assest.VIOLATION_ALERT_TIME_45_MINUTES, R.string.minutes_45);
        VIOLATION_ALERT_STRINGS.put(Assest.VIOLATION_ALERT_TIME_1_HOUR, R.string.hour_1);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_Status() {
        return user_status;
    }

    public void setUser_Status(String user_status) {
        this.user_status = user_status;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public void setCarrier_name(String carrier_name) {
        this.carrier_name = carrier_name;
    }

    public String getCarrier_city() {
        return carrier_city;
    }

    public void setCarrier_city(String carrier_city) {
        this.carrier_city = carrier_city;
    }

    public String getCarrier_state() {
        return carrier_state;
    }

    public void setCarrier_state(String carrier_state) {
        this.carrier_state = carrier_state;
    }

    public LinkedHashSet<String> getMobile_onboarding_steps_completed() {
        return mobile_onboarding_steps_completed;
    }

    public void setMobile_onboarding_steps_completed(LinkedHashSet<String> mobile_onboarding_steps_completed) {
        this.mobile_onboarding_steps_completed = mobile_onboarding_steps_completed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getDot_id() {
        return dot_id;
    }

    public void setDot_id(String dot_id) {
        this.dot_id = dot_id;
    }

    public String getDrivers_license_number() {
        return drivers_license_number;
    }

    public void setDrivers_license_number(String drivers_license_number) {
        this.drivers_license_number = drivers_license_number;
    }

    public String getDrivers_license_state() {
        return drivers_license_state;
    }

    public void setDrivers_license_state(String drivers_license_state) {
        this.drivers_license_state = drivers_license_state;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getTerminal_address() {
        return terminal_address;
    }

    public void setTerminal_address(String terminal_address) {
        this.terminal_address = terminal_address;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getTime_zone_abbreviation() {
        return time_zone_abbreviation;
    }

    public void setTime_zone_abbreviation(String time_zone_abbreviation) {
        this.time_zone_abbreviation = time_zone_abbreviation;
    }

    public String getViolation_alerts() {
        return violation_alerts;
    }

    public void setViolation_alerts(String violation_alerts) {
        this.violation_alerts = violation_alerts;
    }

    public Boolean getEld_mode() {
        return eld_mode;
    }

    public void setEld_mode(Boolean eld_mode) {
        this.eld_mode = eld_mode;
    }

    public Boolean getVehicle_enabled() {
        return vehicle_enabled;
    }

    public void setVehicle_enabled(Boolean vehicle_enabled) {
        this.vehicle_enabled = vehicle_enabled;
    }

    public Boolean getException_24_hour_restart() {
        return exception_24_hour_restart;
    }

    public void setException_24_hour_restart(Boolean exception_24_hour_restart) {
        this.exception_24_hour_restart = exception_24_hour_restart;
    }

    public Boolean getException_8_hour_break() {
        return exception_8_hour_break;
    }

    public void setException_8_hour_break(Boolean exception_8_hour_break) {
        this.exception_8_hour_break = exception_8_hour_break;
    }

    public Boolean getException_wait_time() {
        return exception_wait_time;
    }

    public void setException_wait_time(Boolean exception_wait_time) {
        this.exception_wait_time = exception_wait_time;
    }

    public boolean isMetric_units() {
        return metric_units;
    }

    public void setMetric_units(boolean metric_units) {
        this.metric_units = metric_units;
    }

    public boolean isMinute_logs() {
        return minute_logs;
    }

    public void setMinute_logs(boolean minute_logs) {
        this.minute_logs = minute_logs;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getCarrier() {
        return carrier;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public Integer getCurrent_vehicle_id() {
        return current_vehicle_id;
    }

    public void setCurrent_vehicle_id(Integer current_vehicle_id) {
        this.current_vehicle_id = current_vehicle_id;
    }

    public int getTime_zone_offset() {
        // Shifts the current epoch second into local time, cuts it to local midnight and asks for
        // the offset at local noon, which is treated as seconds because it is added to seconds.
        // For example, with now = 90,000 and an offset of -18,000, local time is 72,000, midnight
        // is 0 and noon is 43,200, so the offset is taken at 61,200 UTC. An offset change early in
        // the day therefore does not alter the value used for that day.
        long now = System.currentTimeMillis() / 1000;
        long now_offset = TimeZoneUtil.getTimeZoneOffset(now, this.time_zone);
        now = now + now_offset;

        long start = now - now % 86400;

        return (TimeZoneUtil.getTimeZoneOffset(start + (86400 / 2) - now_offset, this.time_zone));
    }

    public void setTime_zone_offset(int time_zone_offset) {
        this.time_zone_offset = time_zone_offset;
    }

    /**
     * HashMap accepts a null key, so a null violation_alerts and any unknown code both give 0. For
     * example, "45_minutes" gives 45 and "2_hours" gives 0.
     */
    public int get_violation_alert_time() {
        return VIOLATION_ALERT_TIMES.get(this.violation_alerts) == null ?
                0 : VIOLATION_ALERT_TIMES.get(this.violation_alerts);
    }
}
