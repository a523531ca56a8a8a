/*
 * Describes a person account read through Jackson, with company, carrier, license, terminal and
 * preference fields, and derives settings from them. Two static tables keyed by the same five
 * alert-setting strings turn violation_alerts into minutes or a display string, and a reverse
 * lookup maps display text back to the key. time_zone_offset() computes the zone offset at local
 * noon of the current day, and update_settings_from_settings copies ELD and vehicle flags from
 * fleet settings into eld_mode and vehicle_enabled.
 */
package com.zenterio.harpie.oldModel;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.singleton.TimeZoneUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Jackson skips JSON keys with no matching field instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset extends BaseModel implements Serializable {

    private static final String VIOLATION_ALERT_TIME_NEVER = "never";
    private static final String VIOLATION_ALERT_TIME_15_MINUTES = "15_minutes";
    private static final String VIOLATION_ALERT_TIME_30_MINUTES = "30_minutes";
    private static final String VIOLATION_ALERT_TIME_45_MINUTES = "45_minutes";
    private static final String VIOLATION_ALERT_TIME_1_HOUR = "1_hour";

    /**
     * Both tables share the five keys above: this one gives a string resource id, the next gives
     * minutes.
     */
    private static HashMap<String, Integer> VIOLATION_ALERT_STRINGS = new HashMap<>();
    private static HashMap<String, Integer> VIOLATION_ALERT_TIMES = new HashMap<>();

    static {
        // "never" maps to 0, the same result get_violation_alert_time gives for an unknown or null
        // setting.
        VIOLATION_ALERT_TIMES.put(VIOLATION_ALERT_TIME_NEVER, 0);
        VIOLATION_ALERT_TIMES.put(VIOLATION_ALERT_TIME_15_MINUTES, 15);
        VIOLATION_ALERT_TIMES.put(VIOLATION_ALERT_TIME_30_MINUTES, 30);
        VIOLATION_ALERT_TIMES.put(VIOLATION_ALERT_TIME_45_MINUTES, 45);
        VIOLATION_ALERT_TIMES.put(VIOLATION_ALERT_TIME_1_HOUR, 60);

        VIOLATION_ALERT_STRINGS.put(VIOLATION_ALERT_TIME_NEVER, R.string.never);
        VIOLATION_ALERT_STRINGS.put(VIOLATION_ALERT_TIME_15_MINUTES, R.string.minutes_15);
        VIOLATION_ALERT_STRINGS.put(VIOLATION_ALERT_TIME_30_MINUTES, R.string.minutes_30);
        VIOLATION_ALERT_STRINGS.put(VIOLATION_ALERT_TIME_45_MINUTES, R.string.minutes_45);
        VIOLATION_ALERT_STRINGS.put(VIOLATION_ALERT_TIME_1_HOUR, R.string.hour_1);
    }

    /**
     * Declaring id here hides BaseModel's int id: code in this class, such as toString, reads this
     * Integer, while the inherited getId and setId work on the base field.
     */
    public Integer id;
    public String first_name, last_name;
    public String time_zone;
    String time_zone_abbreviation;
    public Integer company;
    public Integer carrier;
    public String email;
    public String cycle;
    /**
     * Holds whatever was stored, while the method of the same name recomputes the offset from
     * time_zone on each call.
     */
    public int time_zone_offset;
    public Boolean eld_mode = true;
    public Boolean vehicle_enabled = true;
    public Integer current_vehicle_id;
    public String violation_alerts;
    public String status;

    public String carrier_name;
    public String carrier_street;
    public String carrier_city;
    public String carrier_state;
    public String carrier_zip;
    public String drivers_license_number;
    public String drivers_license_state;
    public String dot_id;

    public boolean metric_units;
    public boolean exception_24_hour_restart = false;
    public boolean exception_8_hour_break = false;
    public boolean exception_wait_time = false;
    public String driver_company_id;
    public boolean location_services_enabled;
    public boolean minute_logs = true;
    public String terminal_address, terminal_street, terminal_city, terminal_state, terminal_zip;
    public String reference;
    public long contact;
    public String tractor_num;
    public String trailer_1_num;
    public LinkedHashSet<String> mobile_onboarding_steps_completed = new LinkedHashSet<>();
    public String name;

    /**
     * Still runs BaseModel(), so every new Asset gets a fresh fleet_id.
     */
    public Asset() {

    }

    public Asset(String first_name) {
        super();
        this.first_name = first_name;
    }

    /**
     * The offset is added to epoch seconds, so it is in seconds. It shifts now into local time,
     * floors to local midnight, adds 12 hours and shifts back, then asks for the offset at that
     * instant. With offset -18000 and now 100000: local 82000, midnight 0, noon 43200, back to UTC
     * 61200.
     */
    public int time_zone_offset() {
        long now = System.currentTimeMillis() / 1000;
        long offset = TimeZoneUtil.getTimeZoneOffset(now, time_zone);
        now += offset;
        long end = now - (now % 86400);
        end += 43200;
        end -= offset;
        int start_timezone_offset = TimeZoneUtil.getTimeZoneOffset(end, time_zone);
        return start_timezone_offset;
    }

    public Integer company_id() {
        return (company);
    }

    public Integer carrier_id() {
        return (carrier);
    }

    public boolean vehicles_enabled() {
        // A null vehicle_enabled counts as enabled.
        if (vehicle_enabled != null) {
            return vehicle_enabled;
        } else {
            return true;
        }
    }

    public boolean eld_enabled() {
        return eld_mode;
    }

    public boolean update_settings_from_settings(FleetSettings settings) {
        // Any nonzero flag value means enabled; the method returns true in every case.
        eld_mode = settings.getFlag().getEld() != 0;
        vehicle_enabled = settings.getFlag().getVehicles() != 0;
        return true;
    }

    public boolean require_location_on_log_events() {
        return true;
    }

    public int get_violation_alert_time() {
        // The map returns null for a null or unknown violation_alerts, and that case yields 0
        // minutes.
        return VIOLATION_ALERT_TIMES.get(violation_alerts) == null ? 0 : VIOLATION_ALERT_TIMES.get(violation_alerts);
    }

    public String get_violation_alert_string(Context context) {
        Integer result = VIOLATION_ALERT_STRINGS.get(violation_alerts);
        // An unknown setting yields an empty string instead of a resource lookup.
        return result == null ? "" : context.getResources().getString(result);
    }

    /**
     * Reverse of get_violation_alert_string: compares the given text with each localized label and
     * returns the first matching key, or null if none matches, so it depends on the current
     * locale's resources.
     */
    public static String get_violation_alert_id(Context context, String string) {
        for (String key : VIOLATION_ALERT_STRINGS.keySet()) {
            if (TextUtils.equals(string, context.getResources().getString(VIOLATION_ALERT_STRINGS.get(key)))) {
                return key;
            }
        }
        return null;
    }

    public String full_name() {
        // The space is added only when both parts are present: "Ann" and "Lee" give "Ann Lee",
        // only "Lee" gives "Lee", neither gives "".
        return (TextUtils.isEmpty(first_name) ? "" : first_name) + (TextUtils.isEmpty(last_name) ? "" : ((TextUtils.isEmpty(first_name) ? "" : " ") + last_name));
    }

    @Override
    public String toString() {
        // For an Asset get_object_type returns "person", so the result looks like "person    7
        // Ann Lee".
        String string = get_object_type();
        return string += "    " + id + "  " + full_name();
    }
}
