package com.zenterio.harpie.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import fleetserver.FleetServer;

/**
 * Upload: TCPBackgroundService sends the queued event lines to the TCP server one by one, in
 * the order they were queued, and drops each once the server acknowledges its sequence number;
 * while the server is down the lines stay queued and the service tries again later.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPBackgroundServiceTest {

    private AppRun run;
    private FleetServer restarted;

    @After
    public void stop() throws InterruptedException {
        LocationServiceTest.Tracking.stop(run);
        if (restarted != null) {
            restarted.stop();
        }
    }

    @Test
    public void queuedLinesWaitWhileTheServerIsDownThenGoInOrder() throws Exception {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
        int tcpPort = Integer.parseInt(run.server.tcpAddress().split(":")[1]);
        run.server.stop();

        for (int i = 0; i < 3; i++) {
            SqliteController.getInstance().upsertTCPEvent(fix(43.0 + i / 100.0), 1, 1);
        }
        List<String> queued = new ArrayList<>(SqliteController.getInstance().getAllTCPEvent());
        run.app.startForegroundService(new Intent(run.app, TCPBackgroundService.class));
        run.settle();
        assertEquals(queued, SqliteController.getInstance().getAllTCPEvent());

        restarted = whenPortFree(() -> new FleetServer(new File("stubs/server/fleet-data.json"), 0, tcpPort).start());
        assertTrue("sent " + restarted.tcpLines, passTime(() -> restarted.tcpLines.size() == 3));
        assertEquals(queued, restarted.tcpLines);
        assertTrue(passTime(() -> SqliteController.getInstance().getAllTCPEvent().isEmpty()));
    }

    static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-78.9);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A stopped server frees its port a moment later: binds again until it is free. */
    public static <T> T whenPortFree(Callable<T> bind) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Lets up to two simulated minutes pass, a second at a time, until the condition holds. */
    static boolean passTime(BooleanSupplier condition) {
        for (int second = 0; second < 120 && !condition.getAsBoolean(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
