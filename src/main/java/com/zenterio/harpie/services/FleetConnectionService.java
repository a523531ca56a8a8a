/*
 * An IntentService that fetches configuration and starts location tracking once that succeeds. For
 * each intent it builds a NetworkCall with the service as its ConfigViewInterface and requests the
 * config. On Android O and later, onCreate first creates a silent notification channel and puts
 * the service in the foreground. When onConfigSuccess runs, it starts LocationService unless the
 * track mode is "Drive".
 */
package com.zenterio.harpie.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenterio.harpie.interfaces.ConfigViewInterface;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import timber.log.Timber;

public class FleetConnectionService extends IntentService implements ConfigViewInterface {

    private String TAG = FleetConnectionService.class.getSimpleName();
    /**
     * Used as the id for both the channel and the notification builder, so the two must stay
     * equal.
     */
    private String chanelId = FleetConnectionService.class.getSimpleName();

    public FleetConnectionService() {
        super("FleetConnectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The service itself implements ConfigViewInterface, so its callbacks below are what gets
        // handed to NetworkCall.
        NetworkCall networkCall = new NetworkCall(this);
        // Runs on the IntentService worker thread, one intent at a time.
        networkCall.getConfigFromServer("");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("call", "OnCreate");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) Utilities.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // IMPORTANCE_NONE keeps this channel's notifications from being shown.
                    NotificationChannel channel = new NotificationChannel(chanelId, "HarpieDroidFleetConnection", NotificationManager.IMPORTANCE_NONE);
                    notificationManager.createNotificationChannel(channel);
                }

                Notification notification = new NotificationCompat.Builder(this, chanelId)
                        .setLocalOnly(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .build();

                Log.e(TAG, "Starting foreground service and passing notification: " + notification.toString());
                // A service started with startForegroundService must call startForeground soon;
                // any exception is only printed, so onCreate still finishes.
                startForeground(3, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigSuccess() {
        try {
            // Location service is only started outside Drive mode
            if (!SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("Drive")) {

                Intent intent = new Intent(this, LocationService.class);
                // From O on, background apps must use startForegroundService; LocationService is
                // then expected to go foreground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);

                } else {
                    startService(intent);
                }

            }

        } catch (Exception e) {
            Timber.e(e, "fleetConnection exception");
        }

    }

    @Override
    public void onConfigFailure(String msg, int responseCode) {

    }
}
