package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.FleetScreens;
import com.zenterio.harpie.singleton.VehicleUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * ELD over a USB accessory: FT312UARTService opens the FT312 UART accessory, configures it and
 * sends the AT command that starts the device's HOS reports; the reports it reads become ELD events.
 */
@RunWith(RobolectricTestRunner.class)
public class FT312UARTServiceTest {

    private AppRun run;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
    }

    @Test
    public void theAccessorysReportsBecomeEvents() throws Exception {
        run = ELDServiceTest.signIn();
        FleetScreens.pickVehicle(run, "Truck 11");
        File line = attach(run);

        // 115200 baud, 8 data bits, 1 stop bit, no parity or flow control, then the command
        byte[] written = Files.readAllBytes(line.toPath());
        assertEquals("[0, -62, 1, 0, 8, 1, 0, 0]", java.util.Arrays.toString(java.util.Arrays.copyOf(written, 8)));
        assertEquals("AT!GXAPP DIAG HOS REPEAT 30 VIAUART\r\n", new String(written, 8, written.length - 8, StandardCharsets.UTF_8));

        // the device reports no speed: a data diagnostic once it lasts 5 s
        report(line, "Not Available");
        ELDServiceTest.waitForEvent(run, 7, 3);
        // moving: the diagnostic is cleared and the driver is driving
        report(line, "62");
        ELDServiceTest.waitForEvent(run, 7, 4);
        assertEquals(12346.1, ELDServiceTest.waitForEvent(run, 1, 3).getOdometer(), 0.001);

        // a report cut short is passed over, not completed with what is left of the last one
        send(line, "OK\r\nBT PIN: 0000\r\nODO:9");
        Thread.sleep(2500);
        assertEquals(12346.1, VehicleUtils.getInstance().getSavedVehicleData().get(0), 0.001);
    }

    /** A GenX diagnostics report with the given speed. */
    private static void report(File line, String speed) throws IOException {
        send(line, "OK\r\nBT PIN: 0000\r\nODO:12346.1\r\nDERIVED:12346.1\r\nENGHOURS:800.5/3\r\nDENGHOURS:800.5/3\r\nSPEED:" + speed + "\r\n");
    }

    /**
     * Attaches the accessory (the user has allowed the app to use it) and lets the app's 5 s poll
     * open it; returns what stands for the accessory's line: the app writes into it, and what the
     * device sends is added to its end.
     */
    static File attach(AppRun run) throws Exception {
        File line = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
        line.createNewFile();
        UsbAccessory accessory = new UsbAccessory("FTDI", "FTDIUARTDemo", "GenX ELD", "1.0", "http://www.ftdichip.com", "ELD0002");
        UsbManager usb = (UsbManager) run.app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(run.waitFor(() -> line.length() >= 45));
        return line;
    }

    static void send(File line, String text) throws IOException {
        try (FileOutputStream device = new FileOutputStream(line, true)) {
            device.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
