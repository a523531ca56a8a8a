package com.zenterio.harpie.analysers.hos;

import static com.zenterio.harpie.analysers.hos.HosWeek.HOUR;
import static com.zenterio.harpie.analysers.hos.HosWeek.OFF;
import static com.zenterio.harpie.analysers.hos.HosWeek.SB;
import static com.zenterio.harpie.analysers.hos.HosWeek.D;
import static com.zenterio.harpie.analysers.hos.HosWeek.ON;
import static com.zenterio.harpie.analysers.hos.HosWeek.assertAbout;
import static com.zenterio.harpie.analysers.hos.HosWeek.MINUTE;
import static com.zenterio.harpie.analysers.hos.HosWeek.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.oldModel.Recap;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The Canada south rules (canada70h7d, canada80h7d, canada120h14d and the cycles that fall back to
 * them) on made-up weeks: 13 hours of driving, 14 hours on duty and 16 hours since 8 hours off,
 * the sleeper split, the daily limits and the daily 10 hours off, 24 hours off in 14 days, the 36
 * and 72 hour resets, and deferral of daily off-duty time.
 */
@RunWith(RobolectricTestRunner.class)
public class CanadaSouthAnalyzerTest {

    /** A driver who was off duty for the two weeks before the week laid out. */
    private static HosWeek week(String cycle) {
        HosWeek week = new HosWeek(cycle);
        week.at(week.day(20), OFF);
        return week;
    }

    private static Violation only(List<Violation> violations) {
        assertEquals(1, violations.size());
        return violations.get(0);
    }

    @Test
    public void thirteenHoursOfDrivingIsTheLimitAndAMinuteMoreAViolation() {
        HosWeek week = week("canada70h7d");
        long n = week.now;
        week.at(n - 15 * HOUR, D).at(n - 2 * HOUR, OFF).analyse();
        assertEquals(0, week.violations(Violation.CANADA_DRIVING_13).size());

        week = week("canada70h7d");
        n = week.now;
        week.at(n - 15 * HOUR, D).at(n - 2 * HOUR + MINUTE, OFF).analyse();
        Violation driving = only(week.violations(Violation.CANADA_DRIVING_13));
        assertEquals(n - 2 * HOUR, time(driving.getStart_time()));
        assertEquals(n - 2 * HOUR + MINUTE, time(driving.getEnd_time()));
    }

    @Test
    public void fourteenHoursOnDutyIsTheLimit() {
        HosWeek week = week("canada70h7d");
        long n = week.now;
        // 10 h on duty, an hour off, 4 h driving: 14 h worked in 15 h.
        week.at(n - 16 * HOUR, ON).at(n - 6 * HOUR, OFF).at(n - 5 * HOUR, D).at(n - HOUR, OFF).analyse();
        assertEquals(0, week.violations(Violation.DUTY_14).size());
        HOSAvailabilityTimes times = week.times();
        assertEquals(0, times.shift_time_remaining);
        assertEquals(0, times.drive_time_remaining);

        week = week("canada70h7d");
        n = week.now;
        week.at(n - 16 * HOUR, ON).at(n - 6 * HOUR, OFF).at(n - 5 * HOUR, D).at(n - HOUR + MINUTE, OFF).analyse();
        Violation duty = only(week.violations(Violation.DUTY_14));
        assertEquals(n - HOUR, time(duty.getStart_time()));
        assertEquals(n - HOUR + MINUTE, time(duty.getEnd_time()));
    }

    @Test
    public void sixteenHoursAfterEightOffNoDrivingUnlessASleeperSplitTakesTheFirstPartOut() {
        HosWeek week = week("canada70h7d");
        long n = week.now;
        // 2 h driving, 4 h off, 10 h 1 min driving: 16 h 1 min since the last 8 hours off.
        week.at(n - 22 * HOUR - MINUTE, D).at(n - 20 * HOUR - MINUTE, OFF).at(n - 16 * HOUR - MINUTE, D)
                .at(n - 6 * HOUR, OFF).analyse();
        Violation elapsed = only(week.violations(Violation.CANADA_DUTY_16));
        assertEquals(n - 6 * HOUR - MINUTE, time(elapsed.getStart_time()));
        assertEquals(n - 6 * HOUR, time(elapsed.getEnd_time()));

        // The same day with the 4 h in the sleeper and the 6 h after it too: 10 h in two parts,
        // so the first part does not count toward the 16 hours.
        week = week("canada70h7d");
        n = week.now;
        week.at(n - 22 * HOUR - MINUTE, D).at(n - 20 * HOUR - MINUTE, SB).at(n - 16 * HOUR - MINUTE, D)
                .at(n - 6 * HOUR, SB).analyse();
        assertEquals(0, week.violations(Violation.CANADA_DUTY_16).size());
    }

    @Test
    public void eightHoursOffStartANewShiftAndAMinuteLessDoesNot() {
        HosWeek week = week("canada70h7d");
        long day = week.day(2);
        // 6 h driving in the evening, 8 h off, 10 h driving the next morning.
        week.at(day - 10 * HOUR, D).at(day - 4 * HOUR, OFF).at(day + 4 * HOUR, D).at(day + 14 * HOUR, OFF).analyse();
        assertEquals(0, week.violations(Violation.CANADA_DUTY_16).size());
        assertEquals(0, week.violations(Violation.CANADA_DRIVING_13).size());

        week = week("canada70h7d");
        week.at(day - 10 * HOUR, D).at(day - 4 * HOUR, OFF).at(day + 4 * HOUR - MINUTE, D).at(day + 14 * HOUR, OFF).analyse();
        assertEquals(1, week.violations(Violation.CANADA_DUTY_16).size());
        assertEquals(1, week.violations(Violation.CANADA_DRIVING_13).size());
    }

    @Test
    public void thirteenHoursDrivenInADayIsADailyViolationEvenWithEightHoursOffBetween() {
        HosWeek week = week("canada70h7d");
        long day = week.day(2);
        week.at(day, D).at(day + 6 * HOUR + 30 * MINUTE, OFF).at(day + 14 * HOUR + 30 * MINUTE, D)
                .at(day + 21 * HOUR + MINUTE, OFF).analyse();
        Violation daily = only(week.violations(Violation.CANADA_DAILY_DRIVING_13));
        assertEquals(day + 21 * HOUR, time(daily.getStart_time()));
        assertEquals(day + 21 * HOUR + MINUTE, time(daily.getEnd_time()));
        assertEquals(0, week.violations(Violation.CANADA_DRIVING_13).size());
        assertEquals(0, week.violations(Violation.CANADA_DAILY_BREAK_10).size());
    }

    @Test
    public void aDayNeedsTenHoursOffOfWhichTwoOutsideTheEightThatEndTheShift() {
        HosWeek week = week("canada70h7d");
        long day = week.day(2);
        // 8 h on, 9 h off, 7 h on: 9 hours off that day.
        week.at(day, ON).at(day + 8 * HOUR, OFF).at(day + 17 * HOUR, ON).at(day + 24 * HOUR, OFF).analyse();
        Violation daily = only(week.violations(Violation.CANADA_DAILY_BREAK_10));
        assertEquals(day, time(daily.getStart_time()));
        assertEquals(week.day(1), time(daily.getEnd_time()));

        // 10 hours off in one piece are the 8 and the 2.
        week = week("canada70h7d");
        day = week.day(2);
        week.at(day, ON).at(day + 7 * HOUR, OFF).at(day + 17 * HOUR, ON).at(day + 24 * HOUR, OFF).analyse();
        assertEquals(0, week.violations(Violation.CANADA_DAILY_BREAK_10).size());
    }

    @Test
    public void twentyFourHoursOffAreNeededInFourteenDays() {
        HosWeek week = week("canada70h7d");
        // Twelve hours driving and twelve off every day since 16 days ago.
        for (int daysAgo = 16; daysAgo >= 1; daysAgo--) {
            week.at(week.day(daysAgo) + 6 * HOUR, D).at(week.day(daysAgo) + 18 * HOUR, OFF);
        }
        week.analyse();
        List<Violation> breaks = week.violations(Violation.CANADA_BREAK_24);
        Violation last = breaks.get(breaks.size() - 1);
        assertEquals(week.day(1) + 6 * HOUR, time(last.getStart_time()));
        assertEquals(week.day(1) + 18 * HOUR, time(last.getEnd_time()));
        // The off time before the 16 days covers the days up to 14 days after it.
        for (Violation violation : breaks) {
            assertTrue(time(violation.getStart_time()) > week.day(3));
        }
    }

    @Test
    public void thirtySixHoursOffResetCycleOneAndSeventyTwoCycleTwo() {
        HosWeek week = week("canada70h7d");
        long off = week.now - 60 * HOUR;
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 36 * HOUR, D).at(off + 46 * HOUR, OFF).analyse();
        assertEquals(1, week.resets().size());
        assertEquals("36_hour", week.resets().get(0).getType());
        assertEquals(off + 36 * HOUR, time(week.resets().get(0).getEnd_time()));

        week = week("canada70h7d");
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 36 * HOUR - 1, D).at(off + 46 * HOUR, OFF).analyse();
        assertEquals(0, week.resets().size());

        week = week("canada120h14d");
        off = week.now - 96 * HOUR;
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 72 * HOUR, D).at(off + 82 * HOUR, OFF).analyse();
        assertEquals(1, week.resets().size());
        assertEquals("72_hour", week.resets().get(0).getType());
        assertEquals(off + 72 * HOUR, time(week.resets().get(0).getEnd_time()));
    }

    @Test
    public void cycleTwoNeedsTwentyFourHoursOffBeforeSeventyHoursAfterAReset() {
        HosWeek week = new HosWeek("canada120h14d");
        // A week off from 16 days ago (the 72 h reset), then ten hours driving and fourteen off
        // every day: 90 h, never 24 h off.
        week.at(week.day(20), D).at(week.day(20) + 10 * HOUR, ON).at(week.day(16), OFF);
        for (int daysAgo = 9; daysAgo >= 1; daysAgo--) {
            week.at(week.day(daysAgo) + 6 * HOUR, D).at(week.day(daysAgo) + 16 * HOUR, OFF);
        }
        week.analyse();
        LogsController logs = LogsController.getInstance();
        Recap recap = logs.generateRecap(week.driver, logs.getLogForToday());
        assertEquals(120 - 90, recap.hours_available, 0.01);
        logs.cycle_time_remaining = (int) (recap.hours_available * 3600.0);
        week.analyse();
        assertEquals(1, week.resets().size());
        List<Violation> breaks = week.violations(Violation.CANADA_BREAK_24_70);
        assertTrue(breaks.size() > 0);
        Violation last = breaks.get(breaks.size() - 1);
        assertEquals(week.day(1) + 6 * HOUR, time(last.getStart_time()));
    }

    @Test
    public void deferredOffTimeMovesUpToTwoHoursToTheNextDay() {
        HosWeek week = week("canada70h7d");
        long day1 = week.day(3);
        long day2 = week.day(2);
        // Day 1: 8 h off in one piece (2 h deferred); day 2: 12 h off with 10 in one piece.
        week.at(day1, ON).at(day1 + 8 * HOUR, OFF).at(day1 + 16 * HOUR, ON).at(day2 + 2 * HOUR, OFF)
                .at(day2 + 12 * HOUR, ON).at(day2 + 22 * HOUR, OFF);
        defer(week, 3, Utilities.DeferredHoursStatus.Day1);
        defer(week, 2, Utilities.DeferredHoursStatus.Day2);
        week.analyse();
        assertEquals(0, week.violations(Violation.CANADA_DEFERRED_8).size());
        assertEquals(0, week.violations(Violation.CANADA_CONSECUTIVE_OFF_8).size());
        assertEquals(0, week.violations(Violation.CANADA_DEFERRED_12).size());
        assertEquals(0, week.violations(Violation.CANADA_DEFERRED_10).size());
        assertEquals(0, week.violations(Violation.CANADA_DAILY_BREAK_10).size());

        // Day 2 with only 11 h off: the deferred 2 h are not made up.
        week = week("canada70h7d");
        day1 = week.day(3);
        day2 = week.day(2);
        week.at(day1, ON).at(day1 + 8 * HOUR, OFF).at(day1 + 16 * HOUR, ON).at(day2 + 2 * HOUR, OFF)
                .at(day2 + 12 * HOUR, ON).at(day2 + 23 * HOUR, OFF);
        defer(week, 3, Utilities.DeferredHoursStatus.Day1);
        defer(week, 2, Utilities.DeferredHoursStatus.Day2);
        week.analyse();
        Violation deferred = only(week.violations(Violation.CANADA_DEFERRED_12));
        assertEquals(day2, time(deferred.getStart_time()));
        assertEquals(week.day(1), time(deferred.getEnd_time()));
    }

    @Test
    public void theOtherCyclesFallBackToTheCanadaSouthRules() {
        for (String cycle : new String[]{"canada80h7d", "tx_70_7", "Other"}) {
            HosWeek week = week(cycle);
            week.at(week.now - 3 * HOUR, D).analyse();
            assertTrue(cycle, CycleAnalyzerFactory.init(week.driver, LogsController.getInstance().getLogForToday(), 0,
                    LogsController.getInstance().events, week.resets()) instanceof CanadaSouthAnalyzer);
            assertAbout(10 * HOUR, week.times().drive_time_remaining);
        }
    }

    /** The driver marks a day's log as a deferral day, as the dashboard's deferral dialog does. */
    private static void defer(HosWeek week, int daysAgo, Utilities.DeferredHoursStatus status) {
        for (Log log : LogsController.getInstance().getLogs(true)) {
            if (HosWeek.time(log.getUtc_start_time()) == week.day(daysAgo)) {
                SqliteController.getInstance().upsertLogDeferredStatus(log, status.getValue());
                return;
            }
        }
        throw new AssertionError("no log " + daysAgo + " days ago");
    }
}
