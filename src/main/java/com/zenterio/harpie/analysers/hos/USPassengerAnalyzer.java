/*
 * Computes US passenger-carrying hours-of-service state for one driver log, with all times in
 * epoch seconds. initialize keeps only duty-status events of the driver's cycle, fixes the
 * analysis window and the violation cutoff, then calls analyze. analyze walks those events in list
 * order, treating that order as time order, and keeps running shift and drive totals. While doing
 * so it detects rest periods, split sleeper pairs and restarts, recording cycle resets and
 * violations as it goes. The getters only read what that pass left behind, so they are meaningful
 * only after initialize has run.
 */
package com.zenterio.harpie.analysers.hos;

import android.text.TextUtils;

import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class USPassengerAnalyzer extends CycleAnalyzer implements CycleAnalyzerInterface
{
    private static final String TAG = "USPassengerAnalyzer";
    private List<Event> allEvents;
    /**
     * When true, analyze raises no break_30 violation and break_time_remaining is left unset.
     */
    private boolean break_exception;
    /**
     * Violations are checked only for events ending at or after this time, and closed violations
     * ending at or before it are discarded.
     */
    private long cutoff;
    /**
     * Maps a date string to seconds of on-duty time, filled by increment_cycle_durations and
     * zeroed by add_cycle_reset.
     */
    private Map<String, Integer> cycle_durations;
    private Assest driver;
    private String reset_type;
    /**
     * Private copy of the caller's resets, used to find the claimed reset before the first event
     * and to reuse matching records in add_cycle_reset.
     */
    private List<CycleReset> resets;
    private List<CycleReset> cycle_resets = new ArrayList<>();
    private List<Violation> violations = new ArrayList<>();
    private String cycle;
    private String time_zone;
    private int reset_hours;
    private int shift_duration;
    private int break_duration;
    private int drive_duration;
    private long now;
    private long start_time;
    private long end_time;
    private int hos_check_interval;
    /**
     * Stays true until analyze closes its first rest run, whatever that run's length.
     */
    private boolean first_break_period;
    /**
     * Set in initialize when the log opens with rest that continues a claimed reset;
     * add_cycle_reset then ignores a restart found in that first rest run.
     */
    private boolean skip_first_break_period;

    @Override
    public void initialize(Assest assest, Log log, int daysAfter, List<Event> events, List<CycleReset> resets) {

        this.resets = new ArrayList<>();
        this.resets.addAll(resets);
        this.driver = assest;
        this.cycle = log.getCycle();
        this.time_zone = log.getTime_zone();
        this.break_exception = log.exception_8_hour_break;
        this.reset_type = log.reset_type();

        // Multiplied by the inherited hours value to get the restart length used in analyze and
        // add_cycle_reset.
        reset_hours = 34;
        this.now = System.currentTimeMillis() / 1000;
        // Capped at the current time, so an unfinished log is analysed only up to now.
        this.end_time = Math.min(TimeUtil.getTimeInLong(log.getUtc_end_time()), now);
        // Goes back one cycle length plus daysAfter; for an 8-day cycle and daysAfter 2 the offset
        // passed is -(8 - 1 + 2) = -9.
        this.start_time = new TimeHolder(end_time - 1, time_zone).beginning_of_day(-(CYCLE_DAYS.get(cycle).intValue() - 1 + daysAfter)).time;
        this.cutoff = new TimeHolder(end_time - 1, time_zone).beginning_of_day(-daysAfter).time;

        this.allEvents = LogsController.getInstance().getEventsBetweenTimes(events, this.start_time, this.end_time);
        this.hos_check_interval = log.get_hos_availability_check_seconds_interval(assest);

        skip_first_break_period = false;
        first_break_period = true;

        // Get just in cycle events
        String assest_cycle = driver.getCycle().endsWith("_p") ? driver.getCycle().substring(0, driver.getCycle().length() - 2) : driver.getCycle();
        // A trailing "_p" is stripped from both cycles before comparing, so "x_p" and "x" count as
        // the same cycle.
        for (Event event : this.allEvents)
        {
            String eventCycle = event.getShiftCycle().endsWith("_p") ? event.getShiftCycle().substring(0, event.getShiftCycle().length() - 2) : event.getShiftCycle();
            // Only events of type 1 or 3 with status 1 in the driver's cycle reach this.events,
            // which all later code uses.
            if (((event.getType() == 1) || (event.getType() == 3)) && (event.getStatus() == 1) && TextUtils.equals(eventCycle, assest_cycle)) {
                this.events.add(event);
            }
        }

        // With no matching events analyze never runs: durations stay 0 and the reset and violation
        // lists stay empty.
        if (this.events.size() == 0) return;

        Event first_event = this.events.get(0);

        CycleReset last_reset = null;
        // Scans from the end, so the last matching entry in list order wins: a claimed reset of
        // this reset_type that ends no later than the first event starts.
        for (int i = this.resets.size() - 1; i >= 0; i--)
        {
            CycleReset cycle_reset = this.resets.get(i);
            if (TimeUtil.getTimeInLong(cycle_reset.getEnd_time()) <= TimeUtil.getTimeInLong(first_event.getStart_time()) && TextUtils.equals(cycle_reset.getType(), reset_type) && TextUtils.equals(cycle_reset.status, "claimed"))
            {
                last_reset = cycle_reset;
                break;
            }
        }

        // Only a log that opens with off_duty, sleeper or personal_conveyance can continue the
        // earlier reset.
        if (last_reset != null && (TextUtils.equals(first_event.getType_parameter(), "off_duty") || TextUtils.equals(first_event.getType_parameter(), "sleeper") || TextUtils.equals(first_event.getType_parameter(), "personal_conveyance")))
        {
            // Checks the unfiltered events passed in, not this.events; the skip is set only when
            // anyWorkingEvents reports nothing between the reset's end and the first event.
            skip_first_break_period = !LogsController.getInstance().anyWorkingEvents(events, TimeUtil.getTimeInLong(last_reset.getEnd_time()), TimeUtil.getTimeInLong(first_event.getStart_time()));
        }

        Timber.v("initialize " +
                        "   fleetLog: " + log.getDate() +
                        "    " + log.getCycle() +
                        "    " + log.getTime_zone() +
                        "    extra_days: " + daysAfter +
                        "    reset: " + this.reset_type +
                        "    events: " + this.events.size()
                );


        this.analyze();
    }

    @Override
    public HOSAvailabilityTimes get_hos_availability_times() {
        // A value of -1 is treated as unknown and then does not cap the shift or drive results
        // below.
        int cycle_time_remaining = LogsController.getInstance().cycle_time_remaining;
        // The limits are 54000 s (15 h) on duty and 36000 s (10 h) driving; negative remainders
        // are clamped to 0.
        int shift_time_remaining = Math.max(54000 - this.shift_duration, 0);
        int drive_time_remaining = Math.max(36000 - this.drive_duration, 0);

        // Driving cannot outlast the shift: with shift_duration 50000 and drive_duration 30000,
        // shift leaves 4000 and drive 6000, so drive is cut to 4000.
        if (drive_time_remaining > shift_time_remaining)
        {
            drive_time_remaining = shift_time_remaining;
        }

        HOSAvailabilityTimes hosAvailabilityTimes = new HOSAvailabilityTimes();

        hosAvailabilityTimes.cycle_time_remaining = cycle_time_remaining;
        hosAvailabilityTimes.shift_time_remaining = Math.min(shift_time_remaining, cycle_time_remaining != -1 ? cycle_time_remaining : shift_time_remaining);
        hosAvailabilityTimes.drive_time_remaining = Math.min(drive_time_remaining, cycle_time_remaining != -1 ? cycle_time_remaining : drive_time_remaining);
        hosAvailabilityTimes.checked_at = System.currentTimeMillis() / 1000;
        // Rounds now down to a multiple of the interval and adds one interval; now 1000 and
        // interval 300 give 900 + 300 = 1200. A zero interval throws ArithmeticException.
        hosAvailabilityTimes.next_hos_availability_check_at = (this.now - (this.now % this.hos_check_interval)) + hos_check_interval;

        if (!this.break_exception)
        {
            // Counts down from 28800 s (8 h); analyze only ever sets break_duration to 0.
            hosAvailabilityTimes.break_time_remaining = Math.max(28800 - this.break_duration, 0);
        }

        return hosAvailabilityTimes;
    }


    @Override
    public List<CycleReset> get_cycle_resets() {
        return cycle_resets == null ? new ArrayList<>() : cycle_resets;
    }


    @Override
    public List<Violation> get_violations() {
        return violations == null ? new ArrayList<>() : violations;
    }

    @Override
    public long get_cutoff() {
        return this.cutoff;
    }

    private void analyze()
    {
        this.cycle_durations = new HashMap<>();

        this.shift_duration = 0;
        this.drive_duration = 0;
        this.break_duration = 0;

        // running_drive and running_on_duty collect work since the last violation check,
        // running_sleeper and running_off_duty the current unbroken rest runs, and the three
        // sleeper-reset counters track the last split sleeper period and the work and driving done
        // since it.
        int running_on_duty = 0;
        int running_sleeper = 0;
        int running_off_duty = 0;
        int running_drive = 0;
        int running_sleeper_reset = 0;
        int running_shift_sleeper = 0;
        int running_drive_sleeper = 0;

        int last_break_state = 0;

        for (int i = 0; i < this.events.size(); i++)
        {
            Event event = this.events.get(i);

            Event next_event = null;
            if (i + 1 < this.events.size())
            {
                next_event = this.events.get(i + 1);
            }

            //Set the end time
            event.setDuration((int)((next_event != null ? TimeUtil.getTimeInLong(next_event.getStart_time()) : this.end_time) - TimeUtil.getTimeInLong(event.getStart_time())));
            event.setEnd_time_long(TimeUtil.getTimeInLong(event.getStart_time()) + event.getDuration());

            // Driving, on_duty and yard_move all count toward the cycle totals and the shift.
            if (TextUtils.equals(event.getType_parameter(), "driving") || TextUtils.equals(event.getType_parameter(), "on_duty") || TextUtils.equals(event.getType_parameter(), "yard_move"))
            {
                increment_cycle_durations(event);

                this.shift_duration += event.getDuration();

                if (TextUtils.equals(event.getType_parameter(), "on_duty") || TextUtils.equals(event.getType_parameter(), "yard_move"))
                {
                    running_on_duty += event.getDuration();
                }

                // Work after a qualifying split sleeper period is also counted separately, so the
                // shift can be restarted from that period's end if it is paired later.
                if (running_sleeper_reset > 0)
                {
                    running_shift_sleeper += event.getDuration();
                }
            }

            if (TextUtils.equals(event.getType_parameter(), "driving"))
            {
                this.drive_duration += event.getDuration();

                running_drive += event.getDuration();

                if (running_sleeper_reset > 0)
                {
                    running_drive_sleeper += event.getDuration();
                }
            }

            if (TextUtils.equals(event.getType_parameter(), "sleeper"))
            {
                running_sleeper += event.getDuration();
            }

            // A sleeper run is judged only once it ends, that is when the next event is not
            // sleeper or there is none.
            if (running_sleeper > 0 && !(next_event != null && TextUtils.equals(next_event.getType_parameter(), "sleeper")))
            {
                //> 2 hours is split sleeper
                if (running_sleeper >= 7200 && running_sleeper < 28800)
                {
                    // Two split periods totalling at least 8 h restart the shift at the end of the
                    // earlier one; 3 h followed by 5 h gives 10800 + 18000 = 28800, so shift and
                    // drive become only the time worked since the 3 h period.
                    boolean reset_shift = (running_sleeper + running_sleeper_reset) >= 28800;

                    if (reset_shift)
                    {
                        this.shift_duration = running_shift_sleeper;
                        this.drive_duration = running_drive_sleeper;
                    }

                    //If reset or greater than just set to this value
                    if (!(running_sleeper_reset > 0 && !reset_shift && running_sleeper_reset >= running_sleeper))
                    {
                        running_sleeper_reset = running_sleeper;
                        running_shift_sleeper = 0;
                        running_drive_sleeper = 0;
                    }
                }

                running_sleeper = 0;
            }

            if (TextUtils.equals(event.getType_parameter(), "sleeper") || TextUtils.equals(event.getType_parameter(), "off_duty") || TextUtils.equals(event.getType_parameter(), "personal_conveyance"))
            {
                running_off_duty += event.getDuration();
            }

            // The rest run closes when the next event is not sleeper, off_duty or
            // personal_conveyance.
            if (running_off_duty > 0 && !(next_event != null && (TextUtils.equals(next_event.getType_parameter(), "sleeper") || TextUtils.equals(next_event.getType_parameter(), "off_duty") || TextUtils.equals(next_event.getType_parameter(), "personal_conveyance"))))
            {
                //Half hour is 30 minute
                if (running_off_duty >= 1800)
                {
                    this.break_duration = 0;
                }

                //> 8 hours is shift
                if (running_off_duty >= 28800)
                {
                    this.shift_duration = 0;
                    this.drive_duration = 0;

                    // 34 hour reset
                    if (running_off_duty >= reset_hours * hours)
                    {
                        long cycle_reset_start = event.getEnd_time_long() - running_off_duty;

                        this.add_cycle_reset(cycle_reset_start);
                    }

                    // A full 8 h rest also ends any split sleeper pairing.
                    running_sleeper_reset = 0;
                    running_shift_sleeper = 0;
                    running_drive_sleeper = 0;
                }
                else if (running_off_duty >= 7200)
                {
                    // Start of this 2 to 8 h rest run, found by going back from the end of the
                    // event that closes it.
                    long off_start_time = event.getEnd_time_long() - running_off_duty;

                    //Off duty must have a valid start time
                    if (off_start_time > 0)
                    {
                        //If started split sleeper and reset, make it continuous off duty and reset
                        if (last_break_state == 2 && running_shift_sleeper > 0)
                        {
                            this.shift_duration = running_shift_sleeper;
                            this.drive_duration = running_drive_sleeper;
                        }

                        last_break_state = last_break_state == 2 && running_shift_sleeper == 0 ? 2 : 1;
                        running_shift_sleeper = 0;
                        running_drive_sleeper = 0;
                    }
                }

                this.first_break_period = false;
                running_off_duty = 0;
            }

            // Checks run when a work stretch ends, meaning the next event is not driving, so one
            // violation covers a whole driving run.
            if ((running_drive > 0 || running_on_duty > 0) && !(next_event != null && TextUtils.equals(next_event.getType_parameter(), "driving")))
            {
                // Before the cutoff running_on_duty is not cleared, so on-duty time keeps adding
                // up into the first checked stretch.
                if (event.getEnd_time_long() >= this.cutoff)
                {
                    if (this.break_duration > 28800 && !this.break_exception)
                    {
                        // Start is the later of the drive run's start and the moment the limit was
                        // passed; for drive_duration 37800, running_drive 7200 and end 100000 this
                        // gives max(92800, 98200) = 98200.
                        this.add_violation("break_30", Math.max(event.getEnd_time_long() - running_drive, event.getEnd_time_long() - (this.break_duration - 28800)), event.getEnd_time_long());
                    }
                    if (this.drive_duration > 36000)
                    {
                        this.add_violation("driving_10", Math.max(event.getEnd_time_long() - running_drive, event.getEnd_time_long() - (this.drive_duration - 36000)), event.getEnd_time_long());
                    }
                    if (this.shift_duration > 54000)
                    {
                        // Starts at the later of the moment 15 h was passed and the start of the
                        // running on-duty time, falling back to the moment the limit was passed
                        // when there is no on-duty time.
                        this.add_violation("duty_15", Math.max(event.getEnd_time_long() - (this.shift_duration - 54000), event.getEnd_time_long() - (running_on_duty > 0 ? running_on_duty : this.shift_duration - 54000)), event.getEnd_time_long());
                    }
                    if (LogsController.getInstance().cycle_time_remaining == 0)
                    {
                        // The cycle length comes from CYCLE_HOURS, and the start time comes from
                        // LogsController, not from this analysis.
                        this.add_violation("cycle_" + String.valueOf(CYCLE_HOURS.get(this.cycle)), LogsController.getInstance().cycleViolationTime, event.getEnd_time_long());
                    }

                    running_on_duty = 0;
                }

                running_drive = 0;
            }
        }
    }

    /**
     * Filled by initialize, which appends to it, and read by analyze.
     */
    private List<Event> events = new ArrayList<>();

    private void add_cycle_reset(Long reset_start)
    {
        if (this.first_break_period && this.skip_first_break_period)
        {
            return;
        }

        if (this.cycle_resets == null) this.cycle_resets = new ArrayList<>();

        // The reset always spans reset_hours * hours from the rest start, however long the rest
        // actually lasted.
        Long reset_end = reset_start + (this.reset_hours * hours);

        // A restart that ends before the analysis window starts is ignored.
        if (reset_end <= this.start_time) return;

        CycleReset in_base_resets = null;
        // An existing reset is reused only when its start, end and type all match exactly, to the
        // second.
        for (CycleReset reset : this.resets)
        {
            if (TimeUtil.getTimeInLong(reset.getStart_time()) == reset_start &&
                    TimeUtil.getTimeInLong(reset.getEnd_time()) == reset_end &&
                    TextUtils.equals(reset.getType(), this.reset_type))
            {
                in_base_resets = reset;
                break;
            }
        }


        if (in_base_resets != null)
        {
            this.cycle_resets.add(in_base_resets);
        }
        else
        {
            CycleReset new_reset = new CycleReset();
            new_reset.setStart_time(TimeUtil.convertSecondsToTime(reset_start));
            new_reset.setEnd_time(TimeUtil.convertSecondsToTime(reset_end));
            new_reset.setStatus("claimed");
            new_reset.setType(this.reset_type);

            this.cycle_resets.add(new_reset);

            //Zero the daily durations of the cycle days starting at the new reset
            TimeHolder reset_runner = new TimeHolder(reset_start, this.time_zone);
            // Sets the reset's own date and the following CYCLE_DAYS - 1 dates to 0; work
            // processed later in analyze is then added onto those zeros.
            for (int day = 0; day < CYCLE_DAYS.get(this.cycle).intValue(); day++)
            {
                this.cycle_durations.put(reset_runner.add_days(day).get_date(), 0);
            }
        }
    }

    private void add_violation(String violation_type, Long start_time, Long end_time)
    {
        if (this.violations == null) this.violations = new ArrayList<>();

        // A violation that ends exactly at the current time is still running, so it is stored with
        // no end.
        if (end_time == (this.now))
        {
            end_time = null;
        }

        // Open-ended violations are always kept
        if (!(end_time != null && end_time <= this.cutoff))
        {
            Violation violation = new Violation();
            violation.setType(violation_type);
            violation.setStart_time(TimeUtil.convertSecondsToTime(start_time));
            violation.setEnd_time(end_time != null ? TimeUtil.convertSecondsToTime(end_time.longValue()) : null);
            // The asset id comes from AssestUtils' main driver, not from this.driver.
            violation.setAssetId(AssestUtils.getInstance().getMainDriverID());
            this.violations.add(violation);
        }
    }

    /// Increment the daily durations for this period
    private void increment_cycle_durations(Event event)
    {
        // Walks the event piece by piece, cutting at each day boundary in the log's time zone, so
        // every piece belongs to exactly one day.
        TimeHolder runner = new TimeHolder(TimeUtil.getTimeInLong(event.getStart_time()), this.time_zone);
        TimeHolder end = new TimeHolder(runner.time + event.getDuration(), this.time_zone);

        while (runner.time < end.time)
        {
            TimeHolder next_day_start = runner.tomorrow_beginning_of_day();
            int period_duration = (int) Math.min(end.time - runner.time, next_day_start.time - runner.time);

            // Adds the piece to its own date and the next CYCLE_DAYS - 1 dates, so each date's
            // entry totals the cycle window ending on that date; with an 8-day cycle, 1 h on day D
            // lands in D through D+7.
            for (int day = 0; day < CYCLE_DAYS.get(this.cycle).intValue(); day++)
            {
                String current_day = runner.add_days(day).get_date();
                if (this.cycle_durations.get(current_day) == null) this.cycle_durations.put(current_day, 0);
                this.cycle_durations.put(current_day, this.cycle_durations.get(current_day) + period_duration);
            }

            runner = next_day_start;
        }
    }
}
