package com.zenterio.harpie.singleton;

import android.text.TextUtils;

import com.zenterio.harpie.newModel.Assest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Static helpers for log dates, which are plain local dates in the form yyyy-MM-dd, and for the
 * dates shown on the logs, recap and clock-in screens. Display helpers return "" for a date they
 * cannot read. Like TimeUtil, every method builds its own SimpleDateFormat.
 */
public class DateUtil {

    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Today's date on the device, e.g. "2024-03-10".
     */
    public static String getDate() {
        return new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The last count local dates, oldest first and ending today, where today is the UTC time moved
     * by offsetSeconds. With a currentDate (LogsController passes its newest stored log's date),
     * dates before it are left out. The list is mutable.
     */
    public static List<String> getLastDates(int count, int offsetSeconds, String currentDate) {
        SimpleDateFormat format = utcFormat(LOG_DATE_FORMAT);
        long today = System.currentTimeMillis() + offsetSeconds * 1000L;
        List<String> dates = new ArrayList<>();
        for (int i = count - 1; i >= 0; i--) {
            // The formatter is in UTC, which has no DST, so each step is one calendar day.
            String date = format.format(new Date(today - i * 86400000L));
            if (currentDate == null || date.compareTo(currentDate) >= 0) {
                dates.add(date);
            }
        }
        return dates;
    }

    /**
     * Epoch seconds of the local midnight that starts date (yyyy-MM-dd) in the server zone name
     * timeZone; 0 when the date cannot be read.
     */
    public static long convertDateToSeconds(String date, String timeZone) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getTimeZoneName(timeZone)));
        try {
            return format.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The log date (yyyy-MM-dd) an event starting at the server time startTime belongs to, read in
     * the main driver's time zone (the device's when there is none). "" when the time cannot be
     * read.
     */
    public static String convertEventStartDateToLogDateFormat(String startTime) {
        long seconds = TimeUtil.getTimeInLong(startTime);
        if (seconds == 0) {
            return "";
        }
        Assest driver = AssestUtils.getInstance().getMainDriver();
        String timeZone = driver != null ? driver.getTime_zone() : null;
        SimpleDateFormat format = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(TimeZoneUtil.getTimeZoneName(timeZone)));
        return format.format(new Date(seconds * 1000));
    }

    /**
     * The current UTC time of day on the log date logDate, in the server format, e.g.
     * "2024-03-08T15:04:05.123Z". An unreadable log date gives the current UTC time.
     */
    public static String createCurrentTimeUTC(String logDate) {
        Date date;
        try {
            date = utcFormat(LOG_DATE_FORMAT).parse(logDate);
        } catch (Exception e) {
            return TimeUtil.createCurrentTimeUTC();
        }
        return utcFormat(LOG_DATE_FORMAT).format(date) + utcFormat("'T'HH:mm:ss.SSS'Z'").format(new Date());
    }

    /**
     * Clock-in time of day on the device, e.g. "9:05 AM".
     */
    public static String dateToClockInTime(Date date) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(date);
    }

    /**
     * Clock-in date on the device, e.g. "Mon, Mar 4, 2024".
     */
    public static String getClockInDate(Date date) {
        return new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US).format(date);
    }

    /**
     * Day of the month of a log date, e.g. "4".
     */
    public static String displayDayOfMonth(String date) {
        return reformat(date, "d");
    }

    /**
     * Weekday of a log date, "Monday" when fullName is set and "Mon" otherwise.
     */
    public static String displayDayOfWeek(String date, boolean fullName) {
        return reformat(date, fullName ? "EEEE" : "EEE");
    }

    /**
     * Month and day of a log date, e.g. "March 4".
     */
    public static String displayFullMonthAndDay(String date) {
        return reformat(date, "MMMM d");
    }

    /**
     * Short month of a log date, e.g. "Mar".
     */
    public static String displayMonth(String date) {
        return reformat(date, "MMM");
    }

    /**
     * A log date written out for the inspection header, e.g. "Mar 04, 2024".
     */
    public static String getFormattedDate(String date) {
        return reformat(date, "MMM dd, yyyy");
    }

    // Reads a log date and writes it with pattern; both sides in UTC so the day cannot shift
    private static String reformat(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            return utcFormat(pattern).format(utcFormat(LOG_DATE_FORMAT).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format;
    }
}
