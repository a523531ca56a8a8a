/*
 * Watches GPS provider changes and a custom GPS action while LocationService is running. When GPS
 * is off, it posts an "Enable Your GPS" notification; when GPS is on, it removes that
 * notification. Each case also records the location state through SharedPref, and then a GPS_LOST
 * broadcast goes out.
 */
package com.zenterio.harpie.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.StatusActivity;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

public class GpsLocationReceiver extends BroadcastReceiver {
    /**
     * Set by createNotification and read again in onReceive to build the posted notification, so
     * createNotification must run first.
     */
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION) || intent.getAction().equals("com.zenterio.harpie.GPS")) {
            // When LocationService is not running, GPS changes are ignored entirely.
            if (Utilities.isServiceRunning(context, LocationService.class)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = createNotification(context);
                // If the builder failed, the receiver returns before cancelling, notifying, saving
                // state or broadcasting.
                if (notification == null) {
                    return;
                }
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    // The same id 12222 is used for notify and cancel, so only one GPS
                    // notification exists at a time.
                    nManager.cancel(12222);
                    // The locationOff entry is saved as true with an empty message when GPS is on,
                    // and as false with the no_location text when it is off.
                    SharedPref.getInstance().saveNotification(Utilities.AppNotifications.locationOff, true, "");
                }else {
                    nManager.notify(12222, builder.build());
                    SharedPref.getInstance().saveNotification(Utilities.AppNotifications.locationOff, false, context.getString(R.string.no_location));
                }


                // Sent once for every state change.
                context.sendBroadcast(new Intent("GPS_LOST"));
            }
        }
    }

    // Builds the "enable GPS" notification and keeps its builder in the field
    private Notification createNotification(Context context) {
        try {
            builder = new NotificationCompat.Builder(context, "my_app")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Enable Your GPS")
                    .setSmallIcon(R.drawable.ic_stat_trakit)
                    .setColor(ContextCompat.getColor(context, R.color.trakItIcon));
            Intent intent = new Intent(context, StatusActivity.class);
            intent.putExtra("NotificationMessage", "GPSNotify");
            // Tapping the notification opens StatusActivity with the NotificationMessage extra set
            // to "GPSNotify", using request code 2004.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2004, intent, 0);
            builder.setContentIntent(pendingIntent);
        } catch (Exception e) {
            return null;
        }
        // Reached only when building succeeded; on failure null is returned to the caller.
        return builder.build();
    }

}
