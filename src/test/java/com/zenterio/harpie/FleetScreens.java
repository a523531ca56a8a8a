package com.zenterio.harpie;

import static com.zenterio.harpie.AppRun.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.newModel.Vehicle;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the fleet screens' tests do as the user of NavigationHomeActivity: configure the device with
 * a fleet key from the start, open drawer entries, tap list rows, and play the phone's GPS.
 */
public final class FleetScreens {

    private FleetScreens() {
    }

    /** Starts the app with every permission granted and configures it with the fleet key. */
    public static AppRun start(String key) throws IOException {
        AppRun run = new AppRun().grantPermissions().launch();
        // The landing screen routes from an AsyncTask, which can take longer than one settle
        // (once seen in a full run): wait for the configuration screen.
        long since = System.currentTimeMillis();
        while (run.view("configID") == null && System.currentTimeMillis() - since < 90000) {
            run.settle();
        }
        run.type("configID", key).tap("config_button");
        return run;
    }

    /** The drawer's rows as the driver reads them; a locked row ends in " (locked)". */
    public static List<String> drawer(AppRun run) {
        RecyclerView list = openDrawer(run);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.item_title)).getText().toString();
            rows.add(row.findViewById(R.id.lock).getVisibility() == View.VISIBLE ? title + " (locked)" : title);
        }
        return rows;
    }

    /** Opens the drawer and taps the entry with this title. */
    public static void openEntry(AppRun run, String title) {
        RecyclerView list = openDrawer(run);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_title)).getText().toString().equals(title)) {
                row.performClick();
                run.settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private static RecyclerView openDrawer(AppRun run) {
        run.tap("sideMenuOption");
        return laidOut(run, "nav_drawer_recycler_view");
    }

    /** The list with this id, laid out on a screen tall enough for all its rows. */
    private static RecyclerView laidOut(AppRun run, String listId) {
        RecyclerView list = (RecyclerView) run.view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2400);
        return list;
    }

    /** The titles the rows of this list show. */
    public static List<String> rows(AppRun run, String listId) {
        RecyclerView list = laidOut(run, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return rows;
    }

    /** The fragment the drawer screens show in their content area. */
    public static Fragment content(AppRun run) {
        return ((FragmentActivity) run.screen).getSupportFragmentManager().findFragmentById(R.id.nav_container);
    }

    /** Taps the list row (of the open dialog, else of the screen) that shows this text. */
    public static void tapRow(AppRun run, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(run.screen.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.settle();
    }

    /** Picks the vehicle from the toolbar's vehicle list and confirms the switch. */
    public static void pickVehicle(AppRun run, String name) {
        run.tap("vehicleMenuOption");
        ListView list = vehiclePopup(run).findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Vehicle) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                run.settle();
                run.tap("confirm_button_switch");
                return;
            }
        }
        throw new IllegalArgumentException("no vehicle " + name);
    }

    /** What the toolbar's vehicle popup shows. */
    public static View vehiclePopup(AppRun run) {
        return ((BaseActivity) run.screen).vehiclePopupWindow.getContentView();
    }

    /** The phone's GPS gets a fix, and as much time passes as the app needs to show it. */
    public static void gpsFix(AppRun run, double latitude, double longitude, float speed, float bearing, float accuracy) {
        // LocationService asks for updates a second after it starts.
        passTime(run, 2);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        run.settle();
    }

    /** Lets this many seconds pass on the main thread's clock (LocationService's 15 s updates). */
    public static void passTime(AppRun run, long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        run.settle();
    }
}
