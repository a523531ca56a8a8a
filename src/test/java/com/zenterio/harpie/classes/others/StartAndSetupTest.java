/*
 * Launches the whole app through AppRun against stub servers. It checks which screen each start
 * reaches, what a fleet key stores in SharedPref and Utilities, and which daily alarms and started
 * services a configured start leaves. It also checks how ConfigActivity reports refused keys and
 * that an uncaught exception is written to the log store. Tests restart either by stopping the run
 * and building a new AppRun or by calling launch again on the same one. The run field is shared
 * with @After, which stops it when set.
 */
package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.ConfigResponse;
import com.zenterio.harpie.services.FleetConnectionService;
import com.zenterio.harpie.services.FleetVehicleService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start and the device setup, run from the launcher against the replacement servers:
 * the landing screen's routes, alarms and services, configuring with a fleet key and the
 * crash handler of the application.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSetupTest {

    private AppRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    /** The program started as after a fresh install, with the user granting the permissions. */
    private AppRun start() throws Exception {
        // Granting permissions before launch matters: without the grants a fresh start lands on
        // PermissionDisclosureActivity instead of setup.
        run = new AppRun().grantPermissions().launch();
        return run;
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Each recorded intent must name an explicit component, since getComponent is read here
        // without a null check.
        for (Intent intent : run.startedServices) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private List<String> alarmedServices() {
        List<String> targets = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only repeating alarms whose pending intent targets a service and whose interval is
            // exactly one day count; one-off alarms and activity or broadcast intents are skipped.
            if (shadowOf(alarm.operation).isServiceIntent() && alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            }
        }
        return targets;
    }

    @Test
    public void firstStartOpensSetupThenAConfiguredStartOpensTheFleetHomeWithAlarmsAndServices() throws Exception {
        start();
        assertTrue(run.screen instanceof ConfigActivity);
        run.type("configID", "DLV101").tap("config_button");
        assertTrue(run.screen instanceof NavigationHomeActivity);

        // the app's process ends; the next launch starts it anew with what it stored
        run.stop();
        run = new AppRun().grantPermissions().launch();

        assertTrue(run.screen instanceof NavigationHomeActivity);
        assertTrue(alarmedServices().contains(FleetConnectionService.class.getName()));
        assertTrue(alarmedServices().contains(FleetVehicleService.class.getName()));
        List<String> started = startedServices();
        assertTrue(started.contains(LocationService.class.getName()));
        assertTrue(started.contains(TCPBackgroundService.class.getName()));
    }

    @Test
    public void configuredHosFleetStartsAtTheDriverLoginUntilADriverIsSignedIn() throws Exception {
        start().type("configID", "HOS103").tap("config_button");
        // Launching again on the same run reads the stored configuration; an HOS fleet with no
        // signed-in driver opens the driver login.
        run.launch();
        assertTrue(run.screen instanceof HOSLogin);

        // what the driver login stores for the signed-in driver
        AssestUtils.getInstance().setMainDriverID(501);
        run.launch();
        assertTrue(run.screen instanceof HOSMain);
    }

    @Test
    public void freshStartWithPermissionsMissingAsksForThemFirst() throws Exception {
        // No grantPermissions here, so the app stops at the disclosure screen before setup.
        run = new AppRun().launch();
        assertTrue(run.screen instanceof PermissionDisclosureActivity);
    }

    @Test
    public void fleetKeyConfiguresTheDeviceAndRegistersThePushToken() throws Exception {
        start().type("configID", "CLK102").tap("config_button");

        SharedPref pref = SharedPref.getInstance();
        assertTrue(run.screen instanceof NavigationHomeActivity);
        assertTrue(pref.getValueFromSharedPreference("isConfigured", false));
        assertEquals("CLK102", pref.getConfigID());
        assertEquals("102", SharedPref.getCompany());
        assertEquals(1, pref.getValueFromSharedPreference("reseller", 0));
        assertEquals("clock", pref.getConfigurationSettings().getTrackMode());
        // The base URL the app will use must be the stub server's, as the configuration answer
        // leaves it.
        assertEquals(run.server.url(), Utilities.getInstance().getBaseUrl());
        // The hash key is the MD5 of the device ID, the fleet key and the run's push token joined
        // in that order, so a change to any part or to the order changes the hash.
        assertEquals(Utilities.md5(Utilities.getInstance().getDeviceID() + "CLK102" + AppRun.PUSH_TOKEN), SharedPref.getHashKey());
        // set only when the server answers the token's registration with success
        assertTrue(pref.getValueFromSharedPreference("sentTokenToServer", false));
    }

    @Test
    public void unknownKeyShowsItsMessageAndStays() throws Exception {
        start().type("configID", "ZZZ999").tap("config_button");

        assertTrue(run.screen instanceof ConfigActivity);
        // All visible texts are joined with "|" so that one contains call searches every one of
        // them; the message and its error code are separated by a newline.
        assertTrue(String.join("|", run.texts()).contains("This configuration key is incorrect.\nError code: 9"));
        assertFalse(SharedPref.getInstance().getValueFromSharedPreference("isConfigured", false));
        assertEquals("", SharedPref.getInstance().getConfigID());
    }

    @Test
    public void setupAnswerWithItsCodeInTheErrorFieldShowsThatCode() throws Exception {
        // Calls showLoginResult directly with a response that has an empty message and error 8,
        // skipping the network. The expired-key text must still be shown for that code.
        ConfigResponse answer = new ConfigResponse();
        answer.setError(8);
        answer.setMessage("");
        ((ConfigActivity) start().screen).showLoginResult(answer);

        assertTrue(String.join("|", run.texts()).contains("This configuration key has expired.\nError code: 8"));
        assertFalse(SharedPref.getInstance().getValueFromSharedPreference("isConfigured", false));
    }

    @Test
    public void expiredKeyAndKeyOfWrongLengthAreRefused() throws Exception {
        // A key one character short is refused on the field itself through setError, and the
        // screen stays on setup.
        start().type("configID", "DLV10").tap("config_button");
        assertEquals("This configuration key is not valid.", ((android.widget.EditText) run.view("configID")).getError().toString());

        // This key is the right length but the server reports it as expired, with code 8, so
        // nothing is stored as configured.
        run.type("configID", "OLD104").tap("config_button");
        assertTrue(run.screen instanceof ConfigActivity);
        assertTrue(String.join("|", run.texts()).contains("This configuration key has expired.\nError code: 8"));
        assertFalse(SharedPref.getInstance().getValueFromSharedPreference("isConfigured", false));
    }

    @Test
    public void crashIsStoredAsALogEntryBeforeTheProcessEnds() throws Exception {
        start();
        // The exception goes unhandled on this thread, so the application's default uncaught
        // handler receives it.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("screen failed");
        });
        // the handler ends the process with System.exit; the test's process stays
        SecurityManager keepProcess = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(keepProcess);
        try {
            crashing.start();
            // Waits at most 20 seconds for the handler to write its entry and reach the exit call.
            crashing.join(20000);
        } finally {
            // The manager is removed in finally so that it does not outlast this test, even when
            // the join fails.
            System.setSecurityManager(null);
        }

        String crash = null;
        // Entries are raw JSON strings matched as text, and each match replaces the one before, so
        // the last crash entry is the one checked.
        for (String entry : LogsDataHandler.getInstance().readData()) {
            crash = entry.contains("\"type\":\"crash\"") ? entry : crash;
        }
        assertTrue(crash.contains("IllegalStateException: screen failed"));
    }
}
