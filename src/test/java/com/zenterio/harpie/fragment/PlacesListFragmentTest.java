/*
 * Robolectric tests of the fleet's Places list, started through FleetScreens with a fleet code.
 * The tests check the rows after fetch, refresh and search, then open a place on MapActivity. map
 * waits for the map callback, and drawn reads the map's private drawing lists by reflection. Those
 * lists are compared with the place's shape: a polygon with a marker, a circle, or just a marker.
 */
package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.MapActivity;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.singleton.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The fleet's places, fetched, searched and refreshed, each drawn on the map as its kind says;
 * and the search rules of the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesListFragmentTest {

    /**
     * Every test assigns this first, and stop uses it without a null check.
     */
    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Passing false sets the query without submitting it, so the list filters on the text change
     * alone.
     */
    private void search(String text) {
        ((SearchView) run.view("searchView")).setQuery(text, false);
        run.settle();
    }

    /** The map the open MapActivity drew on. */
    private GoogleMap map() {
        // A one-element array lets the callback lambda hand the map out; it stays null if the
        // callback has not run by the time settle returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) run.screen).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        run.settle();
        return map[0];
    }

    /** What the map keeps of one kind of drawing (markers, circles, polygons). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> drawn(Object holder, String kind) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the holder's own class and throws
        // NoSuchFieldException for any other name. The cast to List<T> is unchecked.
        Field field = holder.getClass().getDeclaredField(kind);
        field.setAccessible(true);
        return (List<T>) field.get(holder);
    }

    @Test
    public void placesFetchedSearchedRefreshedAndDrawnOnTheMap() throws Exception {
        run = FleetScreens.start("DLV101");
        FleetScreens.openEntry(run, "Places");
        // The fetched places are listed in this order.
        assertEquals(Arrays.asList("Buffalo Depot", "Niagara Warehouse", "Rochester Yard"), FleetScreens.rows(run, "place_recycler_view"));

        ((SwipeRefreshLayout) run.view("swipe_container")).setRefreshing(true);
        ((PlacesListFragment) FleetScreens.content(run)).onRefresh();
        run.settle();
        // After onRefresh is called directly and the work settles, the spinner that was set on is
        // off again.
        assertFalse(((SwipeRefreshLayout) run.view("swipe_container")).isRefreshing());

        search("YARD");
        // "YARD" matches "Rochester Yard", so the search ignores case.
        assertEquals(Arrays.asList("Rochester Yard"), FleetScreens.rows(run, "place_recycler_view"));
        FleetScreens.tapRow(run, "Rochester Yard");

        assertTrue(run.screen instanceof MapActivity);
        GoogleMap map = map();
        List<Object> polygons = drawn(map, "polygons");
        assertEquals(1, polygons.size());
        // The polygon's five points close the ring: the last point repeats the first.
        assertEquals(Arrays.asList(new LatLng(43.158, -77.611), new LatLng(43.158, -77.606), new LatLng(43.155, -77.606),
                new LatLng(43.155, -77.611), new LatLng(43.158, -77.611)), drawn(polygons.get(0), "points"));
        List<Marker> markers = drawn(map, "markers");
        assertEquals(new LatLng(43.1566, -77.6088), markers.get(0).getPosition());
    }

    @Test
    public void searchWithoutMatchEmptiesTheListAndClearingRestoresIt() throws Exception {
        run = FleetScreens.start("CLK102");
        // This fleet code signs in through clock-in with driver id 77 before Places is opened.
        run.type("driverIdView", "77").tap("clockInButton");
        FleetScreens.openEntry(run, "Places");

        search("harbor");
        assertEquals("the address is not searched", Arrays.asList(), FleetScreens.rows(run, "place_recycler_view"));
        // An empty query brings back the full list in its original order.
        search("");
        assertEquals(Arrays.asList("Buffalo Depot", "Niagara Warehouse", "Rochester Yard"), FleetScreens.rows(run, "place_recycler_view"));
    }

    @Test
    public void radialPlaceIsACircleAndAPointPlaceOnlyItsMarker() throws Exception {
        run = FleetScreens.start("DLV101");
        FleetScreens.openEntry(run, "Places");
        FleetScreens.tapRow(run, "Niagara Warehouse");
        List<CircleOptions> circles = drawn(map(), "circles");
        assertEquals(new LatLng(43.0896, -79.0569), circles.get(0).getCenter());
        // The radial place is drawn as a circle of radius 400 around its center.
        assertEquals(400.0, circles.get(0).getRadius(), 0.0);

        // Back on the list, the driver opens the depot.
        run.screen.onBackPressed();
        for (Place place : SharedPref.getInstance().getPlaceList()) {
            if (place.getName().equals("Buffalo Depot")) {
                run.open(new Intent(run.app, MapActivity.class).putExtra("Place", place));
            }
        }
        GoogleMap pointMap = map();
        // A point place draws no circle and no polygon, only its marker.
        assertEquals(0, drawn(pointMap, "circles").size());
        assertEquals(0, drawn(pointMap, "polygons").size());
        assertEquals(new LatLng(42.8772, -78.8784), ((Marker) drawn(pointMap, "markers").get(0)).getPosition());
    }
}
