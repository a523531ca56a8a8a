package com.zenterio.harpie.singleton;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.analysers.Malfunction.PositionMalfunctionAnalyzer;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.oldModel.LocationDiagnosticTimeHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder of where the driver is: the newest fix from LocationService (the location
 * to update) and the newest reverse-geocoded one (the last accurate location). It also runs the
 * ELD's timing, positioning and data-recording malfunction checks, which log events 71 (set) and
 * 72 (cleared) only when their stored "..._malfunctionLogged" flag changes, as HandleMessageClass
 * does for engine and power.
 */
public class LocationUtils {
    private static final String TAG = "LocationUtils";
    private static LocationUtils singleton = new LocationUtils();

    /**
     * A fix older than this counts as no position; LocationService asks for one every 30 s and the
     * checks run every 10 minutes.
     */
    private static final long LOCATION_STALE_SECONDS = 600;
    /**
     * The ELD clock may differ from UTC by at most 10 minutes.
     */
    private static final long MAX_CLOCK_DEVIATION_MILLIS = 600000;
    /**
     * Below this much free space the events database may fail to grow.
     */
    private static final long MIN_FREE_STORAGE_BYTES = 20L * 1024 * 1024;
    private static final double KM_TO_MILES = .621371;

    private static final Map<String, String> STATE_ABBREVIATIONS = new HashMap<>();

    static {
        String[] states = {
                "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA",
                "Colorado", "CO", "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC",
                "Florida", "FL", "Georgia", "GA", "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL",
                "Indiana", "IN", "Iowa", "IA", "Kansas", "KS", "Kentucky", "KY", "Louisiana", "LA",
                "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA", "Michigan", "MI",
                "Minnesota", "MN", "Mississippi", "MS", "Missouri", "MO", "Montana", "MT",
                "Nebraska", "NE", "Nevada", "NV", "New Hampshire", "NH", "New Jersey", "NJ",
                "New Mexico", "NM", "New York", "NY", "North Carolina", "NC", "North Dakota", "ND",
                "Ohio", "OH", "Oklahoma", "OK", "Oregon", "OR", "Pennsylvania", "PA",
                "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD", "Tennessee", "TN",
                "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA", "Washington", "WA",
                "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY", "Puerto Rico", "PR",
                "Alberta", "AB", "British Columbia", "BC", "Manitoba", "MB", "New Brunswick", "NB",
                "Newfoundland and Labrador", "NL", "Nova Scotia", "NS", "Northwest Territories", "NT",
                "Nunavut", "NU", "Ontario", "ON", "Prince Edward Island", "PE", "Quebec", "QC",
                "Québec", "QC", "Saskatchewan", "SK", "Yukon", "YT"};
        for (int i = 0; i < states.length; i += 2) {
            STATE_ABBREVIATIONS.put(states[i].toLowerCase(), states[i + 1]);
        }
    }

    private static volatile Location locationToUpdate;
    private volatile DriverLocation lastAccurateLocation;
    private volatile Float lastGPSFixOdometer;

    public static synchronized LocationUtils getInstance() {
        return singleton;
    }

    /**
     * The newest fix from LocationService, or null before the first one.
     */
    public static Location getLocationToUpdate() {
        return locationToUpdate;
    }

    public static void setLocationToUpdate(Location location) {
        locationToUpdate = location;
    }

    public DriverLocation getLastAccurateLocation() {
        return lastAccurateLocation;
    }

    public void setLastAccurateLocation(DriverLocation location) {
        lastAccurateLocation = location;
    }

    /**
     * Vehicle odometer at the newest GPS fix, or null when none was read.
     */
    public Float getLastGPSFixOdometer() {
        return lastGPSFixOdometer;
    }

    public void setLastGPSFixOdometer(Double odometer) {
        lastGPSFixOdometer = odometer != null ? odometer.floatValue() : null;
    }

    /**
     * Latitude and longitude as ELD events record them: both "E" while a position malfunction is
     * logged, the newest fix otherwise, and both null without a fix.
     */
    public static String[] getCurrentLatLng() {
        if (SharedPref.getInstance().getValueFromSharedPreference("position_malfunctionLogged", false)) {
            return new String[]{"E", "E"};
        }
        Location location = locationToUpdate;
        if (location == null) {
            return new String[]{null, null};
        }
        return new String[]{Double.toString(location.getLatitude()), Double.toString(location.getLongitude())};
    }

    /**
     * Two-letter code of a US state or Canadian province name as the geocoder gives it, e.g.
     * "Ontario" gives "ON". Names it does not know, including codes, come back as given.
     */
    public static String getStateAbbreviation(String state) {
        if (state == null) {
            return null;
        }
        String code = STATE_ABBREVIATIONS.get(state.trim().toLowerCase());
        return code != null ? code : state;
    }

    /**
     * end - start, or null when either is missing.
     */
    public static Integer total(Integer start, Integer end) {
        if (start == null || end == null) return null;
        return end - start;
    }

    /**
     * end - start in the log's units: a reading in km on a log in miles is multiplied by
     * 0.621371, one in miles on a log in km divided by it. Null when either is missing.
     */
    public static Double doubleTotal(Integer start, Integer end, boolean odometerMetric, boolean logMetric) {
        Integer total = total(start, end);
        if (total == null) return null;
        double distance = total;
        if (odometerMetric != logMetric) {
            distance = odometerMetric ? distance * KM_TO_MILES : distance / KM_TO_MILES;
        }
        return distance;
    }

    /**
     * Decodes an encoded polyline (Google's algorithm) whose coordinates were scaled by
     * 10^precision, e.g. 5 for Google's own and 6 for the server's place shapes.
     */
    public List<LatLng> decompress(String encoded, int precision) {
        List<LatLng> points = new ArrayList<>();
        double factor = Math.pow(10, precision);
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] next = {index};
            lat += nextValue(encoded, next);
            lng += nextValue(encoded, next);
            index = next[0];
            points.add(new LatLng(lat / factor, lng / factor));
        }
        return points;
    }

    // Reads one zig-zag encoded value in 5-bit chunks starting at position[0] and advances it
    private static int nextValue(String encoded, int[] position) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(position[0]++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }

    /**
     * Timing check: compares the device clock with the Date header of the fleet server and logs a
     * timing malfunction ("T") when they differ by more than 10 minutes. Runs off the calling
     * thread; an unreachable server leaves the state as it is.
     */
    public void checkNetWorkTime() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long serverTime;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(Utilities.getInstance().getBaseUrl()).openConnection();
                    connection.setRequestMethod("HEAD");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.getResponseCode();
                    serverTime = connection.getDate();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "network time: " + e.getMessage());
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (serverTime == 0) {
                    return;
                }
                boolean clockWrong = Math.abs(System.currentTimeMillis() - serverTime) > MAX_CLOCK_DEVIATION_MILLIS;
                updateMalfunction("time_malfunctionLogged", "T", clockWrong, AssestUtils.getInstance().getMainDriver());
            }
        });
    }

    /**
     * Positioning check: keeps the periods without a usable fix under "position_time_holders"
     * (those PositionMalfunctionAnalyzer reads) and logs a positioning malfunction ("L") when
     * they add up to more than an hour in the last 24 hours.
     */
    public void checkLocationMalfunction(final Assest asset) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis() / 1000;
                Location location = locationToUpdate;
                boolean noPosition = location == null || now - location.getTime() / 1000 > LOCATION_STALE_SECONDS;

                Gson gson = new Gson();
                String json = SharedPref.getInstance().getValueFromSharedPreference("position_time_holders", "");
                List<LocationDiagnosticTimeHolder> holders = gson.fromJson(json, new TypeToken<List<LocationDiagnosticTimeHolder>>() {
                }.getType());
                if (holders == null) {
                    holders = new ArrayList<>();
                }

                LocationDiagnosticTimeHolder open = null;
                for (LocationDiagnosticTimeHolder holder : holders) {
                    if (holder.end_time == null) {
                        open = holder;
                    }
                }
                if (noPosition && open == null) {
                    LocationDiagnosticTimeHolder holder = new LocationDiagnosticTimeHolder();
                    holder.setStart_time(now);
                    holders.add(holder);
                } else if (!noPosition && open != null) {
                    open.setEnd_time(now);
                }
                // The analyser looks back 24 hours, so older closed periods are dropped.
                Iterator<LocationDiagnosticTimeHolder> iterator = holders.iterator();
                while (iterator.hasNext()) {
                    LocationDiagnosticTimeHolder holder = iterator.next();
                    if (holder.end_time != null && holder.end_time <= now - 86400) {
                        iterator.remove();
                    }
                }
                SharedPref.getInstance().saveValueToSharedPreference("position_time_holders", gson.toJson(holders));

                boolean detected = new PositionMalfunctionAnalyzer().analyze();
                updateMalfunction("position_malfunctionLogged", "L", detected, asset);
            }
        });
    }

    /**
     * Data-recording check: logs a data-recording malfunction ("R") while the app's storage has
     * less than 20 MB free.
     */
    public void checkStorageAvailability(final Assest asset) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long free = Utilities.getContext().getFilesDir().getUsableSpace();
                updateMalfunction("storage_malfunctionLogged", "R", free < MIN_FREE_STORAGE_BYTES, asset);
            }
        });
    }

    // Logs 71 when the malfunction starts and 72 when it ends, then stores the new state
    private void updateMalfunction(String flagKey, String malfunctionCode, boolean detected, Assest asset) {
        boolean logged = SharedPref.getInstance().getValueFromSharedPreference(flagKey, false);
        if (detected && !logged) {
            ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 71, asset, malfunctionCode, true, null, null);
        } else if (!detected && logged) {
            ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 72, asset, malfunctionCode, false, null, null);
        }
        SharedPref.getInstance().saveValueToSharedPreference(flagKey, detected);
    }
}
