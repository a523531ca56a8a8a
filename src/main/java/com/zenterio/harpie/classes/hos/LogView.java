/*
 * Shows one log in a LogViewFragment and lets the driver certify it by signing in
 * SignatureActivity. onCreate reads the log from the "log" extra and places the fragment in
 * nav_container. The signLog menu item sends that same log to SignatureActivity under request code
 * 2007. onActivityResult copies the returned signature fields into the log, updates a per-driver
 * certification counter kept in SharedPref, and marks the log certified in SQLite. It then
 * refreshes the fragment and sends the certification to the server through ELDController.
 */
package com.zenterio.harpie.classes.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.fragment.LogViewFragment;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class LogView extends BaseActivity {

    private static final String TAG = "LogChartFragment";
    private Log log;
    private Assest user;
    FragmentManager fragmentManager;
    LayoutInflater inflater;
    LogViewFragment logViewFragment;
    public ELDService deviceService;

    /**
     * Set to true on every activity result; onResume only logs it.
     */
    private boolean onActivityResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        fragmentManager = getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();

        user = AssestUtils.getInstance().getMainDriver();
        showBottomBar();
        setToolbar(getResources().getString(R.string.logs), true);
        navigationBack.setText(getResources().getString(R.string.dashboard));
        navigationBack.setOnClickListener(this);
        logDate.setVisibility(View.VISIBLE);

        if (bundle != null) {
            // If the extra is missing, log stays null and the fragment is created with null.
            log = (Log) bundle.getSerializable("log");
        }

        logViewFragment = LogViewFragment.newInstance(log);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction may then be lost. Because of addToBackStack, a back press first pops the
        // fragment.
        fragmentManager.beginTransaction().replace(R.id.nav_container, logViewFragment).addToBackStack(null).commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume onActivityResult: " + onActivityResult);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.signature, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.signLog:

                Intent intent = new Intent(this, SignatureActivity.class);
                intent.putExtra("extra_log", log);
                // SignatureActivity picks its mode only from whether an inspection report was
                // passed. With no report, this request is always a log driver signature, and the
                // flag does not affect that path.
                intent.putExtra("extra_driver_signature", false);
                // The request code 2007 must match the check in onActivityResult.
                startActivityForResult(intent, 2007);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Timber.d("onActivityResult: " + requestCode);

            onActivityResult = true;

            // resultCode is not checked. A cancel from SignatureActivity still delivers a non-null
            // but empty Intent, so every getStringExtra below returns null and nothing changes.
            if (requestCode == 2007 && data != null) {

                String encodedString;

                // Each signature field is copied only when present, so a missing extra leaves the
                // log's existing value in place.
                if (data.getStringExtra("signatureFileName") != null) {
                    log.setDriver_signature_filename(data.getStringExtra("signatureFileName"));
                }

                if (data.getStringExtra("signatureUrl") != null)
                    log.setDriver_signature_url(data.getStringExtra("signatureUrl"));

                if (data.getStringExtra("driverSignedAt") != null) {
                    log.setDriver_signed_at(data.getStringExtra("driverSignedAt"));
                }

                // SignatureActivity sets encodedString together with the file name, URL and time,
                // so certification runs only when a log signature was actually saved.
                if (data.getStringExtra("encodedString") != null) {
                    encodedString = data.getStringExtra("encodedString");
                    // Index 0 of the returned array holds the latitude and index 1 the longitude.
                    String[] coordinates = LocationUtils.getInstance().getCurrentLatLng();
                    String latitude = coordinates[0];
                    String longitude = coordinates[1];
                    DriverLocation location = LocationUtils.getInstance().getLastAccurateLocation();

                    String city = null;
                    String state = null;
                    if (location != null) {
                        city = location.city;
                        state = location.state;
                    }

                    // Only the day of the month is compared. For example, if the stored day is 14
                    // and today is the 14th with a stored count of 3, the count becomes 4. A
                    // stored count of 9 stays at 9. If today is the 15th, the count resets to 1
                    // and 15 is saved as the new day.
                    int lastCertificationDay = SharedPref.getInstance().getLastCertificationDate(user);

                    Date currentDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    int logCertNumber;

                    if (lastCertificationDay == dayOfMonth) {
                        logCertNumber = SharedPref.getInstance().getLogCertificationNumber(user);

                        if (logCertNumber < 9) {
                            logCertNumber++;
                        }
                    } else {
                        logCertNumber = 1;
                        SharedPref.getInstance().setLastCertificationDate(dayOfMonth, user);
                    }

                    SharedPref.getInstance().setLogCertificationNumber(logCertNumber, user);


                    // Sets the stored certification value of this log's row to 1.
                    SqliteController.getInstance().updateLogCertification(log.getId(), 1);

                    // The fragment is given the log with its signature fields now filled in.
                    logViewFragment.updateUI(log);

                    // Sends the counter with fixed numeric codes, the Base64 PNG of the signature
                    // and the log's date. City and state may be null when no accurate location
                    // exists.
                    ELDController.getInstance().sendDataToServer(user, city, state, latitude, longitude, null, null, 4, logCertNumber, 2,
                            1, null, null, null, null, null, false, encodedString, false, log.getDate(), null, null, null, null);

                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so steps already done (such as the SQLite update) stay
            // in effect.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes the whole activity instead of popping the fragment back stack.
        finish();
        return true;
    }

    @Override
    protected void onServiceAttached(ELDService deviceService) {
        // Keeps the service handed over by BaseActivity in a public field for other code to use.
        this.deviceService = deviceService;
    }

}
