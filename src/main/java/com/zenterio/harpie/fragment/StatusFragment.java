/*
 * Shows the latest position fix as text (time, longitude, latitude, compass course, speed and
 * accuracy) above a map that is centred on that fix. onCreateView binds the map-type buttons and
 * calls initializeViews, which reads the unit setting and the intent extras and requests the map
 * asynchronously. When the map arrives, onMapReady stores it in mMap and moves the camera through
 * setUpMap. onResume fills the fields through updateData and registers broadcastReceiver, so every
 * broadcast refreshes them until onPause unregisters it. updateData prefers the location to update
 * from LocationUtils and falls back to the last accurate DriverLocation when that is null.
 */
package com.zenterio.harpie.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.newModel.SettingsViewData;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/*******************************************************************************
 * <P> TYPE:          Fragment </P>
 * <p>
 * <P> NAME:          StatusFragment </P>
 * <p>
 * <P> DESCRIPTION:   This fragment describes status. </P>
 ******************************************************************************/
public class StatusFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set once in initializeViews: true when the saved preference equals the first entry of the
     * preference list, which selects km/h and metres over mph and feet in updateData.
     */
    boolean unitsMetric = true;
    private LatLng start;
    private LatLng end;
    private TextView lastRead;
    private TextView longtitude;
    private TextView latitude;
    private TextView course;
    private TextView speed;
    private TextView accuracy;
    /**
     * Null until onMapReady delivers the map, so every use first tests it or runs after
     * onMapReady.
     */
    private GoogleMap mMap;
    private SettingsViewData settingsViewData;

    private Task task;


    private String callingParent;

    /**
     * Compass labels in 45-degree steps from north, with north at both ends so bearings from 337
     * up to 360 fall on index 8 instead of running past the array. A bearing of 350 gives (350 +
     * 23) / 45 = 8.29, so index 8, N. A bearing of 90 gives 2.51, so index 2, E.
     */
    private int[] strIndex = new int[]{R.string.str_dir_N, R.string.str_dir_NE, R.string.str_dir_E, R.string.str_dir_SE,
            R.string.str_dir_S, R.string.str_dir_SW, R.string.str_dir_W, R.string.str_dir_NW, R.string.str_dir_N};


    private Place place;
    private boolean placeSearchEnabled;

    /**
     * Comes from ButterKnife.bind in onCreateView and is nulled in onDestroyView, so a repeated
     * onDestroyView does not unbind twice.
     */
    private Unbinder unbinder;

    /**
     * Casts the host to BaseActivity, so the fragment must be shown in one. ButterKnife.bind
     * attaches the map-type click listeners through StatusFragment_ViewBinding.
     */
    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);

        Utilities.selectedView = Utilities.NavigationMenu.menu_status;
        ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_status.getDescription());
        ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);

        ((BaseActivity) getActivity()).hideBottomBar();
        unbinder = ButterKnife.bind(this, view);

        initializeViews(view);

        return view;
    }

    private void initializeViews (View view) {

        callingParent = new String();

        // The settings are stored as a JSON string. When the key is missing, the empty default
        // makes Gson return null and the branch below falls back to default settings.
        String value = SharedPref.getInstance().getValueFromSharedPreference("settingsData", "");

        if ((settingsViewData = Utilities.getInstance().getGson().fromJson(value, SettingsViewData.class)) == null) {
            settingsViewData = new SettingsViewData();
            settingsViewData.setDefaultData();
        }

        if (settingsViewData.getPreferences().equals(settingsViewData.getPreferencesItemList()[0])) {
            unitsMetric = true;
        } else {
            unitsMetric = false;
        }

        lastRead = (TextView) view.findViewById(R.id.last_read);
        longtitude = (TextView) view.findViewById(R.id.longitude);
        latitude = (TextView) view.findViewById(R.id.latitude);
        course = (TextView) view.findViewById(R.id.course);
        speed = (TextView) view.findViewById(R.id.speed);
        accuracy = (TextView) view.findViewById(R.id.accuracy);

        // The extras are checked in a fixed order (Task, then Place, then mode), so an intent
        // carrying several is handled only as the first one found.
        if (getActivity().getIntent().hasExtra("Task")) {
            callingParent = "TaskDetails";
            task = (Task) getActivity().getIntent().getSerializableExtra("Task");
            // start and end are set only when a current location exists; otherwise both stay null.
            Location location = LocationUtils.getInstance().getLocationToUpdate();
            if (location != null) {
                start = new LatLng(location.getLatitude(), location.getLongitude());
                end = new LatLng(task.getLatlng().getLat(), task.getLatlng().getLng());
            }
        } else if (getActivity().getIntent().hasExtra("Place")) {
            callingParent = "Place";
            // The Place extra is kept only when a current location exists. Without one the user
            // gets an error toast and place stays null.
            if (LocationUtils.getInstance().getLocationToUpdate() != null) {
                place = (Place) getActivity().getIntent().getSerializableExtra("Place");
            } else {
                showToast(getActivity(), getString(R.string.error_loading_directions));
            }

        } else if (getActivity().getIntent().hasExtra("mode")) {
            callingParent = "UserTask";
            placeSearchEnabled = true;
            showToast(getActivity(), getString(R.string.map__search_toast));
        }
        setUpMapIfNeeded();
    }

    /**
     * Shows a short toast raised 100 pixels from the bottom edge instead of at the default
     * position.
     */
    public void showToast (Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }

    /**
     * Asks the child SupportMapFragment with id map for its map. The map arrives later through
     * onMapReady, which does the camera setup.
     */
    private void setUpMapIfNeeded () {
        if (mMap == null) {

            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

            if (mMap != null) {
                mMap.setContentDescription("Google Map Ready");
                setUpMap();
            }
        }
    }

    /**
     * Animates to the current fix at zoom 15 and tilt 30, turned to the fix's bearing. With no
     * current location the camera stays where it is. mMap must already be set, which holds when
     * this is called from onMapReady.
     */
    private void setUpMap () {
        Location locationToUpdate = LocationUtils.getInstance().getLocationToUpdate();
        if (locationToUpdate != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(locationToUpdate.getLatitude(), locationToUpdate.getLongitude()))
                    .zoom(15)
                    .bearing(locationToUpdate.getBearing())
                    .tilt(30)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            return;
        }

    }

    /**
     * Switches the map type for the four buttons bound by StatusFragment_ViewBinding. Does
     * nothing until mMap has been set by onMapReady.
     */
    @OnClick({R.id.viewNormal, R.id.viewSatellite, R.id.viewTerrain, R.id.viewHybrid})
    public void onViewClicked (View view) {
        if (mMap == null)
            return;
        switch (view.getId()) {

            case R.id.viewNormal:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.viewSatellite:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.viewHybrid:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.viewTerrain:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
    }

    @Override public void onDestroyView () {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * onPause has normally unregistered the receiver already, and unregisterReceiver throws for a
     * receiver that is not registered, so the exception is ignored here.
     */
    @Override public void onDestroy () {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes the fields at once so they do not wait for the next broadcast, and keeps the
     * screen on while the fragment is visible.
     */
    @Override public void onResume () {
        super.onResume();
        Utilities.getInstance().setKeepScreenOn(getActivity(), true);
        updateData();

        // register a broadcast receiver to accept event notification from updater
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.fleetfreedom.harpie"));
    }

    /**
     * Undoes both steps of onResume: the screen may sleep again, and broadcasts stop refreshing
     * the fields while the fragment is paused.
     */
    @Override public void onPause () {
        super.onPause();
        Utilities.getInstance().setKeepScreenOn(getActivity(), false);

        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When both the current location and the last accurate location are null, every field keeps
     * its previous text.
     */
    private void updateData () {

        Location reading = LocationUtils.getInstance().getLocationToUpdate();
        if (reading != null) {
            Date date = new Date(reading.getTime());
            lastRead.setText(date.toLocaleString());
            longtitude.setText(cutDigitsString(reading.getLongitude(), 7));
            latitude.setText(cutDigitsString(reading.getLatitude(), 7));
            // round the bearing to the nearest of eight compass directions
            course.setText(strIndex[(int) ((reading.getBearing() + 23.0F) / 45.0F)]);
            if (unitsMetric) {
                // getSpeed is in metres per second, and multiplying by 3.6 gives km/h, so 10 m/s
                // becomes 36 km/h before the unit label from the settings.
                speed.setText(String.format("%s %s", cutDigitsString(reading.getSpeed() * 3.6, 2), settingsViewData.getSpeed()));
                accuracy.setText(String.format("%s %s", reading.getAccuracy(), getString(R.string.str_unit_meter)));
            } else {
                // The extra factor 0.621375 turns km/h into mph. 10 m/s is 36 km/h, or 22.3695
                // mph, which shows truncated to two decimals as 22.36.
                speed.setText(String.format("%s %s", cutDigitsString(reading.getSpeed() * 3.6 * 0.621375, 2), settingsViewData.getSpeed()));
                // Metres times 3.28 gives feet, cut to no decimals. cutDigitsString keeps the
                // point, so 5 m shows as "16. ft".
                accuracy.setText(
                        String.format("%s %s", cutDigitsString(reading.getAccuracy() * 3.28, 0),
                                getString(R.string.str_unit_ft))
                );
            }
        } else {
            DriverLocation point = LocationUtils.getInstance().getLastAccurateLocation();
            Date date = null;

            // 'Z' is quoted, so it is matched as a literal and not read as a zone. The time is
            // interpreted as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Parsing in UTC turns the stored time string into the correct instant before it is
            // shown in local time.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (point != null) {
                // If the string is missing or fails to parse, date stays null and the last-read
                // field keeps its old text, while the other fields are still updated.
                if (point.getTime() != null && !TextUtils.isEmpty(point.getTime())) {
                    try {
                        date = dateFormat.parse(point.getTime());
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        lastRead.setText(new Date(date.getTime()).toLocaleString());
                    }

                }

                longtitude.setText(cutDigitsString(point.getLongitude(), 7));
                latitude.setText(cutDigitsString(point.getLatitude(), 7));
                // A missing bearing is written back into point as 0.0, which shows as N.
                if (point.getRg_brg() == null)
                    point.setRg_brg(0.0);
                course.setText(strIndex[(int) ((point.getRg_brg() + 23.0) / 45.0)]);
                if (unitsMetric) {
                    speed.setText(
                            String.format("%s %s", cutDigitsString((point.getSpeed()) * 3.6, 2), settingsViewData.getSpeed())
                    );
                    accuracy.setText(
                            String.format("%s %s", point.getAccuracy(), getString(R.string.str_unit_meter))
                    );
                } else {
                    speed.setText(
                            String.format("%s %s", cutDigitsString((point.getSpeed()) * 3.6 * 0.621375, 2),
                                    settingsViewData.getSpeed())
                    );
                    accuracy.setText(
                            String.format("%s %s", cutDigitsString(point.getAccuracy() * 3.28, 0),
                                    getString(R.string.str_unit_ft))
                    );
                }
            }
        }
    }

    /**
     * Truncates the decimal text of value to at most rightDigits digits after the point, without
     * rounding. For example, 12.3456789123 with 7 gives 12.3456789, and 3.5 with 2 is already
     * short enough to return as is. NaN and Infinity have no point and come back unchanged.
     */
    private String cutDigitsString (double value, int rightDigits) {
        String result = value + "";

        int dotPos = result.indexOf('.');
        if (dotPos == -1)
            return result;

        dotPos++;
        if (result.length() <= dotPos + rightDigits)
            return result;
        result = result.substring(0, dotPos + rightDigits);
        return result;
    }

    /**
     * The my-location layer and its button are turned on only when both location permissions are
     * granted, since setMyLocationEnabled throws a SecurityException without them. The map toolbar
     * is switched off before the camera is moved.
     */
    @Override public void onMapReady (GoogleMap googleMap) {
        this.mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        mMap.getUiSettings().setMapToolbarEnabled(false);
        setUpMap();
    }

    /*******************************************************************************
     * Class:         the broadcastReceiver class
     *
     * @brief: BroadcastReceiver class for triggering the UI update whenever an indication comes from updater
     *******************************************************************************/
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Every broadcast with the registered action reloads all fields from LocationUtils; the
        // intent's contents are not read.
        @Override public void onReceive (Context context, Intent intent) {
            updateData();
        }
    };
}
