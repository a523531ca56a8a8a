/*
 * Computes Canadian hours-of-service results for one driver's log. initialize trims the events to
 * a window ending at the log's end (or now, if earlier), keeps the qualifying duty-status events
 * and runs analyze. analyze walks them in time order, keeping running and per-day totals of duty,
 * driving and breaks, and records cycle resets and violations as it goes. The getters then read
 * the state analyze leaves behind, so they only carry results after initialize. Along the way,
 * each event's computed duration is written back through SqliteController, and the day rules read
 * each date's deferred-hours status from stored logs.
 */
package com.zenterio.harpie.analysers.hos;

import android.content.Context;
import android.os.Build;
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
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Analyze events for the purpose of HOS compliance
 */


public class CanadaSouthAnalyzer extends CycleAnalyzer implements CycleAnalyzerInterface {

    private static final String TAG = "CanadaSouthPropertyAnalyzer";

    /**
     * Cycle name, used as the key into CYCLE_HOURS and CYCLE_DAYS and compared with
     * "canada120h14d" when a reset is recorded.
     */
    private String cycle;
    /**
     * Set by add_cycle_reset on the canada120h14d cycle and cleared by any off-duty run of at
     * least 86400 s. While it is set, using more than 252000 s of cycle time adds
     * canada_break_24_70.
     */
    private boolean cycle_break_required;

    /**
     * Events from start_time on are analysed. Violations must end after cutoff to be kept, so the
     * days before cutoff only feed the totals.
     */
    private long start_time;
    private long end_time;
    private long cutoff;

    /**
     * True when the first event is an off status and a claimed reset of this type ends before it
     * with no working events in between. Together with first_break_period, it stops the first
     * off-duty run from being recorded as a new cycle reset.
     */
    private boolean skip_first_break_period;
    /**
     * Cleared when the first off-duty run closes, whatever its length.
     */
    private boolean first_break_period;

    /**
     * 36 for reset type "36_hour", 72 for any other type. Multiplied by hours, this gives the
     * off-duty length that counts as a cycle reset.
     */
    private int reset_hours;

    private String time_zone;
    /**
     * Seconds between availability checks. The next check time is rounded to a multiple of this
     * value, so it must be nonzero.
     */
    private int hos_check_interval;

    /**
     * Local-midnight Dates of days covered by an off-duty run of at least 35940 s. A Day2 deferral
     * needs its day to be in this list.
     */
    List<Date> consecutive_10_hour_break;

    /**
     * Records a driving stretch that ended with more than 57600 s elapsed since the last break. It
     * is kept until the next rest decides how much of a split sleeper period may be subtracted.
     */
    class PotentialViolation {
        long total_duration;
        long drive_duration;
        long drive_end_time;

        PotentialViolation(long total_duration, long drive_duration, long drive_end_time) {
            this.total_duration = total_duration; // The time since the last break
            this.drive_duration = drive_duration; // The drive time since the last break
            this.drive_end_time = drive_end_time; // An example of when a violation occurred
        }
    }

    /**
     * Combined length, in hours, of two sleeper pieces that counts as a reset: 10 alone, 8 with a
     * co-driver.
     */
    private int split_total;

    private Assest driver;
    private String reset_type;

    /**
     * Running totals in seconds since the last reset: elapsed time, on-duty time (including
     * driving and yard moves) and driving. They are cleared by 28800 s off duty and rebuilt from
     * the prev_ totals when a split sleeper period completes.
     */
    private int total_duration;
    private int drive_duration;
    private int shift_duration;
    /**
     * For each date, on-duty seconds of that date and of the CYCLE_DAYS-1 dates before it, so each
     * entry is the rolling cycle total ending on that date. A new reset writes zeros for its days.
     */
    private Map<String, Integer> cycle_durations;
    /**
     * Per date, the pieces of off-duty runs of 30 min or more that fall within that local day. A
     * list only exists once a value is added to it.
     */
    private Map<String, List<Integer>> break_durations = new HashMap<>();
    /**
     * Per date, seconds of that day's break assigned to an 8-hour shift reset. The daily 10-hour
     * check subtracts these seconds before demanding 7140 s of other break.
     */
    private Map<String, Integer> shift_reset_durations;
    /**
     * Each entry holds {start, length} in seconds of an off-duty run of at least 28740 s.
     */
    private List<long[]> shift_reset_periods;
    /**
     * Null until the first candidate is added, and set back to null after each processing pass.
     */
    private List<PotentialViolation> potential_16_hour_violations;

    private List<CycleReset> cycle_resets = new ArrayList<>();
    /**
     * Copy of the stored resets, searched for a claimed reset of this type so existing records are
     * reused instead of duplicated.
     */
    private List<CycleReset> resets;
    /**
     * Per-date driving and on-duty seconds for the date itself only, fed by increment_durations.
     */
    private Map<String, Integer> drive_durations = new HashMap<>();
    private Map<String, Integer> shift_durations = new HashMap<>();

    private Context context;
    /**
     * Minimum sleeper piece, in hours, that can be part of a split: 2 alone, 4 with a co-driver.
     */
    private int split_min;
    /**
     * Starting value of analyze's local epoch, the end of the last 24-hour break. Zero means none
     * has been seen, so canada_break_24 is raised for every scanned day until one occurs.
     */
    private long epoch;

    /**
     * Duty-status events kept by initialize, in the order LogsController returned them. analyze
     * takes each duration from the next event's start, so this order is the order of time.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * Wall-clock seconds at initialize. add_violation treats an end equal to this as still open.
     */
    private long now;
    private List<Violation> violations = new ArrayList<>();

    /**
     * Set by a Day1 deferral to 10 hours minus that day's breaks, so the next Day2 day needs that
     * much more than 10 hours. For example, a 9-hour Day1 break leaves 1 hour, and Day2 then needs
     * 11 hours less 60 s.
     */
    private int day1DeferredOffTime = 0;

    /**
     * Sets limits from the log's co-driver and reset settings, then builds the analysis window.
     * With _extra_days 0, start_time is the beginning of the day 14 days before the end day and
     * cutoff is the beginning of the end day. Subtracting 1 s places an end exactly at midnight in
     * the previous day. If no qualifying events remain, analyze never runs, and the getters report
     * empty lists and zero totals.
     */
    @Override
    public void initialize(Assest _driver, Log _log, int _extra_days, List<Event> _events, List<CycleReset> _resets) {
        resets = new ArrayList<>();
        resets.addAll(_resets);
        this.driver = _driver;
        this.cycle = _log.getCycle();
        this.time_zone = _log.getTime_zone();
        this.reset_type = _log.reset_type();
        this.reset_hours = TextUtils.equals(this.reset_type, "36_hour") ? 36 : 72;
        this.split_min = (_log.has_co_driver() ? 4 : 2);
        this.split_total = (_log.has_co_driver() ? 8 : 10);
        this.now = System.currentTimeMillis() / 1000L;
        this.epoch = 0L;
        this.end_time = Math.min(TimeUtil.getTimeInLong(_log.getUtc_end_time()), now);
        this.start_time = new TimeHolder(end_time - 1L, time_zone).beginning_of_day(-(_extra_days + 14)).time;
        this.cutoff = new TimeHolder(end_time - 1L, time_zone).beginning_of_day(-_extra_days).time;

        List<Event> tmpEvents = LogsController.getInstance().getEventsBetweenTimes(_events, this.start_time, this.end_time);
        this.hos_check_interval = _log.get_hos_availability_check_seconds_interval(this.driver);
        this.skip_first_break_period = false;
        this.first_break_period = true;

        this.context = context;

        for (Event event : tmpEvents) {
            if ((event.getType().intValue() == 1 || event.getType().intValue() == 3 ||
                    event.getType().intValue() == 2)
                    && event.getStatus() == 1) {
                events.add(event);
            }
        }
        if (events.size() > 0) {
            Event first_event = events.get(0);
            CycleReset _cycleReset = null;
            // Walks the resets from the last one backward and takes the first claimed reset of
            // this type that ends at or before the first event's start.
            for (int i = resets.size() - 1; i >= 0; --i) {
                if (TimeUtil.getTimeInLong(resets.get(i).getEnd_time()) <= TimeUtil.getTimeInLong(first_event.getStart_time())) {
                    if (TextUtils.equals(resets.get(i).getType(), this.reset_type) &&
                            TextUtils.equals(resets.get(i).getStatus(), "claimed")) {
                        _cycleReset = resets.get(i);
                        break;
                    }
                }
            }
            // The skip applies only when the analysis opens in an off status and no working events
            // fall between that reset's end and the first event.
            if (_cycleReset != null && (TextUtils.equals(first_event.getType_parameter(), "off_duty") ||
                    TextUtils.equals(first_event.getType_parameter(), "sleeper") ||
                    TextUtils.equals(first_event.getType_parameter(), "personal_conveyance"))) {
                this.skip_first_break_period = !LogsController.getInstance().anyWorkingEvents(_events, TimeUtil.getTimeInLong(_cycleReset.getEnd_time()), TimeUtil.getTimeInLong(first_event.getStart_time()));
            }
            Timber.v("initialize    fleetLog: " + _log.getDate() + "    " + _log.getCycle() + "    " + _log.getTime_zone() + "    extra_days: " + _extra_days + "    reset: " + this.reset_type + "    events: " + this.events.size());

            this.analyze();
        }
    }

    /**
     * Remaining shift is the smallest of 16 hours less elapsed time, 14 hours less running duty
     * and 14 hours less today's duty, floored at 0. Remaining drive is 13 hours less running or
     * today's driving, floored at 0 and capped by the shift value. A cycle value of -1 leaves both
     * uncapped; any other value caps them. The next check rounds now down to the interval and adds
     * one interval: now 1000 with interval 300 gives 1200.
     */
    @Override
    public HOSAvailabilityTimes get_hos_availability_times() {
        HOSAvailabilityTimes byLog_availabilityTimes;
        String today = new TimeHolder(end_time, time_zone).get_date();

        int cycleRemaining = LogsController.getInstance().cycle_time_remaining;
        int shiftRemaining = Math.min(16 * hours - total_duration, 14 * hours - shift_duration);
        shiftRemaining = Math.min(shiftRemaining, 14 * hours - (shift_durations.get(today) != null ? shift_durations.get(today) : 0));
        shiftRemaining = Math.max(shiftRemaining, 0);

        int driveRemaining = Math.min(13 * hours - drive_duration, 13 * hours - (drive_durations.get(today) != null ? drive_durations.get(today) : 0));
        driveRemaining = Math.max(driveRemaining, 0);
        driveRemaining = Math.min(driveRemaining, shiftRemaining);

        byLog_availabilityTimes = new HOSAvailabilityTimes();
        byLog_availabilityTimes.cycle_time_remaining = cycleRemaining;
        byLog_availabilityTimes.shift_time_remaining = Math.min(shiftRemaining, (cycleRemaining != -1 ? cycleRemaining : shiftRemaining));
        byLog_availabilityTimes.drive_time_remaining = Math.min(driveRemaining, (cycleRemaining == -1 ? driveRemaining : cycleRemaining));
        byLog_availabilityTimes.checked_at = System.currentTimeMillis() / 1000L;
        byLog_availabilityTimes.next_hos_availability_check_at = now - now % hos_check_interval + hos_check_interval;

        return byLog_availabilityTimes;
    }

    @Override
    public List<CycleReset> get_cycle_resets() {
        // Never returns null. Before any reset is found, the shared empty list is returned.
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

    /**
     * Adds one calendar day to a yyyy-MM-dd string in the device's default time zone, letting
     * Calendar carry month and year rollovers. An unparseable input prints the stack trace and
     * returns null.
     */
    public static String getNextDate(String curDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = format.parse(curDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String newDate = format.format(calendar.getTime());
            return newDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Single pass over the events in time order. Each event gets its duration and feeds the
     * running and per-day totals. A closing sleeper run may complete a split period, a closing
     * off-duty run may record breaks and resets, and each closing work stretch is checked against
     * the limits. After the pass, pending 16-hour candidates are flushed, shift-reset seconds are
     * allocated, and each full day from cutoff is checked for breaks.
     */
    private void analyze() {
        cycle_durations = new HashMap<>();
        shift_durations = new HashMap<>();
        drive_durations = new HashMap<>();
        break_durations = new HashMap<>();
        shift_duration = 0;
        drive_duration = 0;
        total_duration = 0;
        cycle_break_required = false;
        shift_reset_periods = new ArrayList<>();
        shift_reset_durations = new HashMap<>();
        // Local copy, so the field stays at its initial value across runs.
        long epoch = this.epoch;

        int rest_duration = 0, off_duty_duration = 0, drive_since_break = 0, shift_since_rest = 0;

        // prev_period is the length of the current first sleeper piece, or 0 if there is none. The
        // prev_ totals count what happened after that piece, to replace the running totals if a
        // second piece completes the split.
        int prev_period = 0, prev_total_duration = 0, prev_shift_duration = 0, prev_drive_duration = 0;
        consecutive_10_hour_break = new ArrayList<>();
        for (int i = 0; i < events.size(); ++i) {
            Event e = events.get(i);
            Event next_event = null;
            if (i + 1 < events.size()) {
                next_event = events.get(i + 1);
            }
            e.getStart_time().split("T");
            // The last event runs until end_time, which is never later than now.
            e.setDuration((int) ((next_event != null ? TimeUtil.getTimeLong(next_event.getStart_time()) : end_time) - TimeUtil.getTimeInLong(e.getStart_time())));
            e.setEnd_time_long(TimeUtil.getTimeInLong(e.getStart_time()) + e.getDuration());
            SqliteController.getInstance().upsertEvent(e, this.driver);

            total_duration += e.getDuration();

            if (prev_period > 0) {
                prev_total_duration += e.getDuration();
            }
            // Working statuses feed the per-day cycle, shift and drive maps as well as the running
            // duty totals.
            if (TextUtils.equals(e.getType_parameter(), "driving") || TextUtils.equals(e.getType_parameter(), "on_duty") || TextUtils.equals(e.getType_parameter(), "yard_move")) {
                increment_durations(e);
                shift_duration += e.getDuration();
                shift_since_rest += e.getDuration();
                if (prev_period > 0) {
                    prev_shift_duration += e.getDuration();
                }
            }
            if (TextUtils.equals(e.getType_parameter(), "driving")) {
                drive_duration += e.getDuration();
                drive_since_break += e.getDuration();
                if (prev_period > 0) {
                    prev_drive_duration += e.getDuration();
                }
            }
            if (TextUtils.equals(e.getType_parameter(), "sleeper")) {
                rest_duration += e.getDuration();
            }
            // A sleeper run is judged only once it ends, so consecutive sleeper events count as
            // one piece.
            if (rest_duration > 0 && (next_event == null || !TextUtils.equals(next_event.getType_parameter(), "sleeper"))) {
                // Only pieces of at least split_min hours and under 28800 s qualify. A longer run
                // is a full reset and is handled in the off-duty block below.
                if (rest_duration >= (this.split_min * hours) && rest_duration < 28800) {
                    // With no co-driver, a 3-hour piece followed by a 7-hour piece reaches 10
                    // hours. The totals then become only what accrued after the first piece,
                    // including the second piece.
                    boolean reset = ((prev_period + rest_duration) >= (this.split_total * hours));
                    if (reset) {
                        total_duration = prev_total_duration;
                        shift_duration = prev_shift_duration;
                        drive_duration = prev_drive_duration;
                    }
                    // A piece becomes the new anchor when there is none, when it completes a
                    // split, or when it is longer than the anchor. Without a split, pending
                    // 16-hour candidates are judged with no adjustment. With a split, the first
                    // piece's length is subtracted.
                    if (prev_period == 0 || reset || rest_duration > prev_period) {
                        if (!reset) {
                            prev_period = 0;
                        }
                        process_potential_16_hour_violations(prev_period);

                        prev_period = rest_duration;
                        prev_total_duration = 0;
                        prev_shift_duration = 0;
                        prev_drive_duration = 0;
                    }
                }
                rest_duration = 0;
            }

            if (TextUtils.equals(e.getType_parameter(), "sleeper") || TextUtils.equals(e.getType_parameter(), "off_duty") || TextUtils.equals(e.getType_parameter(), "personal_conveyance")) {
                off_duty_duration += e.getDuration();
            }

            // The off-duty run, which also counts sleeper and personal conveyance, is judged only
            // when the next event leaves those statuses or the events end.
            if (off_duty_duration > 0 && (next_event == null || !TextUtils.equals(next_event.getType_parameter(), "sleeper")
                    && !TextUtils.equals(next_event.getType_parameter(), "off_duty")
                    && !TextUtils.equals(next_event.getType_parameter(), "personal_conveyance"))) {
                if (off_duty_duration >= 1800) {
                    android.util.Log.e("endtime", "" + e.getEnd_time_long());
                    // The run's start is its end less its accumulated length.
                    increment_break_durations((e.getEnd_time_long()) - off_duty_duration, off_duty_duration);

                }
                // 28800 s off resets the shift. Pending 16-hour candidates are judged unadjusted
                // before the split anchor is dropped.
                if (off_duty_duration >= 28800) {
                    total_duration = 0;
                    shift_duration = 0;
                    drive_duration = 0;
                    process_potential_16_hour_violations();
                    prev_period = 0;
                    prev_total_duration = 0;
                    shift_since_rest = 0;
                    prev_shift_duration = 0;
                    prev_drive_duration = 0;
                }
                if (off_duty_duration >= 86400) {
                    /** got a 24 hour break **/
                    epoch = e.getEnd_time_long();
                    this.cycle_break_required = false;
                }
                if (off_duty_duration >= (this.reset_hours * hours)) {
                    /** got a 36 or 72 consecutive hour break **/
                    add_cycle_reset(e.getEnd_time_long() - off_duty_duration);
                }
                // Any closed off-duty run ends the first break period, even one shorter than 30
                // min.
                this.first_break_period = false;
                off_duty_duration = 0;
            }

            // Runs after any working or driving event not followed by driving, so each driving
            // stretch is checked once, at its end.
            if ((drive_since_break > 0 || shift_since_rest > 0) && (next_event == null || !TextUtils.equals(next_event.getType_parameter(), "driving"))) {
                // Before cutoff, only the drive stretch is cleared; shift_since_rest keeps growing
                // until a later check or 28800 s off.
                if (e.getEnd_time_long() < cutoff) {
                    drive_since_break = 0;
                } else {
                    SqliteController.getInstance().getLog(e.getStart_time());

                    // The start is the later of the stretch's start and the moment 13 hours were
                    // crossed. With 50400 s of driving in a 10800 s stretch ending at E, the start
                    // is E-3600.
                    if (drive_duration > 46800 && TextUtils.equals(e.getType_parameter(), "driving")) {
                        add_violation("canada_driving_13", Math.max(e.getEnd_time_long() - drive_since_break, e.getEnd_time_long() - (drive_duration - 46800)), e.getEnd_time_long());
                    }
                    // Same rule for 14 hours of duty. If shift_since_rest is 0, both terms equal
                    // the crossing time.
                    if (shift_duration > 50400 && TextUtils.equals(e.getType_parameter(), "driving")) {
                        add_violation("duty_14",
                                Math.max(e.getEnd_time_long() - (shift_duration - 50400), e.getEnd_time_long() - (shift_since_rest > 0 ? shift_since_rest : shift_duration - 50400)), e.getEnd_time_long());
                    }
                    // Whether 16 hours elapsed is a violation depends on a later split sleeper
                    // piece, so it is stored instead of reported.
                    if (total_duration > 57600 && TextUtils.equals(e.getType_parameter(), "driving")) {
                        add_potential_16_hour_violation(total_duration, drive_since_break, e.getEnd_time_long());
                    }
                    // Visits each local day from the stretch's start through its end, applying the
                    // daily and cycle rules per day.
                    TimeHolder end_of_drive = new TimeHolder(e.getEnd_time_long(), this.time_zone);
                    TimeHolder scan_day = new TimeHolder(e.getEnd_time_long() - drive_since_break, this.time_zone);
                    while (scan_day.time <= end_of_drive.time) {
                        String date_string = scan_day.get_date();
                        TimeHolder next_day = scan_day.tomorrow_beginning_of_day();
                        String prev_date_string = scan_day.get_date();
                        Log prevLog = SqliteController.getInstance().getLog(prev_date_string);
                        int stamp = 0;
                        if (prevLog != null) {
                            stamp = prevLog.getDeferredHours();
                        }
                        // Daily 13- and 14-hour limits are skipped on a Day1 deferral day.
                        boolean dailyLimitApplies = stamp == Utilities.DeferredHoursStatus.None.getValue()
                                || stamp == Utilities.DeferredHoursStatus.Day2.getValue();

                        // Cycle time used so far
                        long cycleRemaining = (CYCLE_HOURS.get(cycle) * hours) - LogsController.getInstance().cycle_time_remaining;
                        // Reported from LogsController's recorded violation time whenever no cycle
                        // time remains.
                        if (LogsController.getInstance().cycle_time_remaining == 0) {
                            add_violation("cycle_" + CYCLE_HOURS.get(cycle), LogsController.getInstance().cycleViolationTime, e.getEnd_time_long());
                        }
                        long _day_drive_duration = (drive_durations.get(date_string) != null ? drive_durations.get(date_string) : 0);
                        if (_day_drive_duration > 46800L && dailyLimitApplies) {
                            long time_check = Math.min(next_day.time, e.getEnd_time_long());
                            add_violation("canada_daily_driving_13", Math.max(Math.max(e.getEnd_time_long() - drive_since_break, scan_day.time), time_check - (_day_drive_duration - 46800L)), time_check);
                        }
                        long _day_duration = (shift_durations.get(date_string) != null ? shift_durations.get(date_string) : 0);
                        if (_day_duration > 50400L && dailyLimitApplies) {
                            long time_check = Math.min(next_day.time, e.getEnd_time_long());
                            add_violation("canada_daily_duty_14", Math.max(Math.max(e.getEnd_time_long() - drive_since_break, scan_day.time), time_check - (_day_duration - 50400L)), time_check);
                        }
                        // Raised when the last 24-hour break ended more than a day before the
                        // scanned day's beginning 14 days back. With epoch 0, it is raised every
                        // time.
                        if ((epoch - 86400L) < scan_day.beginning_of_day(-14).time) {
                            long time_check = Math.min(next_day.time, e.getEnd_time_long());
                            add_violation("canada_break_24", Math.max(e.getEnd_time_long() - drive_since_break, scan_day.time), time_check);
                        }
                        // Only while a canada120h14d reset is in effect and more than 252000 s of
                        // cycle time is used. The start is moved to when that amount was crossed.
                        if (this.cycle_break_required && cycleRemaining > 252000L) {
                            long time_check = Math.min(next_day.time, e.getEnd_time_long());
                            add_violation("canada_break_24_70", Math.max(Math.max(e.getEnd_time_long() - drive_since_break, scan_day.time), time_check - (cycleRemaining - 252000L)), time_check);
                        }
                        scan_day = next_day;
                    }
                    drive_since_break = 0;
                    shift_since_rest = 0;
                }
            }
        }
        // Candidates left after the last event are judged with no adjustment.
        process_potential_16_hour_violations();

        // Must follow the pass, because it reads the complete break_durations, and precede the
        // daily checks, which read shift_reset_durations.
        this.allocate_shift_reset_durations();

        // Daily break checks
        TimeHolder _day = new TimeHolder(cutoff, time_zone);
        // Checks each full day from cutoff up to, not including, the end_time's day.
        TimeHolder _end = new TimeHolder(end_time, time_zone).beginning_of_day();
        while (_day != null && _day.time < _end.time) {
            TimeHolder _tomorrow = _day.tomorrow_beginning_of_day();


            String today = _day.get_date();

            int total_break = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (break_durations.get(today) != null) {
                    total_break = break_durations.get(today).stream().reduce(0, (a, b) -> a + b);
                }
            }
            else if (break_durations.get(today) != null) {
                for (int i = 0; i < break_durations.get(today).size(); i++) {
                    total_break += break_durations.get(today).get(i);
                }
            }
            int reset_duration = shift_reset_durations.get(today) != null ? shift_reset_durations.get(today) : 0;
            int max_break = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (break_durations.get(today) != null) {
                    // Lists are created only as a value is added, so they are never empty here.
                    max_break = break_durations.get(today).stream().max((int1, int2) -> int1.compareTo(int2)).get();
                }
            }
            else {
                if (break_durations.get(today) != null && break_durations.get(today).size() > 0) {
                    // Sorts the stored list in place; later readers only sum it.
                    Collections.sort(break_durations.get(today));

                    max_break = break_durations.get(today).get(break_durations.get(today).size() - 1);
                }
            }

            String curDate1 = _day.get_date();
            Log log1 = SqliteController.getInstance().getLog(curDate1);
            int deferrdHour = 0;
            if (log1 != null) {
                log1.getDeferredHours();
                deferrdHour = SqliteController.getInstance().getLogDeferHour(log1.getId());
            }
            // Stored values outside 0-2 count as 0 before indexing the enum's values.
            if (deferrdHour < 0 || deferrdHour > 2) {
                deferrdHour = 0;
            }

            Utilities.DeferredHoursStatus deferredHoursStatus = Utilities.DeferredHoursStatus.values()[deferrdHour];

            switch(deferredHoursStatus) {
                case None:
                    // The day needs 35940 s of breaks (10 hours less 60 s), and 7140 s of them
                    // must remain after the seconds assigned to a shift reset.
                    if (!(total_break >= 35940 && (total_break - reset_duration >= 7140))) {
                        add_violation("canada_daily_break_10", _day.time, _tomorrow.time); /** break violation */
                    }
                    break;
                case Day1:
                    // Day1 needs 28740 s of breaks in total, and its longest single piece must
                    // also reach 28740 s.
                    if(total_break < 28740) {
                        add_violation("daily_break_8", _day.time, _tomorrow.time); /** break violation */
                    }
                    else {
                        if(max_break < 28740) {
                            add_violation("consecutive_off_8", _day.time, _tomorrow.time); /** break violation */
                        }
                    }
                    // Can go negative when the day had more than 10 hours off, which lowers the
                    // next Day2 requirement.
                    day1DeferredOffTime = (10 * hours) - total_break;
                    break;
                case Day2:
                    // For example, a 1-hour Day1 deficit makes Day2 need 39540 s (11 hours less 60
                    // s).
                    if (total_break < ((10 * hours) + day1DeferredOffTime-60)) {
                        add_violation("deferred_break_12", _day.time, _tomorrow.time);
                    }
                    {
                        Date date1 = new Date(_day.time * 1000);
                        System.out.println(date1);
                        // Matches by equal milliseconds, so the day's beginning must equal a Date
                        // recorded by increment_break_durations.
                        if (!consecutive_10_hour_break.contains(date1)) {
                            add_violation("deferred_break_10", _day.time, _tomorrow.time);
                        }
                    }
                    break;
            }

            _day = _tomorrow;
        }
    }

    /**
     * Ignores the first off-duty run when a claimed reset already covers it, and ignores windows
     * ending at or before start_time. A stored reset with the same start, end and type is reused.
     * Otherwise a new claimed reset is created for the main driver, and the cycle totals of the
     * CYCLE_DAYS dates from its start day are zeroed.
     */
    private void add_cycle_reset(Long start_time) {
        if (!(this.first_break_period && this.skip_first_break_period)) {
            if (this.cycle_resets == null) this.cycle_resets = new ArrayList<>();

            Long end_time = start_time + this.reset_hours * hours;
            if (end_time > this.start_time) {
                CycleReset _cycleReset = null;
                for (CycleReset cycleReset : resets) {
                    if (TimeUtil.getTimeInLong(cycleReset.getStart_time()) == start_time &&
                            TimeUtil.getTimeInLong(cycleReset.getEnd_time()) == end_time && TextUtils.equals(cycleReset.getType(), this.reset_type)) {
                        _cycleReset = cycleReset;
                        break;
                    }
                }
                // A reset, whether found now or stored by an earlier analysis, starts the 24-hour
                // break requirement, and only on canada120h14d.
                this.cycle_break_required = TextUtils.equals(this.cycle, "canada120h14d");
                if (_cycleReset != null) {
                    this.cycle_resets.add(_cycleReset);
                } else {
                    CycleReset cycleReset = new CycleReset();
                    cycleReset.setStart_time(TimeUtil.convertSecondsToTime(start_time));
                    cycleReset.setEnd_time(TimeUtil.convertSecondsToTime(end_time));
                    cycleReset.setType(this.reset_type);
                    cycleReset.setStatus("claimed");
                    cycleReset.setAssetId(AssestUtils.getInstance().getMainDriverID());
                    this.cycle_resets.add(cycleReset);
                    TimeHolder _reset_day = new TimeHolder(start_time, this.time_zone);
                    for (int i = 0; i < CYCLE_DAYS.get(this.cycle); ++i) {
                        this.cycle_durations.put(_reset_day.add_days(i).get_date(), 0);
                    }
                }
            }
        }
    }

    /**
     * An end equal to now means still ongoing, so it is stored as null, except for
     * canada_daily_break_10, which keeps its day bounds. Violations are kept only if open or
     * ending after cutoff.
     */
    private void add_violation(String _s, Long _start_time, Long _end_time) {
        if (this.violations == null) this.violations = new ArrayList<>();
        if (_end_time != null && _end_time == now && !TextUtils.equals(_s, "canada_daily_break_10")) {
            _end_time = null;
        }

        if (_end_time == null || _end_time > this.cutoff) {
            Violation violation = new Violation();
            violation.setType(_s);
            violation.setStart_time(TimeUtil.convertSecondsToTime(_start_time));
            violation.setEnd_time(_end_time != null ? TimeUtil.convertSecondsToTime(_end_time) : null);
            violation.setAssetId(AssestUtils.getInstance().getMainDriverID());
            this.violations.add(violation);
        }
    }

    private void add_potential_16_hour_violation(int _total_duration, int _drive_duration, long _drive_end_time) {
        if (this.potential_16_hour_violations == null) this.potential_16_hour_violations = new ArrayList<>();
        this.potential_16_hour_violations.add(new PotentialViolation(_total_duration, _drive_duration, _drive_end_time));
    }

    private void process_potential_16_hour_violations() {
        process_potential_16_hour_violations(0);
    }

    /**
     * Subtracts the split adjustment from each stored elapsed total. The start is the later of the
     * stretch's start and when 16 hours were crossed. Total 61200 s, adjustment 0 and a 7200 s
     * stretch ending at E give E-3600.
     */
    private void process_potential_16_hour_violations(int _adjustment) {
        if (this.potential_16_hour_violations == null) this.potential_16_hour_violations = new ArrayList<>();

        for (PotentialViolation potential_16_hour_violation : this.potential_16_hour_violations) {
            long adjusted_duration = potential_16_hour_violation.total_duration - _adjustment;
            if (adjusted_duration > 57600L) {
                add_violation(
                        "canada_duty_16",
                        Math.max(
                                potential_16_hour_violation.drive_end_time - potential_16_hour_violation.drive_duration,
                                potential_16_hour_violation.drive_end_time - (adjusted_duration - 57600L)
                        ),
                        potential_16_hour_violation.drive_end_time
                );
            }
        }
        this.potential_16_hour_violations = null;
    }

    /**
     * Spreads 8 hours of each long off-duty run over the days it covers. Each day takes its break
     * beyond 2 hours and beyond any earlier allocation, capped by the run's seconds that day.
     * Seconds the next day cannot hold are moved onto this day. For a 9-hour run split 3 and 6
     * hours over midnight, day A takes 1 hour plus 1 hour that B cannot hold. Day B's own break
     * (at least the 6-hour piece) takes 4 hours, then the last 2 because the run ends that day.
     */
    private void allocate_shift_reset_durations() {
        for (long[] shift_reset_period : shift_reset_periods) {
            long total_seconds_to_allocate = 28800L;
            TimeHolder reset_day = new TimeHolder(shift_reset_period[0], this.time_zone);
            TimeHolder reset_end = new TimeHolder(reset_day.time + shift_reset_period[1], this.time_zone);

            while (reset_day.time < reset_end.time && total_seconds_to_allocate > 0) {
                TimeHolder next_day = reset_day.tomorrow_beginning_of_day();
                int seconds_in_reset_day = (int) Math.min(reset_end.time - reset_day.time, next_day.time - reset_day.time);
                String today = reset_day.get_date();
                int total_break = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (break_durations.get(today) != null) {
                        total_break = break_durations.get(today).stream().reduce(0, (a, b) -> a + b);
                    }

                }
                else if (break_durations.get(today) != null) {
                    for (int i = 0; i < break_durations.get(today).size(); i++) {
                        total_break += break_durations.get(today).get(i);
                    }
                }

                int reset_duration = shift_reset_durations.get(today) != null ? shift_reset_durations.get(today) : 0;
                int allocated_seconds = (int) Math.min(
                        Math.min(
                                Math.max(
                                        total_break - reset_duration - 7200, 0),
                                seconds_in_reset_day),
                        total_seconds_to_allocate
                );
                total_seconds_to_allocate -= allocated_seconds;
                reset_duration += allocated_seconds;
                if (total_seconds_to_allocate > 0) {
                    // If the run ends before the next midnight, every remaining second stays on
                    // this day.
                    if (reset_end.time <= next_day.time) {
                        reset_duration += total_seconds_to_allocate;
                    }
                    else {
                        long extra_seconds_in_reset_day = total_seconds_to_allocate - Math.min(
                                reset_end.time - next_day.time,
                                next_day.tomorrow_beginning_of_day().time - next_day.time
                        );
                        if ((extra_seconds_in_reset_day) > 0) {
                            total_seconds_to_allocate -= extra_seconds_in_reset_day;
                            reset_duration += extra_seconds_in_reset_day;
                        }
                    }
                }
                shift_reset_durations.put(today, reset_duration);
                reset_day = next_day;
            }
        }
    }

    /**
     * Splits a working event at each local midnight. Each day's piece is added to that date's
     * shift total (and drive total when driving) and to the cycle totals of that date and the next
     * CYCLE_DAYS-1 dates.
     */
    private void increment_durations(Event _event) {

        TimeHolder event_day = new TimeHolder(TimeUtil.getTimeInLong(_event.getStart_time()), this.time_zone);
        TimeHolder end_day = new TimeHolder(event_day.time + _event.getDuration(), this.time_zone);

        while (event_day.time < end_day.time) {
            TimeHolder next_day = event_day.tomorrow_beginning_of_day();
            int day_duration = (int) Math.min(end_day.time - event_day.time, next_day.time - event_day.time);

            for (int i = 0; i < CYCLE_DAYS.get(this.cycle); ++i) {
                String next_date_string = event_day.add_days(i).get_date();
                if (cycle_durations.get(next_date_string) == null) cycle_durations.put(next_date_string, 0);
                cycle_durations.put(next_date_string, cycle_durations.get(next_date_string) + day_duration);
                if (i == 0) {
                    if (shift_durations.get(next_date_string) == null) shift_durations.put(next_date_string, 0);
                    shift_durations.put(next_date_string, shift_durations.get(next_date_string) + day_duration);
                    if (TextUtils.equals(_event.getType_parameter(), "driving")) {
                        if (drive_durations.get(next_date_string) == null) drive_durations.put(next_date_string, 0);
                        drive_durations.put(next_date_string, drive_durations.get(next_date_string) + day_duration);
                    }
                }
            }
            event_day = next_day;
        }
    }

    /**
     * Runs of 28740 s or more become shift-reset candidates. Runs of 35940 s or more mark the days
     * they cover in consecutive_10_hour_break. Every run is then split at local midnights into
     * per-day break pieces.
     */
    private void increment_break_durations(long _start_time, int _duration) {
        if (_duration >= 28740) {
            this.shift_reset_periods.add(new long[]{_start_time, _duration});
        }
        if (_duration >= 35940) {

            TimeHolder _start_day = new TimeHolder(_start_time, this.time_zone).beginning_of_day();
            long _end_time = _start_time + _duration;
            TimeHolder _end_day = new TimeHolder(_end_time, this.time_zone).beginning_of_day();
            TimeHolder next_day_tomorrow = new TimeHolder(_start_day.time, this.time_zone).tomorrow_beginning_of_day();
            Date date = new Date(_start_day.time * 1000);
            System.out.println(date);
            Date date1 = new Date(_end_day.time * 1000);
            System.out.println(date1);
            Date date2 = new Date(next_day_tomorrow.time * 1000);
            System.out.println(date2);
            // Days strictly between the start day and the end day are fully covered. A run from
            // 20:00 on day A to 02:00 on day D gives 3, so B and C are added.
            int diffDays = (int) ((date1.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
            int numberOfDates = diffDays - 1;
            if (numberOfDates > 0) {
                for (int iterator1 = 0; iterator1 < numberOfDates; iterator1++) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, iterator1 + 1);
                    calendar.add(Calendar.HOUR, 0);
                    calendar.add(Calendar.MINUTE, 0);
                    calendar.add(Calendar.SECOND, 0);
                    Date date5 = new Date(calendar.getTimeInMillis());
                    if (!consecutive_10_hour_break.contains(date5)) {
                        consecutive_10_hour_break.add(date5);
                    }
                }
            }
            if (date == date1) {
                if (!consecutive_10_hour_break.contains(date)) {
                    consecutive_10_hour_break.add(date);
                }
            }
            else {
                Date date3 = new Date(_start_time * 1000);
                System.out.println(_start_day);
                // The time before the midnight after its start marks the start date, and the time
                // after the end day's midnight marks the end date, each when it reaches 35940 s.
                long diffBeforeMidnight = Math.abs(getDateInterval(date2, date3) / 1000);
                Long diffAfterMidnight = Math.abs(getDateInterval(new Date(_end_time * 1000), date1) / 1000);
                if (diffBeforeMidnight >= 35940) {
                    if (!consecutive_10_hour_break.contains(date)) {
                        consecutive_10_hour_break.add(date);
                    }
                }
                if (diffAfterMidnight >= 35940) {
                    if (!consecutive_10_hour_break.contains(date1)) {
                        consecutive_10_hour_break.add(date1);
                    }
                }
            }
        }
        // Pieces under 1800 s within a day are dropped. A 1-hour run from 23:50 adds only its 3000
        // s to the next day.
        TimeHolder break_day = new TimeHolder(_start_time, this.time_zone);
        TimeHolder end_day = new TimeHolder(break_day.time + _duration, this.time_zone);
        while (break_day.time < end_day.time) {
            TimeHolder next_day = break_day.tomorrow_beginning_of_day();
            int day_duration = (int) Math.min(end_day.time - break_day.time, next_day.time - break_day.time);
            if (day_duration >= 1800) {
                String next_date_string = break_day.get_date();
                if (break_durations.get(next_date_string) == null) break_durations.put(next_date_string, new ArrayList<Integer>(0));
                List<Integer> values = break_durations.get(next_date_string);
                values.add(day_duration);
                break_durations.put(next_date_string, values);
            }
            break_day = next_day;
        }
    }

    /**
     * Takes milliseconds and returns that day's midnight in the device's default time zone, or the
     * next day's midnight when isNextDay is set.
     */
    public static Date getBeginningOfTheDay(Long timeInMiliseconds, boolean isNextDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMiliseconds);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (isNextDay) calendar.add(Calendar.DATE, 1);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Returns the second date minus the first, in milliseconds, so callers take the absolute
     * value.
     */
    private static long getDateInterval(Date date, Date date1) {
        return date1.getTime() - date.getTime();
    }
}
