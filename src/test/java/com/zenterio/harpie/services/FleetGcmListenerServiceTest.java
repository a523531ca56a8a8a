/*
 * Drives FleetGcmListenerService directly, as the messaging system would, after the device has
 * been configured through the app's configuration screen. Each test hands it RemoteMessages that
 * carry only a "type" data field. It then polls the fake server's request log, the local SQLite
 * store or the notification shade until the expected effect shows up. The AppRun is kept in a
 * field so the @After hook can stop tracking, services and servers for whichever test ran.
 */
package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages: the system hands each message to FleetGcmListenerService, which fetches what
 * the message's type names; a new push token is registered with the fleet.
 */
@RunWith(RobolectricTestRunner.class)
public class FleetGcmListenerServiceTest {

    /**
     * Set by each test and read by stop(); it stays null if a test fails before launching, and
     * Tracking.stop returns early in that case.
     */
    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void eachPushFetchesWhatItsTypeNamesAndANewTokenIsRegistered() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        // The service is only created, never started. Its callbacks are invoked on this instance
        // from the test thread.
        FleetGcmListenerService push = Robolectric.buildService(FleetGcmListenerService.class).create().get();

        // the dispatcher adds a task; the "task" push brings it to the device
        dispatch("{\"id\":0,\"name\":\"Collect crates at Lockport\",\"status\":\"queued\",\"asset\":11,\"company\":101,"
                + "\"address\":\"5 Canal Street, Lockport NY\",\"latlng\":{\"lat\":43.17,\"lng\":-78.69},\"v\":[11]}");
        // Clearing the log after dispatch keeps the dispatch's own POST and the configuration's
        // requests out of the checks below.
        run.server.requests.clear();
        for (String type : new String[]{"task", "places", "vehicle", "config"}) {
            push.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("type", type).build());
            // Because the log only grows, requiring its newest entry to match ties each wait to
            // the push just sent. "vehicle" maps to "GET vehicles", "task" to "GET tasks", and
            // "places" and "config" keep their own names.
            assertTrue(type, run.waitFor(() -> run.server.requests.size() > 0
                    && run.server.requests.get(run.server.requests.size() - 1).equals("GET " + (type.equals("vehicle") ? "vehicles" : type.equals("task") ? "tasks" : type))));
        }
        // The task posted by dispatch must be stored locally, which only the fetch after the
        // "task" push can do.
        assertTrue(run.waitFor(() -> SqliteController.getInstance().getAllTasks().stream().anyMatch(task -> "Collect crates at Lockport".equals(task.getName()))));
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.title" is the notification's title extra; the same NOTIFICATION_ID is reused
        // across pushes.
        assertEquals(run.app.getString(R.string.new_task_arrived),
                shadowOf(notifications).getNotification(FleetGcmListenerService.NOTIFICATION_ID).extras.getString("android.title"));

        // a new token goes to the fleet, and the device still signs its calls correctly with it
        push.onNewToken("token-2");
        // Registration is done once the sentTokenToServer flag turns true; only then is the stored
        // id compared with the new token.
        assertTrue(run.waitFor(() -> SharedPref.getInstance().getValueFromSharedPreference("sentTokenToServer", false)));
        assertEquals("token-2", SharedPref.getCloudRegistrationId());
        // Emptying the vehicle table first means Truck 11 can only come back through a fetch made
        // after the token changed.
        SqliteController.getInstance().deleteVehicleList();
        push.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("type", "vehicle").build());
        assertTrue(run.waitFor(() -> SqliteController.getInstance().getAllVehicles().stream().anyMatch(vehicle -> "Truck 11".equals(vehicle.getName()))));
    }

    @Test
    public void aPushWhileTheServerIsDownShowsItsError() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        FleetGcmListenerService push = Robolectric.buildService(FleetGcmListenerService.class).create().get();
        // With the server down before the push, the fetch for "places" cannot succeed.
        run.server.stop();

        push.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("type", "places").build());

        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification to appear before reading its title, because the failure is
        // reported asynchronously.
        assertTrue(run.waitFor(() -> shadowOf(notifications).getNotification(FleetGcmListenerService.NOTIFICATION_ID) != null));
        assertEquals(run.app.getString(R.string.error_loading_places),
                shadowOf(notifications).getNotification(FleetGcmListenerService.NOTIFICATION_ID).extras.getString("android.title"));
        // The stopped server recorded no request, so "GET places" is absent.
        assertFalse(run.server.requests.contains("GET places"));
    }

    @Test
    public void hosPushesSendTheDriversEventsAndInspectionsAgain() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "HOS103").tap("config_button");
        // an inspection driver 501 made yesterday on another device, which the sign-in brings here
        String yesterday = TimeUtil.convertSecondsToTime(System.currentTimeMillis() / 1000 - 86400);
        // The inspection is dated exactly 86400 s (one day) before now, formatted by TimeUtil as
        // the server expects.
        run.post("hos/dvir", "{\"id\":0,\"person\":501,\"company\":103,\"carrier\":55,\"carrier_name\":\"Northern Freight Lines\","
                + "\"time\":\"" + yesterday + "\",\"inspectedOn\":\"" + yesterday + "\",\"vehicle\":11,\"odometer\":120400,"
                + "\"address\":{\"city\":\"Buffalo\",\"province\":\"NY\"},\"latlng\":{\"lat\":42.8864,\"lng\":-78.8784},\"defects\":[]}");
        ELDServiceTest.logIn(run);
        FleetGcmListenerService push = Robolectric.buildService(FleetGcmListenerService.class).create().get();

        // Only requests made after the pushes count, so the log is cleared once sign-in has
        // finished.
        run.server.requests.clear();
        push.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("type", "dumpEvents").build());
        assertTrue(run.waitFor(() -> run.server.requests.contains("POST hos/dump")));
        push.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("type", "dumpDVIR").build());
        assertTrue(run.waitFor(() -> run.server.requests.contains("POST hos/dvir")));
    }

    /** Posts a task to the fleet, as the dispatcher's console does. */
    private void dispatch(String task) throws Exception {
        // Goes straight to the fake server's "task" path; the device learns of the task only
        // through a later push.
        run.post("task", task);
    }
}
