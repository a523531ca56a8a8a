package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.receivers.FleetReceiver;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GPS tracking: LocationService started by the system's triggers (boot, its own alarm) records
 * the fixes the device reports and queues them for the TCP server; GpsLocationReceiver reports GPS
 * turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        Tracking.stop(run);
    }

    @Test
    public void bootStartsTrackingThatQueuesTheFixesAndArmsTheNextStart() throws Exception {
        // DLV101 tracks all day, every day, and its queued tasks put it in the tracking interval.
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");

        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        String line = Tracking.driveUntilSent(run, 42.8864, -78.8784, " 1 ");

        String[] fields = line.split(",");
        assertEquals("1", fields[2]);
        assertEquals("1", fields[5]);
        assertEquals("42.8864", fields[6]);
        assertEquals("-78.8784", fields[7]);

        // The next start is armed one tracking interval (60 s) on, at FleetReceiver.
        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getAlarmClockInfo() != null) {
                next = alarm;
            }
        }
        assertNotNull(next);
        assertEquals(FleetReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        long inSeconds = (next.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        assertTrue("next start in " + inSeconds + " s", inSeconds > 0 && inSeconds <= 60);
        shadowOf(alarms).fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(run.app).peekNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gpsTurnedOffIsReported() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        Tracking.reportRunning(run);

        LocationManager locations = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        run.settle();

        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Enable Your GPS", shadowOf(notifications).getNotification(12222)
                .extras.getString("android.text"));
        assertTrue(SharedPref.getInstance().getSharedPreference().getAll().toString().contains(run.app.getString(com.zenterio.harpie.R.string.no_location)));
    }

    /** What the device and the system do while the app tracks, for the tests of the background work. */
    public static class Tracking {

        /**
         * Reports fixes at the given place every second, as the GPS would while the vehicle stands,
         * until the replacement TCP server has a location line; returns that line.
         */
        public static String driveUntilSent(AppRun run, double latitude, double longitude, String why) {
            for (int second = 0; second < 50; second++) {
                fix(run, latitude, longitude);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                run.settle();
                synchronized (run.server.tcpLines) {
                    for (String line : run.server.tcpLines) {
                        if (line.split(",")[2].equals("1")) {
                            return line;
                        }
                    }
                }
            }
            throw new AssertionError("no location line reached the server" + why + run.server.tcpLines);
        }

        /** The GPS reports a fix at the given place; the app takes it through the fused-location stand-in. */
        public static void fix(AppRun run, double latitude, double longitude) {
            LocationManager locations = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            run.settle();
        }

        /** The system lists the services the app runs, as ActivityManager does for its own services. */
        public static void reportRunning(AppRun run) {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (Class<?> type : run.services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(run.app, type);
                running.add(info);
            }
            shadowOf((ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        }

        /**
         * Lets the work the app handed to AsyncTask's serial executor finish (it outlives one test),
         * ends the run's services as the system does when the process goes, then the servers.
         */
        public static void stop(AppRun run) throws InterruptedException {
            if (run == null) {
                return;
            }
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
            for (android.app.Service service : run.services.values()) {
                service.onDestroy();
            }
            // a tracking pass already waiting for fixes outlives the service's timer: it ends now
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (Arrays.toString(thread.getStackTrace()).contains("LocationService.sendData")) {
                    thread.interrupt();
                    thread.join(5000);
                }
            }
            if (run.services.containsKey(ELDService.class)) {
                // its connection monitor ends at its next 2 s tick
                Thread.sleep(2500);
            }
            run.stop();
        }
    }
}
