/*
 * Application subclass that sets up process-wide state before any activity runs. attachBaseContext
 * installs MultiDex; onCreate then checks for TLSv1.2, asks Play services to update the security
 * provider, registers activity lifecycle callbacks, Stetho and Timber, hands the application
 * context to the SharedPref and Utilities singletons, and registers receivers for connectivity and
 * location provider changes. It also installs a default uncaught exception handler that stores the
 * crash stack trace as a log entry and then exits the process.
 */
package com.zenterio.harpie.classes.others;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.stetho.Stetho;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.receivers.GpsLocationReceiver;
import com.zenterio.harpie.receivers.NetworkChangeReceiver;
import com.zenterio.harpie.singleton.LifeCycleHandler;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import javinator9889.localemanager.application.BaseApplication;

import timber.log.Timber;

public class FleetMainApplication extends BaseApplication {
    /**
     * Both receivers are registered on the application in onCreate and stay registered for the
     * life of the process.
     */
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    NetworkCall call;
    private Vector<String> data;
    private int dataSize;
    public GpsLocationReceiver gpsLocationReceiver = new GpsLocationReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Fails with NoSuchAlgorithmException when the platform lacks TLSv1.2; the error is
            // only printed and startup goes on.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Lets Play services update the platform security provider; both failure types are
            // printed and startup continues without the update.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(new LifeCycleHandler());
        Stetho.initializeWithDefaults(this);
        // The singletons get the context before the receivers below are registered and before any
        // activity is created.
        if (getApplicationContext() != null) {
            SharedPref.getInstance().setContext(getApplicationContext());
            Utilities.setContext(getApplicationContext());
        }
        Timber.plant(new Timber.DebugTree());
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
        IntentFilter intentFilterLocation = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(gpsLocationReceiver, intentFilterLocation);
        // Store the crash stack trace as a log entry before the process exits
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread paramThread, final Throwable paramThrowable) {

                // The crash is written out on a new thread that has its own Looper. The stack
                // trace is captured through a StringWriter and stored as JSON LogData of type
                // CRASH with a server-formatted timestamp.
                Thread backThread = new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Log.e("exception crash","fleet main application");

                        final Writer result = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(result);
                        paramThrowable.printStackTrace(printWriter);
                        final String content = result.toString();
                        printWriter.close();
                        Log.e("exception ", content);
                        LogData log = new LogData(content, LogsDataHandler.LogType.CRASH.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                        String data = Utilities.getInstance().getGson().toJson(log);
                        LogsDataHandler.getInstance().storeData(data);
                        // Blocks this thread in its message loop until System.exit ends the
                        // process.
                        Looper.loop();
                    }
                };
                backThread.start();
                try {
                    // The crashing thread waits 3000 ms (3 s) so the background thread can store
                    // the entry, then exits with status 2; storing has to finish within that wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                System.exit(2);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }



    @Override
    protected SharedPreferences getCustomSharedPreferences(Context context) {
        return null;
    }
}
