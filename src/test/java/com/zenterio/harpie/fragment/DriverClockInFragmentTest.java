/*
 * Drives a clock fleet's punch clock screen for driver 77 through clock-in, a declined clock-out
 * and a confirmed clock-out. It checks the TCP lines the fake server received, the stored
 * preferences, the views and the drawer entries. The run field is set by the test and stopped in
 * the After method.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A clock fleet's driver clocks in (sent to the TCP server, time on shift shown) and out
 * (confirmed, queued, cleared).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverClockInFragmentTest {

    /**
     * Shared with the After method, which stops it once the test ends.
     */
    private AppRun run;

    @After
    public void stop() {
        // Because this runs in an After method, the run is stopped even when an assertion fails.
        run.stop();
    }

    /**
     * Clicks one of the latest dialog's buttons. The button is an AlertDialog BUTTON_ constant.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void clockInShowsTheTimeOnShiftAndClockOutIsConfirmedQueuedAndCleared() throws Exception {
        run = FleetScreens.start("CLK102");
        assertTrue(FleetScreens.content(run) instanceof DriverClockInFragment);

        run.type("driverIdView", "77").tap("clockInButton");
        // On failure, the message shows every TCP line received. The match needs driver 77 with
        // onShift true, preceded by ",2,".
        assertTrue(run.server.tcpLines.toString(), run.waitFor(() -> run.server.tcpLines.stream()
                .anyMatch(line -> line.contains(",2,{\"driver\":\"77\",\"onShift\":true,"))));
        assertEquals("Clock In", run.shown("toolbarTitle"));
        // Right after clock-in, no time on shift has passed.
        assertEquals("0h 0m", run.shown("timer"));
        assertTrue(run.shown("remainingLabel"), run.shown("remainingLabel").startsWith("Since "));
        assertEquals("Clock Out", run.shown("clockInButton"));
        // While on shift, no drawer entry is locked. Compare this with the list after clock-out.
        assertEquals(Arrays.asList("Punch Clock", "Map", "Places", "Settings", "Support", "Vehicles"), FleetScreens.drawer(run));

        run.tap("clockInButton");
        assertEquals("Do you want to clock out?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button answers No.
        answer(AlertDialog.BUTTON_NEGATIVE);
        run.settle();
        // The clockinID is still "77", so the shift was kept.
        assertEquals("a No keeps the driver on shift", "77", SharedPref.getInstance().getValueFromSharedPreference("clockinID", ""));

        run.tap("clockInButton");
        answer(AlertDialog.BUTTON_POSITIVE);
        run.settle();
        // Polls until the clockin flag is false. Its default is true, so a missing key keeps the
        // wait going.
        assertTrue(run.waitFor(() -> !SharedPref.getInstance().getValueFromSharedPreference("clockin", true)));
        // Passes if the clock-out line reached the server or is still queued in the stored TCP
        // events. On failure, the message shows the stored events.
        assertTrue(SqliteController.getInstance().getAllTCPEvent().toString(), run.waitFor(() -> run.server.tcpLines.stream()
                .anyMatch(line -> line.contains(",2,{\"driver\":\"77\",\"onShift\":false,"))
                || SqliteController.getInstance().getAllTCPEvent().stream().anyMatch(event -> event.contains("\"driver\":\"77\",\"onShift\":false"))));
        // The default "none" would be returned for a missing key, so an empty string proves the
        // value was cleared.
        assertEquals("", SharedPref.getInstance().getValueFromSharedPreference("clockinID", "none"));
        assertEquals(View.VISIBLE, run.view("driverIdView").getVisibility());
        assertEquals("Clock In", run.shown("clockInButton"));
        assertEquals("Clock Out", run.shown("toolbarTitle"));
        // The default true means only a stored false passes.
        assertFalse(SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", true));
        // After clock-out, Map, Places and Vehicles are locked.
        assertEquals(Arrays.asList("Punch Clock", "Map (locked)", "Places (locked)", "Settings", "Support", "Vehicles (locked)"),
                FleetScreens.drawer(run));
    }
}
