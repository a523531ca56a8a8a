package com.zenterio.harpie.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.zenterio.harpie.R;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class GeocodeAddressIntentService extends IntentService {

    /**
     * Names the worker thread and prefixes every log line from this service.
     */
    private static final String TAG = "FetchAddressIS";
    protected ResultReceiver mReceiver;
    /**
     * Eight points listed clockwise from north; compass_point derives the sector width from this
     * length, so 8 entries give 45 degrees each.
     */
    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public GeocodeAddressIntentService() {
        // Use a TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Runs on the single worker thread, one intent at a time. Result code 0 means success and 1
     * means failure. With no receiver, nothing is sent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " +
                "onHandleIntent");
        String logAsString = Utilities.getInstance().getGson().toJson(new LogData("Connection failed: ConnectionResult.getErrorCode() = " +
                "onHandleIntent",
                LogsDataHandler.LogType.ERROR.getValue(),
                TimeUtil.createServerFormattedCurrentTime(1, true)));
        LogsDataHandler.getInstance().postLogs(logAsString);
        // Stays empty unless a step below fails. The later empty check relies on this to keep the
        // geocoder's error message instead of the generic no-address one.
        String errorMessage = "";

        // Get the receiver passed to this service through an extra.
        mReceiver = intent.getParcelableExtra("com.zenterio.harpie.service.RECEIVER");

        // Check if receiver was properly registered.
        if (mReceiver == null) {
            // Return before any deliverResultToReceiver call, since that method sends through
            // mReceiver.
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            String logAsStrings = Utilities.getInstance().getGson().toJson(new LogData("No receiver received. There is nowhere to send the results.",
                    LogsDataHandler.LogType.ERROR.getValue(),
                    TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(logAsStrings);
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "com.zenterio.harpie.service.LOCATION_DATA_EXTRA");
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);
            String logAsStrings = Utilities.getInstance().getGson().toJson(new LogData(errorMessage,
                    LogsDataHandler.LogType.ERROR.getValue(),
                    TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(logAsStrings);
            // 1 = failure result
            deliverResultToReceiver(1, errorMessage, null);
            return;
        }


        // The device's default locale sets the language of the returned address lines.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Address found using the Geocoder.
        List<Address> addresses = null;

        // On either exception addresses stays null, so control reaches the no-address branch with
        // errorMessage already set.
        try {
            // Using getFromLocation() returns an array of Addresses for the area immediately
            // surrounding the given latitude and longitude. The results are a best guess and are
            // not guaranteed to be accurate.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Only a single address is requested.
                    1);

        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);

            String logAsStrings = Utilities.getInstance().getGson().toJson(new LogData(TAG + " " + errorMessage + " " + ioException.getMessage(),
                    LogsDataHandler.LogType.ERROR.getValue(),
                    TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(logAsStrings);

        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);

            String logAsStrings = Utilities.getInstance().getGson().toJson(new LogData(errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude() + "  " + illegalArgumentException.getMessage(),
                    LogsDataHandler.LogType.ERROR.getValue(),
                    TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(logAsStrings);
        }


        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // Only log here when no exception produced a message, so each failure is logged once.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);

                String logAsStrings = Utilities.getInstance().getGson().toJson(new LogData(errorMessage,
                        LogsDataHandler.LogType.ERROR.getValue(),
                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                LogsDataHandler.getInstance().postLogs(logAsStrings);
            }
            // 1 = failure result
            deliverResultToReceiver(1, errorMessage, null);
        } else {
            // Only one result was requested, so only the first entry exists.
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the receiver.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }


            StreetAddress streetAddress = new StreetAddress();
            // city stays at its default when locality is empty; the fields below are copied even
            // when null.
            if (!TextUtils.isEmpty(address.getLocality()))
                streetAddress.city = address.getLocality();
            streetAddress.provinceCode = address.getAdminArea();
            streetAddress.region = address.getSubAdminArea();
            streetAddress.postalCode = address.getPostalCode();
            streetAddress.streetName = address.getThoroughfare();
            streetAddress.countryCode = address.getCountryCode();


            Log.i(TAG, getString(R.string.address_found) + address.toString());
            // 0 = success result
            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments), streetAddress);

        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, String message, StreetAddress streetAddress) {
        // Both keys are always written; on failure the street address entry is null. The receiver
        // must read these exact keys.
        Bundle bundle = new Bundle();
        bundle.putString("com.zenterio.harpie.service.RESULT_DATA_KEY", message);
        bundle.putSerializable("com.zenterio.harpie.service.RESULT_DATA_KEY_STREET", streetAddress);
        mReceiver.send(resultCode, bundle);
    }


    /**
     * Returns "" when landmark is empty and landmark alone when address is empty. Without bearing
     * or distance, or under one mile, it returns "address, landmark". Otherwise, with 16.1 km and
     * bearing 92 and useKM false: "10.0 mi E of address, landmark".
     */
    public static String displayLocation(String address, String landmark,
                                         Double distanceInKM, Double bearing, boolean useKM) {
        if (TextUtils.isEmpty(landmark))
            return "";


        if (TextUtils.isEmpty(address))
            return landmark;


        if (bearing == null || distanceInKM == null) {


            return getLocationName(address, landmark);
        }

                   /*Round to one decimal place,
                   * e.g. 5.984 km => 6.0
                   * */

        double distanceKM = Math.round(distanceInKM * 10) / 10.0;
        // 0.621371 converts km to miles, rounded to one decimal: 5.984 km → 3.718 → 3.7 mi.
        double distanceMI = Math.round((distanceInKM * 0.621371) * 10) / 10.0;
        // Closer than one mile: show the location name only
        if (distanceInKM < 1.609344)
            return getLocationName(address, landmark);
        else
            return String.format(Locale.ENGLISH, "%.1f", useKM ? distanceKM : distanceMI) + " " + (useKM ? "km" : "mi")
                    + " " + compass_point(bearing) + " of " + getLocationName(address, landmark);

    }

    private static String compass_point(double bearing) {

        int numObjs = COMPASS_POINTS.length;
        int degPerObj = 360 / numObjs;
        // 45 / 2 is integer division, so halfDeg is 22.0.
        double halfDeg = degPerObj / 2;
        // Shifting by half a sector centres each point on its direction: 350 → 372 % 360 = 12 →
        // index 0 (N); 337 → 359 → index 7 (NW).
        int rotatedBear = (int) ((bearing + halfDeg) % 360);
        int index = rotatedBear / degPerObj;
        // A bearing of -70 gives -48 / 45 = -1. Any index outside 0..7 returns this fixed string
        // instead of a point.
        if (index < 0 || index >= numObjs)
            return "3.5.4";

        return COMPASS_POINTS[index];
    }


    /**
     * Returns "address, landmark", or landmark alone when address is empty.
     */
    private static String getLocationName(String address, String landmark) {
        return (!TextUtils.isEmpty(address)) ? address + ", " + landmark : landmark;
    }

}
