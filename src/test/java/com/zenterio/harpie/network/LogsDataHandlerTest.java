/*
 * Checks that logs queued while the app is offline are posted in order once it reconnects. The
 * test launches the app and configures it, then switches connectivity by setting the
 * ConnectivityManager shadow and sending a CONNECTIVITY_ACTION broadcast. It adds a crash log
 * straight to the LogsDataHandler singleton, restores Wi-Fi, and compares a snapshot of the queue
 * with what run.server received afterwards. The run field is shared with the @After method.
 */
package com.zenterio.harpie.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.services.LocationServiceTest;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash and diagnostic logs: while NetworkChangeReceiver has seen no network, LogsDataHandler
 * keeps the entries in its queue; when it sees the network again they are posted, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsDataHandlerTest {

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        // Runs after each test, pass or fail, to stop the tracking that the launched app started.
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void logsKeptOfflineArePostedOldestFirstWhenTheNetworkReturns() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This first broadcast is sent while the shadow still reports a network, so the receiver
        // starts from the online state.
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle();

        // the network goes (what the app posts meanwhile may reach the server, but stays queued)
        shadowOf(connectivity).setDefaultNetworkActive(false);
        // Both the default-network flag and the active NetworkInfo are cleared, so a check on
        // either one reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle();
        assertEquals(run.app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Waits until the app's own offline log shows up in the queue.
        assertTrue(run.waitFor(() -> queued().toString().contains("You are not connected to Internet!")));
        // the app crashes meanwhile: its crash handler stores the stack trace
        LogsDataHandler.getInstance().storeData(Utilities.getInstance().getGson().toJson(new LogData(
                "java.lang.IllegalStateException: crashed while offline", LogsDataHandler.LogType.CRASH.getValue(),
                TimeUtil.createServerFormattedCurrentTime(1, true))));
        // Snapshot of the queue taken before reconnecting; queued() returns a copy, so it won't
        // change when the queue drains.
        List<String> offline = queued();
        int before = run.server.logs.size();

        // it comes back
        shadowOf(connectivity).setDefaultNetworkActive(true);
        // Arguments: detailed state CONNECTED, type Wi-Fi, subtype 0, available true, state
        // CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle();

        assertTrue(run.waitFor(() -> queued().isEmpty()));
        // Order check: if before is 3 and the snapshot holds 2 entries, server logs 3 and 4 must
        // equal snapshot entries 0 and 1.
        assertEquals(offline, run.server.logs.subList(before, before + offline.size()));
        assertTrue(offline.get(offline.size() - 2).contains("You are not connected to Internet!"));
        // The crash was stored after the offline message, so it must be last, which shows
        // oldest-first order.
        assertTrue(offline.get(offline.size() - 1).contains("crashed while offline"));
    }

    private static List<String> queued() {
        return new ArrayList<>(LogsDataHandler.getInstance().readData());
    }
}
