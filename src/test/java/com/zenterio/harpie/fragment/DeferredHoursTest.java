package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A driver on a Canadian cycle defers off-duty hours from the dashboard and changes the
 * deferral in the day's log; each choice is stored with the log and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeferredHoursTest {

    @Test
    public void deferralIsStoredAndSentFromDashboardAndLog() throws Exception {
        HosSession s = HosSession.start().signIn("502", "pass502");
        String today = LogsController.getInstance().getLogForToday().getId();

        // Opened by mistake and cancelled: nothing changes.
        s.tap("defferedHours").tap("cancel");
        assertEquals(0, SqliteController.getInstance().getLogDeferHour(today));

        s.tap("defferedHours").tap("day1");
        assertEquals(1, SqliteController.getInstance().getLogDeferHour(today));
        assertTrue(s.waitFor(() -> sent(s, 1), 60));

        s.tap("tab_logs").tapText("No DVIR");
        assertEquals("Day 1 of deferral", s.run.shown("deffered_hours"));
        s.tap("adjustDeferHoursButton").tap("day2");
        assertEquals("Day 2 of deferral", s.run.shown("deffered_hours"));
        assertEquals(2, SqliteController.getInstance().getLogDeferHour(today));
        assertTrue(s.waitFor(() -> sent(s, 2), 60));
        s.stop();
    }

    /** A deferral event (type 20) with the day as its code and status reached the TCP server. */
    private static boolean sent(HosSession s, int day) {
        return s.run.server.tcpLines.stream().anyMatch(line -> line.contains("\"person\":502") && line.contains("\"type\":20")
                && line.contains("\"code\":" + day + ",") && line.contains("\"deferralStatus\":" + day));
    }
}
