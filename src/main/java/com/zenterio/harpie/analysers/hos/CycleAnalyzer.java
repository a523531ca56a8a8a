/*
 * Holds shared time units, sleep-status codes and per-cycle lookup maps keyed by cycle type. When
 * the class loads, the static block fills the hours and days maps from Cycle.CYCLE_TYPES. The
 * drive-time and shift-time maps are not filled here, and inspect has an empty body.
 */
package com.zenterio.harpie.analysers.hos;

import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Violation;

import java.util.HashMap;
import java.util.List;

public class CycleAnalyzer {
    static final String TAG = "CycleAnalyzer";
    static final int minute = 60;
    static final int hour = 60 * minute;
    /**
     * minutes and hours are aliases with the same values as minute and hour (60 and 3600 seconds).
     */
    static final int minutes = minute;
    static final int hours = hour;
    static final int sleep_status_none = 0;
    static final int sleep_status_break = 1;
    static final int sleep_status_sleep = 2;
    public static HashMap<String, Integer> CYCLE_HOURS = new HashMap<String, Integer>();
    public static HashMap<String, Integer> CYCLE_DAYS = new HashMap<String, Integer>();
    public static HashMap<String, Integer> CYCLE_DRIVE_TIMES = new HashMap<>();
    public static HashMap<String, Integer> CYCLE_SHIFT_TIMES = new HashMap<>();

    static {
        // A later entry with the same type overwrites an earlier one in both maps.
        for (Cycle c : Cycle.CYCLE_TYPES.values()) {
            CYCLE_HOURS.put(c.type, c.hours);
            CYCLE_DAYS.put(c.type, c.days);
        }
    }

    public void inspect(List<Event> events, List<CycleReset> cycle_resets, List<Violation> current_violations, int currentTime) {
    }
}
