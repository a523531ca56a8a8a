/*
 * A registry of duty-cycle definitions keyed by a type string, built once in the static block into
 * CYCLE_TYPES, plus static helpers that look cycles up by key or by the localized name picked in a
 * dropdown. Each Cycle carries hour and day limits, an inspection interval, drive and shift hours,
 * reset type keys matching those in CycleReset, string resource ids for its names, and a cargo
 * code. Dropdown lookups resolve resource ids through a Context and scan every entry; because
 * CYCLE_TYPES is a HashMap, which of several matches is found first is unspecified.
 */
package com.zenterio.harpie.newModel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Jackson skips JSON properties without a matching field; the no-arg constructor below lets
 * Jackson create instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cycle {

    private static final String TAG = "Cycle";

    /**
     * Keys of the exceptions map built in the constructor.
     */
    private static final String REST_BREAK = "rest_break";
    private static final String RESET = "reset";

    public static final String WAIT_TIME = "wait_time";

    /**
     * Cargo codes are compared directly with the int cargo argument that type() receives.
     */
    private static final int CARGO_TYPE_PROPERTY = 0;
    private static final int CARGO_TYPE_PASSENGER = 1;
    private static final int CARGO_TYPE_OIL_AND_GAS = 2;

    /**
     * This code has no entry in CARGO_TYPE_STRINGS, so cargo_type() returns null for cycles that
     * use it.
     */
    private static final int CARGO_TYPE_NONE = -1;

    /**
     * Filled only by the static block, keyed by each cycle's own type string, so the key always
     * equals cycle.type.
     */
    public static Map<String, Cycle> CYCLE_TYPES = new HashMap<>();
    public static Map<String, Cycle> CANADIAN_CYCLE_TYPES = new HashMap<>();

    /**
     * Maps a cargo code to a string resource id; only property and passenger have entries.
     */
    private static Map<Integer, Integer> CARGO_TYPE_STRINGS = new HashMap<>();

    private boolean metric;
    /**
     * Maps an exception name to its flag. The full constructor always creates it, even when it
     * stays empty; the no-arg constructor leaves it null.
     */
    private Map<String, Boolean> exceptions;
    /**
     * Index 0 is the normal reset and index 1 the one chosen when the 24-hour restart exception is
     * requested (see reset_type).
     */
    private String[] reset_types;

    /**
     * String resource ids, resolved only through a Context. The constructor takes them in the
     * order name, name_list, name_short.
     */
    private int name;
    private int name_short;
    private int name_list;

    public int hours;
    public int days;
    private int cargo_type;

    public String type;

    public int inspection_days;
    public int drive_hours;
    public int shift_hours;

    static {
        // USA cycles
        // These cycles can be assigned to either a Property or Passenger driver.
        // Each cycle is defined twice below.  The first instance (example: usa60h7d)
        // is for Property cycle type drivers.  The second instance (eg usa60h7d_p)
        // is for the Passenger cycle type drivers.
        CYCLE_TYPES.put("usa60h7d", new Cycle("usa60h7d", false, 60, 7, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_60_7_name, R.string.cycle_60_7_name_list, R.string.cycle_60_7_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        // Passenger variants reuse the property variant's name_list and name_short ids but have
        // their own name id, and 10/15 drive/shift hours instead of 11/14. The shared list name is
        // what makes multiple_cargo_options return true.
        CYCLE_TYPES.put("usa60h7d_p", new Cycle("usa60h7d_p", false, 60, 7, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_60_7_p_name, R.string.cycle_60_7_name_list, R.string.cycle_60_7_name_short, 10, 15, CARGO_TYPE_PASSENGER));


        CYCLE_TYPES.put("usa70h8d", new Cycle("usa70h8d", false, 70, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_70_8_name, R.string.cycle_70_8_name_list, R.string.cycle_70_8_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        CYCLE_TYPES.put("usa70h8d_p", new Cycle("usa70h8d_p", false, 70, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_70_8_p_name, R.string.cycle_70_8_name_list, R.string.cycle_70_8_name_short, 10, 15, CARGO_TYPE_PASSENGER));


        CYCLE_TYPES.put("usaCalifornia80h8d", new Cycle("usaCalifornia80h8d", false, 80, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_80_8_name, R.string.cycle_80_8_name_list, R.string.cycle_80_8_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        CYCLE_TYPES.put("usaCalifornia80h8d_p", new Cycle("usaCalifornia80h8d_p", false, 80, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_80_8_p_name, R.string.cycle_80_8_name_list, R.string.cycle_80_8_name_short, 10, 15, CARGO_TYPE_PASSENGER));


        CYCLE_TYPES.put("usaCalifornia112h8d", new Cycle("usaCalifornia112h8d", false, 112, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_112_8_name, R.string.cycle_112_8_name_list, R.string.cycle_112_8_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        CYCLE_TYPES.put("usaCalifornia112h8d_p", new Cycle("usaCalifornia112h8d_p", false, 112, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_112_8_p_name, R.string.cycle_112_8_name_list, R.string.cycle_112_8_name_short, 10, 15, CARGO_TYPE_PASSENGER));



        CYCLE_TYPES.put("usaAlaska70h7d", new Cycle("usaAlaska70h7d", false, 70, 7, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_70_7_a_name, R.string.cycle_70_7_a_name_list, R.string.cycle_70_7_a_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        CYCLE_TYPES.put("usaAlaska70h7d_p", new Cycle("usaAlaska70h7d_p", false, 70, 7, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_70_7_a_p_name, R.string.cycle_70_7_a_name_list, R.string.cycle_70_7_a_name_short, 10, 15, CARGO_TYPE_PASSENGER));



        CYCLE_TYPES.put("usaAlaska80h8d", new Cycle("usaAlaska80h8d", false, 80, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_80_8_a_name, R.string.cycle_80_8_a_name_list, R.string.cycle_80_8_a_name_short, 11, 14, CARGO_TYPE_PROPERTY));
        CYCLE_TYPES.put("usaAlaska80h8d_p", new Cycle("usaAlaska80h8d_p", false, 80, 8, 8,
                new Object[][] { {RESET, false}, {REST_BREAK, false} },
                new String[] { "34_hour", "34_hour" },
                R.string.cycle_80_8_a_p_name, R.string.cycle_80_8_a_name_list, R.string.cycle_80_8_a_name_short, 10, 15, CARGO_TYPE_PASSENGER));


        // Canadian entries are metric, have no exceptions (an empty map) and a single reset type,
        // so reset_type with the exception flag logs an error and returns null.
        CYCLE_TYPES.put("canada70h7d", new Cycle("canada70h7d", true, 70, 7, 15,
                null, new String[] { CycleReset.TYPE_36_HOUR },
                R.string.cycle_70_7_name, R.string.cycle_70_7_name_list, R.string.cycle_70_7_name_short, 13, 14, CARGO_TYPE_NONE));

        CYCLE_TYPES.put("canada80h7d", new Cycle("canada80h7d", true, 80, 7, 15,
                null, new String[] { CycleReset.TYPE_36_HOUR },
                R.string.cycle_80_7_name, R.string.cycle_80_7_name_list, R.string.cycle_80_7_name_short, 13, 14, CARGO_TYPE_NONE));


        CYCLE_TYPES.put("canada120h14d", new Cycle("canada120h14d", true, 120, 14, 15,
                null, new String[] { "72_hour" },
                R.string.cycle_120_14_name, R.string.cycle_120_14_name_list, R.string.cycle_120_14_name_short, 13, 14, CARGO_TYPE_NONE));

        // Has two different reset keys: "tx_34_hour" normally and "tx_24_hour" when the 24-hour
        // exception is requested. Only the RESET exception is set.
        CYCLE_TYPES.put("tx_70_7", new Cycle("tx_70_7", false, 70, 7, 8,
                new Object[][] { {RESET, false} },
                new String[] { "tx_34_hour", "tx_24_hour" },
                R.string.cycle_tx_70_7_name, R.string.cycle_tx_70_7_name_list, R.string.cycle_tx_70_7_name_short, 12, 15, CARGO_TYPE_NONE));


        // With null reset types, reset_type returns null for this key whatever the flag. Hours,
        // drive and shift hours are 0.
        CYCLE_TYPES.put("Other", new Cycle("Other", false, 0, 14, 15, null, null,
                R.string.cycle_other_name, R.string.cycle_other_name_list, R.string.cycle_other_name_short,0,0, CARGO_TYPE_NONE));


        CARGO_TYPE_STRINGS.put(CARGO_TYPE_PROPERTY, R.string.property);
        CARGO_TYPE_STRINGS.put(CARGO_TYPE_PASSENGER, R.string.passenger);

    }

    public Cycle() { }

    /**
     * Each exceptions row must be {String, Boolean}; anything else throws ClassCastException
     * during the cast.
     */
    public Cycle(String type, boolean metric, int hours, int days, int inspection_days,
                  Object[][] exceptions, String[] reset_types, int name, int name_list, int name_short, int drive_hours, int shift_hours, int cargo_type) {

        this.type = type;
        this.metric = metric;
        this.hours = hours;
        this.days = days;
        this.inspection_days = inspection_days;
        this.reset_types = reset_types;
        this.name = name;
        this.name_list = name_list;
        this.name_short = name_short;
        this.drive_hours = drive_hours;
        this.shift_hours = shift_hours;
        this.cargo_type = cargo_type;

        this.exceptions = new HashMap<>();
        if (exceptions != null) {
            for (Object[] exception : exceptions) {
                this.exceptions.put((String) exception[0], (Boolean) exception[1]);
            }
        }
    }

    /**
     * An unknown or null key gives false rather than an exception.
     */
    public static boolean metric(String hos_set_type) {
        Cycle cycle = CYCLE_TYPES.get(hos_set_type);
        return (cycle != null && cycle.metric);
    }

    /**
     * Resolves the dropdown choice to a key first; if nothing matches, type() returns null and
     * this returns false.
     */
    public static boolean metric(Context context, String cycle_spinner, int cargo_spinner) {
        return metric(type(context, cycle_spinner, cargo_spinner));
    }

    /**
     * hos_set_type must be a key of CYCLE_TYPES, because an unknown key makes get() return null
     * and the field access throws. For example, ("usa60h7d", false) gives "34_hour", ("tx_70_7",
     * true) gives "tx_24_hour" and ("canada70h7d", true) gives null.
     */
    public static String reset_type(String hos_set_type, boolean exception_24_hour_restart) {
        String[] reset_types = Cycle.CYCLE_TYPES.get(hos_set_type).reset_types;
        if (reset_types == null) return null;
        if (exception_24_hour_restart && reset_types.length == 1) {
            Log.e(TAG, "cycle " + hos_set_type + " only has 1 reset_type and does not support exception_24_hour_restart");
            return null;
        }
        return (reset_types[exception_24_hour_restart ? 1 : 0]);
    }

    /**
     * Looks the resource id up through the registry by this.type, not from its own field. An
     * instance built by the no-arg constructor resolves only if its type is a registry key.
     * context must be non-null.
     */
    public String name(Context context) {
        return context.getResources().getString(CYCLE_TYPES.get(type).name);
    }

    /**
     * A null context yields an empty string instead of a lookup.
     */
    public String name_list(Context context) {
        return (context != null ? context.getResources().getString(CYCLE_TYPES.get(type).name_list) : "");
    }

    /**
     * Returns null for an unknown key or a cycle with no cargo label, such as canada70h7d. For
     * usa60h7d_p it returns the localized passenger string.
     */
    public static String cargo_type(Context context, String hos_set_type) {
        Cycle cycle = CYCLE_TYPES.get(hos_set_type);
        if (cycle == null) return null;
        Integer resource_id = CARGO_TYPE_STRINGS.get(cycle.cargo_type);
        if (resource_id != null) return context.getResources().getString(resource_id);
        return null;
    }

    /**
     * Counts cycles whose localized list name equals dropdown_name and stops as soon as it reaches
     * two. The 60/7 list name is built into both usa60h7d and usa60h7d_p, so it yields true.
     */
    public static boolean multiple_cargo_options(Context context, String dropdown_name) {
        int matches = 0;
        for (Cycle cycle : CYCLE_TYPES.values()) {
            if (TextUtils.equals(dropdown_name, context.getResources().getString(cycle.name_list))) matches++;
            if (matches >= 2) return true;
        }
        return false;
    }

    /**
     * Compares dropdown_name with each cycle's localized full name. When the list-name check found
     * two or more cycles, the cargo code must also match. It returns the first match in HashMap
     * iteration order, or null if nothing matches.
     */
    public static String type(Context context, String dropdown_name, int dropdown_cargo) {
        boolean multiple_cargo_options = multiple_cargo_options(context, dropdown_name);
        for (Cycle cycle : CYCLE_TYPES.values()) {
            // Logs every name it examines at error level, once per registry entry on each call.
            Log.e("cycle.name", context.getResources().getString(cycle.name));
            if (TextUtils.equals(dropdown_name, context.getResources().getString(cycle.name))) {
                if (!multiple_cargo_options || dropdown_cargo == cycle.cargo_type) {
                    return cycle.type;
                }
            }
        }
        return null;
    }

    /**
     * True only for the three Canadian keys listed; null gives false.
     */
    public static boolean is_canada_cycle(String hos_set_type) {
        return (hos_set_type != null && (TextUtils.equals("canada70h7d", hos_set_type) || TextUtils.equals("canada120h14d", hos_set_type) || TextUtils.equals("canada80h7d", hos_set_type)));
    }

    /**
     * True only for the three keys listed here; null gives false.
     */
    public static boolean is_passenger_cycle(String hos_set_type) {
        return (hos_set_type != null && (TextUtils.equals("usa70h8d_p", hos_set_type) || TextUtils.equals("usa60h7d_p", hos_set_type) || TextUtils.equals("usaCalifornia80h8d_p", hos_set_type)));
    }

    /**
     * Matches canada70h7d and canada80h7d, but not canada120h14d.
     */
    public static boolean is_canada_cycle_one(String hos_set_type) {
        return (hos_set_type != null && (TextUtils.equals("canada70h7d", hos_set_type) || TextUtils.equals("canada80h7d", hos_set_type)));
    }

    /**
     * Matches canada70h7d and canada120h14d, but not canada80h7d.
     */
    public static boolean is_canada_south_cycle(String hos_set_type) {
        return hos_set_type != null && (TextUtils.equals("canada70h7d", hos_set_type)||  TextUtils.equals("canada120h14d", hos_set_type));
    }


    public static String getCycleNameWith(String rule, String transform, Activity activity) {
        for (Cycle cycle:
                CYCLE_TYPES.values()) {
            cycle.name(activity).contains(rule);
        }
        return null;
    }

}
