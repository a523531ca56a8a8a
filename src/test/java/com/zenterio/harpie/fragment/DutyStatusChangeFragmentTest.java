/*
 * Signs driver 501 in, selects a vehicle and saves an on-duty change from the dashboard. The first
 * test checks the stored event, the TCP message and the checked button. The second shows the
 * odometer in miles and checks that it is stored in kilometres. The hos field is shared with the
 * After method, which stops the run if one was started.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the dashboard the driver goes on duty with place, odometer and notes; the event is
 * stored, sent to the TCP server, and the dashboard shows the new status.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusChangeFragmentTest {

    /**
     * Stays null until a test starts a run, which is why stop checks for null.
     */
    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void goingOnDutyIsStoredSentAndShown() throws Exception {
        hos = new HosRun();
        // The vehicle picked here is expected to be id 11, as the stored event shows below.
        hos.login("501", "pass501").selectVehicle(1);

        hos.run.tap("ONButton");
        assertTrue(hos.run.texts().contains("Change Duty Status"));
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", "1200").type("notes", "Loading at dock 3");
        // Saving is followed by a confirmation that is answered Yes.
        hos.run.tap("saveDutyStatus");
        // the first reading is far above the saved one (none yet), which the driver confirms
        hos.answer("Yes");

        // The event is read back from the database for the current main driver.
        Event last = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
        assertEquals("on_duty", last.getType_parameter());
        assertEquals("Buffalo, NY", last.getLocation());
        assertEquals("Loading at dock 3", last.getNotes());
        assertEquals(1200.0, last.getOdometer(), 0.001);
        assertEquals(Integer.valueOf(11), last.getVehicle());
        // The TCP message must carry person 501, type 1 with code 4, and the notes text.
        assertTrue(hos.until(() -> hos.sent("\"person\":501", "\"type\":1,\"code\":4", "\"notes\":\"Loading at dock 3\""), 30));
        // The dashboard's on-duty button becomes checked after the save.
        assertTrue(hos.until(() -> ((RadioButton) hos.run.view("ONButton")).isChecked(), 5));
    }

    @Test
    public void odometerInMilesIsShownAndStoredAsKilometres() throws Exception {
        hos = new HosRun();
        hos.login("501", "pass501").selectVehicle(1);
        // Miles are chosen before the screen opens, so the odometer field is filled in miles.
        SharedPref.getInstance().saveValueToSharedPreference("unitsMetric", false);
        // the vehicle's ELD is connected and has given 1200 km
        ((HOSMain) hos.run.screen).deviceService.connected = true;
        VehicleUtils.getInstance().setSavedVehicleData(1200, 10);

        hos.run.tap("ONButton");
        // 1200 km divided by 1.609344 is 745.645 miles, which is shown as 745.65.
        assertEquals("745.65", hos.run.shown("odometer"));
        // a point alone is no reading
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", ".");
        hos.run.tap("saveDutyStatus");
        // The field shows an error and the screen stays open.
        assertEquals("Enter the odometer", String.valueOf(((EditText) hos.run.view("odometer")).getError()));
        hos.run.type("odometer", "800").tap("saveDutyStatus");
        hos.answer("Yes");

        Event last = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
        assertEquals("on_duty", last.getType_parameter());
        // 800 miles entered is stored as about 1287.47 km.
        assertEquals(1287.47, last.getOdometer(), 0.001);
    }
}
