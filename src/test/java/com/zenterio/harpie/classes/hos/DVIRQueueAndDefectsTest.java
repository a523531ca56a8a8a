/*
 * Drives the DVIR screens through a HosSession on Robolectric, one scenario per test, each with
 * its own session that is stopped at the end. Results are read from three places: the DVIRs posted
 * to the session's server, the SQLite store looked up by the server's id, and the
 * InspectionReportUtils queue of unsent reports. The private file helper opens a new report and
 * signs it without saving, so a test can set the network state before it taps save.
 */
package com.zenterio.harpie.classes.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.singleton.InspectionReportUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The rules the DVIR screens rest on: a report saved without a network waits in the queue and goes
 * with the next one; editing a report replaces its defects in the store and at the server; a
 * report made from a past day's log is signed on that day and filed under its log; a defect deleted
 * from the tractor stays on the trailer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DVIRQueueAndDefectsTest {

    @Test
    public void reportSavedOfflineWaitsInTheQueueAndGoesWithTheNextOne() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 11");
        file(s, "120500");
        // With the network off the save fails: the report lands in the queue as its only entry and
        // the server gets nothing.
        s.network(false).tap("saveTaskButton");
        // The offline save ends with a toast and leaves the form open, which is why cancelButton
        // is tapped to get out of it.
        assertTrue(s.waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals(1, InspectionReportUtils.getInstance().readData().size());
        assertTrue(s.run.server.dvirs().isEmpty());
        s.tap("cancelButton");

        // Once the network is back, saving the second report also sends the queued one, so the
        // server receives both.
        s.network(true);
        file(s, "120620");
        s.tap("saveTaskButton");
        assertTrue(s.waitFor(() -> s.screen() instanceof HOSMain, 30));
        List<JsonObject> posted = s.run.server.dvirs();
        assertEquals(2, posted.size());
        // The odometers are compared as a set so that the order in which the two reports reach the
        // server does not matter.
        Set<Integer> odometers = new HashSet<>();
        for (JsonObject dvir : posted) {
            odometers.add(dvir.get("odometer").getAsInt());
        }
        assertEquals(new HashSet<>(Arrays.asList(120500, 120620)), odometers);
        assertTrue(InspectionReportUtils.getInstance().readData().isEmpty());
        // The stored reports now go by the ids the server gave them.
        for (JsonObject dvir : posted) {
            // Each posted id finds a stored report with the same odometer, so the local records
            // are now keyed by the server's ids.
            assertEquals(dvir.get("odometer").getAsInt(), (int) SqliteController.getInstance().getInspectionReportsWithId(dvir.get("id").getAsString()).getOdometer());
        }
        assertNull(SqliteController.getInstance().getInspectionReportsWithId("0"));
        s.stop();
    }

    @Test
    public void editingAReportReplacesItsDefects() throws Exception {
        // The signed DVIR is put on the server before sign-in, so it comes down with the driver's
        // records.
        HosSession s = HosSession.start();
        s.post("hos/dvir", HosSession.signedDvir());
        s.signIn("501", "pass501");
        // Waits until the store holds no unsigned DVIR before opening the logs tab.
        assertTrue(s.waitFor(() -> SqliteController.getInstance().getUnsignedDVIRFromDB().isEmpty(), 30));
        s.tap("tab_logs").tapText("1  DVIR");
        // The report's row is found by a label that ends in an AM or PM time followed by "DVIR",
        // since the exact time depends on when the report was posted.
        s.tapText(s.texts().stream().filter(text -> text.matches(".*[AP]M DVIR")).findFirst().get());
        s.tap("editDVIRButton");

        // An edited report must be signed again before it is saved.
        s.tap("saveTaskButton");
        assertEquals("Missing Driver Signature", ShadowToast.getTextOfLatestToast());

        s.tap("addDefectsButton").tapText("Cab")
                .tick("2)Any cab or sleeper door fails to close securely").tick("1)Occupant compartment door fails to open");
        // Driver seat is picked in the same defect screen before saveNavigation goes back to the
        // form.
        s.tapText("Driver seat").tick("1)Seat is damaged or fails to remain in the set position").tap("saveNavigation");
        s.tap("driver_signature_dvir").sign("signatureView").tap("saveSignatureButton");
        s.tap("saveTaskButton");
        // Saving returns to the report's view rather than to the dashboard, so the wait only
        // checks that DVIRActivity has been left.
        assertTrue(s.waitFor(() -> !(s.screen() instanceof DVIRActivity), 30));

        // Back in the report's view, which shows it as stored.
        List<String> texts = s.texts();
        assertTrue(texts.contains("View DVIR"));
        assertFalse(texts.contains("Cab"));
        // Exactly one seat row is shown, so the edit replaced the report's defects instead of
        // adding to them.
        assertEquals(1, Collections.frequency(texts, "Seat is damaged or fails to remain in the set position"));
        JsonObject posted = s.run.server.dvirs().get(0);
        List<Defect> stored = SqliteController.getInstance().getInspectionReportsWithId(posted.get("id").getAsString()).getDefects();
        assertEquals(1, stored.size());
        // In the expected string the seat item sits in the second list and the first list is
        // empty.
        assertEquals("tractor:Driver seat:[]:[1)Seat is damaged or fails to remain in the set position]", stored.get(0).equivalency_string());
        // The server's copy also holds a single defect, so the replacement reached the server as
        // well.
        assertEquals(1, posted.getAsJsonArray("defects").size());
        assertEquals("Driver seat", posted.getAsJsonArray("defects").get(0).getAsJsonObject().get("category").getAsString());
        s.stop();
    }

    @Test
    public void reportFromAPastDaysLogIsFiledUnderThatDay() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 11");
        // Yesterday is worked out in the America/New_York zone, and its log is opened by its "MMMM
        // d" label in US English.
        LocalDate yesterday = LocalDate.now(ZoneId.of("America/New_York")).minusDays(1);
        s.tap("tab_logs").tapText(yesterday.format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)));
        // The report is started from the past day's log rather than from the dashboard, and that
        // is what ties it to that day.
        s.tap("addDvirButton").type("odometer_dvir", "120400");
        s.tap("driver_signature_dvir").sign("signatureView").tap("saveSignatureButton");
        // That day's log names no vehicle, so the plate must be typed in.
        s.tap("saveTaskButton");
        // The missing plate gives an inline error on the plate field, and nothing is posted.
        assertEquals("Missing Plate", String.valueOf(((EditText) s.run.view("plate_dvir")).getError()));
        assertTrue(s.run.server.dvirs().isEmpty());

        s.type("plate_dvir", "TRK-1101").tap("saveTaskButton");
        assertTrue(s.waitFor(() -> s.screen() instanceof HOSMain, 30));
        assertFalse(s.texts().contains("No DVIR"));
        JsonObject posted = s.run.server.dvirs().get(0);
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so the prefix match shows the report
        // was signed on yesterday's date.
        assertTrue(posted.get("driver_signed_at").getAsString().startsWith(yesterday.toString()));
        // The log id is the driver id followed by the ISO date, e.g. "501" plus yesterday's
        // yyyy-MM-dd.
        assertEquals("501" + yesterday, SqliteController.getInstance().getInspectionReportsWithId(posted.get("id").getAsString()).getLogId());
        s.stop();
    }

    @Test
    public void deletingATractorDefectKeepsTheSameDefectOfTheTrailer() throws Exception {
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 11").tap("createDvir");
        // The same air-leak item goes on both the tractor and the trailer, with a second tractor
        // item, so two rows carry that text.
        s.tap("addDefectsButton").tapText("Air brake system").tick("1)Audible air leak").tick("2)Slow air pressure build-up rate").tap("saveNavigation");
        s.tap("addTrailerDefectsButton").tapText("Air brake system").tick("1)Audible air leak").tap("saveNavigation");
        assertEquals(2, Collections.frequency(s.texts(), "Audible air leak"));

        // The search is limited to the tractor's defectsLayout; the parent of the matching text is
        // the row that holds the delete icon.
        View tractorRow = (View) AppRun.find(s.run.view("defectsLayout"), "Audible air leak").getParent();
        tractorRow.findViewById(s.id("deleteIcon")).performClick();
        // settle lets the deletion redraw before the layouts are searched again.
        s.run.settle();
        // Only that one tractor row goes; the other tractor defect and the trailer's identical one
        // remain.
        assertNull(AppRun.find(s.run.view("defectsLayout"), "Audible air leak"));
        assertNotNull(AppRun.find(s.run.view("defectsLayout"), "Slow air pressure build-up rate"));
        assertNotNull(AppRun.find(s.run.view("trailerDefectsLayout"), "Audible air leak"));
        s.stop();
    }

    /** Opens a new DVIR from the dashboard, enters the odometer and signs it as the driver. */
    private static void file(HosSession s, String odometer) {
        // The form is left open and unsaved; the caller decides the network state and taps save.
        s.tap("createDvir").type("odometer_dvir", odometer);
        s.tap("driver_signature_dvir").sign("signatureView").tap("saveSignatureButton");
    }
}
