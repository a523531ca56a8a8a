package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.newModel.SettingsViewData;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/**
 * J10: the settings a driver of a fleet without HOS changes: language (the app's texts change),
 * units, task filters; the HOS cycle asks for an HOS login.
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
    public void stop() {
        run.stop();
        Locale.setDefault(locale);
    }

    private String shown(String idName) {
        return ((TextView) run.view(idName)).getText().toString();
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
        assertEquals("Langue", shown("text_language"));
        assertEquals("Paramètres", shown("title"));
        assertEquals(Arrays.asList("Horodateur", "Carte (locked)", "Lieux (locked)", "Paramètres", "Soutien", "Véhicules (locked)"),
                FleetScreens.drawer(run));

        choose("preferences", "Imperial");
        assertEquals("Mi", shown("distance"));
        assertEquals("Mph", shown("speed"));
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
}
