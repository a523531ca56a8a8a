/*
 * Handles connectivity broadcasts by checking every network for a connected one. The static
 * isConnected flag keeps the last known state across instances. When the state turns from
 * disconnected to connected, the queued logs are flushed through LogsDataHandler and
 * TCPBackgroundService is started for queued TCP data. Each check that finds no connection posts a
 * debug log, shows a toast and clears the flag.
 */
package com.zenterio.harpie.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.R;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.lang.reflect.Type;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";
    /**
     * Static so the state survives across receiver instances, which lets flushing happen only on
     * the transition to connected.
     */
    public static boolean isConnected = false;
    Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(LOG_TAG, "Receieved notification about network status");
        isNetworkAvailable(context);
        mContext = context;
    }

    /**
     * Returns true at the first network in the CONNECTED state. Queued work is triggered only if
     * isConnected was false before, so repeated connected broadcasts do nothing more.
     */
    public boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] network = connectivityManager.getAllNetworkInfo();
            if (network != null) {
                for (int i = 0; i < network.length; i++) {
                    if (network[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (!isConnected) {
                            Log.v(LOG_TAG, "Now you are connected to Internet!");
                            isConnected = true;

                            // The "logs_queue" preference holds a JSON array of strings, and a
                            // non-empty queue is sent on AsyncTask's background executor. The null
                            // check matters because Gson returns null for a stored "null".
                            if (readLogsData() != null && readLogsData().size() > 0) {
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogsDataHandler.getInstance().callSend();
                                    }
                                });
                            }

                            // The "dataToSend" preference is the TCP queue. When it is non-empty,
                            // TCPBackgroundService is started, as a foreground service from API
                            // 26.
                            if (readTCPData() != null && readTCPData().size() > 0) {
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(context, TCPBackgroundService.class);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            context.startForegroundService(intent);
                                        } else {
                                            context.startService(intent);
                                        }
                                    }
                                });
                            }

                        }
                        return true;
                    }
                }
            }
        }
        // Reached when there is no ConnectivityManager, no network info, or no connected network.
        Log.v(LOG_TAG, "You are not connected to Internet!");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String d = Utilities.getInstance().getGson().toJson(new LogData("You are not connected to Internet!"
                        , LogsDataHandler.LogType.DEBUG.getValue(),
                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), d);
                // Log posting runs off the main thread; the toast below shows on every
                // disconnected broadcast.
                LogsDataHandler.getInstance().postLogs(d);
            }
        });
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        isConnected = false;
        return false;
    }

    /**
     * Returns an empty vector when the preference is empty; otherwise it parses the JSON, so
     * "[\"a\",\"b\"]" gives size 2.
     */
    private Vector<String> readTCPData() {
        Vector<String> dataTOSend = new Vector<>();
        Gson gson = new GsonBuilder().create();
        String savedCacheOfTcpData = SharedPref.getInstance().getValueFromSharedPreference("dataToSend", "");
        Type type = new TypeToken<Vector<String>>() {
        }.getType();
        if (!savedCacheOfTcpData.isEmpty()) {
            dataTOSend = gson.fromJson(savedCacheOfTcpData, type);
            return dataTOSend;
        }
        return dataTOSend;
    }

    /**
     * Same parsing as readTCPData, applied to the "logs_queue" preference.
     */
    private Vector<String> readLogsData() {
        Vector<String> data = new Vector<>();
        Gson gson = new GsonBuilder().create();
        String savedCache = SharedPref.getInstance().getValueFromSharedPreference("logs_queue", "");
        Type type = new TypeToken<Vector<String>>() {
        }.getType();
        if (!savedCache.isEmpty()) {
            data = gson.fromJson(savedCache, type);
            return data;
        }
        return data;
    }
}
