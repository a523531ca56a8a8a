/*
 * Runs as a foreground service that sends queued event strings to a TCP server, opening one
 * connection per event, and deletes each event from the SQLite store once the server's reply line
 * equals the acknowledgement number stored for that event. onStartCommand runs sendData on a
 * background thread while holding the service's monitor. sendData first moves any JSON queue left
 * in shared preferences into the database. It then loops while working is set and events remain.
 * Any exception schedules a retry through startTimer on a HandlerThread, with a delay that doubles
 * from 10 s up to the hour cap; an acknowledged send cancels that timer and resets the delay.
 */
package com.zenterio.harpie.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class TCPBackgroundService extends Service {
    /**
     * Clamp for waitTime, equal to 3,600,000 ms: starting at 10,000 ms, the eighth doubling gives
     * 2,560,000 and the ninth would give 5,120,000, so that one is clamped.
     */
    private final long maxRetryTimeout = 1000 * 60 * 60;// the max wait Time between tries 1 hr
    Notification notification;
    HandlerThread thread;
    /**
     * Gates the send loop; stopServiceForNow and onDestroy clear it, and every pass sets it again
     * before calling sendData.
     */
    private AtomicBoolean working = new AtomicBoolean(true);
    private Socket socket = null;
    /**
     * Default endpoint, replaced by the configured base URL whenever that is non-empty.
     */
    private String host = "203.0.113.10";
    private int port = 40002;
    private Handler handler;
    private Runnable runnable;
    BufferedReader input = null;
    PrintWriter out = null;
    /**
     * Delay for the next scheduled retry; startTimer posts with the current value, and the retry
     * runnable then doubles it.
     */
    private long waitTime = 10000;


    @Override
    public void onCreate() {
        super.onCreate();
        startMeForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the service monitor keeps this pass and a timer retry from running
                // sendData at once, since both use the same socket and stream fields.
                synchronized (TCPBackgroundService.this) {
                    // A pass that waited for the one before it starts anew, as a retry does.
                    working.set(true);
                    sendData();
                }
            }
        });

        // The system will not recreate the service after killing it; pending events are resent
        // only on the next start or by a retry already posted.
        return START_NOT_STICKY;
    }

    private void sendData() {

        // The base URL must have the form host:port, e.g. "example.org:5000" gives host
        // "example.org" and port 5000; this runs before the try block, so a parse failure here
        // does not schedule a retry.
        if (!TextUtils.isEmpty(Utilities.getInstance().getCerberusBaseUrl())) {
            String[] temp = Utilities.getInstance().getCerberusBaseUrl().split(":");
            host = temp[0];
            port = Integer.parseInt(temp[1]);
        }

        try {

            if (socket != null) {
                socket.close();
                socket = null;
            }
            // Resolved once per pass; only the first address is used for every connection in the
            // loop.
            InetAddress[] addresses = InetAddress.getAllByName(host);

            // Each legacy queued string is stored with upsertTCPEvent(event, 0, 0), and the
            // preference queue is cleared afterwards so the same strings are not imported again on
            // the next pass.
            if (!readData().isEmpty() && readData().size() > 0) {

                for (String event : readData()) {
                    SqliteController.getInstance().upsertTCPEvent(event, 0, 0);
                }
                SharedPref.getInstance().clearAllEvents();
            }

            while (working.get() && SqliteController.getInstance().getAllTCPEvent().size() > 0) {

                // Always takes the first stored event, so an event whose reply does not match
                // stays first and is sent again on the next iteration.
                final String dataToSend = SqliteController.getInstance().getAllTCPEvent().iterator().next();

                if (!TextUtils.isEmpty(dataToSend)) {

                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket();

                    // Connect timeout of 120 s; a timeout throws, which ends the pass and
                    // schedules a retry.
                    socket.connect(new InetSocketAddress(addresses[0], port), 120000);

                    // With this read timeout, readLine throws after 120 s without a reply, which
                    // also leads to a retry.
                    socket.setSoTimeout(120000);
                    socket.setKeepAlive(true);
                    socket.setTcpNoDelay(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                    } else {
                        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    }

                    input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));


                    if (!out.checkError()) {
                        out.write(dataToSend + "\n");
                        out.flush();
                    }

                    // The server is expected to answer each event with one line containing its
                    // acknowledgement number.
                    String result = input.readLine();

                    if (result == null) {
                        Log.i("acknowledgement", "Received: " + null);
                        Log.e("DataHandler", "Acknowledgement Received null");
                        }
                    else {
                        Log.i("acknowledgement", "Received: " + result);
                        // Both values are parsed as integers, so "017" matches "17"; a reply that
                        // is not a number throws and triggers a retry. On a match, the stored
                        // event keyed by that number is removed.
                        if (Integer.parseInt(SharedPref.getInstance().getAcknowledgementNumber(dataToSend)) == Integer.parseInt(result)) {
                            Log.e("DataHandler", "Data String  " + dataToSend);
                            Log.e("DataHandler", "Data Sent Successfully");
                            // A successful send cancels any pending retry and resets the backoff
                            // to 10 s.
                            if (thread != null) {
                                stopTimer();
                                waitTime = 10000;
                            }
                            SqliteController.getInstance().RemoveTCPEvent(Integer.parseInt(result));
                        } else {
                            Log.e("DataHandler", "Sequence no doesn't match");
                        }
                    }
                    // Pauses 2 s between events.
                    Thread.sleep(2000);
                }

                // Once the store is empty, clearing working ends the loop after this iteration.
                if (SqliteController.getInstance().getAllTCPEvent().isEmpty()) {
                    stopServiceForNow();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            synchronized (this) {
                // The retry is posted only if events remain; the monitor is already held here, so
                // this is a reentrant acquire.
                startTimer();
            }
        } finally {
            // Runs on every exit, so each pass ends by stopping the service and clearing working.
            stopServiceForNow();

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    stopSelf();
                    e.printStackTrace();
                }
            }

            if (out != null) {
                out.close();
            }

            // Cleared so the next pass, or a retry on another thread, starts with no stale socket
            // or streams.
            socket = null;
            input = null;
            out = null;
        }
    }

    private void stopServiceForNow() {
        working.set(false);
        stopSelf();
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        working.set(false);
    }

    /**
     * Goes foreground using the notification id defined in LocationService; if createNotification
     * returns null, the service stays in the background.
     */
    private void startMeForeground() {
        notification = Utilities.getInstance()
                .createNotification();
        if (notification != null) {
            startForeground(LocationService.NOTIFICATION_ID, notification);
        }
    }

    /**
     * Decodes the "dataToSend" preference as a JSON array of strings, e.g. ["a","b"] gives a
     * vector of two strings; an empty preference gives an empty vector.
     */
    private Vector<String> readData() {
        Vector<String> dataQueue = new Vector<>();
        Gson gson = new GsonBuilder().create();

        String sentDataQueue = SharedPref.getInstance().getValueFromSharedPreference("dataToSend", "");
        Type collectionType = new TypeToken<Vector<String>>() {
        }.getType();
        if (!sentDataQueue.isEmpty()) {
            dataQueue = gson.fromJson(sentDataQueue, collectionType);
        }
        return dataQueue;
    }

    private void startTimer() {
        try {
            if (SqliteController.getInstance().getAllTCPEvent().size() > 0) {
                if (thread != null) {
                    // Only one retry thread is kept; the previous one's looper is quit before a
                    // new one is created.
                    thread.quit();
                }
                thread = new HandlerThread("MyHandlerThread");// handler thread where restart handler in running
                thread.start();
                handler = new Handler(thread.getLooper());
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("DataHandler", "wait time before " + waitTime);
                        // Trace: the first retry is posted after 10 s, and running it sets the
                        // delay to 20 s, so the next failure waits 20 s, then 40 s, and so on up
                        // to the cap.
                        waitTime = waitTime * 2;
                        Log.e("DataHandler", "wait time after " + waitTime);
                        if (waitTime > maxRetryTimeout) {
                            Log.e("DataHandler", "config interval11 " + waitTime);
                            waitTime = maxRetryTimeout;
                        }

                        synchronized (TCPBackgroundService.this) {
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The failed pass cleared working on its way out; the retry is a new pass.
                            working.set(true);
                            sendData();
                        }
                    }
                };
                handler.postDelayed(runnable, waitTime);
            }
        } catch (Exception e) {
            // A failure while scheduling is reported to the remote log endpoint from a background
            // thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String clientLog = Utilities.getInstance().getGson().toJson(new LogData("localized msg: " + e.getLocalizedMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    LogsDataHandler.getInstance().postLogsData(clientLog, 0);
                }
            });

        }
    }

    /**
     * Removes the pending retry and quits the retry thread's looper; the thread is interrupted
     * only when called from another thread, because an acknowledged send inside a retry runs on
     * that same thread.
     */
    private void stopTimer() {

        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                handler.removeCallbacksAndMessages(null);
            }
        }

        if (thread != null) {
            thread.quit();
            if (thread != Thread.currentThread()) {
                thread.interrupt();
            }
        }
    }


}
