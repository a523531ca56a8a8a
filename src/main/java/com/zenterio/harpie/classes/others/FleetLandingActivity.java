/*
 * Launch screen that decides where the app goes next and starts its background work. onCreate sets
 * the window colors from a stored reseller value. Each onResume checks Google Play services, reads
 * the firstlogin, clockin and vehicleselection flags from shared preferences, builds the service
 * intents and runs a new UserLoadingTask. The task picks the next screen: ConfigActivity on first
 * login, otherwise an HOS screen or NavigationHomeActivity, after scheduling two daily service
 * alarms and, outside "Drive" track mode, starting the location and TCP services. onPostExecute
 * opens that screen and finishes this one, or shows an error dialog; onPause cancels the task, so
 * the flow restarts on the next resume.
 */
package com.zenterio.harpie.classes.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.services.FleetConnectionService;
import com.zenterio.harpie.services.FleetVehicleService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

public class FleetLandingActivity extends Activity {
    private static final String TAG = "LandingActivity";
    /**
     * Request code passed to the Play services error dialog so its result can be told apart from
     * other activity results.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    AlertDialog _alert;
    private UserLoadingTask mAuthTask = null;
    private View mLoadingStatusView;
    private ConstraintLayout mainLayout;
    private Intent intent;
    private SharedPreferences msPreferences;
    /**
     * Defaults are set in onCreate; onResume replaces each one only when its key already exists in
     * shared preferences.
     */
    private Boolean firstLogin, clockIn, vehicleSelected;
    public String errorMessage;
    private Intent TCPServiceIntent;
    private Intent locationServiceIntent;
    GoogleApiAvailability googleAPI;
    /**
     * Set inside the background task from the HOS configuration flag; it picks between the HOS
     * screens and the navigation home.
     */
    boolean bHos = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_landing);
        mLoadingStatusView = findViewById(R.id.main_layout);
        mainLayout = findViewById(R.id.main_layout);
        firstLogin = true;
        clockIn = vehicleSelected = false;
        googleAPI = GoogleApiAvailability.getInstance();
        // Read with a default of 3; only the exact value 1704 selects the alternate palette below,
        // and any other value, the default included, gets the default colors.
        int Reseller = SharedPref.getInstance().getValueFromSharedPreference("reseller", 3);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Reseller == 1704){
            mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGuardian));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkGuardian));
        }
        else{
            mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDefault));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkDefault));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the task here means onPostExecute never runs for it; onCancelled clears
        // mAuthTask instead, and the next onResume builds a fresh task.
        if (_alert != null) {
            _alert.dismiss();
        }
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole routing flow depends on this check; when Play services are missing, no task
        // runs and the user stays on this screen with a dialog.
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Utilities.getInstance().showDialogue(this, getString(R.string.error_device_not_support), getString(R.string.error_play_services));
            }
        } else {
            if (SharedPref.getInstance().getSharedPreference().contains("firstlogin"))
                firstLogin = SharedPref.getInstance().getValueFromSharedPreference("firstlogin", true);
            if (SharedPref.getInstance().getSharedPreference().contains("clockin"))
                clockIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);

            if (SharedPref.getInstance().getSharedPreference().contains("vehicleselection"))
                vehicleSelected = SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", false);
            // Built before the task starts because doInBackground needs both intents when it
            // starts the services.
            locationServiceIntent = new Intent(getApplicationContext(), LocationService.class);
            TCPServiceIntent = new Intent(getApplicationContext(), TCPBackgroundService.class);
            // A new instance each time, because an AsyncTask can be executed only once.
            mAuthTask = new UserLoadingTask();
            showProgress(true);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Fades the loading view in or out.
     */
    private void showProgress(final boolean show) {
        // The view is made visible first so a fade-in starts from its current alpha; after a
        // fade-out the listener sets it to GONE so it no longer takes up layout space.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoadingStatusView.setVisibility(View.VISIBLE);
        mLoadingStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoadingStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
    }

    public class UserLoadingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // On first login only the config screen is chosen; alarms, HOS routing and
                // services are all skipped.
                if (firstLogin) {
                    intent = new Intent(FleetLandingActivity.this, ConfigActivity.class);
                } else {
                    // Schedule the daily alarms only if they are not already registered
                    boolean alarmUp = (PendingIntent.getService(getApplicationContext(), 0,  new Intent(getApplicationContext(), FleetConnectionService.class),PendingIntent.FLAG_NO_CREATE) != null);
                    // FLAG_NO_CREATE returns null when no PendingIntent with request code 0 for
                    // this service exists, so the alarm is scheduled only when missing. The first
                    // run fires 5*60*1000 = 300000 ms (five minutes) after now, then roughly once
                    // a day, since inexact alarms may be batched by the system.
                    if (!alarmUp) {
                        Intent intent = new Intent(getApplicationContext(), FleetConnectionService.class);
                        PendingIntent Intent = PendingIntent.getService(FleetLandingActivity.this.getApplicationContext(),0, intent,0);
                        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Cancelling before setting clears any alarm already bound to an equal
                        // PendingIntent, so at most one repeating alarm exists for it.
                        alarm.cancel(Intent);
                        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5*60*1000, AlarmManager.INTERVAL_DAY, Intent);
                    }

                    // Same pattern as above with request code 4, used both for the lookup and for
                    // creation so the two must stay equal.
                    boolean alarmUpVehicle = (PendingIntent.getService(getApplicationContext(), 4,  new Intent(getApplicationContext(), FleetVehicleService.class),PendingIntent.FLAG_NO_CREATE) != null);
                    if (!alarmUpVehicle) {
                        Intent intentVehilce = new Intent(getApplicationContext(), FleetVehicleService.class);
                        PendingIntent vehicleInent = PendingIntent.getService(FleetLandingActivity.this.getApplicationContext(),4, intentVehilce,0);
                        AlarmManager alarmForVehicle = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        alarmForVehicle.cancel(vehicleInent);
                        alarmForVehicle.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5*60*1000, AlarmManager.INTERVAL_DAY, vehicleInent);
                    }

                    // Any nonzero HOS flag enables HOS routing: a stored main driver opens
                    // HOSMain, none opens HOSLogin.
                    bHos = SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() != 0;
                    if (bHos) {

                        if (AssestUtils.getInstance().getMainDriver() != null) {
                            intent = new Intent(FleetLandingActivity.this, HOSMain.class);
                        }
                        else {
                            intent = new Intent(FleetLandingActivity.this, HOSLogin.class);
                        }
                    } else {
                        intent = new Intent(FleetLandingActivity.this, NavigationHomeActivity.class);
                    }


                    // The comparison ignores case, so "drive" in any casing skips the services.
                    // Only LocationService is checked for being already running; the TCP service
                    // is started together with it.
                    if (!SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("Drive"))
                    {
                        if (!Utilities.isServiceRunning(getApplicationContext(), LocationService.class)) {
                            // From API 26 apps must use startForegroundService to start a service
                            // while not in the foreground, and the started service must then call
                            // startForeground.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            Log.e("heree","9");
                            startForegroundService(locationServiceIntent);
                            startForegroundService(TCPServiceIntent);
                            }
                            else {
                                Log.e("heree","10");
                                startService(locationServiceIntent);
                                startService(TCPServiceIntent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a null configuration, ends the task with false and an
                // error text built from the resource and the exception message.
                e.printStackTrace();
                errorMessage = getString(R.string.error_application_start) + "\n" + e.getLocalizedMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared so a later onPause does not cancel a task that already finished.
            mAuthTask = null;
            showProgress(false);
            if (success) {
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back does not return to
                // it.
                finish();
            } else {
                // On failure the user stays here and sees errorMessage set in doInBackground.
                Utilities.getInstance().showDialogue(FleetLandingActivity.this, getString(R.string.error_Contact_fleetfreedom), errorMessage);
            }
        }

        @Override
        protected void onCancelled() {
            // Reached after onPause cancels the task; only the loading view is reset, and no
            // screen is opened.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
