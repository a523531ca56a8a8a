package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.Spinner;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * From the program's start: driver 501 (USA 70 hour / 8 day) signs in at Buffalo and drives
 * across the Peace Bridge into Ontario. The app offers to switch the cycle; the driver picks
 * Canada South Cycle 1 and confirms. Back in New York he takes his former cycle again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BorderCycleSwitchTest.BorderGeocoder.class)
public class BorderCycleSwitchTest {

    /**
     * The phone's geocoder, which is not here: places east of the Niagara river are in New York,
     * those west of it in Ontario.
     */
    @Implements(Geocoder.class)
    public static class BorderGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            boolean canada = longitude < -78.91;
            address.setLocality(canada ? "Fort Erie" : "Buffalo");
            address.setAdminArea(canada ? "Ontario" : "New York");
            address.setCountryName(canada ? "Canada" : "United States");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void crossingIntoCanadaOffersTheCycleSwitch() throws Exception {
        HosRun hos = new HosRun().login("501", "pass501");
        AppRun run = hos.run;
        assertTrue(run.screen instanceof HOSMain);
        // the driver picked his cycle in Settings before: it saved its position in the list
        SharedPref.getInstance().saveValueToSharedPreference("cycleSpinnerPosition", 1);

        fix(run, 42.8864, -78.8784);
        assertTrue(hos.until(() -> LocationUtils.getInstance().getLastAccurateLocation() != null
                && "United States".equals(LocationUtils.getInstance().getLastAccurateLocation().getCountry()), 90));
        fix(run, 42.9018, -78.9722);
        assertTrue(hos.until(() -> cycleDialog() != null, 90));
        Dialog dialog = cycleDialog();
        Spinner cycles = dialog.findViewById(R.id.cycleDialogSpinner);
        assertEquals(run.app.getString(R.string.cycle_70_8_name), cycles.getSelectedItem());

        switchTo(run, dialog, run.app.getString(R.string.cycle_70_7_name));

        assertEquals("canada70h7d", AssestUtils.getInstance().getMainDriver().getCycle());
        assertEquals("canada70h7d", SqliteController.getInstance().getAssetForParticularId(501).getCycle());
        assertEquals("canada70h7d", LogsController.getInstance().getLogForToday().getCycle());
        long changed = SharedPref.getInstance().getSharedPreference().getLong("lastTimeCycleChange", 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - changed) < 120);

        fix(run, 42.8864, -78.8784);
        assertTrue(hos.until(() -> cycleDialog() != null, 90));
        switchTo(run, cycleDialog(), run.app.getString(R.string.cycle_70_8_name));
        assertEquals("usa70h8d", AssestUtils.getInstance().getMainDriver().getCycle());
        hos.stop();
    }

    /** Picks the cycle in the switch dialog and confirms. */
    private static void switchTo(AppRun run, Dialog dialog, String cycle) {
        Spinner cycles = dialog.findViewById(R.id.cycleDialogSpinner);
        for (int i = 0; i < cycles.getCount(); i++) {
            if (cycle.equals(cycles.getItemAtPosition(i))) {
                cycles.setSelection(i);
            }
        }
        run.settle();
        // The dashboard's refresh reads the driver on HOSMain's update thread and writes it back on
        // the main thread; a phone's main thread handles what is posted at once, before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.confirm_button_switch).performClick();
        run.settle();
    }

    /** The cycle switch dialog, among whatever else the screen shows. */
    private static Dialog cycleDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.cycleDialogSpinner) != null) {
                return shown;
            }
        }
        return null;
    }

    /** The GPS reports a fix; the app takes it through the fused-location stand-in. */
    private static void fix(AppRun run, double latitude, double longitude) {
        // the tracking interval passes: the system fires the alarm that starts the next pass
        ShadowAlarmManager alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        run.settle();
        LocationServiceTest.Tracking.fix(run, latitude, longitude);
    }
}
