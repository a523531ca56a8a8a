/*
 * Carries one telematics message read through Jackson: identifiers, creation and send epochs, GPS
 * fix, vehicle odometer and engine hours, and many engine and fluid readings held as raw strings.
 * The constants are string labels for message types and sections, and equality is by fleet_id and
 * created_epoch.
 */
package com.zenterio.harpie.oldModel;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlueLinkMessage extends BaseModel implements Serializable {
    /**
     * These labels are matched as exact strings, so spacing, punctuation and parentheses must stay
     * as written.
     */
    public final static String HOURLY_BREADCRUMB = "hourly_breadcrumb";
    public final static String VEHICLE_MOVING = "vehicle_moving";
    public final static String VEHICLE_STOPPED = "vehicle_stopped";
    public final static String ENGINE_STATE = "Engine State(1a01)";
    public final static String RPM_SPEED_LOAD = "RPM,speed,load etc.(1a02)";
    public final static String ODOMETER_ALL = "Total distances-all sources (1a03)";
    public final static String ODOMETER_FILTERED = "Odometer (filtered total distance) and engine hours (1a04)";
    public final static String FUEL_INFO = "Fuel Info (1a05))";
    public final static String BATTERY_AND_FLUID = "Battery and fluids info (1a07)";
    public final static String VEHICLE_VIN = "Vehicle VIN (1b01)";
    public final static String INTEGRATED_GROUP_INFO = "Intergated group Info (1b02)";
    public final static String DIAGNOSTIC_CODES = "Diagnostic codes (1b04)";
    public final static String DIAGNOSTIC_EVENT_ID = "Diagnostic Event ID (1b03)";
    public final static String END_OF_MESSAGE = "END";

    public String identifier;
    public Integer driver_id;
    public String type;
    public long created_epoch;
    public long sent_epoch;
    public double lbb_elapsed_hrs;
    public double lbb_accumulated_odo;
    /**
     * Boxed Doubles stay null when absent, unlike the primitive doubles around them, which default
     * to 0.0.
     */
    public Double lbb_rg_km;
    public Double lbb_rg_brg;
    public String lbb_rg_city;
    public double gps_lat;
    public double gps_lon;
    public double gps_accuracy;
    public double veh_odo;
    public double veh_eng_hrs;
    public String ignition;
    public String powerSupply;
    public String bl_en_vin_1939;
    public String bl_en_vin_1708;
    public String bl_eng_hrs;
    public String bl_en_oil_pressure;
    public String bl_en_rpm;
    public String bl_en_load;
    public String bl_en_state;
    public String bl_en_speed;
    public String bl_en_intake_pressure;
    public String bl_bt_current;
    public String bl_bt_voltage;
    public String bl_LevelSec;
    public String bl_LevelPrimary;
    public String bl_totalFuel;
    public String bl_FuelEconomy;
    public String bl_InstantEconomy;
    public String bl_CoolantLevel;
    public String bl_DiagnosticEventId;
    public String bl_OilLevel;
    public String bl_Odometer;
    public String bl_OilTemperature;
    public String bl_TransmissionOilTemperature;
    public String bl_TransmissionOilLevel;
    public String bl_InstantFuelRate;
    public String bl_CoolantTemperature;
    public String jsonObjectForValue;
    public int gps_fix_type;

    public String hour;
    public String vin;

    /**
     * This overloads rather than overrides equals(Object): it is chosen only when the argument's
     * static type is BlueLinkMessage, so hash-based collections and equals(Object) callers keep
     * identity comparison. Two null fleet_id values count as equal.
     */
    public boolean equals(BlueLinkMessage other) {
        return other != null &&
                TextUtils.equals(this.fleet_id, other.fleet_id) &&
                this.created_epoch == other.created_epoch;
    }

    /**
     * Prints the type, created epoch, odometer and a few engine readings after the object type
     * name "bluelink_message".
     */
    public String toString() {
        String string = get_object_type();
        string += "  " + type;
        string += "  created: " + created_epoch;
        string += "  veh_odo: " + veh_odo;
        string += "   eng_hrs: " + bl_eng_hrs;
        string += " / engine_speed: " + bl_en_rpm;
        string += " / engine_state: " + bl_en_state;
        string += " / speed_vehicle" + bl_en_speed;
        return string;
    }
}
