/*
 * Keeps a queue of log entries in shared preferences under "logs_queue" as a JSON array of
 * strings, and uploads the entries one at a time as text/plain POST bodies. storeData appends one
 * entry, readData loads the whole queue and updateData overwrites it. postLogs stores an entry and
 * then posts the queue head, while send posts the head without storing anything. After a 200
 * response while connected, the posted entry is removed from the in-memory copy in data, the copy
 * is saved, and the next head is posted. The chain runs until the queue is empty, a request fails
 * or a non-200 code arrives.
 */
package com.zenterio.harpie.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.newModel.LogResponse;
import com.zenterio.harpie.receivers.NetworkChangeReceiver;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogsDataHandler {
    public static final String TAG = "LogsDataHandler";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static LogsDataHandler shared = null;
    private static NetworkCall call = null;
    private RequestQueue mRequestQueue;
    /**
     * In-memory copy of the queue, replaced by send and postLogs and changed by the response
     * callbacks before they write it back.
     */
    private Vector<String> data;
    /**
     * Set to false when each post starts and to true when a 200 response arrives.
     */
    boolean isSuccess;
    int[] i = new int[]{0};
    Iterator<String> iter;
    private int count = 0;

    public LogsDataHandler() {
        SharedPref.getInstance().getConfigurationSettings();
    }

    public static LogsDataHandler getInstance() {
        if (shared == null) {
            shared = new LogsDataHandler();
        }
        return shared;
    }


    /**
     * Reads, changes and rewrites the whole stored queue, and the lock keeps two appends on this
     * instance from reading the same old queue and losing one entry. An empty preference starts a
     * new queue, and each entry gets a NUL character added, so "boot" is stored and later posted
     * as "boot\0".
     */
    public synchronized void storeData(String logEntry) {
        Vector<String> dataQueue = new Vector<>();

        Gson gson = new Gson();

        String queueJson = SharedPref.getInstance().getValueFromSharedPreference("logs_queue", "");
        Type type = new TypeToken<Vector<String>>() {
        }.getType();
        if (!TextUtils.isEmpty(queueJson)) {
            dataQueue = gson.fromJson(queueJson, type);
        }
        dataQueue.add(logEntry + "\0");
        SharedPref.getInstance().saveValueToSharedPreference("logs_queue", Utilities.getInstance().getGson().toJson(dataQueue));


    }

    /**
     * Adds nothing to the queue. If the queue is empty no request is made; otherwise only the head
     * is posted here, and the callback carries the chain forward.
     */
    public void send() {
        data = readData();
        // posts the oldest entry; each acknowledged post hands on the next one
        if (data.size() > 0) {
            postLogsData(data.get(0), 0);
        }
    }

    private void generateRequest(int first) {
        String logs = data.get(first);
        Log.e("datavalue", logs);
        Log.e("data", Utilities.getInstance().getGson().toJson(data));
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), logs);
    }

    /**
     * Stores the entry first and then posts the oldest queued entry, which is not necessarily s.
     * For example, with ["a\0"] already queued, postLogs("b") posts "a\0" first.
     */
    public synchronized void postLogs(String s) {
        storeData(s);
        data = readData();

        int size = data.size();
        int first = 0;

        if (size > 0) {
            String dataString = readData().get(0);
            postLogsData(dataString, first);


        }

    }

    /**
     * The request is enqueued and this method returns at once, so the callbacks run later and work
     * on whatever the data field holds at that time.
     */
    public void postLogsData(final String dataString, final int num) {
        isSuccess = false;
        // data is only null when neither send nor postLogs has run yet, so the queue is loaded
        // here.
        if (data == null) {
            data = readData();
        }

        Log.e("dataString", "11:: " + dataString);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), dataString);
        NetworkApi myAPI = NetworkApiService.getAPI("https://logs.example/");

        Call<LogResponse> call = myAPI.postLogs(Utilities.getInstance().getAuthToken(), "https://logs.example/log", requestBody);

        call.enqueue(new Callback<LogResponse>() {
            @Override
            public void onResponse(Call<LogResponse> call, Response<LogResponse> response) {
                // Only an exact 200 counts as success; any other code takes neither branch, so the
                // queue stays as it is and the chain stops.
                if (response.code() == 200) {
                    Log.e("code1122", "success");
                    isSuccess = true;

                    if (NetworkChangeReceiver.isConnected) {
                        // Vector.remove(Object) drops the first equal entry. For example,
                        // ["a\0","b\0"] becomes ["b\0"] after "a\0" is posted; that is saved, and
                        // then "b\0" is posted.
                        if (readData().size() > 0) {
                            data.remove(dataString);
                        }


                        Log.e("data size", data.size() + " success");
                        updateData(data);
                        // Once updateData has saved data, readData returns the same contents, so
                        // the next head is the entry that follows the one just posted.
                        if (data.size() > 0) {
                            postLogsData(readData().get(0), 0);
                        }
                    } else {
                        Log.e("post Inspection", "post harpielogs Api response unsuccessful" + response.message());
                        // Without a connection the posted entry is written back unremoved, so the
                        // next send or postLogs sends it again.
                        updateData(data);
                    }
                }
            }

            @Override
            public void onFailure(Call<LogResponse> call, Throwable t) {
                Log.e("dataString", "33:: post harpielogs Api response unsuccessful" + t.getMessage());

                Log.e("dataString", "44:: " + dataString);


                try {
                    // Writes the queue back unchanged, which keeps the failed entry at the head
                    // for the next send or postLogs.
                    updateData(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8 text; an IOException from
     * writeTo reaches the caller.
     */
    public static String requestBodyToString(RequestBody requestBody) throws IOException {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return buffer.readUtf8();
    }


    //Returns the data of the Queue
    public synchronized Vector<String> readData() {
        // Returns a new Vector on each call, empty when nothing is stored, so changes to it are
        // kept only after they are passed to updateData.
        Vector<String> dataQueue = new Vector<>();
        Gson gson = new GsonBuilder().create();
        String queueJson = SharedPref.getInstance().getValueFromSharedPreference("logs_queue", "");
        Type type = new TypeToken<Vector<String>>() {
        }.getType();
        if (!queueJson.isEmpty()) {
            dataQueue = gson.fromJson(queueJson, type);
        }
        return dataQueue;
    }

    //Update the data of the Queue
    public synchronized void updateData(Vector<String> dataList) {
        // Replaces the stored queue with dataList, and serializeNulls writes any null entries as
        // JSON null instead of leaving them out.
        Gson gson = new GsonBuilder().serializeNulls().create();
        SharedPref.getInstance().saveValueToSharedPreference("logs_queue", gson.toJson(dataList));
    }

    public void callSend() {
        // The instance lock is held only while send runs; the requests it enqueues complete later,
        // outside the lock.
        synchronized (LogsDataHandler.this) {
            send();
        }
    }


    /**
     * Each constant carries a lowercase string returned by getValue, while toString keeps the
     * constant name, so ERROR gives "ERROR" from toString and "error" from getValue.
     */
    public enum LogType {CRASH("crash"), ERROR("error"), WARNING("warning"), DEBUG("debug"), INFO("info");


        private final String type;

        LogType(final String ordinal) {
            this.type = ordinal;
        }

        public String getValue() {
            return type;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
