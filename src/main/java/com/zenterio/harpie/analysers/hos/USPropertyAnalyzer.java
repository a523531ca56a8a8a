/*
 * Computes US property-carrying hours-of-service state for one driver's log. initialize copies the
 * claimed resets, keeps the qualifying duty-status events in a window that ends at the log end or
 * now, and decides whether the first rest period may form a reset; it then calls analyze. analyze
 * walks the events in order, building shift, drive, break and per-day cycle totals, closing rest
 * runs into 30 minute breaks, split-sleeper periods, shift ends or 34 hour resets, and recording
 * violations when working periods end. The getters return that state afterwards, so initialize
 * must run first.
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

public class USPropertyAnalyzer extends CycleAnalyzer implements CycleAnalyzerInterface {
    private static final String TAG = USPropertyAnalyzer.class.getSimpleName();

    /**
     * Working seconds per date string, credited to each date and the following CYCLE_DAYS-1 dates,
     * so a date holds the work from the cycle window ending on it.
     */
    private Map<String, Integer> cycle_durations;
    /**
     * Private copy of the caller's resets, searched for the last claimed reset before the first
     * event and for existing resets that a detected rest period matches.
     */
    private List<CycleReset> resets;

    private int hos_check_interval;
    private long now;

    private String cycle;
    private String time_zone;
    private boolean break_exception;
    private String reset_type;
    private int reset_hours;

    private long start_time;
    private long cutoff;
    private long end_time;

    private int shift_duration;
    private int drive_duration;
    private int break_duration;

    private boolean skip_first_break_period; // controlled by off_duty status at start of log

    private boolean first_break_period; // true until the first off duty period ends
    private int break_accumulated;


    private List<CycleReset> cycle_resets = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<Violation> violations = new ArrayList<>();

    public USPropertyAnalyzer() {
        super();
    }

    @Override
    public void initialize(Assest vehicle, Log fleet_log, int extra_days, List<Event> all_events_for_cycle, List<CycleReset> resets) {
        // Copying into a new list keeps the caller's list from being shared with this analyzer.
        this.resets = new ArrayList<>();
        this.resets.addAll(resets);

        cycle = fleet_log.getCycle();
        time_zone = fleet_log.getTime_zone();
        break_exception = fleet_log.exception_8_hour_break;
        reset_type = fleet_log.reset_type();
        // Length of the off-duty run that counts as a cycle reset, multiplied by the inherited
        // hours factor where compared.
        reset_hours = 34;
        now = System.currentTimeMillis() / 1000L;
        // Clamped to now so an open log is measured only up to the present, which also lets
        // add_violation treat an end equal to now as still ongoing.
        end_time = Math.min(TimeUtil.getTimeInLong(fleet_log.getUtc_end_time()), now);
        // end_time - 1 keeps an end exactly at a day boundary on the previous day, and the offset
        // reaches back the cycle length plus extra_days.
        start_time = new TimeHolder(end_time - 1, time_zone).beginning_of_day(-(CYCLE_DAYS.get(cycle) - 1 + extra_days)).time;
        // Events before the cutoff only build context; violations ending at or before it are not
        // reported.
        cutoff = new TimeHolder(end_time - 1, time_zone).beginning_of_day(-extra_days).time;

        List<Event> all_events_for_range = LogsController.getInstance().getEventsBetweenTimes(all_events_for_cycle, start_time, end_time);

        hos_check_interval = fleet_log.get_hos_availability_check_seconds_interval(vehicle);

        skip_first_break_period = false;
        first_break_period = true;


        // Only events of type 1 or 3 with status 1 are analyzed, and analyze relies on them being
        // ordered by start time because each duration is taken from the next event's start.
        for (Event event : all_events_for_range)
            if ((event.getType() == 1 || event.getType() == 3) && event.getStatus() == 1)
                events.add(event);


        // With no events analyze never runs, so all durations stay 0 and the reset and violation
        // lists stay empty.
        if (events.size() == 0) {
            return;
        }
        Event first_event = events.get(0);

        // latest claimed reset of this type that ends before the first event
        CycleReset current_cycle_reset = null;

        // Scanning from the end picks the last matching entry in list order that ends no later
        // than the first event.
        for (int i = (this.resets.size() - 1); i >= 0; i--) {
            CycleReset reset = this.resets.get(i);
            if (TimeUtil.getTimeInLong(reset.getEnd_time()) <= TimeUtil.getTimeInLong(first_event.getStart_time())) {
                if (TextUtils.equals(reset.getType(), reset_type) && TextUtils.equals(reset.status, "claimed")) {
                    current_cycle_reset = reset;
                    break;
                }
            }
        }

        // The first rest period is skipped for reset purposes only when it follows the claimed
        // reset with no working events in between, since that rest continues the reset already
        // claimed.
        if (current_cycle_reset != null) {
            // first event is a non-working status
            if (TextUtils.equals(first_event.getType_parameter(), "off_duty") ||
                    TextUtils.equals(first_event.getType_parameter(), "sleeper") ||
                    TextUtils.equals(first_event.getType_parameter(), "personal_conveyance"))
                skip_first_break_period = !LogsController.getInstance().anyWorkingEvents(all_events_for_cycle, TimeUtil.getTimeInLong(current_cycle_reset.getEnd_time()), TimeUtil.getTimeInLong(first_event.getStart_time()));
        }

        Timber.v("initialize" +
                "    fleetLog: " + fleet_log.getDate() +
                "    " + fleet_log.getCycle() +
                "    " + fleet_log.getTime_zone() +
                "    extra_days: " + extra_days +
                "    reset: " + reset_type +
                "    events: " + events.size());

        // Runs last because it needs events, cutoff, start_time, resets and reset_type set above.
        analyze();
    }

    //----------------
    // Public Methods
    //----------------

    @Override
    public HOSAvailabilityTimes get_hos_availability_times() {
        // A value of -1 from the controller means no cycle limit applies, so the shift and drive
        // figures below are not capped by it.
        int cycle_time_remaining = LogsController.getInstance().cycle_time_remaining;
        // 50400 s is the 14 hour shift and 39600 s the 11 hour drive limit; e.g. shift 45000 and
        // drive 30000 give 5400 and 9600, and the drive figure is then cut to 5400.
        int shift_duration_remaining = Math.max(50400 - shift_duration, 0);
        int drive_duration_remaining = Math.max(39600 - drive_duration, 0);
        // drive time can't be more than the remaining shift time
        if (drive_duration_remaining > shift_duration_remaining) {
            drive_duration_remaining = shift_duration_remaining;
        }

        HOSAvailabilityTimes h = new HOSAvailabilityTimes();
        h.cycle_time_remaining = cycle_time_remaining;
        h.shift_time_remaining = Math.min(shift_duration_remaining, cycle_time_remaining == -1 ? shift_duration_remaining : cycle_time_remaining);
        h.drive_time_remaining = Math.min(drive_duration_remaining, cycle_time_remaining == -1 ? drive_duration_remaining : cycle_time_remaining);
        h.checked_at = System.currentTimeMillis() / 1000L;
        // Rounds now down to a multiple of the interval and adds one interval, e.g. now 1000 and
        // interval 300 give 1200.
        h.next_hos_availability_check_at = (now - (now % hos_check_interval)) + hos_check_interval;

        // break time is only tracked without the 8 hour break exception
        if (!break_exception) {
            // 28800 s is the 8 hours of time allowed since the last 30 minute break.
            int break_duration_remaining = Math.max(28800 - break_duration, 0);
            h.break_time_remaining = break_duration_remaining;
        }

        return h;
    }

    @Override
    public List<CycleReset> get_cycle_resets() {
        return cycle_resets == null ? new ArrayList<CycleReset>() : cycle_resets;
    }

    @Override
    public List<Violation> get_violations() {
        return violations == null ? new ArrayList<Violation>() : violations;
    }

    @Override
    public long get_cutoff() {
        return cutoff;
    }

    private void analyze() {


        // Rebuilt on each analysis so totals never carry over from an earlier run.
        cycle_durations = new HashMap<>();

        Event event;
        Event next_event;

        shift_duration = 0;
        drive_duration = 0;
        break_duration = 0;

        // 0: no split period, 1: after a 2 hour off duty period, 2: after an 8 hour sleeper period
        int split_state = 0;
        // Totals since the latest split part ended, used to recompute shift and drive when the
        // other part of a split closes.
        int accumulated_after_sleeper = 0;
        int accumulated_after_sleeper_driving = 0;

        int on_duty_duration = 0;
        int driving_since_break = 0;
        int sleeper_duration = 0;
        int off_duty_duration = 0;

        // End of the latest 8 to 10 hour sleeper run; a 2 hour off-duty run counts as a split part
        // only if it starts after this.
        long end_of_long_sleeper = 0;

        for (int i = 0; i < events.size(); i++) {
            event = events.get(i);
            next_event = null;
            if (i + 1 < events.size())
                next_event = events.get(i + 1);


            // The last event runs until end_time, so an ongoing status is measured up to the log
            // end or now.
            int duration = (int) ((next_event != null ? TimeUtil.getTimeInLong(next_event.getStart_time()) : end_time) - TimeUtil.getTimeInLong(event.getStart_time()));
            event.setDuration(duration);
            event.setEnd_time_long(TimeUtil.getTimeInLong(event.getStart_time()) + duration);

            // Every event, rest included, adds to shift and break time; the rest rules below
            // subtract it or zero the totals when a run closes.
            shift_duration += event.getDuration();
            if (split_state == 1 || split_state == 2) accumulated_after_sleeper += event.getDuration();
            break_duration += event.getDuration();

            //--------------
            // Cycle Status
            //--------------
            if (TextUtils.equals(event.getType_parameter(), "driving") ||
                    TextUtils.equals(event.getType_parameter(), "on_duty") ||
                    TextUtils.equals(event.getType_parameter(), "yard_move")) {
                increment_cycle_durations(event);
                if (TextUtils.equals(event.getType_parameter(), "on_duty") ||
                        TextUtils.equals(event.getType_parameter(), "yard_move")) {
                    on_duty_duration += event.getDuration();
                }
            }


            if (TextUtils.equals(event.getType_parameter(), "driving")) {
                drive_duration += event.getDuration();
                driving_since_break += event.getDuration();
                if (split_state == 1 || split_state == 2)
                    accumulated_after_sleeper_driving += event.getDuration();
            }

            //--------------------
            // Sleeper Period Rule
            //--------------------
            if (TextUtils.equals(event.getType_parameter(), "sleeper")) {
                sleeper_duration += event.getDuration();
            }


            // Consecutive sleeper events are summed and judged only when the run ends.
            if (sleeper_duration > 0) {
                // last in the period
                if (next_event == null || !TextUtils.equals(next_event.getType_parameter(), "sleeper")) {
                    // 8 to 10 hours in the sleeper berth starts a split period
                    if (sleeper_duration >= 28800 && sleeper_duration < 36000) {
                        end_of_long_sleeper = event.getEnd_time_long();
                        // The sleeper run is excluded from the shift. Inside an open split the
                        // shift becomes the time since the earlier part minus this run, e.g. 18000
                        // s of driving then 32400 s of sleeper gives 50400 accumulated and a shift
                        // of 18000.
                        shift_duration -= sleeper_duration;
                        if (split_state == 1 || split_state == 2) {
                            shift_duration = accumulated_after_sleeper - sleeper_duration;
                            drive_duration = accumulated_after_sleeper_driving;
                        }
                        split_state = 2;
                        accumulated_after_sleeper = 0;
                        accumulated_after_sleeper_driving = 0;
                    }

                    // Cleared for every run, so sleeper shorter than 8 hours counts only through
                    // the off-duty rule.
                    sleeper_duration = 0;
                }
            }

            //-------------------
            // Off Duty Period Rule
            //-------------------
            if (TextUtils.equals(event.getType_parameter(), "sleeper") ||
                    TextUtils.equals(event.getType_parameter(), "off_duty") ||
                    TextUtils.equals(event.getType_parameter(), "personal_conveyance")) {
                off_duty_duration += event.getDuration();
            }

            // Sleeper, off duty and personal conveyance form one run, so a sleeper run is also
            // counted here.
            if (off_duty_duration > 0) {
                // last in the period
                if (next_event == null ||
                        !TextUtils.equals(next_event.getType_parameter(), "sleeper") &&
                        !TextUtils.equals(next_event.getType_parameter(), "off_duty") &&
                        !TextUtils.equals(next_event.getType_parameter(), "personal_conveyance")) {

                    // check for 30 minute break
                    if (off_duty_duration >= 1800) {
                        // Any rest of at least 1800 s restarts the time since the last break.
                        break_duration = 0;
                    }

                    // 10 hours off duty ends the shift
                    if (off_duty_duration >= 36000) {
                        // 36000 s, i.e. 10 hours of rest, starts a new shift and closes any split.
                        shift_duration = 0;
                        drive_duration = 0;
                        if (off_duty_duration >= (reset_hours * hours)) {
                            // The reset starts where the rest run began, its end minus its length.
                            long reset_start = event.getEnd_time_long() - off_duty_duration;
                            add_cycle_reset(reset_start);
                        }
                        split_state = 0;
                        accumulated_after_sleeper = 0;
                        on_duty_duration = 0;
                        accumulated_after_sleeper_driving = 0;
                    }
                    else if (off_duty_duration >= 7200 && end_of_long_sleeper < (event.getEnd_time_long() - off_duty_duration)) {
                        // Closing a split makes shift and drive the totals since the sleeper part.
                        if (split_state == 2 && accumulated_after_sleeper > 0) {
                            shift_duration = accumulated_after_sleeper;
                            drive_duration = accumulated_after_sleeper_driving;
                        }
                        // State 2 is kept only when nothing has accumulated since the sleeper;
                        // otherwise the split is now anchored on this 2 hour part.
                        split_state = split_state == 2 && accumulated_after_sleeper == 0 ? split_state : 1;
                        accumulated_after_sleeper = 0;
                        accumulated_after_sleeper_driving = 0;
                    }

                    // Cleared after add_cycle_reset has run, so only a reset formed by the very
                    // first rest run can be skipped.
                    first_break_period = false;
                    off_duty_duration = 0;
                }
            }

            //---------------------------------------------
            // End of Driving or On Duty Period
            //---------------------------------------------
            if (driving_since_break > 0 || on_duty_duration > 0) {
                // last in the period
                if (next_event == null || !TextUtils.equals(next_event.getType_parameter(), "driving")) {
                    // Working periods ending before the cutoff only clear driving time and report
                    // nothing, so on_duty_duration carries on to the next period.
                    if (event.getEnd_time_long() < cutoff) {
                        driving_since_break = 0;
                    }
                    else {
                        if (break_duration > 28800 && !break_exception) {
                            // Starts at the later of the driving start and the moment break time
                            // passed 8 hours, e.g. end 10000, driving 3600 and break 30000 give
                            // max(6400, 8800) = 8800.
                            add_violation("break_30", Math.max(event.getEnd_time_long() - driving_since_break, event.getEnd_time_long() - (break_duration - 28800)), event.getEnd_time_long());
                        }

                        if (drive_duration > 39600) {
                            add_violation("driving_11", Math.max(event.getEnd_time_long() - driving_since_break, event.getEnd_time_long() - (drive_duration - 39600)), event.getEnd_time_long());
                        }

                        if (shift_duration > 50400) {
                            add_violation("duty_14", Math.max(event.getEnd_time_long() - (shift_duration - 50400), event.getEnd_time_long() - (on_duty_duration > 0 ? on_duty_duration : shift_duration - 50400)), event.getEnd_time_long());
                        }

                        // The cycle violation start comes from the controller's
                        // cycleViolationTime, not from this event.
                        if (LogsController.getInstance().cycle_time_remaining == 0)
                            add_violation("cycle_" + CYCLE_HOURS.get(cycle), LogsController.getInstance().cycleViolationTime, event.getEnd_time_long());

                        on_duty_duration = 0;
                        driving_since_break = 0;
                    }
                }
            }
        }
    }

    private void add_cycle_reset(Long start_time) {


        // Ignores a reset formed by the first rest period when initialize decided it continues the
        // claimed reset.
        if (this.first_break_period && this.skip_first_break_period) return;

        if (cycle_resets == null) cycle_resets = new ArrayList<>();
        Long end_time = start_time + (reset_hours * hours);
        // A reset ending at or before the analysed window's start is ignored.
        if (end_time <= this.start_time) {
            return;
        }


        CycleReset reset = null;

        // An existing reset with the same start, end and type is reused so it is not created
        // twice.
        for (CycleReset reset_inner : this.resets) {
            if (TimeUtil.getTimeInLong(reset_inner.getStart_time()) == start_time && TimeUtil.getTimeInLong(reset_inner.getEnd_time()) == end_time && TextUtils.equals(reset_inner.getType(), reset_type)) {
                reset = reset_inner;
                break;
            }
        }

        if (reset != null) {
            cycle_resets.add(reset);
            return;
        }

        reset = new CycleReset();
        reset.setStart_time(TimeUtil.convertSecondsToTime(start_time));
        reset.setEnd_time(TimeUtil.convertSecondsToTime(end_time));
        reset.setStatus("claimed");
        reset.setType(reset_type);
        reset.setAssetId(AssestUtils.getInstance().getMainDriverID());
        cycle_resets.add(reset);

        // Zeroes the cycle totals of the CYCLE_DAYS dates from the reset start day, dropping work
        // counted before the reset; later work adds onto these zeros.
        TimeHolder current_time = new TimeHolder(start_time, time_zone);
        for (int i = 0; i < CYCLE_DAYS.get(cycle); i++) {
            cycle_durations.put(current_time.add_days(i).get_date(), 0);
        }
    }


    private void add_violation(String violation, Long start_time, Long end_time) {
        if (violations == null) violations = new ArrayList<>();

        // An end equal to now marks an ongoing violation, stored with no end time.
        end_time = end_time == now ? null : end_time;

        // Open violations are always kept; closed ones only when they end after the cutoff.
        if (end_time == null || end_time > cutoff) {
            Violation v = new Violation();
            v.setType(violation);
            v.setStart_time(TimeUtil.convertSecondsToTime(start_time));
            v.setEnd_time(end_time == null ? null : TimeUtil.convertSecondsToTime(end_time));
            v.setAssetId(AssestUtils.getInstance().getMainDriverID());
            violations.add(v);
        }
    }

    private void increment_cycle_durations(Event event) {
        TimeHolder current_time = new TimeHolder(TimeUtil.getTimeInLong(event.getStart_time()), time_zone);
        TimeHolder end_time = new TimeHolder(current_time.time + event.getDuration(), time_zone);

        // Splits the event at day boundaries, e.g. 23:00 to 01:00 credits 3600 s to each of the
        // two dates and the windows that include them.
        while (current_time.time < end_time.time) {
            TimeHolder next_time = current_time.tomorrow_beginning_of_day();
            int increment = (int) Math.min(end_time.time - current_time.time, next_time.time - current_time.time);

            for (int i = 0; i < CYCLE_DAYS.get(cycle); i++) {
                String date_string = current_time.add_days(i).get_date();
                if (cycle_durations.get(date_string) == null) {
                    cycle_durations.put(date_string, 0);
                }
                cycle_durations.put(date_string, cycle_durations.get(date_string) + increment);
            }
            current_time = next_time;
        }
    }
}
