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
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The US passenger rules (the "_p" cycles) on made-up weeks: 10 hours of driving and 15 hours on
 * duty after 8 hours off, the sleeper split of two periods that make 8 hours, the 34 hour reset,
 * and only the events kept under the passenger cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class USPassengerAnalyzerTest {

    @Test
    public void tenHoursOfDrivingIsTheLimitAndAMinuteMoreAViolation() {
        HosWeek week = new HosWeek("usa70h8d_p");
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 12 * HOUR, D).at(n - 2 * HOUR, ON).analyse();
        assertEquals(0, week.violations(Violation.DRIVING_10).size());
        assertEquals(0, week.times().drive_time_remaining);
        assertAbout(3 * HOUR, week.times().shift_time_remaining);

        week = new HosWeek("usa70h8d_p");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 12 * HOUR, D).at(n - 2 * HOUR + MINUTE, ON).analyse();
        Violation driving = week.violations(Violation.DRIVING_10).get(0);
        assertEquals(n - 2 * HOUR, time(driving.getStart_time()));
        assertEquals(n - 2 * HOUR + MINUTE, time(driving.getEnd_time()));
    }

    @Test
    public void fifteenHoursOnDutyCountOnlyTheTimeWorked() {
        HosWeek week = new HosWeek("usa60h7d_p");
        long n = week.now;
        // 9 h on duty, 6 h off, 6 h driving: 15 h worked when the driving stops, 21 h after the
        // shift began; then on duty past the 15th hour.
        week.at(week.day(5), OFF).at(n - 22 * HOUR, ON).at(n - 13 * HOUR, OFF).at(n - 7 * HOUR, D)
                .at(n - HOUR, ON).analyse();
        Violation duty = week.violations(Violation.DUTY_15).get(0);
        assertEquals(1, week.violations(Violation.DUTY_15).size());
        assertEquals(n - HOUR, time(duty.getStart_time()));
        assertNull(duty.getEnd_time());
        assertEquals(0, week.times().shift_time_remaining);
        assertEquals(0, week.times().drive_time_remaining);

        // Driving past the 15th hour is a violation from the 15th hour on.
        week = new HosWeek("usa60h7d_p");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 22 * HOUR, ON).at(n - 13 * HOUR, OFF).at(n - 7 * HOUR, D)
                .at(n - 30 * MINUTE, OFF).analyse();
        duty = week.violations(Violation.DUTY_15).get(0);
        assertEquals(n - HOUR, time(duty.getStart_time()));
        assertEquals(n - 30 * MINUTE, time(duty.getEnd_time()));
    }

    @Test
    public void eightHoursOffStartANewShiftAndAMinuteLessDoesNot() {
        HosWeek week = new HosWeek("usa70h8d_p");
        long n = week.now;
        week.at(week.day(5), OFF).at(n - 20 * HOUR, D).at(n - 10 * HOUR, OFF).at(n - 2 * HOUR, D).analyse();
        HOSAvailabilityTimes times = week.times();
        assertAbout(8 * HOUR, times.drive_time_remaining);
        assertAbout(13 * HOUR, times.shift_time_remaining);

        week = new HosWeek("usa70h8d_p");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 20 * HOUR, D).at(n - 10 * HOUR, OFF).at(n - 2 * HOUR - MINUTE, D).analyse();
        assertEquals(0, week.times().drive_time_remaining);
        assertEquals(1, week.violations(Violation.DRIVING_10).size());
    }

    @Test
    public void twoSleeperPeriodsOfEightHoursSplitTheShift() {
        HosWeek week = new HosWeek("usaCalifornia80h8d_p");
        long n = week.now;
        // 4 h driving, 2 h sleeper, 3 h driving, 6 h sleeper, then driving for an hour: the shift
        // counts from the end of the first sleeper period.
        week.at(week.day(5), OFF).at(n - 16 * HOUR, D).at(n - 12 * HOUR, SB).at(n - 10 * HOUR, D)
                .at(n - 7 * HOUR, SB).at(n - HOUR, D).analyse();
        HOSAvailabilityTimes times = week.times();
        assertAbout(6 * HOUR, times.drive_time_remaining);
        assertAbout(11 * HOUR, times.shift_time_remaining);

        // An hour and a half in the sleeper is too short to be a part.
        week = new HosWeek("usaCalifornia80h8d_p");
        n = week.now;
        week.at(week.day(5), OFF).at(n - 15 * HOUR - 30 * MINUTE, D).at(n - 11 * HOUR - 30 * MINUTE, SB)
                .at(n - 10 * HOUR, D).at(n - 7 * HOUR, SB).at(n - HOUR, D).analyse();
        assertAbout(2 * HOUR, week.times().drive_time_remaining);
    }

    @Test
    public void onlyEventsKeptUnderThePassengerCycleCount() {
        HosWeek week = new HosWeek("usa70h8d_p");
        long n = week.now;
        // Ten hours driven under the Canadian cycle, then the driver is switched to the passenger
        // cycle and drives for four hours.
        week.driver.setCycle("canada70h7d");
        week.at(week.day(5), OFF).at(n - 14 * HOUR, D);
        week.driver.setCycle("usa70h8d_p");
        week.at(n - 4 * HOUR, D).analyse();
        assertAbout(6 * HOUR, week.times().drive_time_remaining);
        assertTrue(CycleAnalyzerFactory.init(week.driver, LogsController.getInstance().getLogForToday(), 0,
                LogsController.getInstance().events, week.resets()) instanceof USPassengerAnalyzer);
    }

    @Test
    public void thirtyFourHoursOffResetTheCycle() {
        HosWeek week = new HosWeek("usaAlaska80h8d_p");
        long off = week.now - 60 * HOUR;
        week.at(off - 10 * HOUR, D).at(off, OFF).at(off + 34 * HOUR, D).at(off + 40 * HOUR, OFF).at(off + 52 * HOUR, ON).analyse();
        assertEquals(1, week.resets().size());
        assertEquals(off, time(week.resets().get(0).getStart_time()));
        assertEquals(off + 34 * HOUR, time(week.resets().get(0).getEnd_time()));
    }
}
