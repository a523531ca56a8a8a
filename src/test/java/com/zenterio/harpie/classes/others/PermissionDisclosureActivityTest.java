/*
 * Tests PermissionDisclosureActivity's list of permission rows, each with a switch, and its accept
 * button. Grants and the overlay setting are set through Robolectric shadows, and the activity is
 * built through an ActivityController. Pausing and resuming the controller makes the screen read
 * those grants again, which is how a test sees a change made outside the activity. The second test
 * also plays Android's answer to a permission request through systemAnswers, because Robolectric
 * records requests without answering them.
 */
package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;


import com.zenterio.harpie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDisclosureActivityTest {

    /**
     * Lays the list out at a fixed 1000×4000 before every read, so rows are bound from the
     * adapter's current state. row is a child index, so it must be among the children laid out in
     * that height.
     */
    private static boolean switchOn(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return ((SwitchCompat) list.getChildAt(row).findViewById(R.id.permission_switch)).isChecked();
    }

    @Test
    public void acceptTurnsOnOnlyWhenEveryPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Background location, phone state and storage are granted while overlay drawing is
        // denied. So the first row is on, the fourth (overlay) row is off, and accept stays
        // disabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PermissionDisclosureActivity> controller =
                Robolectric.buildActivity(PermissionDisclosureActivity.class).setup();
        PermissionDisclosureActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.permission_list);
        Button accept = activity.findViewById(R.id.accept);

        assertTrue(switchOn(list, 0));
        assertEquals(4, list.getChildCount());
        assertTrue(switchOn(list, 0));
        assertFalse("overlay is denied", switchOn(list, 3));
        assertFalse(accept.isEnabled());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and then resuming drives onResume, where the screen checks again. With overlays
        // now allowed, every row is on and accept turns on.
        controller.pause().resume();
        assertTrue(switchOn(list, 3));
        assertTrue(accept.isEnabled());
    }

    @Test
    public void driverGrantsLocationInTheDialogThenBackgroundInTheAppsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is left ungranted, so the first row starts off and the loop below has to earn
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<PermissionDisclosureActivity> controller =
                Robolectric.buildActivity(PermissionDisclosureActivity.class).setup();
        PermissionDisclosureActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.permission_list);

        // The first request gives the foreground grant; asked again, the app sends the driver to
        // its settings for background location.
        for (int ask = 0; ask < 2; ask++) {
            // Each pass taps the row, accepts the app's explanation dialog, idles the looper so
            // the request is made, and then answers it as the system would.
            assertFalse(switchOn(list, 0));
            list.getChildAt(0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            systemAnswers(activity);
        }
        // After both passes only the foreground location is granted; the second request ended in
        // the app opening its settings page.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The driver grants background location in the settings; on resume the screen notices it,
        // turns the first row on and enables accept.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        controller.pause().resume();
        assertTrue(switchOn(list, 0));
        assertTrue(((Button) activity.findViewById(R.id.accept)).isEnabled());
    }

    /**
     * Android's answer to the location request, for the manifest's target: from target 30, a
     * request that holds background location with the foreground ones is ignored; before it, the
     * dialog grants the foreground ones, and background location is granted in the settings only.
     */
    private static void systemAnswers(PermissionDisclosureActivity activity) {
        // Takes the last request the shadow recorded, so the activity must have made one before
        // this is called.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        // For example, at target 30 or higher a request for fine, coarse and background location
        // is ignored and all three are denied. A request for fine and coarse alone grants both. A
        // request for background location on its own is not ignored but is still denied, since
        // background is never granted here.
        boolean ignored = activity.getApplicationInfo().targetSdkVersion >= 30 && asked.size() > 1
                && asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        int[] results = new int[asked.size()];
        for (int i = 0; i < results.length; i++) {
            boolean granted = !ignored && !asked.get(i).equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (granted) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.get(i));
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Delivers the results as the framework's callback would, with the request's own code and
        // permission array, so the activity can match them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
