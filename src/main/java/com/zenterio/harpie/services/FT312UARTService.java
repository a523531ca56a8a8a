/*
 * Keeps a UART link to a USB accessory and turns what it reads into handled messages. onCreate
 * starts a handler loop that calls ResumeAccessory every five seconds and registers a receiver for
 * accessory-detach and "FTDIOpened" broadcasts. On "FTDIOpened" the receiver sets the line config,
 * sends one command, stops any earlier ReadThread and starts a new one. That thread polls ReadData
 * once a second, parses each non-empty successful read and passes each non-null result to
 * HandleMessageClass. The read thread writes readBuffer, status and actualNumBytes, and the main
 * thread controls it through readThreadRunning.
 */
package com.zenterio.harpie.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.interfaces.FT311UARTInterface;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.singleton.Utilities;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

public class FT312UARTService extends Service {
    public FT311UARTInterface uartInterface;
    /**
     * Filled by ReadData on the read thread; its 4096 bytes match the length each read asks for.
     */
    byte[] readBuffer;
    /**
     * Result of the latest ReadData; only 0x00 counts as a good read in the loop.
     */
    byte status;
    /**
     * One-element array so ReadData can hand back how many bytes it placed in readBuffer.
     */
    int[] actualNumBytes;
    private final String TAG = FT312UARTService.class.getSimpleName();
    private static final int MESSAGE_REFRESH = 101;
    private static final long REFRESH_TIMEOUT_MILLIS = 5000;
    private final IBinder binder = new LocalBinder();
    public ReadThread readThread;
    /**
     * Running sum of bytes read, reset each time a ReadThread starts.
     */
    int totalDataCount = 0;
    /**
     * Volatile so the read loop sees a false written on the main thread by onDestroy or the
     * receiver.
     */
    volatile boolean readThreadRunning = false;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uartInterface = new FT311UARTInterface(getApplicationContext(), null);
        // Starts the refresh loop at once; each handled message schedules the next, so it keeps
        // running until onDestroy removes the pending message.
        mHandler.sendEmptyMessage(MESSAGE_REFRESH);

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        ifilter.addAction("FTDIOpened");
        registerReceiver(mUsbReceiver, ifilter);

        // Broadcasts reach the receiver on the main thread after onCreate returns, so these exist
        // before any read thread is started.
        readBuffer = new byte[4096];
        actualNumBytes = new int[1];

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mUsbReceiver);
        // Dropping the pending message ends the chain, because only handleMessage schedules the
        // next refresh.
        mHandler.removeMessages(MESSAGE_REFRESH);
        // The flag is cleared before the interrupt, so the woken thread makes at most one more
        // read and then leaves its loop.
        readThreadRunning = false;
        if (readThread != null)
            readThread.interrupt();
    }

    public boolean isConnected() {
        return uartInterface.connected;
    }

    // Periodically tries to resume the accessory connection
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    uartInterface.ResumeAccessory();
                    // The next attempt is due REFRESH_TIMEOUT_MILLIS (5000 ms) after this one.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_TIMEOUT_MILLIS);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("broadcast received");
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                uartInterface.read_allowed = false;
                updateNotification(false);
                Timber.d("broadcast action == ACTION_USB_DEVICE_DETACHED");

                // With no device extra, no extra refresh is posted here and the five-second loop
                // goes on as before.
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device != null) {
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH);
                }

            } else if ("FTDIOpened".equals(action)) {
                updateNotification(true);
                Toast.makeText(FT312UARTService.this, "FTDIOpened, broadcast received, send config now", Toast.LENGTH_SHORT).show();
                Timber.d("start save thread");
                // The config is sent before the command so the write goes out with these settings.
                uartInterface.SetConfig(115200, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
                byte[] writeBuffer = "AT!GXAPP DIAG HOS REPEAT 30 VIAUART\r\n".getBytes(StandardCharsets.UTF_8);

                uartInterface.SendData(writeBuffer.length, writeBuffer);
                // The old thread is stopped and joined before a new one starts, so two threads
                // never share readBuffer, status and actualNumBytes; join blocks the main thread
                // for up to about one sleep plus one read.
                if (readThread != null) {
                    readThreadRunning = false;
                    readThread.interrupt();
                    try {
                        readThread.join();
                    } catch (InterruptedException ignored) {
                    }
                }
                // Set back to true only after the old thread has ended, so that thread cannot see
                // it and keep looping.
                readThreadRunning = true;
                uartInterface.read_allowed = true;

                readThread = new ReadThread();
                readThread.start();

            }
        }
    };

    private void updateNotification(boolean connected) {

        Notification notification = ELDController.getInstance().getNotification(connected);
        // A null notification takes the service out of the foreground and removes its
        // notification.
        if (notification != null) {
            startForeground(ELDController.NOTIFICATION_ID, notification);
        } else
            stopForeground(true);
    }

    private class ReadThread extends Thread {

        @Override
        public void run() {
            totalDataCount = 0;
            Timber.d("read thread run");

            while (readThreadRunning) {
                try {
                    // The one-second pause paces polling; an interrupt only cuts it short, and the
                    // loop still reads once before checking the flag.
                    sleep(1000);
                } catch (InterruptedException ignored) {
                }

                status = uartInterface.ReadData(4096, readBuffer, actualNumBytes);
                Timber.d("ReadThread, Read Data");
                Timber.e("actualNumBytes:%s", actualNumBytes[0]);


                // Example: status 0x00 with 12 bytes adds 12 to totalDataCount and decodes those
                // 12 bytes; a non-zero status or 0 bytes skips parsing.
                if ((status == 0x00) && (actualNumBytes[0] > 0)) {
                    totalDataCount += actualNumBytes[0];
                    // only the bytes this read brought; the rest of the buffer is left from earlier reads
                    String msg = new String(readBuffer, 0, actualNumBytes[0]);
                    Timber.e(msg);
                    // Each read is parsed alone with no bytes carried to the next; a null result
                    // is dropped.
                    BlueLinkMessage message = Utilities.parseMessage(msg);
                    if (message != null)
                        HandleMessageClass.getInstance().handleMessages(message);
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Gives clients bound in the same process the service object, so they can call isConnected
         * or use uartInterface directly.
         */
        public FT312UARTService getInstance() {
            return FT312UARTService.this;
        }
    }
}
