package com.zenterio.harpie.interfaces;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * The UART of an FTDI FT311/FT312 chip, reached as a USB accessory (Android open accessory mode).
 * ResumeAccessory opens the first attached accessory and broadcasts "FTDIOpened"; a reader thread
 * then keeps the bytes the accessory sends while read_allowed is set, and ReadData drains them.
 */
public class FT311UARTInterface {

    /**
     * Broadcast once the accessory is open.
     */
    private static final String ACTION_FTDI_OPENED = "FTDIOpened";

    /**
     * True while the accessory is open.
     */
    public volatile boolean connected = false;
    /**
     * Bytes received while this is false are dropped.
     */
    public volatile boolean read_allowed = false;

    private final Context context;
    private final UsbManager usbManager;
    private ParcelFileDescriptor fileDescriptor;
    private volatile FileOutputStream outputStream;
    // Received bytes not yet taken by ReadData.
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /**
     * The preferences are not used; FT312UARTService passes null.
     */
    public FT311UARTInterface(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Opens the first attached accessory unless one is open already. Without permission it asks
     * for it and returns; a later call opens the accessory once the user allows access.
     */
    public void ResumeAccessory() {
        if (connected) {
            return;
        }
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            return;
        }
        UsbAccessory accessory = accessories[0];
        if (!usbManager.hasPermission(accessory)) {
            String ACTION_USB_PERMISSION = context.getPackageName() + ".action.USB_PERMISSION";
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(accessory, pendingIntent);
            return;
        }
        openAccessory(accessory);
    }

    private void openAccessory(UsbAccessory accessory) {
        fileDescriptor = usbManager.openAccessory(accessory);
        if (fileDescriptor == null) {
            Timber.e("openAccessory failed");
            return;
        }
        FileDescriptor fd = fileDescriptor.getFileDescriptor();
        outputStream = new FileOutputStream(fd);
        connected = true;
        new ReadThread(new FileInputStream(fd)).start();
        context.sendBroadcast(new Intent(ACTION_FTDI_OPENED).setPackage(context.getPackageName()));
    }

    /**
     * Sends the 8-byte configuration message: baud rate as 4 bytes, least significant first, then
     * data bits, stop bits, parity and flow control.
     */
    public void SetConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        byte[] config = new byte[8];
        config[0] = (byte) baud;
        config[1] = (byte) (baud >> 8);
        config[2] = (byte) (baud >> 16);
        config[3] = (byte) (baud >> 24);
        config[4] = dataBits;
        config[5] = stopBits;
        config[6] = parity;
        config[7] = flowControl;
        SendData(config.length, config);
    }

    /**
     * Writes the first numBytes bytes of buffer to the accessory.
     */
    public void SendData(int numBytes, byte[] buffer) {
        FileOutputStream out = outputStream;
        if (out == null) {
            return;
        }
        try {
            out.write(buffer, 0, numBytes);
        } catch (IOException e) {
            Timber.e(e, "SendData failed");
        }
    }

    /**
     * Moves up to numBytes received bytes to the start of buffer and stores their count in
     * actualNumBytes[0]. Returns 0, or 1 when the accessory is not open.
     */
    public byte ReadData(int numBytes, byte[] buffer, int[] actualNumBytes) {
        if (!connected) {
            actualNumBytes[0] = 0;
            return 1;
        }
        synchronized (received) {
            byte[] pending = received.toByteArray();
            int count = Math.min(numBytes, pending.length);
            System.arraycopy(pending, 0, buffer, 0, count);
            received.reset();
            received.write(pending, count, pending.length - count);
            actualNumBytes[0] = count;
        }
        return 0;
    }

    /**
     * Closes the accessory; the next ResumeAccessory opens it again.
     */
    private void close() {
        try {
            fileDescriptor.close();
        } catch (IOException e) {
            Timber.e(e, "close failed");
        }
        outputStream = null;
        fileDescriptor = null;
        connected = false;
    }

    /**
     * Reads the accessory until a read fails, as it does once the accessory is detached. A read
     * that finds nothing (-1, as from a file-backed accessory) is tried again a little later.
     */
    private class ReadThread extends Thread {
        private static final long EMPTY_READ_WAIT_MILLIS = 100;
        private final FileInputStream stream;

        ReadThread(FileInputStream stream) {
            this.stream = stream;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] chunk = new byte[1024];
            try {
                while (true) {
                    int count = stream.read(chunk);
                    if (count < 0) {
                        sleep(EMPTY_READ_WAIT_MILLIS);
                    } else if (read_allowed && count > 0) {
                        synchronized (received) {
                            received.write(chunk, 0, count);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                Timber.d("accessory read ended: %s", e.getMessage());
            }
            close();
        }
    }
}
