package com.zenterio.harpie.analysers.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * J32 from the program's start: the device is set up for the HOS fleet, whose server holds driver
 * 501's last days (twelve hours of driving two days ago, an hour on duty two hours ago, off
 * since). The driver signs in; the app downloads the events, analyses them under the 70 hour /
 * 8 day rules, stores the 11 hour violation (with the 30 minute break one) and shows the time left
 * on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class HoursOfServiceJobTest {

    @Test
    public void signingInAnalysesTheDriversDaysAndShowsTheTimeLeft() throws Exception {
        AppRun run = new AppRun().grantPermissions();
        long now = System.currentTimeMillis() / 1000;
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        day.setTimeInMillis(now * 1000);
        day.set(Calendar.HOUR_OF_DAY, 6);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -2);
        long drove = day.getTimeInMillis() / 1000;
        run.launch().type("configID", "HOS103").tap("config_button");
        dump(run, "[" + event(1, now - 10 * 86400, 1) + "," + event(2, drove, 3) + "," + event(3, drove + 12 * 3600, 1)
                + "," + event(4, now - 2 * 3600, 4) + "," + event(5, now - 3600, 1) + "]");
        run.type("usernameInput", "501").type("passwordInput", "pass501").tap("sumbitButton");
        for (int i = 0; i < 120 && !(run.screen instanceof HOSMain); i++) {
            run.settle();
        }
        assertTrue(run.screen instanceof HOSMain);
        Assest driver = AssestUtils.getInstance().getMainDriver();
        assertTrue(run.waitFor(() -> stored(driver, Violation.DRIVING_11) != null));
        Violation violation = stored(driver, Violation.DRIVING_11);
        assertEquals(drove + 11 * 3600, TimeUtil.getTimeInLong(violation.getStart_time()));
        assertEquals(drove + 12 * 3600, TimeUtil.getTimeInLong(violation.getEnd_time()));

        // Off duty for an hour after an hour on: all 11 hours of driving are left.
        assertEquals(11 * 3600, LogsController.getInstance().getAvailabilityTimes().drive_time_remaining);
        for (int i = 0; i < 40 && !run.texts().contains("11h 0m"); i++) {
            run.settle();
        }
        assertTrue(run.texts().toString(), run.texts().contains("11h 0m"));
        run.stop();
    }

    private static Violation stored(Assest driver, String type) {
        for (Violation violation : SqliteController.getInstance().getAllViolation(driver)) {
            if (type.equals(violation.getType())) {
                return violation;
            }
        }
        return null;
    }

    /** A duty status event as the app sends it to the fleet server. */
    private static String event(int seqNo, long time, int code) {
        return "{\"person\":501,\"company\":103,\"carrier\":55,\"seqNo\":" + seqNo + ",\"status\":1,\"origin\":2,\"type\":1,\"code\":"
                + code + ",\"dts\":\"" + TimeUtil.convertSecondsToTime(time) + "\",\"shiftCycle\":\"usa70h8d\"}";
    }

    /** The driver's events as the app dumps them to the fleet server (from this configured device). */
    private static void dump(AppRun run, String events) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(run.server.url() + "hos/dump").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", Utilities.getInstance().getAuthToken());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(events.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
