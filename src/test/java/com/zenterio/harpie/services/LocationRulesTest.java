/*
 * Checks DriverLocation and LocationService rules directly, without launching the app's screens.
 * LocationService's private isWithinSchedule and setNextScheduledStart are reached through
 * reflection on a service created by Robolectric. Fixes are made by offsetting Buffalo's
 * coordinates by a number of metres. Schedules are made by saving a FleetSettings through
 * SharedPref. The @Before hook gives the singletons the application context and clears the static
 * current and last-accurate locations, which would otherwise carry over from one test to the next.
 */
package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;

import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Where the driver is and when the app tracks: DriverLocation's checks of which fixes share a
 * place, and LocationService's tracking window, next start and reuse of a place already known.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

    /**
     * Reference point that every fix and named place in these tests is measured from.
     */
    private static final double BUFFALO_LAT = 42.8864;
    private static final double BUFFALO_LON = -78.8784;

    @Before
    public void context() {
        Utilities.setContext(RuntimeEnvironment.getApplication());
        SharedPref.getInstance().setContext(RuntimeEnvironment.getApplication());
        // currentLocation is static, so a fix left by an earlier test would leak into this one.
        LocationService.currentLocation = null;
        LocationUtils.getInstance().setLastAccurateLocation(null);
    }

    /** A fix the given distance (m) north (bearing 0) or east (90) of Buffalo. */
    private static Location fix(double metres, double bearing, float accuracy) {
        Location fix = new Location("gps");
        // Only bearings 0, 90 and 270 move the fix; any other bearing leaves it at Buffalo.
        double north = bearing == 0 ? metres : 0;
        double east = bearing == 90 ? metres : bearing == 270 ? -metres : 0;
        fix.setLatitude(BUFFALO_LAT + north / 111_320.0);
        // One degree of latitude is taken as 111320 m; a degree of longitude shrinks by
        // cos(latitude). At 42.8864°, cos is about 0.733, so 1000 m east is about 1000 / 81570 ≈
        // 0.01226°.
        fix.setLongitude(BUFFALO_LON + east / (111_320.0 * Math.cos(Math.toRadians(BUFFALO_LAT))));
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * A named place at the reference point with the given accuracy, stamped with the current time.
     */
    private static DriverLocation buffalo(float accuracy) {
        DriverLocation place = new DriverLocation();
        place.setLatitude(BUFFALO_LAT);
        place.setLongitude(BUFFALO_LON);
        place.setAccuracy(accuracy);
        place.setCity("Buffalo");
        place.setState("NY");
        place.setTime(TimeUtil.convertSecondsToTime(System.currentTimeMillis() / 1000));
        return place;
    }

    @Test
    public void fixesShareAPlaceWhenCloseAndAccurateAndCountAsNearbyWithin5Km() {
        DriverLocation place = buffalo(10);
        // 900 m passes and 1100 m fails, so the distance limit lies between them. Accuracy 250 on
        // either the fix or the place rejects the pair even at 100 m.
        assertTrue(place.isAppropriateLocation(fix(900, 0, 20)));
        assertFalse(place.isAppropriateLocation(fix(1100, 0, 20)));
        assertFalse(place.isAppropriateLocation(fix(100, 0, 250)));
        assertFalse(buffalo(250).isAppropriateLocation(fix(100, 0, 20)));
        // The 5 km limit lies between 4900 and 5100 m. A fix accurate only to 500 m still counts
        // as nearby, and a precise one beyond the limit does not.
        assertTrue(place.is_nearby(fix(4900, 90, 500)));
        assertFalse(place.is_nearby(fix(5100, 90, 5)));
    }

    @Test
    public void aFixTakesTheNamesOfAPlaceNearbyWithDistanceAndDirection() {
        DriverLocation east = new DriverLocation();
        // 16,100 m east gives 16.1 km, which is 10.0 miles (16.1 / 1.609). default_location(false)
        // yields miles and true yields kilometres.
        Location there = fix(16_100, 90, 5);
        east.setLatitude(there.getLatitude());
        east.setLongitude(there.getLongitude());
        east.reverse_geocode(buffalo(10));
        assertEquals("Buffalo", east.getCity());
        assertEquals(16.1, east.getRg_km(), 0.05);
        assertEquals("10.0 mi E of Buffalo, NY", east.default_location(false));

        DriverLocation west = new DriverLocation();
        there = fix(3_000, 270, 5);
        west.setLatitude(there.getLatitude());
        west.setLongitude(there.getLongitude());
        west.reverse_geocode(buffalo(10));
        // Due west is expected as a bearing of 270°, within one degree.
        assertEquals(270, west.getRg_brg(), 1);
        assertEquals("3.0 km W of Buffalo, NY", west.default_location(true));
    }

    @Test
    public void theTrackingWindowIsTodaysStartToEndAndMaySpanMidnight() throws Exception {
        assertTrue(withinSchedule(hoursFromNow(-1), hoursFromNow(1), "1111111"));
        assertFalse(withinSchedule(hoursFromNow(1), hoursFromNow(2), "1111111"));
        // from an hour ago to two hours before now, over midnight
        assertTrue(withinSchedule(hoursFromNow(-1), hoursFromNow(-2), "1111111"));
        // today is not a tracking day
        StringBuilder days = new StringBuilder("1111111");
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 of the days string
        // is Sunday.
        days.setCharAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, '0');
        assertFalse(withinSchedule(hoursFromNow(-1), hoursFromNow(1), days.toString()));
    }

    /** Whether a LocationService started under that configuration finds itself in its window. */
    private static boolean withinSchedule(String start, String end, String days) throws Exception {
        // The configuration is saved before the service is created, so the new service sees it.
        configure(start, end, days);
        Method within = LocationService.class.getDeclaredMethod("isWithinSchedule");
        within.setAccessible(true);
        return (boolean) within.invoke(Robolectric.buildService(LocationService.class).create().get());
    }

    @Test
    public void theNextStartIsTheStartOfTheNextTrackingDay() throws Exception {
        // only the day after tomorrow is a tracking day
        Calendar expected = Calendar.getInstance();
        // Two days ahead is marked as the only tracking day, so tomorrow is skipped.
        expected.add(Calendar.DAY_OF_YEAR, 2);
        char[] days = "0000000".toCharArray();
        days[expected.get(Calendar.DAY_OF_WEEK) - 1] = '1';
        configure("07:30", "18:00", new String(days));
        Method next = LocationService.class.getDeclaredMethod("setNextScheduledStart");
        next.setAccessible(true);

        next.invoke(Robolectric.buildService(LocationService.class).create().get());

        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 30);
        // The alarm is expected 3 seconds after the 07:30 start. The times are compared in whole
        // seconds, so milliseconds do not matter.
        expected.set(Calendar.SECOND, 3);
        expected.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Reads the trigger time of the alarm the shadow reports as next; in this test,
        // setNextScheduledStart is the only code shown that arms one.
        long armed = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        assertEquals(expected.getTimeInMillis() / 1000, armed / 1000);
    }

    @Test
    public void aPlaceKnownForAFixCloseByIsReusedAndAFailedLookupLeavesNoNames() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // A named place is known before any lookup, for reuse by fixes that share a place with it.
        LocationUtils.getInstance().setLastAccurateLocation(buffalo(10));
        DriverLocation[] told = new DriverLocation[1];

        LocationService.currentLocation = fix(800, 0, 15);
        // 800 m north is within the share distance at good accuracy, so the known names are
        // reused. The assertion right after the call relies on the callback running before the
        // call returns.
        service.reverseGeocodeDriverLocation((driverLocation, address) -> told[0] = driverLocation);
        assertEquals("Buffalo", told[0].getCity());
        assertEquals("NY", told[0].getState());

        // 30 km away the names must be looked up; there is no geocoder here, so none are known,
        // and the caller is answered with the fix alone
        told[0] = null;
        // At 30 km, the fix is too far to reuse the Buffalo names.
        LocationService.currentLocation = fix(30_000, 90, 15);
        service.reverseGeocodeDriverLocation((driverLocation, address) -> told[0] = driverLocation);
        assertEquals("", told[0].getCity());
        // The nameless result also replaces the last accurate location, so Buffalo's names are no
        // longer known.
        assertEquals("", LocationUtils.getInstance().getLastAccurateLocation().getCity());
    }

    private static void configure(String start, String end, String days) {
        FleetSettings settings = new FleetSettings();
        settings.setStart(start);
        settings.setEnd(end);
        settings.setDaysOfWeek(days);
        // Switches tracking to "schedule" mode so the start, end and days saved here govern it.
        settings.setTrackMode("schedule");
        settings.setInterval(60);
        SharedPref.getInstance().saveConfigurationSettings(settings, "");
        // isConfigured is set as well, as the configuration screen would leave it.
        SharedPref.getInstance().saveValueToSharedPreference("isConfigured", true);
    }

    private static String hoursFromNow(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        // Locale.US keeps the HH:mm digits in ASCII whatever the default locale is.
        return new SimpleDateFormat("HH:mm", Locale.US).format(time.getTime());
    }
}
