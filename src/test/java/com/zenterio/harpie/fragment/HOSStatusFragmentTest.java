package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.singleton.LogChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;

/**
 * The Recap tab shows today's graph and the recap worked out from the stored events.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSStatusFragmentTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void recapShowsTodaysGraphAndTheHoursWorked() throws Exception {
        hos = new HosRun();
        Instant quarter = Instant.ofEpochSecond(Instant.now().getEpochSecond() / 900 * 900);
        Instant driving = quarter.minus(Duration.ofMinutes(150));
        Instant off = quarter.minus(Duration.ofMinutes(30));
        hos.run.post("hos/dump", "[" + HosRun.event(501, quarter.minus(Duration.ofMinutes(180)), 1, 4, 2, 11, null) + ","
                + HosRun.event(501, driving, 1, 3, 1, 12, null) + ","
                + HosRun.event(501, off, 1, 1, 2, 13, null) + "]");
        hos.login("501", "pass501");

        hos.run.tap("tab_recap");

        assertTrue(hos.until(() -> hos.run.texts().contains("67h30m"), 40));
        assertTrue(hos.run.texts().contains("USA 70 hour / 8 day"));
        assertTrue(hos.run.texts().contains("2h30m"));
        assertTrue(hos.run.texts().contains("67:30"));
        // the graph's driving row holds the part of the two hours of driving that fell today
        Instant midnight = HosRun.today().atStartOfDay(HosRun.ZONE).toInstant();
        long drivenToday = Duration.between(driving.isAfter(midnight) ? driving : midnight, off).getSeconds();
        Field totals = LogChartView.class.getDeclaredField("rowTotals");
        totals.setAccessible(true);
        long[] rows = (long[]) totals.get(hos.run.view("logChartView"));
        // the graph is filled in the background once the tab opens
        hos.until(() -> rows[LogChartView.ROW_DRIVING] != 0, 10);
        assertEquals(Math.max(drivenToday, 0), rows[LogChartView.ROW_DRIVING]);
    }

    @Test
    public void barsShowTheMinutesInTwoDigits() throws Exception {
        hos = new HosRun();
        Instant quarter = Instant.ofEpochSecond(Instant.now().getEpochSecond() / 900 * 900);
        // five minutes on duty, an hour ago
        hos.run.post("hos/dump", "[" + HosRun.event(501, quarter.minus(Duration.ofMinutes(65)), 1, 4, 2, 11, null) + ","
                + HosRun.event(501, quarter.minus(Duration.ofMinutes(60)), 1, 1, 2, 12, null) + "]");
        hos.login("501", "pass501");

        hos.run.tap("tab_recap");

        assertTrue(hos.until(() -> hos.run.texts().contains("69h55m"), 40));
        // the label says 0h5m since the restart; its bar reads as hours:minutes
        assertTrue(hos.run.texts().contains("0h5m"));
        assertEquals("0:05", hos.run.shown("second"));
    }
}
