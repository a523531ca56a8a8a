package com.zenterio.harpie.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ELD over USB serial: USBService finds the serial device plugged in, sends it the AT command
 * that starts its HOS reports, and the HOSDATA lines it sends back become ELD events.
 */
@RunWith(RobolectricTestRunner.class)
public class USBServiceTest {

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void hosDataLinesFromThePluggedInDeviceBecomeEvents() throws Exception {
        // the device is plugged in when the driver starts the app
        run = new AppRun().grantPermissions().launch();
        plugIn(run);
        ELDServiceTest.signIn(run);
        // choosing the vehicle has the app connect to its device
        FleetScreens.pickVehicle(run, "Truck 11");
        UsbDeviceConnection wire = line(run);

        assertTrue(run.waitFor(() -> sent(wire).contains("AT!GXAPP DIAG HOS REPEAT 30 VIAUART\r\n")));
        // the device reports no speed: a data diagnostic once it lasts 5 s
        send(wire, "HOSDATA: 4V4NC9EH5GN123456,1797430000,1797430000,Not Available,12345.6,2880000,0,0\r\n");
        ELDServiceTest.waitForEvent(run, 7, 3);
        // a line it garbles is passed over; the next one is read: moving, so diagnostic cleared and driving
        send(wire, "HOSDATA: 4V4NC9EH5GN123456,1797430030,1797430030,62,odometer?,2880030,0,0\r\n");
        send(wire, "HOSDATA: 4V4NC9EH5GN123456,1797430060,1797430060,62,12346.1,2880060,0,0\r\n");
        ELDServiceTest.waitForEvent(run, 7, 4);
        assertTrue(ELDServiceTest.waitForEvent(run, 1, 3).getOdometer() == 12346.1);
    }

    /** Plugs a CDC serial device in. */
    static void plugIn(AppRun run) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1199, 0x9071, 0, 0, 0, "GenX", "ELD serial", "1.0",
                new UsbConfiguration[]{configuration}, "ELD0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "ELD0001";
                    }
                });
        shadowOf((UsbManager) run.app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** Once the app has looked for devices (in the background), the device's end of the serial line it opened. */
    static UsbDeviceConnection line(AppRun run) throws Exception {
        CountDownLatch looked = new CountDownLatch(1);
        AsyncTask.execute(looked::countDown);
        assertTrue(looked.await(30, TimeUnit.SECONDS));
        Field port = USBService.class.getDeclaredField("sPort");
        port.setAccessible(true);
        Field connection = UsbSerialPort.class.getDeclaredField("connection");
        connection.setAccessible(true);
        assertTrue(run.waitFor(() -> {
            try {
                return port.get(null) != null && connection.get(port.get(null)) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        return (UsbDeviceConnection) connection.get(port.get(null));
    }

    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** What the app has written to the device so far. */
    static String sent(UsbDeviceConnection wire) {
        try {
            InputStream stream = shadowOf(wire).getOutgoingDataStream();
            while (stream.available() > 0) {
                received.write(stream.read());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return received.toString(StandardCharsets.UTF_8);
    }

    /**
     * The device sends text in 64-byte packets, the last one filled up with blanks after the line
     * (Robolectric's UsbRequest hands a read over only once its whole packet has come).
     */
    static void send(UsbDeviceConnection wire, String text) {
        byte[] line = text.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[(line.length + 63) / 64 * 64];
        Arrays.fill(bytes, (byte) ' ');
        System.arraycopy(line, 0, bytes, 0, line.length);
        for (int offset = 0; offset < bytes.length; offset += 64) {
            shadowOf(wire).writeIncomingData(Arrays.copyOfRange(bytes, offset, offset + 64));
        }
    }
}
