/*
 * Starts the app with fleet DLV101 and picks or clears a vehicle in two ways: from the Vehicles
 * list screen and from the toolbar's popup, each narrowed by a search. After a pick, the tests
 * check the selection stored in SharedPref and that a vehicle selection reached the TCP server,
 * either as a line it received or as an event still queued in SQLite. Skipping stores NONE
 * instead.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;


import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The vehicle a driver picks from the list or the toolbar popup goes to the TCP server and is
 * stored; and the rules of searching, skipping and an empty list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleListFragmentTest {

    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    /** Whether a vehicle selection (command 4) with this content is queued for or reached the TCP server. */
    private boolean sent(String vehicleEvent) {
        // Waits until one of two places holds the record: a line the server received, matched with
        // the ",4," command prefix, or an event still stored in SQLite, matched on the content
        // alone. Checking both lets the test pass whether or not the queue was already sent.
        return run.waitFor(() -> run.server.tcpLines.stream().anyMatch(line -> line.contains(",4," + vehicleEvent))
                || SqliteController.getInstance().getAllTCPEvent().stream().anyMatch(event -> event.contains(vehicleEvent)));
    }

    private static String selected() {
        // An empty string means no vehicle selection was ever stored.
        return SharedPref.getInstance().getValueFromSharedPreference(FleetConstants.VEHICLE_SELECTED, "");
    }

    @Test
    public void vehicleSearchedAndPickedFromTheListIsSentStoredAndShown() throws Exception {
        run = FleetScreens.start("DLV101");
        FleetScreens.openEntry(run, "Vehicles");
        // The list begins with No Vehicle, ahead of the four vehicles.
        assertEquals(Arrays.asList("No Vehicle", "Truck 11", "Truck 12", "Truck 13", "Van 21"), FleetScreens.rows(run, "vehicle_recycler_view"));

        ((SearchView) run.view("searchView")).setQuery("TRUCK", false);
        // The upper-case query TRUCK still keeps the three trucks, so the match ignores case, and
        // No Vehicle and Van 21 drop out.
        assertEquals(Arrays.asList("Truck 11", "Truck 12", "Truck 13"), FleetScreens.rows(run, "vehicle_recycler_view"));
        FleetScreens.tapRow(run, "Truck 12");

        assertTrue(FleetScreens.content(run) instanceof VehicleDetailFragment);
        assertEquals("Truck 12", run.shown("vehicleName"));
        assertEquals("Truck 12", selected());
        // The default false makes this fail if the key was never written.
        assertTrue(SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", false));
        assertTrue(run.server.tcpLines.toString(), sent("{\"vehicle\":12,"));
    }

    @Test
    public void popupPickAfterASearchIsTheVehicleItShows() throws Exception {
        run = FleetScreens.start("DLV101");
        run.tap("vehicleMenuOption");
        View popup = FleetScreens.vehiclePopup(run);
        ((SearchView) popup.findViewById(R.id.searchView)).setQuery("van", false);
        ListView list = popup.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The single filtered row is clicked at position 0, so the vehicle picked must be the one
        // the filtered list shows, Van 21.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run.settle();

        assertEquals("Switch to vehicle Van 21 ?", run.shown("switch_vehicle_confirm"));
        run.tap("confirm_button_switch");
        assertEquals("Van 21", selected());
        // Besides the name, the vehicle's id 21 is stored as text.
        assertEquals("21", SharedPref.getInstance().getValueFromSharedPreference("current_vehicle_id", ""));
        assertTrue(run.server.tcpLines.toString(), sent("{\"vehicle\":21,"));
    }

    @Test
    public void searchMatchingNoVehicleLeavesAnEmptyListAndSkipClearsTheChoice() throws Exception {
        run = FleetScreens.start("DLV101");
        run.tap("vehicleMenuOption");
        View popup = FleetScreens.vehiclePopup(run);
        ((SearchView) popup.findViewById(R.id.searchView)).setQuery("bus", false);
        ListView popupList = popup.findViewById(R.id.list);
        assertEquals(0, popupList.getAdapter().getCount());
        run.tap("vehicleMenuOption");

        FleetScreens.openEntry(run, "Vehicles");
        FleetScreens.tapRow(run, "Van 21");
        run.tap("changeSelectionButton");
        ((SearchView) run.view("searchView")).setQuery("bus", false);
        assertEquals(Arrays.asList(), FleetScreens.rows(run, "vehicle_recycler_view"));
        ((SearchView) run.view("searchView")).setQuery("", false);
        // Clearing the query brings back all five rows, No Vehicle included.
        assertEquals(5, FleetScreens.rows(run, "vehicle_recycler_view").size());

        run.tap("skip");
        assertEquals("NONE", selected());
        // Here the default is true, so the assertion holds only if skipping wrote false.
        assertFalse(SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", true));
        assertTrue(FleetScreens.content(run) instanceof TaskDayTimelineViewFragment);
    }
}
