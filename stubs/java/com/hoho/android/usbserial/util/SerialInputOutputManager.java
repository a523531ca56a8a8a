package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for usb-serial-for-android's SerialInputOutputManager: run() (on the caller's thread)
 * reads the port until stopped and hands every chunk to the listener on that thread; writeAsync
 * queues data that a writer thread of its own sends. A failure goes to the listener's onRunError
 * and ends reading. After stop() no further read is started; one already waiting ends with the
 * next data or when the port is closed.
 */
public class SerialInputOutputManager implements Runnable {

    private static final int READ_BUFFER_SIZE = 4096;
    private static final int WRITE_TIMEOUT_MILLIS = 1000;

    public interface Listener {

        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void writeAsync(final byte[] data) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    port.write(data, WRITE_TIMEOUT_MILLIS);
                } catch (IOException e) {
                    listener.onRunError(e);
                }
            }
        });
    }

    /** Ends reading; data already queued for writing is still sent. */
    public void stop() {
        stopped = true;
        writer.shutdown();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        try {
            while (!stopped) {
                int length = port.read(buffer);
                if (length > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
            }
        } catch (Exception e) {
            if (!stopped) {
                listener.onRunError(e);
            }
        }
    }
}
