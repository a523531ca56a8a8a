/*
 * Shows a map in one of three modes, picked by which intent extra is present: a task ("Task"), a
 * stored place's geometry ("Place"), or an address search that picks a destination ("mode").
 * onCreate sets the mode, the toolbar views and the fields, then asks for the map asynchronously.
 * onMapReady centres the camera on the latest fix from LocationUtils and, in Place mode only,
 * draws the place as a polygon, circle or point with an icon marker. In search mode the keyboard's
 * search action geocodes the text in the background, and confirming the result marker returns a
 * new Place through setResult. Between onResume and onPause a broadcast receiver stamps the task's
 * arrival time once the device is close.
 */
package com.zenterio.harpie.classes.others;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Anchor;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.GpsUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity implements
    OnMapReadyCallback, SearchView.OnQueryTextListener,View.OnClickListener{
    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Set only when the intent carries "Task"; the receiver and the navigation button both read
     * it, and when it is non-null it takes priority over place as the destination.
     */
    private Task task;
    /**
     * start and end are filled in onCreate only when a location fix exists at that moment;
     * otherwise both stay null.
     */
    private LatLng start;
    private LatLng end;
    private GoogleMap mMap;
    /**
     * Mode label: "TaskDetails", "Place" or "UserTask", or empty when no known extra is present;
     * onMapReady draws geometry only for "Place".
     */
    private String callingParent;
    private SearchView mSearchView;
    public Place place;
    /**
     * Set to true by each draw method just before invalidateOptionsMenu rebuilds the options menu.
     */
    boolean menuEnabled;
    Marker marker;
    /**
     * Built only when the user confirms a search result, then handed back to the caller as the
     * "Place" result extra.
     */
    private Place SelectedPlace;
    private SearchView.SearchAutoComplete mAutocompleteView;
    private TextView navigationBack, toolbarTitle;
    private ImageView mapNavigationIcon;
    /**
     * True only in the "mode" branch of onCreate; it gates the confirmation dialog shown when a
     * marker is tapped.
     */
    boolean placeSearchEnabled;

    /**
     * While registered, this checks the latest fix against the task's coordinates. Once the device
     * is under 20 metres away and the task has no arrival value yet, the task's arrival time is
     * set to the current server-formatted time.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location, loc;
            loc = LocationUtils.getInstance().getLocationToUpdate();
            if (task != null && loc != null) {
                // The empty provider name is enough here: the Location object exists only so
                // distanceTo can give the distance in metres between the task and the fix.
                location = new Location("");
                location.setLatitude(task.getLatlng().getLat());
                location.setLongitude(task.getLatlng().getLng());
                // The emptiness check makes the stamp happen once. For example, a fix 15 m away
                // with no arrival sets the time; later fixes within 20 m leave that first value
                // unchanged.
                if (location.distanceTo(loc) < 20 && TextUtils.isEmpty(task.getArrived())) {
                    task.setArrived(TimeUtil.createServerFormattedCurrentTime(1,true));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        // Asks the user to turn on GPS before the map and location fixes are used.
        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.enableGPSDialog();

        // Starts as an empty string, so the equals check in onMapReady runs without a null value
        // when no known extra was passed.
        callingParent = new String();
        SelectedPlace=null;
        mSearchView = (SearchView) findViewById(R.id.searchView);
        navigationBack = findViewById(R.id.navigation);
        toolbarTitle = findViewById(R.id.title);
        mapNavigationIcon = findViewById(R.id.navigation_icon);
        // mMap is still null at this point, so this only requests the map; drawing happens in
        // onMapReady, which reads the mode fields set below.
        setUpMapIfNeeded();
        // The extras are checked in the order Task, Place, mode, so if several are present, the
        // first match decides the mode.
        if (this.getIntent().hasExtra("Task")) {
            callingParent = "TaskDetails";
            task = (Task) getIntent().getSerializableExtra("Task");
            // The route endpoints are computed only when LocationUtils already holds a fix.
            Location loc = LocationUtils.getInstance().getLocationToUpdate();
            if (loc != null) {
                start = new LatLng(loc.getLatitude(), loc.getLongitude());
                end = new LatLng(task.getLatlng().getLat(), task.getLatlng().getLng());
            }
            // The task and place modes hide the search box and show the back text, the title and
            // the navigation icon instead.
            mSearchView.setVisibility(View.GONE);
            navigationBack.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.VISIBLE);
            mapNavigationIcon.setVisibility(View.VISIBLE);
        } else if (this.getIntent().hasExtra("Place")) {
            callingParent = "Place";
            Location loc = LocationUtils.getInstance().getLocationToUpdate();
            // Without a fix the place is not read here and a toast is shown; onMapReady then reads
            // the extra itself.
            if (loc != null) {
                place = (Place) getIntent().getSerializableExtra("Place");
            }
            else {
                showToast(getBaseContext(), getString(R.string.error_loading_directions));
            }
            mSearchView.setVisibility(View.GONE);
            navigationBack.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.VISIBLE);
            mapNavigationIcon.setVisibility(View.VISIBLE);
        }else if(this.getIntent().hasExtra("mode")){
            callingParent = "UserTask";
            // Search mode is the reverse: the search box is shown, the toolbar views are hidden,
            // and the keyboard opens.
            placeSearchEnabled = true;
            showToast(MapActivity.this, getString(R.string.map__search_toast));
            mSearchView.setVisibility(View.VISIBLE);
            navigationBack.setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.GONE);
            mapNavigationIcon.setVisibility(View.GONE);
            setupSearchView();
        }
        // Listeners are attached in every mode, including search mode, where the views are hidden.
        navigationBack.setOnClickListener(this);
        mapNavigationIcon.setOnClickListener(MapActivity.this);
    }
    /**
     * Opens the search box expanded and focused with the keyboard forced up, and routes the
     * keyboard's search action to doMySearch.
     */
    private void setupSearchView() {
        // The text field inside the SearchView; its editor action is where searches start, and
        // onPostExecute later writes the found address into it.
        mAutocompleteView = ((SearchView.SearchAutoComplete) mSearchView
            .findViewById(R.id.search_src_text));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(true);
        // Expands the view right away, even though it is iconified by default, so the field is
        // ready to type into.
        mSearchView.onActionViewExpanded();
        mAutocompleteView.requestFocus();
        mAutocompleteView.setFocusable(true);
        // Keeps the soft keyboard shown for this window while the search box is in use.
        getWindow()
            .setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mAutocompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Returning true consumes it; on empty text
                // the toast is shown and false lets default handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mAutocompleteView.getText().toString())) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before searching so that the map and the result
                        // marker are visible.
                        imm.hideSoftInputFromWindow(
                            mAutocompleteView.getWindowToken(), 0);
                        doMySearch(mAutocompleteView.getText().toString());
                        return true;
                    } else {
                        Toast.makeText(MapActivity.this, "Enter Address",
                            Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        // No submit button is shown, so a search starts only from the keyboard's search action.
        mSearchView.setSubmitButtonEnabled(false);

    }
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The back text closes the screen; the navigation icon hands the destination to the
        // external maps app.
        int id = v.getId();
        switch (id) {
            case R.id.navigation: {
                finish();
                break;
            }
            case R.id.navigation_icon: {
                // Locale.ENGLISH keeps '.' as the decimal separator; a comma locale would print
                // 43,5 and break the coordinates. The URI asks Google Maps for driving navigation
                // avoiding tolls and ferries.
                // In Task mode there is no place: the task's own position is the destination.
                Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH,"google.navigation:q=%f,%f&avoid=tf&mode=d",
                    task != null ? task.getLatlng().getLat() : place.getAnchor().getLat(),
                    task != null ? task.getLatlng().getLng() : place.getAnchor().getLng()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to this package sends it straight to Google Maps, with no
                // app chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so a caller waiting for a result receives
        // RESULT_CANCELED.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Utilities.getInstance().setKeepScreenOn(this,true);       // To keep screen on
        // Arrival checks run only while the screen is in the foreground; this registration is
        // paired with the unregister in onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("com.fleetfreedom.harpie"));

    }
    /**
     * Runs the geocoding off the main thread; the result comes back through
     * SearchTask.onPostExecute on the main thread.
     */
    private void doMySearch(String query) {
        Log.e("query", query);
        SearchTask searchTask = new SearchTask();
        searchTask.execute(query);
    }
    @Override
    public void onPause() {
        super.onPause();
        Utilities.getInstance().setKeepScreenOn(this,false);      // Stop keeping the screen on while paused
        // This must match the registration in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * On the first call this only requests the map; once mMap is set, it recentres the camera
     * through setUpMap.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.map)).getMapAsync(this);
        }
        if (mMap != null) {
            setUpMap();
        }
    }

    /**
     * Centres on the latest fix at zoom 15 and tilt 30, turned to the fix's bearing, and does
     * nothing when no fix is held. In Place mode the draw methods start their own camera animation
     * next, which replaces this one.
     */
    private void setUpMap() {
        Location loc = LocationUtils.getInstance().getLocationToUpdate();
        if (loc == null)
            return;

        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(loc.getLatitude(), loc.getLongitude())).zoom(15).bearing(loc.getBearing()).tilt(30).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Both location permissions must be granted before the my-location layer is turned on,
        // because enabling it without permission throws SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        // Hides the map toolbar that would appear when a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        setUpMap();
        if(callingParent.equals("Place")){
            if(place==null) {
                // This covers the case where onCreate skipped reading the place because there was
                // no location fix.
                place = (Place) getIntent().getSerializableExtra("Place");
            }
            // Polygon and rectangle kinds are drawn only when a shape string is present, otherwise
            // nothing is drawn; "radial" draws a circle, and any other kind draws a point.
            if(place.getKind().equals("polygon") || place.getKind().equals("rectangle")){
                if(!TextUtils.isEmpty(place.getShape())){
                    drawPolygon();
                }
            }else  if(place.getKind().equals("radial")){
                drawCircle();
            }else {
                drawPoint();
            }
        }
    }

    /**
     * Places an icon marker at the place's anchor and zooms to level 16 around it, with no area
     * outline.
     */
    private void drawPoint() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng latLng = new LatLng(Double.valueOf(place.getAnchor().getLat()),Double.valueOf(place.getAnchor().getLng()));
        builder.include(latLng);


        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        Bitmap bitmap= null;
        int id = place.getIcon();
        String deviceId = Utilities.getInstance().getDeviceID();
        // The URL is built from the base URL, company, device id, hash key and icon id. Here it
        // only derives the cache file name; nothing is downloaded.
        String url = Utilities.getInstance().getBaseUrl() + "icon/" + SharedPref.getCompany() + "/" + deviceId + "/" + SharedPref.getHashKey() + "/" + id;
        File file = getFileData(url);
        try {
            // decodeFile returns null when the file is missing or cannot be decoded; the marker
            // then keeps the default pin, because resizeBitmap passes the null through.
            bitmap= BitmapFactory.decodeFile(file.getAbsolutePath());
        }catch (Exception e){
            Log.e("catch","called");
            e.printStackTrace();
        }

        // Icons are drawn at a fixed 150 by 150 pixels, whatever their source size.
        Bitmap icon = resizeBitmap(bitmap,150,150);
        if (icon != null) markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        mMap.addMarker(markerOptions);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        CameraUpdate cU = CameraUpdateFactory.newLatLngZoom(latLng,16);
        mMap.animateCamera(cU);
        menuEnabled = true;
        // Makes the activity rebuild its options menu now that menuEnabled is true.
        invalidateOptionsMenu();
    }
    /**
     * Draws the place's radius as a circle with the same icon marker, then fits the camera to a
     * square box around the circle.
     */
    private void drawCircle() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        CircleOptions circleOptions = new CircleOptions();
        LatLng latLng = new LatLng(Double.valueOf(place.getAnchor().getLat()),Double.valueOf(place.getAnchor().getLng()));
        circleOptions.center(latLng);
        // The radius is in metres, as CircleOptions expects.
        circleOptions.radius(place.getRadius());
        // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB; otherwise
        // it throws IllegalArgumentException.
        circleOptions.strokeColor(Color.parseColor(place.getColour()));
        // The fill is the same colour with its alpha scaled to 20 percent, so the map stays
        // visible beneath it.
        circleOptions.fillColor(getColorWithAlpha(Color.parseColor(place.getColour()), 0.2f));
        circleOptions.strokeWidth(6f);
        // Moving r times root 2 at 45 and 225 degrees reaches the northeast and southwest corners
        // of the square that encloses the circle. For r = 100 m, the 141.4 m offset lands 100 m
        // north and 100 m east of the centre.
        LatLng a = SphericalUtil.computeOffset(circleOptions.getCenter(), (circleOptions.getRadius() * Math.sqrt(2.0)), 45);
        LatLng b = SphericalUtil.computeOffset(circleOptions.getCenter(), (circleOptions.getRadius() * Math.sqrt(2.0)), 225);
        boundsBuilder.include(a).include(b);
        mMap.addCircle(circleOptions);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        Bitmap bitmap = null;
        int id = place.getIcon();
        String deviceId = Utilities.getInstance().getDeviceID();
        String url = Utilities.getInstance().getBaseUrl() + "icon/" + SharedPref.getCompany() + "/" + deviceId + "/" + SharedPref.getHashKey() + "/" + id;
        File file = getFileData(url);
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap icon = resizeBitmap(bitmap, 150, 150);
        if (icon != null) markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        mMap.addMarker(markerOptions);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The padding is 12 percent of the screen width; on a 1080 px wide screen, 1080 * .12 =
        // 129.6, which truncates to 129 px on each side.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
            boundsBuilder.build(), width, height, (int) (width * .12));
        mMap.animateCamera(cu);
        menuEnabled = true;
        invalidateOptionsMenu();
    }
    /**
     * Short toast placed at the bottom, raised 100 px from the edge.
     */
    public  void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.show();
    }
    /**
     * Decodes the place's shape into points, draws them as a filled polygon with an icon marker at
     * the anchor, and fits the camera to the points.
     */
    public void drawPolygon() {
        Log.e("draw polygon", "draw");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        String shape = place.getShape();
        // The compressed shape string is expanded into a list of LatLng points by
        // LocationUtils.decompress.
        List<LatLng> polyPath = LocationUtils.getInstance().decompress(shape, 6);
        PolygonOptions polygon = new PolygonOptions();
        if (polyPath.size() == 2) {
            // Two points are opposite corners of a rectangle
            LatLng calculatedRectangle1 = new LatLng(polyPath.get(0).latitude, polyPath.get(0).longitude);
            // The corners are built by swapping coordinates. For (10,20) and (11,22) they are
            // (10,20), (10,22), (11,22) and (11,20), in order around the box.
            LatLng calculatedRectangle2 = new LatLng(polyPath.get(0).latitude, polyPath.get(1).longitude);
            LatLng calculatedRectangle3 = new LatLng(polyPath.get(1).latitude, polyPath.get(1).longitude);
            LatLng calculatedRectangle4 = new LatLng(polyPath.get(1).latitude, polyPath.get(0).longitude);
            polygon.add(calculatedRectangle1);
            polygon.add(calculatedRectangle2);
            polygon.add(calculatedRectangle3);
            polygon.add(calculatedRectangle4);
            builder.include(calculatedRectangle1);
            builder.include(calculatedRectangle2);
            builder.include(calculatedRectangle3);
            builder.include(calculatedRectangle4);

        } else {
            // Any other point count is used as given, and every point is added to the camera
            // bounds.
            for (int i = 0; i < polyPath.size(); i++) {
                double lat = polyPath.get(i).latitude;
                double lng = polyPath.get(i).longitude;
                LatLng latLng = new LatLng(lat, lng);
                builder.include(latLng);
            }
            polygon.addAll(polyPath);
        }
        polygon.fillColor(getColorWithAlpha(Color.parseColor(place.getColour()), 0.2f));
        polygon.strokeColor(Color.parseColor(place.getColour()));

        polygon.strokeWidth(6f);
        // The marker sits at the place's anchor, not at a computed centre of the polygon.
        LatLng latLng = new LatLng(Double.valueOf(place.getAnchor().getLat()),Double.valueOf(place.getAnchor().getLng()));

        mMap.addPolygon(polygon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        Bitmap bitmap = null;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = conf;
        int id = place.getIcon();
        String deviceId = Utilities.getInstance().getDeviceID();
        String url = Utilities.getInstance().getBaseUrl() + "icon/" + SharedPref.getCompany() + "/" + deviceId + "/" + SharedPref.getHashKey() + "/" + id;
        File file = getFileData(url);
        try {
            bitmap= BitmapFactory.decodeFile(file.getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();

        }
        Bitmap icon = resizeBitmap(bitmap,150,150);
        if (icon != null) markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        mMap.addMarker(markerOptions);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
        // which happens if the shape decodes to an empty list.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
            builder.build(), width, height, (int) (width * .12));
        mMap.animateCamera(cu);
        menuEnabled = true;
        invalidateOptionsMenu();
    }
    /**
     * Scales to exactly the given size without keeping the aspect ratio; false turns off bilinear
     * filtering. A null input gives null.
     */
    public Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
       if(bm!=null){
           Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth,newHeight, false);
           return resizedBitmap;
       }
       return null;

    }
    // Cached icon file, named after the hash of its URL
    private File getFileData(String url) {
        // String.hashCode can be negative, so the file name can start with a minus sign. The path
        // is <external storage>/Dispatch/<hash>. It is only built here, not created or checked for
        // existence.
        int cacheFile = url.hashCode();
        File dir = Environment.getExternalStorageDirectory();
        String path = dir.getPath() + "/";
        File cacheDir = new File(path, "Dispatch");
        String filename = String.valueOf(cacheFile);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = conf;
        return new File(cacheDir, filename);
    }
    /**
     * Keeps the RGB channels and scales only the alpha. An opaque colour at 0.2 gets alpha 255 *
     * 0.2 = 51; an alpha of 128 gives 25.6, which rounds to 26.
     */
    public static int getColorWithAlpha(final int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }
    /**
     * Geocodes the typed text on a background thread, and on the main thread shows the first hit
     * as a marker that can be confirmed as the destination.
     */
    private class SearchTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            // Only the first parameter is used; doMySearch always passes exactly one query.
            final String locationName = params[0];
            Log.v("searchActivity",
                String.format("search() called: locationName=[%s]", locationName));
            Geocoder codr = new Geocoder(getApplicationContext(),
                Locale.getDefault());
            List<Address> result = null;
            try {
                // Asks for up to 5 matches, of which only the first is used later. On IOException
                // the result stays null, which onPostExecute treats the same as no match.
                result = codr.getFromLocationName(locationName, 5);
            } catch (IOException e) {
                Log.w("searchActivity", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final List<Address> result) {
            Log.e("result", String.valueOf(result == null ? 0 : result.size()));
            if (result != null && !result.isEmpty()) {
                // Replaces the typed text with the first address line of the top match.
                mAutocompleteView.setText(result.get(0).getAddressLine(0));
                LatLng latLng = new LatLng(result.get(0).getLatitude(),
                    result.get(0).getLongitude());
                CameraPosition target = new CameraPosition.Builder()
                    .target(latLng).zoom(18).tilt(30).build();
                // Each search adds another marker and leaves earlier ones on the map; the marker
                // field holds only the latest.
                marker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .snippet("Tap Marker To Add"));
                marker.setVisible(true);
                mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(target));
                // The listener is replaced on each search and captures this search's result, so
                // tapping any marker offers the most recent match.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (placeSearchEnabled) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialogTheme);
                            builder.setTitle(getString(R.string.add_destination_dialog));
                            builder.setMessage(result.get(0).getAddressLine(0));
                            builder.setPositiveButton(getString(R.string.positive_button_dialog), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent returnIntent = new Intent();
                                    // The returned Place carries only a name, the address line and
                                    // an anchor with the match's coordinates.
                                    SelectedPlace = new Place();
                                    SelectedPlace.setName(result.get(0).getFeatureName());
                                    SelectedPlace.setAddress(result.get(0).getAddressLine(0));
                                    Anchor anchor = new Anchor();
                                    anchor.setLat(result.get(0).getLatitude());
                                    anchor.setLng(result.get(0).getLongitude());
                                    SelectedPlace.setAnchor(anchor);
                                    returnIntent.putExtra("Place", SelectedPlace);
                                    // RESULT_OK together with the "Place" extra is what the caller
                                    // receives once finish closes the screen.
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            });

                            builder.setNegativeButton(getString(R.string.negative_button_dialog), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        // Returning false keeps the default marker behaviour, which opens the info
                        // window with the snippet and moves the camera to the marker.
                        return false;
                    }
                });
            } else {
                // The "No Result Found" message is coloured red across its whole length and shown
                // centred as a long toast.
                SpannableString text = new SpannableString("No Result Found");
                text.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, text.length(), 0);
                Toast toast = Toast.makeText(MapActivity.this, text, Toast.LENGTH_LONG);
                View view = toast.getView();
                // From a target of Android 11 on, a text toast has no view to style: it shows plain
                if (view != null) {
                    view.setBackgroundColor(Color.WHITE);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
