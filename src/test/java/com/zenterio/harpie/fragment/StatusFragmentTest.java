/*
 * Starts the app with fleet SCH105, feeds one GPS fix through FleetScreens and checks the map
 * screen's readings, then switches the units to Imperial in Settings and checks the same fix
 * again.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.singleton.LocationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map screen's readings from the fixes the phone's GPS gives, in the units the settings
 * choose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusFragmentTest {

    private AppRun run;

    @After
    public void stop() {
        // The location is set back to null before the run stops, so the fix fed here is not left
        // in LocationUtils for a later test.
        LocationUtils.setLocationToUpdate(null);
        run.stop();
    }

    @Test
    public void mapShowsTheLastFixInTheChosenUnits() throws Exception {
        run = FleetScreens.start("SCH105");
        assertTrue(FleetScreens.content(run) instanceof StatusFragment);
        assertEquals("no fix yet", "", run.shown("latitude"));

        // The fix has a speed of 10 m/s, a course of 100 degrees and an accuracy of 8 m. At 10 ×
        // 3.6 the speed reads 36.0 Km/h, and 100 degrees reads E.
        FleetScreens.gpsFix(run, 42.8772, -78.8784, 10f, 100f, 8f);
        FleetScreens.passTime(run, 16);
        assertFalse(run.shown("last_read").isEmpty());
        assertEquals("42.8772", run.shown("latitude"));
        assertEquals("-78.8784", run.shown("longitude"));
        assertEquals("36.0 Km/h", run.shown("speed"));
        assertEquals("E", run.shown("course"));
        assertEquals("8.0 m", run.shown("accuracy"));

        FleetScreens.openEntry(run, "Settings");
        run.tap("preferences");
        FleetScreens.tapRow(run, "Imperial");
        FleetScreens.openEntry(run, "Map");
        // After the switch the same fix shows 10 m/s as 22.36 Mph and 8 m as 26. ft.
        assertEquals("10 m/s", "22.36 Mph", run.shown("speed"));
        assertEquals("26. ft", run.shown("accuracy"));
    }
}
