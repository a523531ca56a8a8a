package com.zenterio.harpie.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.analysers.hos.TimeHolder;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log days and times across the changes of clock in the driver's zone (Eastern time, 2026): the
 * 23 hour day in March and the 25 hour day in November, as DateUtil, TimeZoneUtil, the daily log
 * and the analysers' TimeHolder work them out.
 */
@RunWith(RobolectricTestRunner.class)
public class DaylightSavingTest {

    private static final String EASTERN = "Eastern Standard Time";

    private static long utc(String time) {
        return TimeUtil.getTimeInLong(time);
    }

    @Test
    public void theDaysTheClocksChangeLast23And25Hours() {
        assertTrue(TimeZoneUtil.isDaylightSavings23("2026-03-08", EASTERN));
        assertFalse(TimeZoneUtil.isDaylightSavings25("2026-03-08", EASTERN));
        assertTrue(TimeZoneUtil.isDaylightSavings25("2026-11-01", EASTERN));
        assertFalse(TimeZoneUtil.isDaylightSavings23("2026-03-09", EASTERN));
        assertFalse(TimeZoneUtil.isDaylightSavings25("2026-10-31", EASTERN));
        // Arizona keeps its clock.
        assertFalse(TimeZoneUtil.isDaylightSavings23("2026-03-08", "US Mountain Standard Time"));

        assertEquals(-18000, TimeZoneUtil.getTimeZoneOffset(utc("2026-03-08T06:59:59.000Z"), EASTERN));
        assertEquals(-14400, TimeZoneUtil.getTimeZoneOffset(utc("2026-03-08T07:00:00.000Z"), EASTERN));
        assertEquals(-14400, TimeZoneUtil.getTimeZoneOffset(utc("2026-11-01T05:59:59.000Z"), EASTERN));
        assertEquals(-18000, TimeZoneUtil.getTimeZoneOffset(utc("2026-11-01T06:00:00.000Z"), EASTERN));
    }

    @Test
    public void aLogRunsFromLocalMidnightToTheNext() {
        assertEquals(utc("2026-03-08T05:00:00.000Z"), DateUtil.convertDateToSeconds("2026-03-08", EASTERN));
        assertEquals(utc("2026-03-09T04:00:00.000Z"), DateUtil.convertDateToSeconds("2026-03-09", EASTERN));
        assertEquals(utc("2026-11-01T04:00:00.000Z"), DateUtil.convertDateToSeconds("2026-11-01", EASTERN));

        Log spring = log("2026-03-08");
        assertEquals("2026-03-08T05:00:00.000Z", spring.getUtc_start_time());
        assertEquals("2026-03-09T04:00:00.000Z", spring.getUtc_end_time());
        assertEquals(24, spring.hours_in_day_log_chart());
        Log fall = log("2026-11-01");
        assertEquals("2026-11-01T04:00:00.000Z", fall.getUtc_start_time());
        assertEquals("2026-11-02T05:00:00.000Z", fall.getUtc_end_time());
        assertEquals(25, fall.hours_in_day_log_chart());
        Log after = log("2026-11-02");
        assertEquals(fall.getUtc_end_time(), after.getUtc_start_time());

        // An event in the hour that repeats belongs to the day it happens on.
        AssestUtils.getInstance().setCurrentMainDriver(driver());
        assertEquals("2026-11-01", DateUtil.convertEventStartDateToLogDateFormat("2026-11-02T04:30:00.000Z"));
        assertEquals("2026-11-02", DateUtil.convertEventStartDateToLogDateFormat("2026-11-02T05:00:00.000Z"));
    }

    @Test
    public void theAnalysersDaysFollowTheClockChanges() {
        // Noon on the spring day: the day began at 05:00 UTC and the next one begins 23 h later.
        TimeHolder noon = new TimeHolder(utc("2026-03-08T16:00:00.000Z"), EASTERN);
        assertEquals("2026-03-08", noon.get_date());
        assertEquals(utc("2026-03-08T05:00:00.000Z"), noon.beginning_of_day().time);
        assertEquals(utc("2026-03-09T04:00:00.000Z"), noon.tomorrow_beginning_of_day().time);
        assertEquals(utc("2026-03-07T05:00:00.000Z"), noon.beginning_of_day(-1).time);
        // A day later is noon again, 23 hours on.
        assertEquals(utc("2026-03-09T16:00:00.000Z"), noon.add_days(1).time);

        // 1 am on the fall day, before the clocks go back: 1 am the next day is 25 hours on.
        TimeHolder fall = new TimeHolder(utc("2026-11-01T05:00:00.000Z"), EASTERN);
        assertEquals(utc("2026-11-02T05:00:00.000Z"), fall.tomorrow_beginning_of_day().time);
        assertEquals(utc("2026-11-02T06:00:00.000Z"), fall.add_days(1).time);
    }

    private static Assest driver() {
        Assest driver = new Assest();
        driver.setId(501);
        driver.setCycle("usa70h8d");
        driver.setTime_zone(EASTERN);
        driver.setException_24_hour_restart(false);
        driver.setException_8_hour_break(false);
        driver.setException_wait_time(false);
        return driver;
    }

    private static Log log(String date) {
        Log log = new Log();
        log.setDate(date);
        log.update_settings(driver());
        return log;
    }
}
