/*
 * Fetches the vehicle list once for each intent it receives. IntentService delivers intents one at
 * a time on a worker thread. A failed fetch shows a notification whose text is the error type, and
 * a successful one does nothing here.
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

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.VehicleListView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.singleton.Utilities;

public class FleetVehicleService extends IntentService implements VehicleListView {

    private String TAG = "FleetConnectionService";
    private NetworkCall networkCall;

    public FleetVehicleService() {
        super("FleetVehicleService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // A fresh NetworkCall is built for each intent, with this service as its VehicleListView,
        // so results arrive in the two callbacks below.
        networkCall = new NetworkCall(this);

        networkCall.getVehicleList();

    }


    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("call", "OnCreate");

        // On Android O and later the service enters the foreground in onCreate, before any intent
        // is handled, using id 6 and a minimal-priority notification on its own silent channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = FleetVehicleService.class.getSimpleName();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "HarpieDroidFleetVehicles", NotificationManager.IMPORTANCE_NONE));
            Notification notification = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_stat_trakit).setLocalOnly(true).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setCategory(NotificationCompat.CATEGORY_SERVICE).setPriority(NotificationCompat.PRIORITY_MIN).build();
            Log.e(TAG, "Starting foreground service and passing notification: " + notification.toString());
            startForeground(6, notification);
        }
    }


    @Override
    public void onVehicleSavedSuccess() {

    }

    @Override
    public void onVehicleSavedFailure(String errorType) {
        // The error type string itself becomes the notification text.
        Utilities.generateNotification(this, errorType);
    }
}
