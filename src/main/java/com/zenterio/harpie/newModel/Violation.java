/*
 * Holds one violation record (an id, an asset id, a type string and start and end times as
 * strings) and a static lookup table from each known type string to its ViolationMetaData. The
 * string constants serve both as map keys in the static initializer and as the values a caller can
 * compare against getType(). The map is filled once, when the class is first loaded, and
 * hos_equivalency_string folds type and times into one comparable key.
 */
package com.zenterio.harpie.newModel;

import com.zenterio.harpie.R;
import com.zenterio.harpie.oldModel.ViolationMetaData;

import java.util.HashMap;
import java.util.Map;

public class Violation {

    /**
     * Each type constant below is registered in VIOLATION_TYPES by the static initializer, so
     * adding a constant without a matching put leaves lookups for that string returning null.
     */
    public static final String DUTY_14 = "duty_14";
    public static final String DUTY_15 = "duty_15";
    public static final String DRIVING_10 = "driving_10";
    public static final String DRIVING_11 = "driving_11";
    public static final String BREAK_30 = "break_30";
    public static final String CYCLE_60 = "cycle_60";
    public static final String CYCLE_70 = "cycle_70";

    public static final String CANADA_DUTY_16 = "canada_duty_16";
    public static final String CANADA_DRIVING_13 = "canada_driving_13";
    public static final String CANADA_DAILY_DUTY_14 = "canada_daily_duty_14";
    public static final String CANADA_DAILY_DRIVING_13 = "canada_daily_driving_13";
    public static final String CANADA_DAILY_BREAK_10 = "canada_daily_break_10";
    public static final String CANADA_BREAK_24 = "canada_break_24";
    public static final String CANADA_BREAK_24_70 = "canada_break_24_70";
    public static final String CANADA_OIL_DAILY_BREAK_10 = "canada_oil_daily_break_10";
    public static final String CYCLE_SWITCHING_36 = "cycle_switching_36";
    public static final String CYCLE_SWITCHING_72 = "cycle_switching_72";

    /**
     * Keyed by the type string; each ViolationMetaData is built from the same string plus a string
     * resource id. The field is public, static and not final, so any code can add to, remove from
     * or replace the table.
     */
    public static Map<String, ViolationMetaData> VIOLATION_TYPES = new HashMap<>();

    /**
     * These constant names do not match their string values (CANADA_DEFERRED_8 holds
     * "daily_break_8"), and lookups go by the value, so a type read from data must equal the
     * value.
     */
    public static final String CANADA_DEFERRED_8 = "daily_break_8";
    public static final String CANADA_DEFERRED_10 = "deferred_break_10";
    public static final String CANADA_DEFERRED_12 = "deferred_break_12";
    public static final String CANADA_CONSECUTIVE_OFF_8 = "consecutive_off_8";

    /**
     * Stays 0 until setAssetId is called; the other fields stay null until set.
     */
    private int assetId = 0;
    private String id;
    private String type;
    private String start_time;
    private String end_time;

    static {
        // Order of the puts does not matter in a HashMap, but a key put twice keeps only the later
        // metadata.
        VIOLATION_TYPES.put(DUTY_14, new ViolationMetaData(DUTY_14, R.string.violation_duty_14));
        VIOLATION_TYPES.put(DRIVING_11, new ViolationMetaData(DRIVING_11, R.string.violation_driving_11));
        VIOLATION_TYPES.put(BREAK_30, new ViolationMetaData(BREAK_30, R.string.violation_break_30));
        VIOLATION_TYPES.put(CYCLE_60, new ViolationMetaData(CYCLE_60, R.string.violation_cycle_60));
        VIOLATION_TYPES.put(CYCLE_70, new ViolationMetaData(CYCLE_70, R.string.violation_cycle_70));

        VIOLATION_TYPES.put(DUTY_15, new ViolationMetaData(DUTY_15, R.string.violation_duty_15));
        VIOLATION_TYPES.put(DRIVING_10, new ViolationMetaData(DRIVING_10, R.string.violation_driving_10));

        VIOLATION_TYPES.put(CANADA_DUTY_16, new ViolationMetaData(CANADA_DUTY_16, R.string.violation_canada_duty_16));
        VIOLATION_TYPES.put(CANADA_DRIVING_13, new ViolationMetaData(CANADA_DRIVING_13, R.string.violation_canada_driving_13));
        VIOLATION_TYPES.put(CANADA_DAILY_DUTY_14, new ViolationMetaData(CANADA_DAILY_DUTY_14, R.string.violation_canada_daily_duty_14));
        VIOLATION_TYPES.put(CANADA_DAILY_DRIVING_13, new ViolationMetaData(CANADA_DAILY_DRIVING_13, R.string.violation_canada_daily_driving_13));
        VIOLATION_TYPES.put(CANADA_DAILY_BREAK_10, new ViolationMetaData(CANADA_DAILY_BREAK_10, R.string.violation_canada_daily_break_10));
        VIOLATION_TYPES.put(CANADA_BREAK_24, new ViolationMetaData(CANADA_BREAK_24, R.string.violation_canada_break_24));
        VIOLATION_TYPES.put(CANADA_BREAK_24_70, new ViolationMetaData(CANADA_BREAK_24_70, R.string.violation_canada_break_24_70));
        VIOLATION_TYPES.put(CANADA_OIL_DAILY_BREAK_10, new ViolationMetaData(CANADA_OIL_DAILY_BREAK_10, R.string.violation_canada_oil_daily_break_10));
        VIOLATION_TYPES.put(CYCLE_SWITCHING_36, new ViolationMetaData(CYCLE_SWITCHING_36, R.string.violation_cycle_switching_36));
        VIOLATION_TYPES.put(CYCLE_SWITCHING_72, new ViolationMetaData(CYCLE_SWITCHING_72, R.string.violation_cycle_switching_72));

        VIOLATION_TYPES.put(CANADA_DEFERRED_8, new ViolationMetaData(CANADA_DEFERRED_8, R.string.violation_canada_deferred_8));
        VIOLATION_TYPES.put(CANADA_DEFERRED_10, new ViolationMetaData(CANADA_DEFERRED_10, R.string.violation_canada_deferred_10));
        VIOLATION_TYPES.put(CANADA_DEFERRED_12, new ViolationMetaData(CANADA_DEFERRED_12, R.string.violation_canada_deferred_12));
        VIOLATION_TYPES.put(CANADA_CONSECUTIVE_OFF_8, new ViolationMetaData(CANADA_CONSECUTIVE_OFF_8, R.string.violation_canada_consecutive_off_8));
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Joins type, start and end with colons, e.g. type "duty_14", start "a", end "b" gives
     * "duty_14:a:b"; a null field prints as "null". Two records with the same type and times give
     * the same string whatever their id or assetId.
     */
    public String hos_equivalency_string() {
        return String.format("%s:%s:%s", this.type, this.start_time, this.end_time);
    }
}
