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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.oldModel.Recap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The US property rules (usa70h8d and the other property cycles) on made-up weeks: 11 hours of
 * driving and a 14 hour shift after 10 hours off, a 30 minute break within 8 hours, the 8 + 2
 * sleeper split, the 34 hour reset and the cycle limit.
 */
@RunWith(RobolectricTestRunner.class)
public class USPropertyAnalyzerTest {

    @Test
    public void elevenHoursOfDrivingIsTheLimitAndAMinuteMoreAViolation() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 13 * HOUR, D).at(n - 2 * HOUR, ON).analyse();
        assertEquals(0, week.violations(Violation.DRIVING_11).size());
        assertEquals(0, week.times().drive_time_remaining);

        week = new HosWeek("usa70h8d");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 13 * HOUR, D).at(n - 2 * HOUR + MINUTE, ON).analyse();
        // The minute past the limit; the on-duty time after it adds an empty one of its own.
        Violation driving = week.violations(Violation.DRIVING_11).get(0);
        assertEquals(n - 2 * HOUR, time(driving.getStart_time()));
        assertEquals(n - 2 * HOUR + MINUTE, time(driving.getEnd_time()));
    }

    @Test
    public void theShiftEndsFourteenHoursAfterItStartsWhateverTheBreaksInIt() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        // 1 h on duty, 5 h off (not the 10 h that ends a shift), 4 h driving, a 30 minute break,
        // 3 h 30 min driving: 14 h exactly when the driving stops, then on duty past the 14th hour.
        week.at(week.day(5), OFF).at(n - 15 * HOUR, ON).at(n - 14 * HOUR, OFF).at(n - 9 * HOUR, D)
                .at(n - 5 * HOUR, OFF).at(n - 4 * HOUR - 30 * MINUTE, D).at(n - HOUR, ON).analyse();
        List<Violation> duty = week.violations(Violation.DUTY_14);
        assertEquals(1, duty.size());
        assertEquals(n - HOUR, time(duty.get(0).getStart_time()));
        assertNull("still on duty", duty.get(0).getEnd_time());
        assertEquals(0, week.times().shift_time_remaining);
        assertEquals(0, week.violations(Violation.BREAK_30).size());
    }

    @Test
    public void tenHoursOffStartANewShiftAndAMinuteLessDoesNot() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 22 * HOUR, D).at(n - 12 * HOUR, OFF).at(n - 2 * HOUR, D).analyse();
        HOSAvailabilityTimes times = week.times();
        assertAbout(9 * HOUR, times.drive_time_remaining);
        assertAbout(12 * HOUR, times.shift_time_remaining);

        week = new HosWeek("usa70h8d");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 22 * HOUR, D).at(n - 12 * HOUR, OFF).at(n - 2 * HOUR - MINUTE, D).analyse();
        times = week.times();
        // 10 h + 2 h 1 min driven in one shift: past the 11 hours.
        assertEquals(0, times.drive_time_remaining);
        assertEquals(1, week.violations(Violation.DRIVING_11).size());
    }

    @Test
    public void aBreakOfThirtyMinutesIsNeededWithinEightHours() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 9 * HOUR, D).at(n - HOUR, OFF).at(n - 30 * MINUTE, D).analyse();
        assertEquals(0, week.violations(Violation.BREAK_30).size());
        assertAbout(8 * HOUR - 30 * MINUTE, week.times().break_time_remaining);

        week = new HosWeek("usa70h8d");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 9 * HOUR, D).at(n - HOUR, OFF).at(n - 31 * MINUTE, D).analyse();
        List<Violation> breaks = week.violations(Violation.BREAK_30);
        assertEquals(1, breaks.size());
        assertEquals(n - 31 * MINUTE, time(breaks.get(0).getStart_time()));
        assertNull(breaks.get(0).getEnd_time());
        assertEquals(0, (int) week.times().break_time_remaining);
    }

    @Test
    public void theEightHourBreakExceptionDropsTheBreakRule() {
        HosWeek week = new HosWeek("usa70h8d", true);
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 10 * HOUR, D).analyse();
        assertEquals(0, week.violations(Violation.BREAK_30).size());
        assertNull(week.times().break_time_remaining);
        assertAbout(HOUR, week.times().drive_time_remaining);
    }

    @Test
    public void eightHoursInTheSleeperAndTwoOffSplitTheShift() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        // 5 h driving, 8 h sleeper, 3 h driving, 2 h off, then driving for 2 h: the shift counts
        // from the end of the sleeper period (3 h + 2 h off + 2 h) and the driving after it (5 h).
        week.at(week.day(5), OFF).at(n - 20 * HOUR, D).at(n - 15 * HOUR, SB).at(n - 7 * HOUR, D)
                .at(n - 4 * HOUR, OFF).at(n - 2 * HOUR, D).analyse();
        HOSAvailabilityTimes times = week.times();
        assertAbout(7 * HOUR, times.shift_time_remaining);
        assertAbout(6 * HOUR, times.drive_time_remaining);
        assertAbout(6 * HOUR, times.break_time_remaining);

        // Seven hours in the sleeper split nothing.
        week = new HosWeek("usa70h8d");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 19 * HOUR, D).at(n - 14 * HOUR, SB).at(n - 7 * HOUR, D)
                .at(n - 4 * HOUR, OFF).at(n - 2 * HOUR, D).analyse();
        assertEquals(0, week.times().shift_time_remaining);
    }

    @Test
    public void thirtyFourHoursOffResetTheCycleAndASecondLessDoesNot() {
        HosWeek week = new HosWeek("usa70h8d");
        long off = week.now - 60 * HOUR;
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 34 * HOUR, D).at(off + 40 * HOUR, OFF).at(off + 52 * HOUR, ON).analyse();
        List<CycleReset> resets = week.resets();
        assertEquals(1, resets.size());
        assertEquals("34_hour", resets.get(0).getType());
        assertEquals(off, time(resets.get(0).getStart_time()));
        assertEquals(off + 34 * HOUR, time(resets.get(0).getEnd_time()));
        assertEquals("claimed", resets.get(0).getStatus());

        week = new HosWeek("usa70h8d");
        off = week.now - 60 * HOUR;
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 34 * HOUR - 1, D).at(off + 40 * HOUR, OFF).at(off + 52 * HOUR, ON).analyse();
        assertEquals(0, week.resets().size());
    }

    @Test
    public void noHoursLeftInTheCycleIsACycleViolationWhileWorking() {
        HosWeek week = new HosWeek("usa70h8d");
        long n = week.now;
        // Ten hours on duty on each of the last 7 days: 70 h, all of the 8 day cycle.
        week.at(week.day(10), OFF);
        for (int daysAgo = 7; daysAgo >= 1; daysAgo--) {
            week.at(week.day(daysAgo) + 6 * HOUR, ON).at(week.day(daysAgo) + 16 * HOUR, OFF);
        }
        week.at(n - 30 * MINUTE, D).analyse();
        // As HOSMain does after each analysis: the recap's hours left become the cycle time left.
        LogsController logs = LogsController.getInstance();
        Recap recap = logs.generateRecap(week.driver, logs.getLogForToday());
        assertEquals(0d, recap.hours_available, 0.01);
        logs.cycle_time_remaining = (int) (recap.hours_available * 3600.0);
        logs.cycleViolationTime = n - 30 * MINUTE;
        week.analyse();
        // The driving now is in violation from the time the hours ran out, and open.
        List<Violation> cycle = week.violations(Violation.CYCLE_70);
        Violation now = cycle.get(cycle.size() - 1);
        assertEquals(n - 30 * MINUTE, time(now.getStart_time()));
        assertNull(now.getEnd_time());
        assertEquals(0, week.times().drive_time_remaining);
    }

    @Test
    public void everyPropertyCycleGoesToThePropertyRules() {
        for (String cycle : new String[]{"usa60h7d", "usa70h8d", "usaCalifornia80h8d", "usaCalifornia112h8d", "usaAlaska70h7d", "usaAlaska80h8d"}) {
            HosWeek week = new HosWeek(cycle);
            week.at(week.day(5), OFF).at(week.now - 3 * HOUR, D).analyse();
            assertTrue(cycle, CycleAnalyzerFactory.init(week.driver, LogsController.getInstance().getLogForToday(), 0,
                    LogsController.getInstance().events, week.resets()) instanceof USPropertyAnalyzer);
            assertAbout(8 * HOUR, week.times().drive_time_remaining);
        }
    }
}
