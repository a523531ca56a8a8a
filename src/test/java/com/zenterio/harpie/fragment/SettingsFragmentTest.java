package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.newModel.SettingsViewData;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;

/**
 * The settings a driver of a fleet without HOS changes: language (the app's texts change),
 * units, task filters; the HOS cycle asks for an HOS login. A signed-in HOS driver changes his cycle,
 * a Canadian one only once confirmed and with the off-duty time that the switch needs, and the
 * first of the list with no pick saved before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {

    private AppRun run;
    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        } else {
            run.stop();
        }
        Locale.setDefault(locale);
    }

    private HosRun hos;

    /** Driver 502, on Canada South cycle 1, goes on duty and opens Settings. */
    private void openSettingsOnDuty() throws Exception {
        hos = new HosRun().login("502", "pass502").selectVehicle(1);
        run = hos.run;
        run.tap("ONButton");
        run.type("city", "Buffalo").type("state", "NY").type("odometer", "1200").type("notes", "Loading");
        run.tap("saveDutyStatus");
        hos.answer("Yes");
        FleetScreens.openEntry(run, "Settings");
    }

    /** Picks Canada cycle 2 from the cycle list, below the first rows. */
    private void pickCanadaCycle2() {
        run.tap("cycleType");
        ((RecyclerView) run.view("recyclerView")).scrollToPosition(8);
        run.settle();
        FleetScreens.tapRow(run, "Canada Cycle 2 (120 hour / 14 day)");
    }

    private void choose(String row, String value) {
        run.tap(row);
        FleetScreens.tapRow(run, value);
    }

    @Test
    public void languageUnitsAndTaskFiltersChangeAndStay() throws Exception {
        run = FleetScreens.start("CLK102");
        FleetScreens.openEntry(run, "Settings");

        choose("language", "Français (Canada)");
        assertEquals("Langue", run.shown("text_language"));
        assertEquals("Paramètres", run.shown("title"));
        assertEquals(Arrays.asList("Horodateur", "Carte (locked)", "Lieux (locked)", "Paramètres", "Soutien", "Véhicules (locked)"),
                FleetScreens.drawer(run));

        choose("preferences", "Imperial");
        assertEquals("Mi", run.shown("distance"));
        assertEquals("Mph", run.shown("speed"));
        choose("completedTasks", "Bottom");
        choose("cancelledTasks", "Show");

        run.tap("cycleType");
        assertEquals("HOS login required.", ShadowToast.getTextOfLatestToast());

        SettingsViewData saved = Utilities.getInstance().getGson().fromJson(
                SharedPref.getInstance().getValueFromSharedPreference("settingsData", ""), SettingsViewData.class);
        assertEquals("Français (Canada)", saved.getLanguage());
        assertEquals("Imperial", saved.getPreferences());
        assertEquals("Bottom", saved.getCompletedTasks());
        assertEquals("Show", saved.getCancelledTasks());
        FleetScreens.openEntry(run, "Soutien");
        assertTrue(FleetScreens.content(run) instanceof SupportFragment);
        assertTrue(run.texts().toString(), run.texts().contains("Mode de suivi"));
    }

    @Test
    public void hosDriverChangesTheCycleAndASwitchWithoutTheRestNeededIsCancelled() throws Exception {
        openSettingsOnDuty();
        assertEquals("Canada South Cycle 1 (70 hour / 7 day)", run.shown("cycleType"));

        // cycle 1 to cycle 2 needs 36 hours off duty, which the driver now on duty has not had
        pickCanadaCycle2();
        assertTrue(run.texts().toString(), String.join("|", run.texts()).contains("Driving hours: 13"));
        hos.answer("Confirm");
        assertTrue(run.texts().toString(), String.join("|", run.texts()).contains("36 hours off duty are required"));
        hos.answer("Cancel");
        assertEquals("canada70h7d", AssestUtils.getInstance().getMainDriver().getCycle());

        // the first of the list, with no pick saved before
        choose("cycleType", "USA 60 hour / 7 day");
        assertEquals("usa60h7d", AssestUtils.getInstance().getMainDriver().getCycle());
        assertEquals("USA 60 hour / 7 day", run.shown("cycleType"));
        // leaving the Canadian cycles is recorded as a change of zone
        assertTrue(hos.until(() -> hos.sent("\"person\":502", "\"type\":22", "\"code\":3"), 30));
    }

    @Test
    public void aSwitchConfirmedWithoutTheRestNeededIsStoredAsAViolationOfNow() throws Exception {
        openSettingsOnDuty();
        pickCanadaCycle2();
        hos.answer("Confirm");
        // the driver now on duty has not had the 36 hours off and confirms the switch all the same
        hos.answer("Confirm");
        assertEquals("canada120h14d", AssestUtils.getInstance().getMainDriver().getCycle());
        Violation stored = null;
        for (Violation violation : SqliteController.getInstance().getAllViolation(AssestUtils.getInstance().getCurrentMainDriver())) {
            if ("cycle_switching_36".equals(violation.getType())) {
                stored = violation;
            }
        }
        // its times are UTC ones ('Z'), as the violations are read back: it starts now
        long off = Duration.between(Instant.parse(stored.getStart_time()), Instant.now()).abs().toMinutes();
        assertTrue(stored.getStart_time() + " is " + off + " min from now", off < 5);
    }
}
