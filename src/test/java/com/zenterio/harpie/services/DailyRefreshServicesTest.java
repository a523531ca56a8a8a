/*
 * Checks the daily refresh. The test configures the app, clears the stored config, vehicle JSON,
 * vehicle timestamp and vehicle table, then fires only the scheduled alarms that start
 * FleetConnectionService or FleetVehicleService. It then waits for both services to refill those
 * stores from run.server. It also checks the notification the vehicle service runs in the
 * foreground with.
 */
package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The daily refresh: the alarms the landing screen sets start FleetConnectionService and
 * FleetVehicleService, which fetch the config and the vehicles from the replacement server again.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRefreshServicesTest {

    private AppRun run;

    @After
    public void stop() {
        // Stops the app this test launched.
        run.stop();
    }

    @Test
    public void dailyAlarmsFetchTheConfigAndVehiclesAgainAndStoreThem() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        // Launches again after configuration, so the landing screen runs and sets the daily
        // alarms.
        run.launch();
        SharedPref pref = SharedPref.getInstance();
        // Empty values mean the later waits pass only if the services write fresh data.
        pref.saveValueToSharedPreference("RawConfig", "");
        pref.saveValueToSharedPreference("vehicle", "");
        pref.saveValueToSharedPreference("vehicle_time", "");
        SqliteController.getInstance().deleteVehicleList();

        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        int fired = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The alarm's PendingIntent keeps the intent it will send, and that intent's component
            // names the service it starts.
            String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (target.equals(FleetConnectionService.class.getName()) || target.equals(FleetVehicleService.class.getName())) {
                shadowOf(alarms).fireAlarm(alarm);
                fired++;
            }
        }
        run.settle();

        // Exactly one alarm per service; a missing or duplicated alarm changes this count.
        assertEquals(2, fired);
        // A config containing the server's URL shows it was fetched again from run.server.
        assertTrue(run.waitFor(() -> pref.getValueFromSharedPreference("RawConfig", "").contains(run.server.url())));
        assertTrue(run.waitFor(() -> SqliteController.getInstance().getAllVehicles().size() == 4));
        assertTrue(pref.getValueFromSharedPreference("vehicle", "").contains("TRK-1202"));
        assertTrue(!pref.getValueFromSharedPreference("vehicle_time", "").isEmpty());
        // the vehicle service runs in the foreground with a notification the system takes
        Notification foreground = shadowOf(run.services.get(FleetVehicleService.class)).getLastForegroundNotification();
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null channel would mean the foreground notification names a channel that was never
        // registered.
        assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
        assertNotNull(foreground.getSmallIcon());
    }
}
