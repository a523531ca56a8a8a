package com.zenterio.harpie.singleton;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns the time zone names the fleet server uses for carriers and drivers (such as "Eastern
 * Standard Time") into Java zone ids, and answers offset and daylight-saving questions for them.
 * Offsets are in seconds and timestamps in epoch seconds, as in TimeUtil.
 */
public class TimeZoneUtil {

    /**
     * Server zone names to Java zone ids. A name missing here is taken to be a Java zone id
     * already.
     */
    public static final Map<String, String> timezoneMap;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("Hawaiian Standard Time", "Pacific/Honolulu");
        map.put("Aleutian Standard Time", "America/Adak");
        map.put("Alaskan Standard Time", "America/Anchorage");
        map.put("Pacific Standard Time", "America/Los_Angeles");
        map.put("Pacific Standard Time (Mexico)", "America/Tijuana");
        map.put("US Mountain Standard Time", "America/Phoenix");
        map.put("Mountain Standard Time", "America/Denver");
        map.put("Mountain Standard Time (Mexico)", "America/Mazatlan");
        map.put("Yukon Standard Time", "America/Whitehorse");
        map.put("Central Standard Time", "America/Chicago");
        map.put("Central Standard Time (Mexico)", "America/Mexico_City");
        map.put("Canada Central Standard Time", "America/Regina");
        map.put("Eastern Standard Time", "America/New_York");
        map.put("Eastern Standard Time (Mexico)", "America/Cancun");
        map.put("US Eastern Standard Time", "America/Indiana/Indianapolis");
        map.put("Atlantic Standard Time", "America/Halifax");
        map.put("Newfoundland Standard Time", "America/St_Johns");
        map.put("UTC", "UTC");
        timezoneMap = Collections.unmodifiableMap(map);
    }

    /**
     * Java zone id for a server zone name. An empty name gives the device's zone, as
     * TimeHolder does for an empty name.
     */
    public static String getTimeZoneName(String timeZone) {
        if (TextUtils.isEmpty(timeZone)) {
            return TimeZone.getDefault().getID();
        }
        String name = timezoneMap.get(timeZone);
        return name != null ? name : timeZone;
    }

    /**
     * Offset from UTC in seconds, daylight saving included, at the given epoch second. For
     * example "Eastern Standard Time" gives -14400 in July and -18000 in January.
     */
    public static int getTimeZoneOffset(long seconds, String timeZone) {
        TimeZone tz = TimeZone.getTimeZone(getTimeZoneName(timeZone));
        return tz.getOffset(seconds * 1000) / 1000;
    }

    /**
     * True when the local day (yyyy-MM-dd) lasts 23 hours, the day clocks go forward.
     */
    public static boolean isDaylightSavings23(String date, String timeZone) {
        return hoursInDay(date, timeZone) == 23;
    }

    /**
     * True when the local day (yyyy-MM-dd) lasts 25 hours, the day clocks go back.
     */
    public static boolean isDaylightSavings25(String date, String timeZone) {
        return hoursInDay(date, timeZone) == 25;
    }

    // Length in whole hours from this local midnight to the next one; 24 when the date is unreadable
    private static long hoursInDay(String date, String timeZone) {
        if (TextUtils.isEmpty(date)) {
            return 24;
        }
        TimeZone tz = TimeZone.getTimeZone(getTimeZoneName(timeZone));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(tz);
        try {
            Calendar cal = Calendar.getInstance(tz);
            cal.setTime(format.parse(date));
            long start = cal.getTimeInMillis();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            long end = cal.getTimeInMillis();
            return Math.round((end - start) / 3600000.0);
        } catch (ParseException e) {
            return 24;
        }
    }
}
