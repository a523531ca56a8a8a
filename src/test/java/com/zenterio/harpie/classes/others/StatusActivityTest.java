/*
 * Opens StatusActivity over a clock fleet with a GPS fix fed in through FleetScreens and reads its
 * text fields. It drives the options menu by hand to switch units and to show the raw
 * configuration dialog. The menu is built once per test in choose and reused, so repeated picks
 * act on the same items. @After clears the shared location update and stops the run.
 */
package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The status screen that the app's "Running" notification opens: its units toggle and the raw
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusActivityTest {

    private AppRun run;

    @After
    public void stop() {
        // Clears the location set through LocationUtils so that this test's fix does not carry
        // into the next test.
        LocationUtils.setLocationToUpdate(null);
        run.stop();
    }

    private String shown(int id) {
        return ((TextView) run.screen.findViewById(id)).getText().toString();
    }

    private Menu menu;

    /** The driver picks this item of the screen's options menu (one menu, as the action bar keeps). */
    private void choose(int item) {
        // Builds the menu once and runs the create and prepare callbacks on it, so later picks
        // find the same items with any checked state the screen set.
        if (menu == null) {
            menu = new MenuBuilder(run.screen);
            run.screen.onCreateOptionsMenu(menu);
            run.screen.onPrepareOptionsMenu(menu);
        }
        run.screen.onOptionsItemSelected(menu.findItem(item));
        run.settle();
    }

    @Test
    public void imperialToggleAndRawConfiguration() throws Exception {
        run = FleetScreens.start("CLK102");
        // The 10, 350 and 8 values show up below as speed, course and accuracy: 10 m/s × 3.6 gives
        // 36.0 km/h, and a bearing of 350 reads as N.
        FleetScreens.gpsFix(run, 43.0896, -79.0569, 10f, 350f, 8f);
        run.open(new Intent(run.app, StatusActivity.class));
        assertTrue(((StatusActivity) run.screen).getSupportActionBar().isShowing());
        assertEquals("43.0896", shown(R.id.latitude));
        assertEquals("36.0 km/h", shown(R.id.speed));
        assertEquals("N", shown(R.id.course));

        choose(R.id.unit_imperial);
        // passTime lets 16 pass so the shown values are redrawn in the new units before they are
        // read.
        FleetScreens.passTime(run, 16);
        // 10 m/s is about 22.369 mph, shown as 22.36, and 8 m of accuracy is about 26.25 ft, shown
        // as "26. ft".
        assertEquals("22.36 mph", shown(R.id.speed));
        assertEquals("26. ft", shown(R.id.accuracy));
        assertEquals(false, SharedPref.getInstance().getValueFromSharedPreference("unitsMetric", true));

        choose(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is the stored raw configuration, a blank line, and then the stored schedule
        // time, read with the same "NA" default.
        assertTrue(message, message.startsWith(SharedPref.getInstance().getValueFromSharedPreference("RawConfig", "") + "\n\n"));
        assertTrue(message, message.contains("\"trackMode\":\"clock\""));
        assertTrue(message, message.endsWith(SharedPref.getInstance().getValueFromSharedPreference("schedule_time", "NA")));

        // Picking the same item again toggles the units back to metric.
        choose(R.id.unit_imperial);
        FleetScreens.passTime(run, 16);
        assertEquals("a second tap is metric again", "36.0 km/h", shown(R.id.speed));
    }
}
