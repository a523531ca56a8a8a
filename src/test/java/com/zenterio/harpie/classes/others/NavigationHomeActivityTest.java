/*
 * Starts the app for different stub fleets through FleetScreens and checks NavigationHomeActivity.
 * It covers the drawer's entries, the fragment each entry opens, locked entries while the driver
 * is clocked out, the notification bell with its badge and popup list, and the update dialog that
 * sends the driver to the store. Each test assigns the shared run field, which @After stops. Two
 * helpers read state back: shownDialog returns the latest dialog only while it is showing, and
 * badgeDrawn renders the badge layer and looks for any painted pixel.
 */
package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.fragment.DriverClockInFragment;
import com.zenterio.harpie.fragment.PlacesListFragment;
import com.zenterio.harpie.fragment.SettingsFragment;
import com.zenterio.harpie.fragment.StatusFragment;
import com.zenterio.harpie.fragment.SupportFragment;
import com.zenterio.harpie.fragment.TaskDayTimelineViewFragment;
import com.zenterio.harpie.fragment.VehicleListFragment;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The drawer screens of a fleet without HOS, from the program's start: the drawer by track mode and
 * flags, the notification badge and popup and the forced-update check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationHomeActivityTest {

    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void deliveryFleetDrawerOpensEachEntrysScreen() throws Exception {
        run = FleetScreens.start("DLV101");

        assertTrue(run.screen instanceof NavigationHomeActivity);
        assertTrue(FleetScreens.content(run) instanceof TaskDayTimelineViewFragment);
        assertNull("the fleet asks for no newer app", shownDialog());
        assertEquals(Arrays.asList("Tasks", "Map", "Vehicles", "Places", "Settings", "Support"), FleetScreens.drawer(run));
        // The map keeps insertion order, so Tasks is visited last, after every other entry, and
        // its check shows the drawer can return to the start fragment.
        Map<String, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put("Map", StatusFragment.class);
        screens.put("Vehicles", VehicleListFragment.class);
        screens.put("Places", PlacesListFragment.class);
        screens.put("Settings", SettingsFragment.class);
        screens.put("Support", SupportFragment.class);
        screens.put("Tasks", TaskDayTimelineViewFragment.class);
        for (Map.Entry<String, Class<? extends Fragment>> entry : screens.entrySet()) {
            FleetScreens.openEntry(run, entry.getKey());
            // The entry name serves as the assertion message, so a failure names the drawer entry
            // it happened on.
            assertEquals(entry.getKey(), entry.getValue(), FleetScreens.content(run).getClass());
        }
    }

    @Test
    public void clockedOutDriverTappingALockedEntryStaysAtThePunchClock() throws Exception {
        run = FleetScreens.start("CLK102");

        // Locked entries carry a "(locked)" suffix in the drawer, while openEntry below is given
        // the name without it.
        assertEquals(Arrays.asList("Punch Clock", "Map (locked)", "Places (locked)", "Settings", "Support", "Vehicles (locked)"),
                FleetScreens.drawer(run));
        FleetScreens.openEntry(run, "Places");

        // The tap on a locked entry gives a toast and leaves the punch clock fragment in place.
        assertEquals("Please clock in first.", ShadowToast.getTextOfLatestToast());
        assertTrue(FleetScreens.content(run) instanceof DriverClockInFragment);
    }

    @Test
    public void scheduleFleetWithoutTasksOrPlacesOpensOnTheMap() throws Exception {
        run = FleetScreens.start("SCH105");

        assertTrue(FleetScreens.content(run) instanceof StatusFragment);
        assertEquals(Arrays.asList("Map", "Vehicles", "Settings", "Support"), FleetScreens.drawer(run));
    }

    @Test
    public void gpsTurnedOffShowsOnTheBadgeAndInThePopupUntilClearedAll() throws Exception {
        run = FleetScreens.start("DLV101");
        run.tap("notificationMenuOption");
        // With no notices stored, the bell shows a toast instead of a popup.
        assertEquals("nothing to show yet", "No notifications", ShadowToast.getTextOfLatestToast());

        // The system reports LocationService as running, and the driver turns the GPS off.
        ActivityManager.RunningServiceInfo locationService = new ActivityManager.RunningServiceInfo();
        locationService.service = new ComponentName(run.app, LocationService.class);
        shadowOf((ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(locationService));
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        run.settle();
        assertTrue("badge drawn", badgeDrawn());

        run.tap("notificationMenuOption");
        // The popup window is public state on BaseActivity; its content view holds the notice list
        // and the clear button.
        View popup = ((BaseActivity) run.screen).notificationPopUpWindow.getContentView();
        RecyclerView list = popup.findViewById(R.id.list);
        // The list sits in no laid-out window, so it has no children until it is measured and laid
        // out. 800 wide exactly and at most 1200 tall is enough for the first row to be bound and
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1200);
        assertEquals("Location unavailable", ((TextView) list.getChildAt(0).findViewById(R.id.notificationContent)).getText().toString());

        // Clearing must empty both the stored notification list and the popup's adapter, and the
        // badge must stop drawing.
        popup.findViewById(R.id.clearNoticesButton).performClick();
        run.settle();
        assertEquals(0, SharedPref.getInstance().getNotificationList().size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse("badge gone", badgeDrawn());
        // the bell closes the emptied popup
        run.tap("notificationMenuOption");
        assertFalse(((BaseActivity) run.screen).notificationPopUpWindow.isShowing());
    }

    @Test
    public void fleetAskingForANewerAppOffersTheStore() throws Exception {
        run = FleetScreens.start("UPD106");

        // This fleet asks for a newer app, so the dialog is already showing when the start ends.
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("Please update app to the newest version", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, which includes starting the store intent.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity pops the oldest started intent not yet read, which here is the
        // store link.
        Intent store = shadowOf(run.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenterio.harpie", store.getDataString());
    }

    /**
     * A dialog that was shown and then dismissed stays the latest one, so it is checked with
     * isShowing and otherwise null is returned.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether the notification button's badge layer draws a count. */
    private boolean badgeDrawn() {
        // The bell's drawable is a layer list, and only its ic_badge layer is drawn, onto a
        // transparent 96×96 ARGB bitmap. Any non-zero pixel, of any colour or alpha, means the
        // badge painted something. The scan reads at most 9216 pixels and stops at the first hit.
        LayerDrawable icon = (LayerDrawable) ((BaseActivity) run.screen).notificationMenuOption.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.findDrawableByLayerId(R.id.ic_badge).setBounds(0, 0, 96, 96);
        icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas(bitmap));
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
