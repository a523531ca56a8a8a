package com.zenterio.harpie.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.NavigationHomeActivity;
import com.zenterio.harpie.singleton.LifeCycleHandler;

import timber.log.Timber;

/**
 * IntentService handles each intent on a worker thread, one at a time, and stops itself once its
 * queue is empty.
 */
public class ViolationAlertService extends IntentService {
    private static final String TAG = "ViolationAlertService";

    public ViolationAlertService() {
        super("ViolationAlertService");
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     * <p>
     * Shows a violation alert notification while the app is not in the foreground.
     * Double-checks to be sure activity isn't displayed first.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("onHandleIntent: " + intent.toString() + "    extras: " + intent.getExtras().toString());
        String message = intent.getStringExtra("message");

        // Check to be sure that the application indeed is not running and intended activity is not visible before doing any work!
        boolean notify = true;
        // Below API 14 the foreground check is skipped, so notify stays true and the alert is
        // always posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (LifeCycleHandler.isApplicationInForeground() || LifeCycleHandler.isApplicationVisible()) {
                // No notification while the app is in the foreground or visible, since the user
                // can already see the alert there.
                notify = false;
            }
        }

        if (notify) {
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Build up intent for returning to application when notification is selected.
            Intent in = new Intent(getApplicationContext(), NavigationHomeActivity.class);
            in.putExtra("target", "fleetfreedom://recap"); // deeplink-style target offering a default start destination for navigation
            in.setAction("com.zenterio.harpie.service");
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
            // activity, so a tap always carries the extras built here.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, in,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // The notification is posted under the fixed id 2, so each new alert replaces the
            // previous one instead of stacking.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(getResources().getString(R.string.violation_alert)).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentText(message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Maximum priority is only available from Jelly Bean onward.
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Accent color tinting is only applied on Lollipop and above.
                mBuilder.setColor(getResources().getColor(R.color.primary_blue));
                mBuilder.setSmallIcon(R.drawable.logbook_material_icon);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logbook_material_icon));
            } else {
                mBuilder.setSmallIcon(R.drawable.logbook_material_icon);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logbook_material_icon));
            }
            // Include system defaults for sound, lights and vibrate so as to maximize raising a user's attention to the alert
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Open the application when the notification is selected
            mBuilder.setContentIntent(contentIntent);

            // Finally, send the notification.
            mNM.notify(2, mBuilder.build());
        }
    }
}
