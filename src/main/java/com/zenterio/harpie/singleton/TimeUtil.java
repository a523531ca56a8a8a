/*
 * Converts between the app's ISO-style timestamp strings, Unix seconds and Date values, and
 * formats durations and times of day for display. Parsing goes through getDate. It passes input
 * through safeTime, which turns a literal Z into +0000, and falls back to covertIntoOldFormat for
 * strings without milliseconds. Conversions such as convertTimeToSeconds build on it. Display
 * methods take Unix seconds, multiply them by 1000 for Date, and apply a fixed offset from
 * TimeZoneUtil through a SimpleTimeZone rather than a region zone. Every method creates its own
 * SimpleDateFormat per call, so callers share no formatter state.
 */
package com.zenterio.harpie.singleton;

import android.text.TextUtils;
import android.util.Log;

import com.zenterio.harpie.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil
{
    private static final String TAG = "TimeUtil";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * TIME_FORMAT and TIME_FORMAT_MILLI hold the same pattern, where pattern letter Z prints and
     * parses a numeric offset such as +0000.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String OLD_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String TIME_FORMAT_MILLI = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Both server constants hold the same pattern with a quoted Z, so the Z is a literal character
     * and the zone comes only from the formatter's setTimeZone.
     */
    public static final String SERVER_TIME_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String SERVER_TIME_FORMAT_MILLI_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // Falls back to the format without milliseconds when parsing fails
    public static Date getDate(String time, String format) {
        // An empty string returns null. A null time throws at isEmpty and is caught, and the
        // fallback also returns null for it.
        Date date = null;
        try {
            if (!time.isEmpty()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                // The format argument is used only here, because the fallback applies its own
                // fixed patterns. A Z-suffixed string with three millisecond digits parses under
                // TIME_FORMAT, and one without milliseconds fails and goes to the fallback.
                date = dateFormat.parse(safeTime(time));
            }
        }
        catch (Exception e) {
          date = covertIntoOldFormat(time, format);
        }
        return date;
    }

    /**
     * Parses with the seconds-only pattern, then formats that Date with the millisecond pattern
     * and parses the string back with a second formatter. Any failure is printed and yields null.
     */
    private static Date covertIntoOldFormat(String time, String format) {
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date after = null;
        try {
            if (!TextUtils.isEmpty(time)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                Date date = dateFormat.parse(safeTime((time)));
                String afterString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date);
                after = destFormat.parse(afterString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return after;
    }

    // SimpleDateFormat does not consider Z to be standard date for timezone offset
    private static String safeTime(String time) {
        String safeTime = null;
        if (!TextUtils.isEmpty(time)) {
            // Replaces every "Z" in the string, not only a trailing one, with the offset form that
            // pattern letter Z parses everywhere. Returns null for null or empty input.
            safeTime = time.replace("Z", "+0000");
        }
        return safeTime;
    }


    /**
     * Re-renders a TIME_FORMAT string in a fixed zone secondsOffset seconds east of UTC. For
     * example, 19800 becomes 19,800,000 ms and an output ending in +0530. Empty or unparsable
     * input returns the same fixed fallback string that convertSecondsToTime uses, not null.
     */
    public static String applyTimeZoneOffset(String inputTime, int secondsOffset) {
      if (TextUtils.isEmpty(inputTime)) {
        return "3.5.4";
      }
      Date inputDateTime = getDate(inputTime, TIME_FORMAT);
      if (inputDateTime == null) {
        return "3.5.4";
      }
      SimpleDateFormat outputFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
      outputFormat.setTimeZone(new SimpleTimeZone(secondsOffset * 1000, "UTC"));
        return outputFormat.format(inputDateTime);
    }


    /**
     * Both modes use the 12-hour letter h. The flag only decides whether seconds appear: true
     * selects "h:mm:ss a" and false selects "h:mm a".
     */
    public static String displayTimeOfDay(long timestamp, boolean is12HourMode, String timeZone) {
      String timeFormat;
      if (is12HourMode) {
        timeFormat = "h:mm:ss a";
      } else {
        timeFormat = "h:mm a";
      }
      return displayTimeOfDay(timestamp, timeFormat, timeZone);
    }

    /**
     * Here too the flag only adds seconds. The hh letter gives a zero-padded 12-hour value with an
     * AM/PM marker, as in 09:05 PM.
     */
    public static String displayDateTimeOfDay(long timestamp, boolean is12HourMode, String timeZone) {
        String dateTimeFormat;
        if (is12HourMode)
            dateTimeFormat = "dd-MM-yyyy hh:mm:ss aa";
        else
            dateTimeFormat = "dd-MM-yyyy hh:mm aa";
        return displayDateTimeOfDay(timestamp, dateTimeFormat, timeZone);
    }


  /**
   * The timestamp is Unix seconds. The TimeZoneUtil offset is treated as seconds and scaled to
   * milliseconds for SimpleTimeZone, so the output uses that fixed offset at the given instant,
   * not the device zone.
   */
  public static String displayDateTimeOfDay(long timestamp, String timeFormat, String timeZone) {
        Date date = new Date(timestamp * 1000);
        int timeZoneOffset = TimeZoneUtil.getTimeZoneOffset(timestamp, timeZone);
        SimpleDateFormat timeFormatter
                = new SimpleDateFormat(timeFormat, Locale.US);
        timeFormatter.setTimeZone(new SimpleTimeZone(timeZoneOffset * 1000, "UTC"));
        return timeFormatter.format(date);
    }

    /**
     * Same body as the three-argument displayDateTimeOfDay, so any change to the offset handling
     * must be made in both.
     */
    public static String displayTimeOfDay(long timestamp, String timeFormat, String timeZone) {
        Date date = new Date(timestamp * 1000);
        int timeZoneOffset = TimeZoneUtil.getTimeZoneOffset(timestamp, timeZone);
        SimpleDateFormat timeFormatter
                = new SimpleDateFormat(timeFormat, Locale.US);
        timeFormatter.setTimeZone(new SimpleTimeZone(timeZoneOffset * 1000, "UTC"));
        return timeFormatter.format(date);
    }

    /**
     * Gets the hour, 0 to 23, by formatting with HH in the shifted zone and parsing the two digits
     * back to an int.
     */
    public static int getHour(long timestamp, String timeZone) {
        Date date = new Date(timestamp * 1000);
        int timeZoneOffset = TimeZoneUtil.getTimeZoneOffset(timestamp, timeZone);
        SimpleDateFormat timeFormatter
                = new SimpleDateFormat("HH", Locale.US);
        timeFormatter.setTimeZone(new SimpleTimeZone(timeZoneOffset * 1000, "UTC"));
        return Integer.parseInt(timeFormatter.format(date));
    }

    /**
     * Same approach for the minute, 0 to 59.
     */
    public static int getMinute(long timestamp, String timeZone) {
        Date date = new Date(timestamp * 1000);
        int timeZoneOffset = TimeZoneUtil.getTimeZoneOffset(timestamp, timeZone);
        SimpleDateFormat timeFormatter
                = new SimpleDateFormat("mm", Locale.US);
        timeFormatter.setTimeZone(new SimpleTimeZone(timeZoneOffset * 1000, "UTC"));
        return Integer.parseInt(timeFormatter.format(date));
    }

    // Hiting an exact measured time-interval (like 15 minutes) would have zero seconds
    // Not hitting an exact minute-count (like 7 minutes 20 seconds) would make you want to know how many seconds
    public static String getPrettyDuration(int seconds, boolean showSeconds) {
        return getPrettyDuration(seconds, showSeconds, false);
    }

    /**
     * Negative input is clamped to 0. With seconds hidden, any partial minute rounds up: 61 s
     * becomes 121 s and gives "2 min", and 3600 s gives "1 hr 0 min".
     */
    public static String getPrettyDuration(int totalseconds, boolean showSeconds, boolean showZeroValues) {
        String time = "";

        if (totalseconds <= 0) {
            totalseconds = 0;
        }

        if (showSeconds == false && totalseconds % 60 != 0) {
            totalseconds += 60;
        }

        int hours = totalseconds / 3600;
        int minutes = (totalseconds % 3600) / 60;
        int seconds = totalseconds % 60;

        // The hour part is left out when it is zero, unless showZeroValues is set.
        if (hours != 0 || showZeroValues) {
            time += hours + " hr ";
        }
        time += minutes + " min ";
        // With seconds shown, 125 s gives "2 min 5 sec", while 120 s gives "2 min" because zero
        // seconds are dropped.
        if (showSeconds && seconds != 0) {
            time += seconds + " sec";
        }
        // Zero input gives a fixed "0 hr 0 min" whatever showZeroValues is. After the round-up,
        // the hidden-seconds test can only match zero as well.
        if ((!showSeconds && totalseconds < 60) || totalseconds == 0) {
            time = "0 hr 0 min";
        }
        // Trimming removes the trailing space left after "min " or "hr ".
        time = time.trim();
        return time;
    }

    // Format as hh : mm : ss
    public static String getPrettyCountdownClock(int totalseconds, boolean showSeconds) {
        String time = "";

        // Clamping and round-up match getPrettyDuration, so 61 s with seconds hidden shows "00 :
        // 02".
        if (totalseconds <= 0) {
            totalseconds = 0;
        }

        if (showSeconds == false && totalseconds % 60 != 0) {
            totalseconds += 60;
        }

        int hours = totalseconds / 3600;
        int minutes = (totalseconds % 3600) / 60;
        int seconds = totalseconds % 60;

        // Hours are padded to at least two digits but never capped, so 36000 s shows "10 : 00".
        if (hours < 10) {
            time += "0" + hours + " : ";
        } else {
            time += hours + " : ";
        }
        if (minutes < 10) {
            time += "0" + minutes;
        } else {
            time += minutes;
        }
        // Seconds are zero-padded when shown: 65 s gives "00 : 01 : 05", and 120 s gives
        // "00 : 02 : 00".
        if (showSeconds) {
            time += " : " + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        }
        if (!showSeconds && totalseconds < 60) {
            time = "00 : 00";
        }
        time = time.trim();
        return time;
    }

    // Formats a duration as hours with two decimal places
    public static String getHoursDecimalFromSeconds(int totalseconds) {
        // Uses the default locale, so the decimal separator and grouping follow the device. In an
        // English locale, 5400 s is 1.5 hours, printed as "01.50".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setMinimumFractionDigits(2);
      numberFormat.setMaximumFractionDigits(2);
        // Dividing by 3600f keeps the fraction, whereas integer division would turn 5400 into 1.
        return numberFormat.format(totalseconds / 3600f);
    }


    /**
     * Current time in the device's default zone with a numeric offset suffix.
     * createPrettyCurrentTime returns the same form.
     */
    public static String createCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        return df.format(new Date());
    }

    public static String createPrettyCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        return df.format(new Date());
    }


    /**
     * The zone is pinned to UTC because the pattern prints a literal Z instead of an offset.
     */
    public static String createCurrentTimeUTC() {
        SimpleDateFormat df = new SimpleDateFormat(SERVER_TIME_FORMAT_MILLI_UTC, Locale.US);
        df.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return df.format(new Date());
    }


    /**
     * Floors the current Unix second to a multiple of interval, or returns one interval past that
     * floor when future is true. With interval 900 and now at 1000, it returns 900 or 1800. Even
     * exactly on a boundary, future adds a full interval. An interval of 0 throws
     * ArithmeticException.
     */
    public static long currentTimeNearestInterval(int interval, boolean future) {
        long now = System.currentTimeMillis() / 1000;
        long previousInterval = (long) (now / interval) * interval;
        if (future) {
            return previousInterval + interval;
        }
        else {
            return previousInterval;
        }
    }


    public static String createServerFormattedCurrentTime(int interval, boolean future) {
        SimpleDateFormat timeFormatter = new SimpleDateFormat(TimeUtil.SERVER_TIME_FORMAT_UTC, Locale.US);
        timeFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));
        // The rounded seconds are scaled to milliseconds. format then receives the long value,
        // which SimpleDateFormat accepts as a Number.
        Date now = new Date(currentTimeNearestInterval(interval, future) * 1000);
        return timeFormatter.format(now.getTime());
    }


    /**
     * Parses a yyyy-MM-dd date as midnight UTC, moves it forward by minutesToAdd and back by
     * secondsToSubtract, and renders it as a server UTC string. For example, 90 and 30 give
     * 01:29:30.000Z on that day. A parse failure returns null.
     */
    public static String createServerFormattedTime(String dateString, int minutesToAdd, int secondsToSubtract) {
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            dateFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(new SimpleTimeZone(0, "UTC"));
            cal.setTime(dateFormatter.parse(dateString));
            cal.setTimeInMillis(cal.getTimeInMillis() + (minutesToAdd * 60 * 1000) - (secondsToSubtract * 1000));

            return convertSecondsToTime(cal.getTimeInMillis() / 1000);
        }
        catch (Exception pe) {
            pe.printStackTrace();
        }
        return null;
    }


    /**
     * Accepts only the server pattern with a literal Z, read as UTC, and returns epoch
     * milliseconds. Any failure, null included, returns 0, which cannot be told apart from the
     * epoch itself.
     */
    public static long convertTimeToMilliSeconds(String time) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(SERVER_TIME_FORMAT_UTC, Locale.US);
            utcFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

            Calendar newCal = Calendar.getInstance();
            newCal.setTimeZone(new SimpleTimeZone(0, "UTC"));
            newCal.setTime(utcFormat.parse(time));

            return newCal.getTimeInMillis();
        }
        catch (Exception pe) {
            pe.printStackTrace();
        }
        return 0;
    }


    public static long convertTimeToSeconds(String time) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(SERVER_TIME_FORMAT_UTC, Locale.US);
            utcFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
            // The value comes from getDate with TIME_FORMAT, so Z or numeric offsets are accepted
            // with or without milliseconds. A null from getDate throws on getTime, is caught and
            // gives 0.
            return getDate(time, TIME_FORMAT).getTime()/1000;
        }
        catch (Exception pe) {
            pe.printStackTrace();
        }
        return 0;
    }


    /**
     * Formats Unix seconds as a UTC server string, so 90 gives 00:01:30.000Z on the epoch day. On
     * an exception, it returns the same fixed string as applyTimeZoneOffset.
     */
    public static String convertSecondsToTime(long seconds){
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(SERVER_TIME_FORMAT_UTC, Locale.US);
            dateFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));

            return dateFormatter.format(new Date(seconds * 1000));
        }
        catch (Exception e){
             e.printStackTrace();
        }
        return "3.5.4";
    }

    public static String displayTimeStamp(){
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT_UTC, Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return format.format(new Date());
    }

    /**
     * Alias for convertTimeToSeconds, so unparsable input gives 0.
     */
    public static long getTimeInLong(String time) {
        return convertTimeToSeconds(time);
    }

    public static Long getTimeLong(String time) {
        // Boxes the primitive result, so the Long returned is never null.
        return convertTimeToSeconds(time);
    }


  public static String printDifference(Date startDate, Date endDate) {

    // Splits endDate minus startDate into days, hours and minutes by successive division and
    // remainder. For example, 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, shown as "1
    // days 1 hours 1 minutes".
    long
        different =
        endDate.getTime()
            - startDate.getTime();  //milliseconds

    System.out.println("startDate : " + startDate);
    System.out.println("endDate : " + endDate);
    System.out.println("different : " + different);

    long
        secondsInMilli =
        1000;
    long minutesInMilli = secondsInMilli * 60;
    long hoursInMilli = minutesInMilli * 60;
    long daysInMilli = hoursInMilli * 24;

    long elapsedDays = different / daysInMilli;
    different = different % daysInMilli;

    long elapsedHours = different / hoursInMilli;
    different = different % hoursInMilli;

    long elapsedMinutes = different / minutesInMilli;
    different = different % minutesInMilli;

    long elapsedSeconds = different / secondsInMilli;


       // The largest nonzero unit picks the form. A difference under one minute, including a
       // negative one above -60 s, returns the anytime string resource through the context from
       // Utilities.
       if (elapsedDays != 0) {
      return String.format(Locale.ENGLISH, "%d days %d hours %d minutes", elapsedDays, elapsedHours, elapsedMinutes);
    }
    else if (elapsedHours != 0) {
      return String.format(Locale.ENGLISH, "%d hours %d minutes", elapsedHours, elapsedMinutes);
    }
    else if (elapsedMinutes != 0) {
      return String.format(Locale.ENGLISH, "%d minutes", elapsedMinutes);
    }

    return Utilities.getContext().getString(R.string.anytime);
  }

  public static String getClockInTimeInterval(Date startDate, Date endDate) {

    // Same breakdown as printDifference in compact form: 90,061,000 ms gives "1d 1h 1m" and
    // 3,660,000 ms gives "1h 1m".
    long
        different =
        endDate.getTime()
            - startDate.getTime();  //milliseconds

    System.out.println("startDate : " + startDate);
    System.out.println("endDate : " + endDate);
    System.out.println("different : " + different);

    long
        secondsInMilli =
        1000;
    long minutesInMilli = secondsInMilli * 60;
    long hoursInMilli = minutesInMilli * 60;
    long daysInMilli = hoursInMilli * 24;

    long elapsedDays = different / daysInMilli;
    different = different % daysInMilli;

    long elapsedHours = different / hoursInMilli;
    different = different % hoursInMilli;

    long elapsedMinutes = different / minutesInMilli;
    different = different % minutesInMilli;

    long elapsedSeconds = different / secondsInMilli;


    if (elapsedDays != 0) {
      return String.format(Locale.ENGLISH, "%dd %dh %dm", elapsedDays, elapsedHours, elapsedMinutes);
    }
    else if (elapsedHours != 0) {
      return String.format(Locale.ENGLISH, "%dh %dm", elapsedHours, elapsedMinutes);
    }
    else if (elapsedMinutes != 0) {
      return String.format(Locale.ENGLISH, "%dm", elapsedMinutes);
    }

    return Utilities.getContext().getString(R.string.anytime);
  }


  public   static String convertServerDateToUserTimeZone(String serverDate) {
    String finalDateString = "0000-00-00 00:00:00";

    try {
      // Reads the server string as UTC, then re-prints it in the device's default zone with the
      // same pattern. The trailing Z is printed literally while the digits are local time. Any
      // failure, null included, returns "0000-00-00 00:00:00".
      SimpleDateFormat originalTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      originalTimeZone.setTimeZone(TimeZone.getTimeZone("UTC"));
     Date date= originalTimeZone.parse(serverDate) ;

      SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      convertDate.setTimeZone(TimeZone.getDefault());
      finalDateString =convertDate.format(date);
      Log.d("OurDate", finalDateString);
    }
    catch (Exception e) {
      finalDateString = "0000-00-00 00:00:00";
    }
    return finalDateString;
  }

  public static String convertTimeToHourMinute(String dateString){
    String hourMinute = "";
    try {
      // This formatter has no zone set, so the literal Z is skipped and the string is read in the
      // device zone, then printed in that same zone. The hour and minute therefore normally match
      // the input text. Only ParseException is caught, and it returns "".
      SimpleDateFormat dateFormatter = new SimpleDateFormat(SERVER_TIME_FORMAT_UTC, Locale.US);
      Date date = dateFormatter.parse(dateString);
      SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm",Locale.US);
      hourMinute = timeFormatter.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    Log.e("convertedTime", hourMinute);
    return hourMinute;
  }

  public static  String convertDayViewTimeToHourMinute(String dateString){
      String hhmm="";
      // Slices the text instead of parsing it, taking the first two colon-separated fields after
      // the first T: "…T09:05:00.000Z" gives "09:05". Input with no T returns "", and a time part
      // without a colon throws ArrayIndexOutOfBoundsException.
      if (dateString.contains("T")){
          String[] split = dateString.split("T");
          String[] split1 = split[1].split(":");
          hhmm = split1[0]+":"+split1[1];
      }
      return hhmm;
  }

  public static String getDuration(Date astartDate, Date aendDate){
    // Uses the absolute difference, so argument order does not matter. Hours are not wrapped at
    // 24, so 90,061,000 ms gives "25:01:01". The default locale shapes the digits.
    long timeDiff = Math.abs(aendDate.getTime() - astartDate.getTime());
    String diff = String.format("%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(timeDiff),
            TimeUnit.MILLISECONDS.toMinutes(timeDiff) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(timeDiff) % TimeUnit.MINUTES.toSeconds(1));

    System.out.println(diff);

    return diff;
  }

}
