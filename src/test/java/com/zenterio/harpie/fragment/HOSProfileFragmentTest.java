/*
 * Starts from a server that already holds driver 502's earlier event and a signed DVIR. Driver 501
 * signs in and a location fix is fed in. Driver 502 then joins from the profile as co-driver and
 * changes his own duty status. He takes over as main driver from the driver spinner, then each
 * driver signs out. The driver helper re-reads each asset from SqliteController, so every status
 * check sees the database at that moment.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.services.LocationServiceTest;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the profile a co-driver signs in, changes his duty status, becomes the main driver from
 * HOSMain's driver popup, the other driver is signed out, and signing out all returns to HOSLogin.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSProfileFragmentTest {

    /**
     * Null until the test starts a run, so the After method only stops a run that exists.
     */
    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void coDriverJoinsTakesTheLeadAndAllSignOut() throws Exception {
        hos = new HosRun();
        // the co-driver's history, from an earlier shift on another device
        hos.run.post("hos/dump", "[" + HosRun.event(502, HosRun.at(HosRun.today().minusDays(1), 8, 0), 1, 4, 2, 9, "Earlier shift") + "]");
        // The DVIR gets id 7002 and person 502, so it can later be found by that id once
        // downloaded.
        JsonObject dvir = HosSession.signedDvir();
        dvir.addProperty("id", 7002);
        dvir.addProperty("person", 502);
        hos.run.post("hos/dvir", dvir.toString());
        hos.login("501", "pass501").selectVehicle(1);
        // The fix is fed in before the co-driver signs in, and the wait below makes sure
        // LocationUtils holds it, so his login event can carry the position.
        LocationServiceTest.Tracking.fix(hos.run, 42.8772, -78.8784);
        assertTrue(hos.until(() -> LocationUtils.getLocationToUpdate() != null && LocationUtils.getLocationToUpdate().getLatitude() == 42.8772, 10));
        hos.run.tap("tab_profile");
        hos.run.tap("addDriverButton");
        hos.run.type("usernameInput", "502").type("passwordInput", "pass502").tap("sumbitButton");
        assertTrue(hos.run.texts().contains("Lucas Moreau"));
        // Joining from the profile stores driver 502 as "co".
        assertEquals("co", driver(502).getUser_Status());
        // The login must be sent as type 5 with code 1 and flagged as a co-driver.
        assertTrue(hos.until(() -> hos.sent("\"person\":502", "\"type\":5,\"code\":1", "\"isCoDriver\":true"), 30));
        // Both the DVIR and the earlier-shift event must be stored locally before the test goes
        // on.
        assertTrue("the co-driver's events and DVIRs come down", hos.until(() -> SqliteController.getInstance().getInspectionReportsWithId("7002") != null
                && SqliteController.getInstance().getEvents(driver(502)).stream().anyMatch(event -> "Earlier shift".equals(event.getNotes())), 30));
        boolean placed = false;
        // The OR keeps placed true once any type 5 event with these coordinates is found.
        // Coordinates are compared as strings.
        for (Event event : SqliteController.getInstance().getEvents(driver(502))) {
            placed |= event.getType() == 5 && "42.8772".equals(event.getLatitude()) && "-78.8784".equals(event.getLongitude());
        }
        assertTrue("the co-driver's login event holds the position", placed);

        // This on-duty button is the profile's, so the change applies to the co-driver.
        hos.run.tap("on_button");
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", "1300").type("notes", "Co-driver loading");
        hos.run.tap("saveDutyStatus");
        hos.answer("Yes");
        assertEquals("on_duty", SqliteController.getInstance().getLastEvent(driver(502)).getType_parameter());
        Event mainsStatus = SqliteController.getInstance().getLastEvent(driver(501));
        // The co-driver's change must not touch driver 501's last event.
        assertEquals("the main driver keeps his status", "off_duty", mainsStatus.getType_parameter());

        hos.run.tap("toolbarTitle");
        ((BaseActivity) hos.run.screen).driverSpinner.performItemClick(null, 0, 0);
        hos.run.settle();
        // the update thread's dashboard refresh reads the main driver just before the switch
        Thread tick = new Thread(((HOSDashboardFragment) ((BaseActivity) hos.run.screen).getSupportFragmentManager().findFragmentByTag("dashboard"))::refreshQSS);
        tick.start();
        tick.join();
        hos.run.tap("confirm_button_switch");
        assertEquals(502, AssestUtils.getInstance().getMainDriverID());
        // The new main driver is also shown by the short name "Lucas M".
        assertTrue(hos.run.texts().contains("Lucas M"));
        assertEquals("the open profile shows the new main driver", "Lucas Moreau", hos.run.shown("driverName"));
        // The former main driver becomes a co-driver.
        assertEquals("co", driver(501).getUser_Status());

        hos.run.tap("sign_out_button");
        hos.run.tap("confirm_button");
        assertEquals("off", driver(501).getUser_Status());
        // Sign-out is sent as type 5 with code 2.
        assertTrue(hos.until(() -> hos.sent("\"person\":501", "\"type\":5,\"code\":2"), 30));

        hos.run.tap("sign_out_all_button");
        hos.run.tap("confirm_button");
        // Signing out all drivers returns to HOSLogin.
        assertTrue(hos.until(() -> hos.run.screen instanceof HOSLogin, 10));
        assertEquals("off", driver(502).getUser_Status());
        assertTrue(hos.until(() -> hos.sent("\"person\":502", "\"type\":5,\"code\":2"), 30));
    }

    /**
     * Reads the asset fresh from SqliteController each time instead of keeping an object.
     */
    private static Assest driver(int id) {
        return SqliteController.getInstance().getAssetForParticularId(id);
    }
}
