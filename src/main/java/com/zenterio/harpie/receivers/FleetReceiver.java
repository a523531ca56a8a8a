/*
 * Reacts to app broadcasts and boot completion by starting the location and fleet connection
 * services, once the app is configured. It first takes a timed wake lock that it shares with
 * LocationService through a static field. After boot, it also schedules a daily repeating alarm
 * for FleetConnectionService, unless a matching PendingIntent already exists.
 */
package com.zenterio.harpie.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.zenterio.harpie.services.FleetConnectionService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.SharedPref;

import timber.log.Timber;

public class FleetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Fleet receiver", "onReceive called");
        // Nothing runs, not even the wake lock, until the "isConfigured" preference is true.
        if (!SharedPref.getInstance().getValueFromSharedPreference("isConfigured", false)) {
            return;
        }
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Creates the static lock shared with LocationService once and reuses it on later broadcasts.
                if (LocationService.wakeLock == null) {
                    LocationService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Location:tag");
                }
            }
            // Without reference counting, each broadcast's acquire does not stack up, and a single
            // release or the 10 minute timeout frees the lock.
            LocationService.wakeLock.setReferenceCounted(false);
            LocationService.wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

            // Custom actions are the package name with the suffix appended directly, with no
            // separator. For package "com.zenterio.harpie", the action is
            // "com.zenterio.harpieSTART_FLEET_SERVICE".
            if (intent.getAction() != null && intent.getAction().equals(context.getPackageName() + "START_FLEET_SERVICE")) {

                // From API 26 the service must be started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e("heree", "1");
                    context.startForegroundService(new Intent(context, LocationService.class));
                } else {
                    Log.e("heree", "2");
                    context.startService(new Intent(context, LocationService.class));
                }

            }

            if (intent.getAction().equals(context.getPackageName() + "START_FLEET_CONNECTION_SERVICE")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The connection service is started with message_type 2.
                    context.startForegroundService(new Intent(context, FleetConnectionService.class).putExtra("message_type", 2));
                } else {
                    context.startService(new Intent(context, FleetConnectionService.class).putExtra("message_type", 2));
                }
            }


            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e("heree", "3");
                    context.startForegroundService(new Intent(context, LocationService.class));
                } else {
                    Log.e("heree", "4");
                    context.startService(new Intent(context, LocationService.class));
                }

                Timber.i("FleetReceiverBOOT_COMPLETED");
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null
                // result means the alarm was already scheduled.
                boolean alarmUp = (PendingIntent.getService(context, 0,
                        new Intent(context, FleetConnectionService.class),
                        PendingIntent.FLAG_NO_CREATE) != null);

                if (!alarmUp) {
                    Intent i = new Intent(context, FleetConnectionService.class);
                    PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // Any alarm for the same PendingIntent is cleared before the new schedule
                        // is set.
                        alarmManager.cancel(pi);
                        // The first run comes about 5 minutes after boot, then roughly once a day.
                        // The elapsed-realtime wakeup type wakes the device to fire.
                        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() +
                                        5 * 60 * 1000, AlarmManager.INTERVAL_DAY, pi);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing action, is only printed, and the broadcast ends
            // quietly.
            e.printStackTrace();
        }
    }
}
