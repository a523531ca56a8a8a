package com.zenterio.harpie.analysers.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;

/**
 * From the program's start: the device is set up for the HOS fleet, whose server holds driver
 * 501's last days (twelve hours of driving two days ago, an hour on duty two hours ago, off
 * since). The driver signs in; the app downloads the events, analyses them under the 70 hour /
 * 8 day rules, stores the 11 hour violation (with the 30 minute break one) and shows the time left
 * on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class HoursOfServiceSignInTest {

    @Test
    public void signingInAnalysesTheDriversDaysAndShowsTheTimeLeft() throws Exception {
        HosRun hos = new HosRun();
        AppRun run = hos.run;
        Instant now = Instant.ofEpochSecond(System.currentTimeMillis() / 1000);
        Instant drove = HosRun.at(HosRun.today().minusDays(2), 6, 0);
        hos.run.post("hos/dump", "[" + HosRun.event(501, now.minus(Duration.ofDays(10)), 1, 1, 2, 1, null) + ","
                + HosRun.event(501, drove, 1, 3, 2, 2, null) + "," + HosRun.event(501, drove.plus(Duration.ofHours(12)), 1, 1, 2, 3, null) + ","
                + HosRun.event(501, now.minus(Duration.ofHours(2)), 1, 4, 2, 4, null) + "," + HosRun.event(501, now.minus(Duration.ofHours(1)), 1, 1, 2, 5, null) + "]");
        hos.login("501", "pass501");
        assertTrue(run.screen instanceof HOSMain);
        Assest driver = AssestUtils.getInstance().getMainDriver();
        assertTrue(run.waitFor(() -> stored(driver, Violation.DRIVING_11) != null));
        Violation violation = stored(driver, Violation.DRIVING_11);
        assertEquals(drove.getEpochSecond() + 11 * 3600, TimeUtil.getTimeInLong(violation.getStart_time()));
        assertEquals(drove.getEpochSecond() + 12 * 3600, TimeUtil.getTimeInLong(violation.getEnd_time()));

        // Off duty for an hour after an hour on: all 11 hours of driving are left.
        assertEquals(11 * 3600, LogsController.getInstance().getAvailabilityTimes().drive_time_remaining);
        for (int i = 0; i < 40 && !run.texts().contains("11h 0m"); i++) {
            run.settle();
        }
        assertTrue(run.texts().toString(), run.texts().contains("11h 0m"));
        hos.stop();
    }

    private static Violation stored(Assest driver, String type) {
        for (Violation violation : SqliteController.getInstance().getAllViolation(driver)) {
            if (type.equals(violation.getType())) {
                return violation;
            }
        }
        return null;
    }
}
