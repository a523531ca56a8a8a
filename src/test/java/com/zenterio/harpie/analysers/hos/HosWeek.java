package com.zenterio.harpie.analysers.hos;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.BaseDatabase;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A made-up week of a driver's duty events, stored as the app stores them (the main driver, the 15
 * logs LogsController generates, events in SQLite), and analysed as LogsController.updateData
 * analyses them. Times are epoch seconds, laid out back from now in the driver's zone.
 */
class HosWeek {

    static final int MINUTE = 60;
    static final int HOUR = 3600;
    static final String OFF = Event.OFF_DUTY;
    static final String SB = Event.SLEEPER;
    static final String D = Event.DRIVING;
    static final String ON = Event.ON_DUTY;

    final Assest driver;
    final long now = System.currentTimeMillis() / 1000;
    private int seqNo = 1;

    /** Driver 501 of the fleet (Eastern time), signed in as the main driver, with 15 days of logs. */
    HosWeek(String cycle) {
        this(cycle, false);
    }

    HosWeek(String cycle, boolean exception8HourBreak) {
        // The app's singletons live for a process; each week starts them and the database anew,
        // as a new install would.
        Utilities.getContext().deleteDatabase(BaseDatabase.DATABASE_NAME);
        AppRun.renew("com.zenterio.harpie.sqliteDatabase.SqliteController", "instance", false);
        AppRun.renew("com.zenterio.harpie.controller.LogsController", "singleton", false);
        AppRun.renew("com.zenterio.harpie.singleton.VehicleUtils", "singleton", true);
        AppRun.renew("com.zenterio.harpie.singleton.AssestUtils", "singleton", true);
        // The company the setup stores, which events sent to the server carry.
        SharedPref.getInstance().getSharedPreference().edit().putString("fleetcompany", "103").commit();
        driver = new Assest();
        driver.setId(501);
        driver.setName("Anna Berg");
        driver.setReference("pass501");
        driver.setCompany(103);
        driver.setCycle(cycle);
        driver.setTime_zone("Eastern Standard Time");
        driver.setUser_Status("main");
        driver.setEld_mode(false);
        driver.setVehicle_enabled(false);
        driver.setException_24_hour_restart(false);
        driver.setException_8_hour_break(exception8HourBreak);
        driver.setException_wait_time(false);
        SqliteController.getInstance().upsertAsset(driver);
        AssestUtils.getInstance().setMainDriverID(driver.getId());
        AssestUtils.getInstance().setCurrentMainDriver(driver);
        LogsController.getInstance().generateLogs(false);
    }

    /** Local midnight that starts the day daysAgo days before today, in the driver's zone. */
    long day(int daysAgo) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        calendar.setTimeInMillis(now * 1000);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar.getTimeInMillis() / 1000;
    }

    /** A duty status event of the driver, as the duty status screen stores it. */
    HosWeek at(long time, String status) {
        Event event = new Event();
        event.setStart_time(TimeUtil.convertSecondsToTime(time));
        event.setType_parameter(status);
        int type = 1;
        int code = Event.get_status_index(status) + 1;
        if (Event.PC.equals(status) || Event.YM.equals(status)) {
            type = 3;
            code = Event.PC.equals(status) ? 1 : 2;
        }
        event.setType(type);
        event.setCode(code);
        event.setStatus(1);
        event.setOrigin(2);
        event.setSeqNo(seqNo++);
        event.setShiftCycle(driver.getCycle());
        SqliteController.getInstance().upsertEvent(event, driver);
        return this;
    }

    /** The full analysis LogsController runs when violations are asked for. */
    HosWeek analyse() {
        LogsController.getInstance().updateData("test", driver, true, true, true);
        return this;
    }

    HOSAvailabilityTimes times() {
        return LogsController.getInstance().getAvailabilityTimes();
    }

    List<Violation> violations(String type) {
        List<Violation> found = new ArrayList<>();
        for (Violation violation : LogsController.getInstance().violations) {
            if (type.equals(violation.getType())) {
                found.add(violation);
            }
        }
        return found;
    }

    List<CycleReset> resets() {
        return LogsController.getInstance().cycleResets;
    }

    /** Remaining times are taken a second or two after the week is laid out. */
    static void assertAbout(int expected, int actual) {
        org.junit.Assert.assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 5);
    }

    static long time(String serverTime) {
        return TimeUtil.getTimeInLong(serverTime);
    }
}
