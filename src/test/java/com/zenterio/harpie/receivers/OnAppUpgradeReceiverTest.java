package com.zenterio.harpie.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.services.LocationServiceTest;
import com.zenterio.harpie.singleton.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App upgrade: when the system replaces the app with a new version, OnAppUpgradeReceiver logs
 * it and registers the new version with the push token again.
 */
@RunWith(RobolectricTestRunner.class)
public class OnAppUpgradeReceiverTest {

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void aNewVersionIsRegisteredAgainButTheSameOneIsNot() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        // the system tells the app it is online; the push token came at first launch
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(run.waitFor(() -> run.server.requests.contains("POST register")));
        run.settle();
        assertEquals("3.5.4 (200)", SharedPref.getInstance().getValueFromSharedPreference("appVersion", ""));

        // the same version installed again changes nothing
        run.server.requests.clear();
        run.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        run.settle();
        assertFalse(run.server.requests.contains("POST register"));

        PackageInfo installed = shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName());
        installed.versionName = "3.5.5";
        installed.setLongVersionCode(201);
        run.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        run.settle();

        assertTrue(run.waitFor(() -> run.server.requests.contains("POST register")));
        assertTrue(run.waitFor(() -> run.server.logs.toString().contains("new version installed")));
        assertEquals("3.5.5 (201)", SharedPref.getInstance().getValueFromSharedPreference("appVersion", ""));
    }
}
