/*
 * Tests MapActivity's usertask mode end to end under Robolectric with native graphics. The
 * platform Geocoder is replaced by a Robolectric shadow that answers from the stub server's fleet
 * data file. The test starts a fleet and opens the map, then searches once for an address with no
 * match and once for a known one. It taps the centred marker and confirms the dialog, then checks
 * that the activity finishes with RESULT_OK and a serialized Place built from the geocoder's
 * Address. The run field is shared with @After, which stops it.
 */
package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Place;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MapActivity's address-search mode, which hands the address the driver found back as a
 * place. The phone's geocoder (a Google service) is played by {@link FleetGeocoder}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MapActivityTest.FleetGeocoder.class)
public class MapActivityTest {

    /** The phone's geocoder, which knows the addresses of the fleet's places in the server's data. */
    @Implements(Geocoder.class)
    public static class FleetGeocoder {
        /**
         * Reads the JSON file anew on every call, relative to the working directory, and keeps
         * places in file order while fewer than maxResults are found. A place matches when its
         * address contains the query, ignoring case. The feature name is the address text before
         * its first comma, so "45 Falls Avenue, Niagara Falls NY" gives "45 Falls Avenue". Every
         * matching address must therefore contain a comma. The coordinates come from the place's
         * anchor lat and lng.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            List<Address> found = new ArrayList<>();
            String data = new String(Files.readAllBytes(Paths.get("stubs/server/fleet-data.json")), StandardCharsets.UTF_8);
            for (JsonElement element : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                String line = place.get("address").getAsString();
                if (found.size() < maxResults && line.toLowerCase().contains(locationName.toLowerCase())) {
                    Address address = new Address(Locale.getDefault());
                    address.setFeatureName(line.substring(0, line.indexOf(',')));
                    address.setAddressLine(0, line);
                    address.setLatitude(place.getAsJsonObject("anchor").get("lat").getAsDouble());
                    address.setLongitude(place.getAsJsonObject("anchor").get("lng").getAsDouble());
                    found.add(address);
                }
            }
            return found;
        }
    }

    private AppRun run;

    @After
    public void stop() {
        run.stop();
    }

    /**
     * Types into the search view's own text field and fires the IME search action, as the
     * keyboard's search key would. settle lets the work that follows finish before the caller
     * asserts.
     */
    private void searchAddress(String text) {
        TextView field = run.screen.findViewById(R.id.search_src_text);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.settle();
    }

    @Test
    public void addressFoundOnTheMapIsReturnedAsAPlace() throws Exception {
        run = FleetScreens.start("DLV101");
        // The mode extra selects address search, and the hint toast appears as soon as the screen
        // opens.
        run.open(new Intent(run.app, MapActivity.class).putExtra("mode", "usertask"));
        assertEquals("Search for an address, then tap its marker to add it.", ShadowToast.getTextOfLatestToast());

        // An address that no fleet place contains gives a toast and no dialog, so the driver has
        // nothing to confirm.
        searchAddress("1 Nowhere Lane");
        assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        searchAddress("45 falls avenue");
        // The field is rewritten with the match's full address line, so the lower-case query comes
        // back with the file's casing.
        assertEquals("45 Falls Avenue, Niagara Falls NY", ((TextView) run.screen.findViewById(R.id.search_src_text)).getText().toString());
        // The driver taps the marker, which the camera has centred.
        View map = ((FragmentActivity) run.screen).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // The tap is a single ACTION_UP at the centre of the map's view, where the camera placed
        // the found marker.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        // The confirmation is an AppCompat dialog, hence the cast to the androidx AlertDialog; its
        // message is the address line.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("45 Falls Avenue, Niagara Falls NY", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work, so the activity has set its result
        // and begun finishing before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(run.screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(run.screen).getResultCode());
        Place place = (Place) shadowOf(run.screen).getResultIntent().getSerializableExtra("Place");
        assertEquals("45 Falls Avenue", place.getName());
        assertEquals("45 Falls Avenue, Niagara Falls NY", place.getAddress());
        // The coordinates are compared with zero tolerance because they pass unchanged from the
        // fleet data's anchor through Address into Place.
        assertEquals(43.0896, place.getAnchor().getLat(), 0.0);
        assertEquals(-79.0569, place.getAnchor().getLng(), 0.0);
    }
}
