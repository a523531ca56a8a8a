/*
 * Lets a user enter a fleet configuration key and register this device with it. A click builds a
 * ConfigRequest from app, device and optional phone data and passes it to NetworkCall, which was
 * given this activity as its callback target. A successful login stores the parsed fleet settings,
 * reseller, company and a device hash in SharedPref; a failure shows a dialog with a mapped error.
 * After a save it may request a push-token update, then starts FleetConnectionService and opens
 * the HOS or home screen before finishing. Failure callbacks also queue an error log post on a
 * background thread.
 */
package com.zenterio.harpie.classes.others;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.interfaces.ConfigSetupInterface;
import com.zenterio.harpie.interfaces.FCMView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.ConfigRequest;
import com.zenterio.harpie.newModel.ConfigResponse;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.Flag;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.NewFleetSettings;
import com.zenterio.harpie.services.FleetConnectionService;
import com.zenterio.harpie.singleton.APICheck;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class ConfigActivity extends AppCompatActivity implements ConfigSetupInterface, FCMView {


    public static final String TAG = "ConfigActivity";

    @BindView(R.id.config_button)
    Button configButton;

    @BindView(R.id.configID)
    EditText configID;

    @BindView(R.id.loader)
    ProgressBar loader;

    @BindView(R.id.config_message)
    TextView configMessage;

    /**
     * Created in onCreate with this activity as both context and callback target, so a click
     * cannot send a request before onCreate has run.
     */
    private NetworkCall networkCall;

    private String errorMessage;

    /**
     * Filled from a successful login response and written to SharedPref afterwards; the reseller
     * text is expected to hold a whole number.
     */
    public String resseler = "", company = "";

    /**
     * Holds the key typed at click time, so showLoginResult saves and hashes the key that was
     * actually sent rather than the field's current text.
     */
    private String config_id;

    /**
     * Starts as the home screen and is replaced in every branch of sendIntent before it is used.
     */
    private Intent intent;

    private boolean bHos = false;

    private boolean isPermissionChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_config);
        ButterKnife.bind(this);
        intent = new Intent(this, NavigationHomeActivity.class);
        initializeConfigNetworkApi();
    }

    private void initializeConfigNetworkApi() {
        this.networkCall = new NetworkCall(ConfigActivity.this, this);
    }


    @OnClick(R.id.config_button)
    public void onViewClicked() {

        // Without a network the request is not sent; the message field shows an error and a long
        // toast explains why.
        if (Utilities.getInstance().isNetworkConnected()) {
            configMessage.setText(R.string.login_progress_config);
            // Sent as typed, with no trimming or empty check here.
            this.config_id = configID.getText().toString();
            String deviceID = Utilities.getInstance().getDeviceID();
            ConfigRequest configRequest = getPostData();
            networkCall.Login(this.config_id, deviceID, configRequest);
        } else {
            configMessage.setError(getString(R.string.error_network));
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    private ConfigRequest getPostData() {
        String appVersion = Utilities.getInstance().getAppVersion();
        // applicationId is filled with the OS version number converted to text.
        String applicationId = String.valueOf(Utilities.getInstance().getNewOSVersion());
        String deviceModel = Utilities.getDeviceName();
        TelephonyManager tMgr;
        String mPhoneNumber = null;
        // The phone number is read only when READ_PHONE_STATE is granted and a telephony service
        // exists; otherwise the request carries null.
        if (ContextCompat.checkSelfPermission(ConfigActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr != null) {
                mPhoneNumber = tMgr.getLine1Number();
            }
        }
        // The push registration token stored in SharedPref goes into the request, and the platform
        // is always the literal Android.
        String deviceToken = SharedPref.getCloudRegistrationId();
        return new ConfigRequest(appVersion, mPhoneNumber, deviceModel, "Android", applicationId, deviceToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume without the permissions opens the disclosure screen again, so returning from
        // it repeats the check until the permissions are granted.
        if (Utilities.getInstance().checkPermission(this)) {
        } else {
            startActivity(new Intent(ConfigActivity.this, PermissionDisclosureActivity.class));
        }

    }

    @Override
    public void showProgress(final boolean show) {
        // Cross-fades the loader and the message in opposite directions. For show=true the loader
        // goes to alpha 1 and stays visible, while the message fades to 0 and becomes GONE;
        // show=false reverses this. Both views are made visible first so the fade can be seen.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loader.setVisibility(View.VISIBLE);
        configMessage.setVisibility(View.VISIBLE);
        loader.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loader.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        configMessage.setVisibility(View.VISIBLE);
        configMessage.setVisibility(View.VISIBLE);
        configMessage.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                configMessage.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

    }

    @Override
    public void hideProgress() {
        showProgress(false);

    }

    @Override
    public void showLoginResult(ConfigResponse configResponse) {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        int errorVal = -1;
        // The code comes from error when that is present, otherwise from errorCode, otherwise it
        // stays -1. For example, error null and errorCode 5 gives 5, and both null gives -1, which
        // is handled like any other non-zero code.
        if(configResponse.getError() != null){
            errorVal = configResponse.getError();
        }
        else if(configResponse.getErrorCode() != null){
            errorVal = configResponse.getErrorCode();
        }
        errorMessage = configResponse.getMessage();
        String oTime = configResponse.getDts();
        // A non-zero code shows its message and stays on this screen; nothing is saved.
        if (errorVal == 0) {
            // Reseller and company must both be non-empty; if either is empty, the incomplete
            // message is shown, the save-config flag is cleared and nothing is stored.
            resseler = configResponse.getReseller().toString();
            company = configResponse.getCompany().toString();
            if (!company.isEmpty() && !resseler.isEmpty()) {
                FleetSettings fleetSettings = null;
                // A response without configuration carries its settings in config in the
                // NewFleetSettings shape, which is converted to FleetSettings; a non-empty
                // configuration is parsed as FleetSettings directly. Either way the raw JSON is
                // kept under RawConfig beside the parsed settings and the server time dts.
                if (configResponse.getConfiguration() == null) {
                    Type newFLeetSettingsType = new TypeToken<NewFleetSettings>() {
                    }.getType();
                    NewFleetSettings newFleetSettings = (NewFleetSettings) Utilities.getInstance().getGson().fromJson(configResponse.getConfig(), newFLeetSettingsType);
                    fleetSettings = new FleetSettings(newFleetSettings);
                    SharedPref.getInstance().saveConfigurationSettings(fleetSettings, oTime);
                    SharedPref.getInstance().saveValueToSharedPreference("RawConfig", configResponse.getConfig());
                } else if (configResponse.getConfiguration() != null && !configResponse.getConfiguration().isEmpty()) {
                    fleetSettings = gson.fromJson(configResponse.getConfiguration(), FleetSettings.class);
                    SharedPref.getInstance().saveConfigurationSettings(fleetSettings, oTime);
                    SharedPref.getInstance().saveValueToSharedPreference("RawConfig", configResponse.getConfiguration());

                } else {
                    // Only an empty configuration string reaches this branch, since the null case
                    // was handled above.
                    errorMessage = getString(R.string.error_config_key);
                    Utilities.getInstance().showDialogue(this, errorMessage, errorMessage + errorVal);
                    APICheck.getInstance().setSaveConfig(false);
                    return;
                }
            } else {
                errorMessage = getString(R.string.error_incomplete);
                APICheck.getInstance().setSaveConfig(false);
                Utilities.getInstance().showDialogue(this, errorMessage, errorMessage + errorVal);
                return;
            }
        } else {
            displayErrorMessage(errorVal);
            return;
        }
        String deviceId = Utilities.getInstance().getDeviceID();
        // Reached only for code 0 with saved settings. The hash is the MD5 of device ID, key and
        // push token joined with no separator, so a change to any of them changes the stored
        // HashKey; getFleetResponse rebuilds it the same way after a token update.
        String hashKey = Utilities.md5(deviceId + config_id + SharedPref.getCloudRegistrationId());
        Timber.e("deviceId" + deviceId);
        Timber.i("Saving Hash");
        SharedPref.getInstance().saveValueToSharedPreference("firstlogin", false);
        SharedPref.getInstance().saveValueToSharedPreference("isConfigured", true);
        SharedPref.getInstance().saveValueToSharedPreference("configkey", config_id);
        SharedPref.getInstance().saveValueToSharedPreference("HashKey", hashKey);
        // parseInt throws unless the reseller text is a whole number; BaseActivity reads this
        // stored value to pick the theme.
        SharedPref.getInstance().saveValueToSharedPreference("reseller", Integer.parseInt(resseler));
        SharedPref.getInstance().saveValueToSharedPreference("fleetcompany", company);
        // Read back from SharedPref instead of reusing the local parsed object, so navigation
        // follows what was actually stored.
        FleetSettings fleetSettings = SharedPref.getInstance().getConfigurationSettings();
        // The token update is requested only until getFleetResponse records success, so later
        // logins skip it.
        if (!SharedPref.getInstance().getValueFromSharedPreference("sentTokenToServer", false)) {
            String cloudid = SharedPref.getCloudRegistrationId();
            FCMRequest fcmRequest = new FCMRequest(null, null, cloudid);
            networkCall.updateFCMId(fcmRequest);
        }
        sendIntent(fleetSettings.getFlag());
    }
    @Override
    public void showLoginErrorResult(String s, int errorCode) {

        // An empty server message falls back to the text mapped from the code; otherwise the
        // server text and the code are shown. In both cases the log entry is built on the calling
        // thread and posted from a background thread.
        if (s.isEmpty()) {
            displayErrorMessage(errorCode);

        } else {
            Utilities.getInstance().showDialogue(this, getString(R.string.error_connect_fleet), s + getString(R.string.error_code) + errorCode);
        }
        LogData logData = new LogData(s, "error", TimeUtil.createServerFormattedCurrentTime(1, true));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String jsonLogData = Utilities.getInstance().getGson().toJson(logData);
                RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), jsonLogData);
                LogsDataHandler.getInstance().postLogs(jsonLogData);
            }
        });
    }

    private void sendIntent(Flag flag) {
        this.bHos = flag.getHos() != 0;
        // HOS users go to the HOS main screen when a main driver is already known and to HOS login
        // otherwise; all other users go to the home screen.
        if (this.bHos) {
            if (AssestUtils.getInstance().getMainDriver() != null) {
                    this.intent = new Intent(this, HOSMain.class);
            }
            else {
                this.intent = new Intent(this, HOSLogin.class);
            }
        }
        else {
            this.intent = new Intent(this, NavigationHomeActivity.class);
        }
        try {
            // From API 26 on, background service starts are restricted, so the service is started
            // as a foreground service there. A start failure is printed and navigation still goes
            // ahead.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, FleetConnectionService.class));
            } else {
                startService(new Intent(this, FleetConnectionService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(this.intent);
        // Finishing removes the config screen from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void showLoginServerError(Throwable t) {

        // The toast depends on connectivity, but the dialog with the throwable's message is shown
        // in both cases.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ConfigActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Utilities.getInstance().showDialogue(this, getString(R.string.error_Contact_fleetfreedom), t.getMessage());
        Timber.e("error" + t.getMessage());
        Timber.e("" + getString(R.string.error_Contact_fleetfreedom));
        LogData logData = new LogData(t.getMessage(), "error", TimeUtil.createServerFormattedCurrentTime(1, true));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String jsonLogData = Utilities.getInstance().getGson().toJson(logData);
                LogsDataHandler.getInstance().postLogs(jsonLogData);
            }
        });

    }

    @Override
    public void setConfigIdError() {
        configID.setError(getString(R.string.error_field_required));
        configID.requestFocus();

    }


    @Override
    public void setInvalidIdError() {
        configID.setError(getString(R.string.error_invalid_config_key));
        configID.requestFocus();

    }

    @Override
    public void getFleetResponse(FleetClientIdResponse fleetClientIdResponse) {
        Timber.e("success" + "success");
        int errorVal = -1;
        if(fleetClientIdResponse.getError() != null){
            errorVal = fleetClientIdResponse.getError();
        }
        else if(fleetClientIdResponse.getErrorCode() != null){
            errorVal = fleetClientIdResponse.getErrorCode();
        }

        // On success the hash is rebuilt from the stored config ID instead of the typed field, and
        // sentTokenToServer stops later logins from sending the token again.
        if (errorVal == NetworkCall.ResponseStatus.Success.getValue()) {
            String fleetId = SharedPref.getInstance().getConfigID();
            String deviceId = Utilities.getInstance().getDeviceID();
            String cloudId = SharedPref.getCloudRegistrationId();
            String hashKey = Utilities.md5(deviceId + fleetId + cloudId);
            SharedPref.getInstance().saveValueToSharedPreference("HashKey", hashKey);
            SharedPref.getInstance().saveValueToSharedPreference("sentTokenToServer", true);
        }
    }

    @Override
    public void showFleetIdServerError(Throwable t) {
        Timber.e("exception" + t.getMessage());
        Utilities.getInstance().showDialogue(this, getString(R.string.error_Contact_fleetfreedom), t.getMessage());
        LogData logData = new LogData(t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String jsonLogData = Utilities.getInstance().getGson().toJson(logData);
                LogsDataHandler.getInstance().postLogs(jsonLogData);
            }
        });
    }

    @Override
    public void showFleetIdErrorResult(String errorStatus, int errorVal) {
        // Handles errors like showLoginErrorResult, but also records the generic connect-fleet
        // text in errorMessage.
        if (errorStatus.isEmpty()) {
            displayErrorMessage(errorVal);

        } else {
            errorMessage = getString(R.string.error_connect_fleet);
            Utilities.getInstance().showDialogue(this, getString(R.string.error_connect_fleet), errorStatus + getString(R.string.error_code) + errorVal);
        }
        LogData logData = new LogData(errorStatus, LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String jsonLogData = Utilities.getInstance().getGson().toJson(logData);
                RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), jsonLogData);
                LogsDataHandler.getInstance().postLogs(jsonLogData);
            }
        });
    }

    public void displayErrorMessage(int errorVal) {
        // Maps the expired, invalid and no-registration codes to their own messages and every
        // other code to the incomplete-config message, each with the code appended. Every branch
        // clears the save-config flag before the dialog is shown.
        if (errorVal == NetworkCall.ResponseStatus.CodeExpired.getValue()) {
            errorMessage = getString(R.string.error_expired_config_key) + getString(R.string.error_code) + errorVal;
            APICheck.getInstance().setSaveConfig(false);
        } else if (errorVal == NetworkCall.ResponseStatus.CodeInvalid.getValue()) {
            Timber.d(" condition " + errorVal);
            errorMessage = getString(R.string.error_incorrect_config_key) + getString(R.string.error_code) + errorVal;
            APICheck.getInstance().setSaveConfig(false);
        } else if (errorVal == NetworkCall.ResponseStatus.NoRegID.getValue()) {
            errorMessage = getString(R.string.error_no_reg) + getString(R.string.error_code) + errorVal;
            APICheck.getInstance().setSaveConfig(false);
        } else {
            errorMessage = getString(R.string.error_incomplete) + getString(R.string.error_code) + errorVal;
            APICheck.getInstance().setSaveConfig(false);
        }
        Utilities.getInstance().showDialogue(this, getString(R.string.error_Contact_fleetfreedom), errorMessage);
    }
}
