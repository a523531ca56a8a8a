/*
 * Starts the app with fleet SCH105, opens the Support entry from the drawer and checks each field
 * of the support screen for that fleet: contacts, version, device id and configuration.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The support screen shows the fleet's support contacts (its reseller's), the app's version,
 * the device id and the fleet's configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportFragmentTest {

    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void supportShowsContactsVersionDeviceAndConfiguration() throws Exception {
        // No login step comes first, so the screen is reached right after the fleet's start.
        run = FleetScreens.start("SCH105");
        FleetScreens.openEntry(run, "Support");

        assertTrue(FleetScreens.content(run) instanceof SupportFragment);
        assertEquals("1-555-0101", run.shown("support_phone_number"));
        assertEquals("fleetfreedom-support@example.com", run.shown("support_email"));
        assertEquals("3.5.4 - 200", run.shown("version"));
        assertEquals("5e1f0a2b3c4d6e7f", run.shown("id"));
        // The configuration part shows the tracking mode with its schedule's start and end times,
        // then three more fields compared as plain strings.
        assertEquals("schedule", run.shown("trackmode"));
        assertEquals("07:00", run.shown("startTime"));
        assertEquals("19:00", run.shown("endTime"));
        assertEquals("0", run.shown("task"));
        assertEquals("1", run.shown("vehicle"));
        assertEquals("0", run.shown("places"));
    }
}
