package com.zenterio.harpie.analysers.hos;

import static com.zenterio.harpie.analysers.hos.HosWeek.HOUR;
import static com.zenterio.harpie.analysers.hos.HosWeek.OFF;
import static com.zenterio.harpie.analysers.hos.HosWeek.D;
import static com.zenterio.harpie.analysers.hos.HosWeek.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenterio.harpie.classes.others.PermissionDisclosureActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.services.ViolationAlertService;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * What HOSAnalyzer does with the analysers' results: keeps the stored violations and resets that
 * come out again (same rows), deletes those that no longer do, leaves out violations from before a
 * cycle change, and alerts the driver of a new violation through ViolationAlertService while the
 * app is in the background. It also keeps a passenger driver on the passenger rules after events
 * go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSAnalyzerTest {

    private static List<Violation> stored(HosWeek week, String type) {
        List<Violation> stored = new java.util.ArrayList<>();
        for (Violation violation : SqliteController.getInstance().getAllViolation(week.driver)) {
            if (type.equals(violation.getType())) {
                stored.add(violation);
            }
        }
        return stored;
    }

    @Test
    public void storedViolationsAndResetsAreKeptAndThoseNoLongerFoundDeleted() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        week.at(n - 80 * HOUR, OFF).at(n - 13 * HOUR, D).at(n - HOUR, OFF).analyse();
        assertEquals(1, stored(week, Violation.DRIVING_11).size());
        assertEquals(1, SqliteController.getInstance().getAllCycleResets(week.driver).size());

        week.analyse();
        List<Violation> kept = stored(week, Violation.DRIVING_11);
        assertEquals(1, kept.size());
        Violation again = week.violations(Violation.DRIVING_11).get(0);
        assertEquals(kept.get(0).getId(), again.getId());
        assertEquals(n - 2 * HOUR, time(again.getStart_time()));
        assertEquals(1, SqliteController.getInstance().getAllCycleResets(week.driver).size());
        assertNotNull(week.resets().get(0).getId());

        // The driver adds the hour off that was not logged: six hours and five, no violation.
        week.at(n - 7 * HOUR, OFF).at(n - 6 * HOUR, D).analyse();
        assertEquals(0, stored(week, Violation.DRIVING_11).size());
        assertEquals(0, week.violations(Violation.DRIVING_11).size());
    }

    @Test
    public void violationsThatStartedBeforeTheCycleWasChangedAreNotStored() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        SharedPref.getInstance().saveValueToSharedPreferenceLong("lastTimeCycleChange", n - HOUR - 30 * 60);
        week.at(n - 80 * HOUR, OFF).at(n - 13 * HOUR, D).at(n - HOUR, OFF).analyse();
        assertEquals(1, week.violations(Violation.DRIVING_11).size());
        assertEquals(0, stored(week, Violation.DRIVING_11).size());
    }

    @Test
    public void aNewViolationWhileDrivingAlertsTheDriverWhenTheAppIsInTheBackground() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        week.at(n - 80 * HOUR, OFF).at(n - 5 * HOUR, D).analyse();
        assertEquals(0, week.violations(Violation.DRIVING_11).size());
        // HOSMain's refresh: the recap takes the cycle time left, and the times are taken again
        LogsController.getInstance().cycle_time_remaining = (int) (LogsController.getInstance()
                .generateRecap(week.driver, LogsController.getInstance().getLogForToday()).hours_available * 3600);
        LogsController.getInstance().updateData("test", week.driver, true, true, false);
        // He signed in half an hour ago, still driving: the sign-in event is his last.
        Event login = new Event();
        login.setStart_time(TimeUtil.convertSecondsToTime(n - 30 * 60));
        login.setType(5);
        login.setCode(1);
        login.setStatus(1);
        SqliteController.getInstance().upsertEvent(login, week.driver);
        // The driver adds seven hours of driving before the hour off: in violation since an hour
        // ago. The analysis that finds the violation alerts the driver.
        week.at(n - 13 * HOUR, D).at(n - 6 * HOUR, OFF).analyse();
        assertEquals(0, week.times().drive_time_remaining);
        assertNull(week.violations(Violation.DRIVING_11).get(0).getEnd_time());

        // The violation went to the server as an ELD event.
        boolean sent = false;
        for (String line : SqliteController.getInstance().getAllTCPEvent()) {
            sent |= line.contains("driving_11");
        }
        assertTrue(sent);

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent alert = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ViolationAlertService.class.getName(), alert.getComponent().getClassName());

        // The alarm goes off with the app in the background: a notification.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildIntentService(ViolationAlertService.class, alert).create().handleIntent();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(com.zenterio.harpie.R.string.warning_you_are_in_violation),
                shadowOf(shown.get(0)).getBigText().toString());

        // With the app on screen the driver sees it there, and no notification is added.
        notifications.cancelAll();
        ActivityController<PermissionDisclosureActivity> screen = Robolectric.buildActivity(PermissionDisclosureActivity.class).setup();
        Robolectric.buildIntentService(ViolationAlertService.class, alert).create().handleIntent();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPassengerDriverStaysOnThePassengerRulesAfterAnEventGoesToTheServer() {
        HosWeek week = new HosWeek("usa70h8d_p");
        long n = week.now;
        week.at(n - 80 * HOUR, OFF).at(n - 3 * HOUR, D).analyse();
        // A duty status event is sent, as every status change sends one.
        ELDController.getInstance().sendDataToServer(week.driver, null, null, null, null, null, null, 1, 3, 2, 1,
                null, null, null, null, null, false, null, false, null, TimeUtil.createCurrentTimeUTC(), null, null, null);
        assertEquals("usa70h8d_p", week.driver.getCycle());
        LogsController.getInstance().updateData("test", week.driver, true, true, false);
        // 10 hours of driving, not the property 11.
        assertTrue(Math.abs(7 * HOUR - week.times().drive_time_remaining) <= 5);
    }
}
