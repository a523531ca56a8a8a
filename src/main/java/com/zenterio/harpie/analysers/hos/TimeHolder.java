/*
 * Keeps a time in Unix seconds with its zone code, and derives day starts, shifted days and date
 * strings from it. The constructor maps the code to a zone name once, and the calendars and the
 * local date formatter use that name. Each operation returns a new holder in the same zone rather
 * than changing this one.
 */
package com.zenterio.harpie.analysers.hos;

import android.text.TextUtils;
import android.util.Log;

import com.zenterio.harpie.singleton.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHolder {

  /**
   * Seconds since the epoch, not milliseconds; every calendar call multiplies by 1000.
   */
  public long time;
  public String time_zone, time_zone_name;

  public TimeHolder(long time, String time_zone) {
    this.time = time;
    this.time_zone = time_zone;
    this.time_zone_name = TimeZoneUtil.getTimeZoneName(time_zone);
  }

  public TimeHolder beginning_of_day() {
    Calendar cal = day_start();
    return new TimeHolder(cal.getTimeInMillis() / 1000, this.time_zone);
  }

  public TimeHolder beginning_of_day(int days) {
    Calendar cal = day_start();
    // Calendar is lenient by default, so days past the year's end roll over: in a non-leap year,
    // day 365 plus 1 gives 366, which becomes January 1 of the next year.
    cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + days);
    return new TimeHolder(cal.getTimeInMillis() / 1000, this.time_zone);
  }

  public TimeHolder tomorrow_beginning_of_day() {
    return this.beginning_of_day(1);
  }

  public TimeHolder add_days(int days_to_add) {
    TimeZone tz = TimeZone.getTimeZone(this.time_zone_name);
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(tz);
    cal.setTimeInMillis(this.time*1000);
    cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + days_to_add);
    return new TimeHolder(cal.getTimeInMillis() / 1000, this.time_zone);
  }

  public String get_date() {
    SimpleDateFormat simpleDateFormatThread = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    simpleDateFormatThread.setTimeZone(TimeZone.getTimeZone(this.time_zone_name));
    // Formats in the holder's zone, so an instant near midnight can give a different date than the
    // UTC string from getDate.
    return simpleDateFormatThread.format(this.time * 1000);
  }
  public String getDate() {
    SimpleDateFormat simpleDateFormatThread = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    // UTC, as the 'Z' marker says
    simpleDateFormatThread.setTimeZone(TimeZone.getTimeZone("UTC"));
    return simpleDateFormatThread.format(this.time * 1000);
  }

  private Calendar day_start() {
    Calendar cal = Calendar.getInstance();
    TimeZone tz;
    Log.e("time zone name","time..." + time_zone_name);
    // An empty zone name falls back to the device's default zone.
    if (!TextUtils.isEmpty(time_zone_name)) {
      tz = TimeZone.getTimeZone(this.time_zone_name);
      Log.e("time zon","time..." + time_zone_name);
    }else{
      Log.e("time zone ","time..." + TimeZone.getDefault());
      tz = cal.getTimeZone();
      Log.e("cal time zone ","time..." + tz);
    }
    cal.setTimeZone(tz);
    cal.setTimeInMillis(this.time*1000);
    // Milliseconds need no clearing: time*1000 always has zero milliseconds, so callers divide
    // back to whole seconds exactly.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    return cal;
  }

}
