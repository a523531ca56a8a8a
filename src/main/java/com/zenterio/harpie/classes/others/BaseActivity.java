/*
 * Serves as the shared base screen. Before the parent onCreate it applies the theme for the stored
 * reseller number. When the fleet configuration enables ELD or HOS, it starts and binds three
 * local services. Each binding arrives asynchronously through its own ServiceConnection, which
 * stores the service in a protected field and then calls a matching empty hook that subclasses
 * override; the field returns to null on disconnect. onDestroy unbinds under the same flag test
 * used in onCreate, while onPause and onResume manage the soft keyboard and the keep-screen-on
 * flag.
 */
package com.zenterio.harpie.classes.others;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.services.FT312UARTService;
import com.zenterio.harpie.services.USBService;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;

import javinator9889.localemanager.activity.BaseAppCompatActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BaseActivity extends BaseAppCompatActivity {

    /**
     * Set only once the ELD binding connects, so it is null throughout onCreate and after a
     * disconnect; subclasses should use it from onServiceAttached or check it for null.
     */
    protected ELDService eldService;

    /**
     * Read once in onCreate and reused in onDestroy, so the unbind decision follows the settings
     * that were seen when the services were bound.
     */
    private FleetSettings fleetSettings;

    protected FT312UARTService ft312UARTService;

    /**
     * Hooks like this one run on the main thread after their binding connects; they are empty here
     * so a subclass overrides only the services it uses.
     */
    protected void onFT312UARTServiceAttached(FT312UARTService ft312UARTService) {
    }

    protected void onServiceAttached(ELDService eldService) {
    }

    protected USBService usbService;

    protected void onUSBServiceAttached(USBService usbService) {
    }

    /**
     * The binder is cast to ELDService.LocalBinder, which is valid only for a service in this
     * process, and the instance is stored before the hook runs so overrides can read the field.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ELDService.LocalBinder mLocalBinder = (ELDService.LocalBinder) iBinder;
            BaseActivity.this.eldService = mLocalBinder.getInstance();
            onServiceAttached(eldService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process stops unexpectedly, not on
            // unbindService; clearing the field keeps callers from using a dead instance.
            BaseActivity.this.eldService = null;
        }
    };

    private ServiceConnection mServiceConnectionUSB = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            USBService.LocalBinder mLocalBinder = (USBService.LocalBinder) iBinder;
            BaseActivity.this.usbService = mLocalBinder.getInstance();
            onUSBServiceAttached(usbService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BaseActivity.this.usbService = null;
        }
    };

    private ServiceConnection mServiceConnectionFT312 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            FT312UARTService.LocalBinder mLocalBinder = (FT312UARTService.LocalBinder) iBinder;
            BaseActivity.this.ft312UARTService = mLocalBinder.getInstance();
            onFT312UARTServiceAttached(ft312UARTService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BaseActivity.this.ft312UARTService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate because setTheme must run before the parent builds the
        // window. The settings and their flag are dereferenced with no null check. The reseller
        // number defaults to 3 until ConfigActivity stores one.
        fleetSettings = SharedPref.getInstance().getConfigurationSettings();
        this.setTheme(Utilities.getThemeID(SharedPref.getInstance().getValueFromSharedPreference("reseller", 3)));
        // A non-zero ELD or HOS flag binds all three services; with both flags zero, none are
        // bound and the attach hooks never fire.
        if(fleetSettings.getFlag().getEld() != 0 || fleetSettings.getFlag().getHos() != 0) {
            attachService();
            attachUSBService();
            attachFT312UARTService();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause so that a keyboard opened on this screen is dismissed when the
        // screen leaves the foreground.
        hideSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays awake only while a vehicle is selected; because the flag is set or
        // cleared on each resume, a change of selection takes effect the next time the screen
        // returns.
        if (VehicleUtils.getInstance().getQvsSelectedVehicleID() == null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // With nothing focused, a fresh unattached View supplies a null window token instead of a
        // null view, so the call below does not throw.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void attachService() {
        try {
            // Starting before binding keeps the service running after this activity unbinds; a
            // bind with BIND_AUTO_CREATE alone ends when the last client leaves. Failures here are
            // printed and skipped, so the USB and FT312 services are still attached.
            startService(new Intent(this, ELDService.class));
            bindService(new Intent(this, ELDService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachUSBService() {
        startService(new Intent(this, USBService.class));
        bindService(new Intent(this, USBService.class), mServiceConnectionUSB, Context.BIND_AUTO_CREATE);
    }

    private void attachFT312UARTService() {
        startService(new Intent(this, FT312UARTService.class));
        bindService(new Intent(this, FT312UARTService.class), mServiceConnectionFT312, Context.BIND_AUTO_CREATE);
    }

    private void detachService() {
        unbindService(mServiceConnection);
    }

    private void detachUSBService() {
        unbindService(mServiceConnectionUSB);
    }

    private void detachFT312UARTService() {
        unbindService(mServiceConnectionFT312);
    }

    @Override
    protected void onDestroy() {
        // Each unbind runs only when the ELD or the HOS flag is non-zero, as in onCreate. unbindService throws
        // IllegalArgumentException for a connection that was never bound, and the catch below
        // reports that.
        super.onDestroy();
        try {
            if (mServiceConnection != null) {
                if (this.fleetSettings.getFlag().getEld() != 0 || this.fleetSettings.getFlag().getHos() != 0) {
                    detachService();
                }
            }
            if (mServiceConnectionUSB != null) {
                if (this.fleetSettings.getFlag().getEld() != 0 || this.fleetSettings.getFlag().getHos() != 0) {
                    detachUSBService();
                }
            }
            if (mServiceConnectionFT312 != null) {
                if (this.fleetSettings.getFlag().getEld() != 0 || this.fleetSettings.getFlag().getHos() != 0) {
                    detachFT312UARTService();
                }
            }
        } catch (Exception e) {
            // The error message is posted to the log handler from AsyncTask's background executor,
            // so the posting does not run on the main thread during destroy.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LogData logData = new LogData(e.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                    String jsonLogData = Utilities.getInstance().getGson().toJson(logData);
                    RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), jsonLogData);
                    LogsDataHandler.getInstance().postLogs(jsonLogData);
                }
            });
            e.printStackTrace();
        }
    }
}
