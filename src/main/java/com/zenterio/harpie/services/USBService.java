/*
 * Runs as a bound service that finds a USB serial device, opens its first port at 115200 baud with
 * 8 data bits, no parity and 1 stop bit, sends a start command, and turns the text it receives
 * into BlueLinkMessage objects handed to HandleMessageClass. A Handler on the service's creating
 * thread calls refreshDeviceList every 5 s until a port opens. Polling starts again after a
 * detach, a read error, a failed open, or reStartConnection while disconnected. A
 * SerialInputOutputManager on a single-thread executor reads the port and passes chunks to
 * updateReceivedData, which buffers them until one of two message forms is complete. The connected
 * flag and the foreground notification are updated on each open and close, and clients reach
 * stopConnection and reStartConnection through LocalBinder.
 */
package com.zenterio.harpie.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class USBService extends Service {

    private final String TAG = USBService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();

    /**
     * what-code of the self-repeating poll message handled by mHandler.
     */
    private static final int MESSAGE_REFRESH = 101;
    /**
     * Interval between device polls while no port is open.
     */
    private static final long REFRESH_TIMEOUT_MILLIS = 5000;

    private UsbManager mUsbManager;

    /**
     * Static, so every instance of the service shares one open port; it is set to null by
     * closePort and after a failed open.
     */
    private static UsbSerialPort sPort = null;

    // receiving data as bytes from device
    private SerialInputOutputManager mSerialIoManager;
    /**
     * Accumulates chunks across onNewData calls and is reset only after a recognised message has
     * been dispatched.
     */
    private String message = "";

    /**
     * Last HOSDATA payload, read by the remote log runnables in parseDataTransMessage.
     */
    String msg;
    /**
     * Full text of the most recently dispatched message.
     */
    public String completeMessage = "";

    /**
     * Return On device connect and disconnect
     */
    public volatile boolean connected = false;

    // receiver broadcast and message casted by Handler
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_REFRESH:
                    // calling method which get usb connected device list
                    refreshDeviceList();
                    // Reposts itself, so polling continues until connectToUSBPort removes
                    // MESSAGE_REFRESH after a successful open.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_TIMEOUT_MILLIS);
                    break;

                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    };

    // receiver to detect disconnection of usb device
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Timber.d("broadcast received");
            String action = intent.getAction();

            //broadcast when the device is unplugged
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                Timber.d("broadcast action == ACTION_USB_DEVICE_DETACHED");
                // Any detached device closes the current connection, not only the one whose port
                // is open.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device != null) {
                    //device unplugged
                    stopConnection();
                    // Restarts polling so that a replugged device is opened again.
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH);
                }

            }

        }
    };

    // single thread executor task
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    // listener which return the new data from device
    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                    // A read-loop failure closes the connection, updates the notification and
                    // resumes polling.
                    Timber.d("Runner stopped.");
                    // Runs on the handler's thread under the service lock; if mSerialIoManager is
                    // already null, the connection was stopped elsewhere and nothing is restarted
                    // here.
                    mHandler.post(() -> {
                        synchronized (USBService.this) {
                            if (mSerialIoManager != null) {
                                stopConnection();
                                mHandler.removeMessages(MESSAGE_REFRESH);
                                mHandler.sendEmptyMessage(MESSAGE_REFRESH);
                            }
                        }
                    });
                }

                @Override
                public void onNewData(final byte[] data) {
                    // Called on the read loop's thread, not the main thread.
                    updateReceivedData(data);
                }
            };


    // access the current service instance to the communicator class / activity / fragment
    public class LocalBinder extends Binder {
        public USBService getInstance() {
            // Return the instance of service so clients can call public methods
            return USBService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get UsbManager from Android.
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Starts polling immediately rather than after the first 5 s interval.
        mHandler.sendEmptyMessage(MESSAGE_REFRESH);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Only detach events are received here; newly attached devices are found by polling.
        registerReceiver(mUsbReceiver, filter);
    }

    private void refreshDeviceList() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Runs on a background thread and waits 1 s before probing devices.
                SystemClock.sleep(1000);

                // Without a UsbManager this round only posts a warning to the remote log; the poll
                // message was already reposted, so it will try again.
                if (mUsbManager == null) {
                    Log.w("MyApp", "USB Not supported");
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String clientLog = Utilities.getInstance().getGson().toJson(new LogData("USB Not supported",
                                    LogsDataHandler.LogType.WARNING.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody fileFields = RequestBody.create(
                                    MediaType.parse("text/plain"), clientLog);
                            LogsDataHandler.getInstance().postLogs(clientLog);
                        }
                    });
                    return;
                }

                try {

                    // Find all available drivers from attached devices.
                    List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                    // to display all deivecs in list
                    List<UsbSerialPort> deviceList = new ArrayList<>();

                    for (UsbSerialDriver driver : availableDrivers) {

                        List<UsbSerialPort> ports = driver.getPorts();
                        Log.d(TAG, String.format("+ %s: %s port%s",
                                driver, Integer.valueOf(ports.size()), ports.size() == 1 ? "" : "s"));
                        deviceList.addAll(ports);

                        // This check runs inside the driver loop and ends it after the first
                        // connection attempt, which always takes the first port.
                        if ((!deviceList.isEmpty()) &&
                                AssestUtils.getInstance().getMainDriver() != null) {
                            connectToUSBPort(deviceList);
                            break;
                        }
                    }
                } catch (Exception e) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(),
                                    LogsDataHandler.LogType.WARNING.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));

                            LogsDataHandler.getInstance().postLogs(clientLog);
                        }
                    });
                }

            }
        });
    }

    /**
     * Synchronized with closePort and stopConnection so that opening and closing do not interleave
     * on sPort.
     */
    private synchronized void connectToUSBPort(List<UsbSerialPort> deviceList) {
        Timber.e("connectToUSBPort");

        // get port from the list
        sPort = deviceList.get(0);

        if (sPort != null && mUsbManager != null) {

            final UsbDeviceConnection connection = mUsbManager.openDevice(sPort.getDriver().getDevice());

            // A null connection means the app lacks permission for the device; permission is
            // requested and the method returns without changing state, so a later poll retries the
            // open.
            if (connection == null) {
                // no permission yet, ask for it
                String ACTION_USB_PERMISSION = getApplicationContext().getPackageName() + ".action.USB_PERMISSION";
                Intent launchIntent = new Intent(ACTION_USB_PERMISSION);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, launchIntent, 0);
                mUsbManager.requestPermission(sPort.getDriver().getDevice(), pendingIntent);
                return;
            }

            try {
                Timber.e("opening usb connection");
                sPort.open(connection);
                // Serial settings: 115200 baud, 8 data bits, 1 stop bit, no parity.
                sPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

                // once the serial connection is successfully made
                connected = true;
                // Stops polling now that the port is open.
                mHandler.removeMessages(MESSAGE_REFRESH);
                updateNotification(connected);

                try {
                    // start bluelink
                     byte[] startBlueLink = "AT!GXAPP DIAG HOS REPEAT 30 VIAUART\r\n".getBytes("UTF-8");
                     // Blocking write with a 1000 ms timeout; startIoManager later sends the same
                     // command in lowercase through the IO manager.
                     sPort.write(startBlueLink, 1000);

                }  catch (UnsupportedEncodingException e) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                                    LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody fileFields = RequestBody.create(
                                    MediaType.parse("text/plain"), clientLog);
                            LogsDataHandler.getInstance().postLogs(clientLog);
                        }
                    });
                    e.printStackTrace();
                }

            } catch (IOException e) {

                // Deal with error.
                Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                                LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody fileFields = RequestBody.create(
                                MediaType.parse("text/plain"), clientLog);
                        LogsDataHandler.getInstance().postLogs(clientLog);
                    }
                });

                // On a failed open the port is closed and cleared, connected is set to false, and
                // polling resumes.
                try {
                    sPort.close();
                } catch (IOException e2) {

                    connected = false;
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e2.getMessage(),
                                    LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody fileFields = RequestBody.create(
                                    MediaType.parse("text/plain"), clientLog);
                            LogsDataHandler.getInstance().postLogs(clientLog);
                        }
                    });
                }

                sPort = null;
                connected = false;
                mHandler.sendEmptyMessage(MESSAGE_REFRESH);
            }
        }

        // Runs after both a successful and a failed open; after a failure sPort is null, so
        // startIoManager does nothing.
        onDeviceStateChange();
    }

    /**
     * Stops the read loop and clears connected, but only when a manager was running.
     */
    private void stopIoManager() {

        if (mSerialIoManager != null) {

            Log.i(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
            connected = false;
        }
    }

    /**
     * Creates and submits a read loop only when none exists, then queues the start command through
     * it; with no open port it does nothing.
     */
    private void startIoManager() {

        if (sPort != null) {

            if (mSerialIoManager == null) {

                mSerialIoManager = new SerialInputOutputManager(sPort, mListener);
                mExecutor.submit(mSerialIoManager);
            }
            try {
                byte[] startBlueLink = "at!gxapp diag hos repeat 30 viauart\r\n".getBytes("UTF-8");

                mSerialIoManager.writeAsync(startBlueLink);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                                LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody fileFields = RequestBody.create(
                                MediaType.parse("text/plain"), clientLog);
                        LogsDataHandler.getInstance().postLogs(clientLog);
                    }
                });

                startIoManager();
            }
        }
    }

    /**
     * The notification reflects connected as it stands after stopIoManager, which clears the flag
     * whenever a manager had been running.
     */
    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();

        Timber.d(connected ? " ====== connected" : "======= not connected");
        updateNotification(connected);
    }

    /**
     * Safe to call with no open port: the flag is still cleared.
     */
    private synchronized void closePort() {
        stopIoManager();
        if (sPort != null) {
            try {
                sPort.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing port: " + e.getMessage(), e);
            }
            sPort = null;
        }
        connected = false;
    }

    /**
     * Closes the port and updates the notification to the disconnected state.
     */
    public synchronized void stopConnection() {
        closePort();
        Log.d("stopConnection", connected ? " ====== connected" : "======= not connected");
        updateNotification(connected);
    }

    /**
     * Reuses the existing sPort for a new read loop; while disconnected, it also restarts polling
     * at once instead of waiting for the next interval.
     */
    public synchronized void reStartConnection() {
        startIoManager();
        if (!connected) {
            mHandler.removeMessages(MESSAGE_REFRESH);
            mHandler.sendEmptyMessage(MESSAGE_REFRESH);
        }

        Log.d("reStartConnection", connected ? " ====== connected" : "======= not connected");
        updateNotification(connected);
    }

    /**
     * Decodes each chunk as UTF-8 and appends it to message. For example, the chunk "HOSDATA:1,2,"
     * has no "\r" and is kept in the buffer; the next chunk "3,4,5,6,7,8\r" completes the message,
     * which is then parsed and the buffer cleared. Text that matches neither form stays in the
     * buffer.
     */
    private void updateReceivedData(byte[] data) {

        String convertedMsg = "";

        try {
            convertedMsg = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody fileFields = RequestBody.create(
                            MediaType.parse("text/plain"), clientLog);
                    LogsDataHandler.getInstance().postLogs(clientLog);
                }
            });
            e.printStackTrace();
        }

        message += convertedMsg;

        // received start notification
        if (message.contains("OK") && message.contains("BT PIN")) {

            // Data arrives on the serial reader's thread; a toast is shown from the main thread.
            final String shown = message;
            // The buffer is copied into a final local because message is reset below, before the
            // posted toast runs.
            mHandler.post(() -> Toast.makeText(getApplicationContext(), "usb messageok " + shown, Toast.LENGTH_SHORT).show());

            completeMessage = message;
            BlueLinkMessage blueLinkMessage =
                    Utilities.parseMessage(completeMessage);
            if (blueLinkMessage != null) {
                HandleMessageClass.getInstance().handleMessages(blueLinkMessage);
            }
            message = "";
        } else if (message.contains("HOSDATA:") && message.contains("\r")) {

            final String shown = message;
            mHandler.post(() -> Toast.makeText(getApplicationContext(), "usb messagehos " + shown, Toast.LENGTH_SHORT).show());
            completeMessage = message;
            Timber.e(completeMessage + "\r\n");
            BlueLinkMessage blueLinkMessage = parseDataTransMessage(completeMessage);
            if (blueLinkMessage != null) {
                HandleMessageClass.getInstance().handleMessages(blueLinkMessage);
                Timber.d(blueLinkMessage.toString());
            }
            message = "";
        }
    }

    /**
     * Takes the text after "HOSDATA:" (8 characters), trims it and splits it on commas. Field 3
     * becomes bl_en_speed, field 4 is parsed as a Double into veh_odo, and field 5 becomes
     * bl_eng_hrs. For example, "HOSDATA: V1,t1,t2,55,1234.5,3600,a,b" gives speed "55", odometer
     * 1234.5 and engine hours "3600". With fewer than six fields, or an odometer that is not
     * numeric, the method throws internally, logs the error and returns null.
     */
    private BlueLinkMessage parseDataTransMessage(String completeMessage) {
        //VehicleID / System Time / UTC Time / Vehicle Speed
        // / Vehicle Odometer / Vehicle Engine in Second

        BlueLinkMessage blueLinkMessage = new BlueLinkMessage();
        try {
            String parseMsg = completeMessage.substring(completeMessage.indexOf("HOSDATA:") + 8).trim();
            mHandler.post(() -> Toast.makeText(this, "parseMsg " + parseMsg, Toast.LENGTH_SHORT).show());
            String[] msgArray = parseMsg.split(",");
            msg = parseMsg;
            // A field count other than eight is only logged; parsing still goes on with whatever
            // fields exist.
            if (msgArray.length != 8) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String clientLog = Utilities.getInstance().getGson().toJson(new LogData("message length is not 8 : " + msg,
                                LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody fileFields = RequestBody.create(
                                MediaType.parse("text/plain"), clientLog);
                        LogsDataHandler.getInstance().postLogs(clientLog);
                    }
                });
            }
            blueLinkMessage.veh_odo = Double.valueOf(msgArray[4]);
            Timber.d(String.valueOf(blueLinkMessage.veh_odo));
            blueLinkMessage.bl_eng_hrs = msgArray[5];
            blueLinkMessage.bl_en_speed = msgArray[3];
        } catch (Exception e) {

            e.printStackTrace();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String clientLog = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody fileFields = RequestBody.create(
                            MediaType.parse("text/plain"), clientLog);
                    LogsDataHandler.getInstance().postLogs(clientLog);
                }
            });

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String clientLog = Utilities.getInstance().getGson().toJson(new LogData("Error, message: " + msg,
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody fileFields = RequestBody.create(
                            MediaType.parse("text/plain"), clientLog);
                    LogsDataHandler.getInstance().postLogs(clientLog);
                }
            });
            return null;
        }
        return blueLinkMessage;
    }


    /**
     * Stops the detach receiver and all pending polls before closing the port, and then shuts down
     * the reader executor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
        mHandler.removeCallbacksAndMessages(null);
        closePort();
        mExecutor.shutdown();
    }

    /**
     * With no notification from ELDController, the service leaves the foreground and removes its
     * notification.
     */
    private void updateNotification(boolean connected) {

        Notification notification =
                ELDController.getInstance().getNotification(connected);

        if (notification != null) {
            startForeground(ELDController.NOTIFICATION_ID,
                    notification);
        } else {
            stopForeground(true);
        }

    }

}
