/*
 * Shows the latest GPS fix (time, coordinates, speed, compass course and accuracy) in metric or
 * imperial units. The options menu lets the user switch units or view the stored configuration.
 * onResume fills the fields through updateData and registers a receiver that calls updateData
 * again on each matching broadcast; onPause unregisters it. updateData uses the live Location from
 * LocationUtils and, when there is none, the last accurate DriverLocation, whose time comes as an
 * ISO-8601 UTC string. The unit choice is held in unitsMetric and saved under the "unitsMetric"
 * preference so it persists.
 */
package com.zenterio.harpie.classes.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.singleton.GpsUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StatusActivity extends BaseActivity {

    private static String TAG = StatusActivity.class.getSimpleName();

    @BindView(R.id.last_read)
    TextView lastRead;
    @BindView(R.id.latitude)
    TextView latitude;
    @BindView(R.id.longitude)
    TextView longtitude;
    @BindView(R.id.speed)
    TextView speed;
    @BindView(R.id.course)
    TextView course;
    @BindView(R.id.accuracy)
    TextView accuracy;

    /**
     * Read from preferences in onCreate and flipped by the imperial menu item; every speed and
     * accuracy string in updateData branches on it.
     */
    boolean unitsMetric = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        unitsMetric = SharedPref.getInstance().getValueFromSharedPreference("unitsMetric", true);
        int reseller = SharedPref.getInstance().getValueFromSharedPreference("reseller", 3);
        int themeID = Utilities.getThemeID(reseller);
        // The theme has to be set before super.onCreate so the window is built with it; reseller 3
        // is used when no value is stored.
        setTheme(themeID);
        // The reseller themes leave the action bar to the drawer screens' own toolbar; this screen
        // uses the window's, for its up arrow and options menu
        getTheme().applyStyle(R.style.WindowActionBar, true);
        super.onCreate(savedInstanceState);
        // Ask the user to enable GPS if needed
        new GpsUtils(this).enableGPSDialog();

        setContentView(R.layout.fragment_status);
        // ButterKnife.bind needs the layout inflated first, or its required view lookups fail.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause normally unregisters the receiver already, so a second unregister here throws;
        // the exception is swallowed so teardown still completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception sE) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.getInstance().setKeepScreenOn(StatusActivity.this, true);

        // Fills the fields right away instead of waiting for the first broadcast.
        updateData();

        // Paired with the unregister in onPause, so updates arrive only while the screen is in the
        // foreground.
        IntentFilter intentFilter = new IntentFilter("com.fleetfreedom.harpie");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utilities.getInstance().setKeepScreenOn(StatusActivity.this, false);
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    /**
     * Fills the fields from a live fix when one exists, otherwise from the last accurate cached
     * location; if neither exists the views keep their previous text.
     */
    private void updateData() {
        Location location = LocationUtils.getInstance().getLocationToUpdate();
        if (location != null) {
            lastRead.setText(new Date(location.getTime()).toLocaleString());
            longtitude.setText(cutDigitsString(location.getLongitude(), 7));
            latitude.setText(cutDigitsString(location.getLatitude(), 7));
            // The bearing is shifted by 23 degrees and split into 45-degree sectors, e.g. 100
            // gives 123/45 = 2 (E) and 350 gives 373/45 = 8, the second N entry.
            course.setText(strIndex[(int) ((location.getBearing() + 23.0f) / 45.0f)]);

            if (unitsMetric) {
                // Speed is in metres per second, so multiplying by 3.6 gives km/h, e.g. 10 m/s
                // gives 36.0; the imperial branch also multiplies by 0.621375 for mph, giving
                // 22.36.
                speed.setText(String.format("%s %s", cutDigitsString(location.getSpeed() * 3.6, 2), getString(R.string.str_unit_M_Speed)));
                accuracy.setText(String.format("%s %s", location.getAccuracy(), getString(R.string.str_unit_meter)));
            } else {
                speed.setText(String.format("%s %s", cutDigitsString(location.getSpeed() * 3.6 * 0.621375, 2), getString(R.string.str_unit_S_Speed)));
                // Accuracy in metres times 3.28 gives feet, cut to zero fraction digits, e.g. 5.0
                // m gives 16.4 and shows as "16.", while the metric branch prints the raw float.
                accuracy.setText(String.format("%s %s", cutDigitsString(location.getAccuracy() * 3.28, 0), getString(R.string.str_unit_ft)));
            }
        } else {
            DriverLocation lastAccurateLocation = LocationUtils.getInstance().getLastAccurateLocation();
            // The time string ends in a literal Z, so the parser is pinned to UTC; if parsing
            // fails, lastRead is left unchanged while the other fields still update.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            if (lastAccurateLocation != null) {
                if (lastAccurateLocation.getTime() != null && !TextUtils.isEmpty(lastAccurateLocation.getTime())) {
                    try {
                        date = simpleDateFormat.parse(lastAccurateLocation.getTime());
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        lastRead.setText(new Date(date.getTime()).toLocaleString());
                    }
                }
                longtitude.setText(cutDigitsString(lastAccurateLocation.getLongitude(), 7));
                latitude.setText(cutDigitsString(lastAccurateLocation.getLatitude(), 7));
                // Sets a missing bearing to 0 on the cached object itself so the unboxing below
                // cannot fail; the course then shows N.
                if (lastAccurateLocation.getRg_brg() == null) {
                    lastAccurateLocation.setRg_brg(0.0);
                }
                course.setText(strIndex[(int) ((lastAccurateLocation.getRg_brg() + 23.0) / 45.0)]);

                if (unitsMetric) {
                    speed.setText(String.format("%s %s", cutDigitsString(lastAccurateLocation.getSpeed() * 3.6, 2), getString(R.string.str_unit_M_Speed)));
                    accuracy.setText(String.format("%s %s", lastAccurateLocation.getAccuracy(), getString(R.string.str_unit_meter)));
                } else {
                    speed.setText(String.format("%s %s", cutDigitsString(lastAccurateLocation.getSpeed() * 3.6 * 0.621375, 2), getString(R.string.str_unit_S_Speed)));
                    accuracy.setText(String.format("%s %s", cutDigitsString(lastAccurateLocation.getAccuracy() * 3.28, 0), getString(R.string.str_unit_ft)));
                }
            }
        }
    }

    // Truncates the decimal text of a value to the given number of fraction digits
    private String cutDigitsString(double value, int digits) {
        // Works on the double's own decimal text, so digits are dropped rather than rounded;
        // exponent forms such as 1.0E-5 are first expanded to plain digits.
        String valueStr = "" + value;
        if (valueStr.indexOf('E') != -1) valueStr = new BigDecimal(valueStr).toPlainString();
        int characterPosition = valueStr.indexOf('.');
        if (characterPosition == -1) return valueStr;
        // The end index falls just past the wanted fraction digits, e.g. "12.3456" with 2 digits
        // has '.' at 2, cuts at 5 and gives "12.34"; shorter text is returned whole.
        characterPosition = characterPosition + 1 + digits;
        if (valueStr.length() > characterPosition)
            return valueStr.substring(0, characterPosition);
        else return valueStr;
    }

    // Compass labels per 45 degree sector; N is repeated to cover the wrap-around
    private int[] strIndex = new int[]{
            R.string.str_dir_N,
            R.string.str_dir_NE,
            R.string.str_dir_E,
            R.string.str_dir_SE,
            R.string.str_dir_S,
            R.string.str_dir_SW,
            R.string.str_dir_W,
            R.string.str_dir_NW,
            R.string.str_dir_N
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.status, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Marks the imperial item only when imperial units are active; the null check leaves menus
        // that lack the item alone.
        if (!unitsMetric && menu.findItem(R.id.unit_imperial) != null) {
            menu.findItem(R.id.unit_imperial).setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.unit_imperial) {
            // A checked item means imperial is active, so tapping it when checked returns to
            // metric and the reverse; the choice is saved and the fields are redrawn at once.
            if (item.isChecked()) {
                unitsMetric = true;
                SharedPref.getInstance().saveValueToSharedPreference("unitsMetric", true);
                item.setChecked(false);

            } else {
                unitsMetric = false;
                SharedPref.getInstance().saveValueToSharedPreference("unitsMetric", false);
                item.setChecked(true);

            }
            updateData();
            return true;
        } else if (id == R.id.action_settings) {
            String info;
            // Uses the raw configuration whenever that key exists, even if it is empty, and
            // otherwise the fleet settings; the last schedule time ("NA" if never stored) follows
            // after a blank line.
            if (SharedPref.getInstance().getSharedPreference().contains("RawConfig")) {
                info = SharedPref.getInstance().getValueFromSharedPreference("RawConfig", "");
            } else {
                info = SharedPref.getInstance().getValueFromSharedPreference("fleetSettings", "");
            }
            String lastCommunicated = SharedPref.getInstance().getValueFromSharedPreference("schedule_time", "NA");
            Utilities.getInstance().showDialogue(StatusActivity.this, getString(R.string.raw_config), info + "\n\n" + lastCommunicated);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
