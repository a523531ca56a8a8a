/*
 * Keeps in-memory caches of the main driver's daily logs, duty-status events, violations and cycle
 * resets, loaded from the SQLite store through SqliteController and shared through one lazily
 * created instance. updateData refreshes these caches and then feeds the newest 15 logs and the
 * events into the hours-of-service analysers, keeping the violations, resets and availability
 * times they produce. The other methods slice the cached events by a log's time window, derive
 * each event's duration, build a cycle recap, record a new duty status and create the missing
 * daily logs for the last 15 dates. Most loaders reload from the store only when asked to refresh
 * or when their cache is empty.
 */
package com.zenterio.harpie.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenterio.harpie.analysers.hos.CycleAnalyzerFactory;
import com.zenterio.harpie.analysers.hos.HOSAnalyzer;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.oldModel.Recap;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.TimeZoneUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Holds its caches in public fields, so callers can read or replace them directly; the
 * synchronized loaders lock on this instance while they swap in a list.
 */
public class LogsController {

    /**
     * Cycle resets loaded by getCycleResets, or replaced by the analyser output when updateData
     * runs the full analysis.
     */
    public List<CycleReset> cycleResets = new ArrayList<>();
    /**
     * Events of the main driver as the store returns them; getEventsBetweenTimes and
     * deleteEventsAfterTime stop early on the first out-of-range entry, so they rely on ascending
     * start times.
     */
    public ArrayList<Event> events = new ArrayList<>();
    /**
     * Daily logs with index 0 treated as today's log and higher indices as older days; updateData
     * hands the first 15 to the analyser, and generateLogs treats index 14 as the oldest.
     */
    public List<Log> fleetLogs = new ArrayList<>();
    /**
     * Violations from the store, replaced by the analyser result when updateData runs with
     * violations requested.
     */
    public List<Violation> violations = new ArrayList<>();
    private static final String TAG = "LogsController";
    private static LogsController singleton;
    public long cycleViolationTime;

    /**
     * Set only by updateData. generateRecap returns null while it is still null, and reads its
     * resets map, keyed by a log's start time as given by TimeUtil.getTimeInLong, to find reset
     * days.
     */
    public HOSAvailabilityTimes availabilityTimes;
    public int cycle_time_remaining = -1;

    /**
     * Lazily creates the one shared instance that other classes, and this class's own helper
     * calls, go through.
     */
    public static LogsController getInstance() {
        if (singleton == null) singleton = new LogsController();
        return singleton;
    }

    /**
     * Reads the latest event straight from the store for the main driver, not from the events
     * cache; callers in this class check the result for null.
     */
    public Event getLastEvent() {
        Assest assest = AssestUtils.getInstance().getMainDriver();
        return SqliteController.getInstance().getLastEvent(assest);
    }

    public Event getFirstEvent(Assest assest) {
        return SqliteController.getInstance().getFirstEvent(assest);
    }

    public HOSAvailabilityTimes getAvailabilityTimes() {
        return availabilityTimes;
    }

    /**
     * Loads the logs once if the cache is empty, then returns the entry at index 0, or null when
     * there are still no logs, for example when no main driver is set.
     */
    public synchronized Log getLogForToday() {
        if (fleetLogs == null || fleetLogs.size() == 0) getLogs(true);
        if (fleetLogs != null && fleetLogs.size() > 0) return fleetLogs.get(0);
        else return null;
    }

    /**
     * The TAG parameter hides the class constant and only labels the log output. Caches load
     * first, then HOS state is recomputed only when there are events and at least 15 logs. With
     * violations true the full analyser rebuilds violations, resets and availability times from
     * the first 15 logs; otherwise only today's availability is recomputed by the single-day
     * analyser.
     */
    public synchronized void updateData(String TAG, Assest assest, boolean logs, boolean events, boolean violations) {

        android.util.Log.e("LogsController", "++++++++++++++++++++++++++++++++++++++++");
        android.util.Log.i("LogsController", "updateData " + TAG + "  fleetLogs: " + logs + "  events: " + events + "  violations: " + violations);

        // Logs and events are loaded before the analysis because both analysers read these caches
        // directly.
        getLogs(logs);
        getEvents(events, assest);
        getViolations(events, assest);
        getCycleResets(events, assest);

        // With fewer than 15 logs or no events the analysis is skipped and availabilityTimes keeps
        // its previous value, which is null before the first full analysis.
        if (this.events.size() > 0 && fleetLogs.size() >= 15) {
            if (violations) {
                HOSAnalyzer hosAnalyzer = new HOSAnalyzer();
                hosAnalyzer.initialize(
                        assest,
                        fleetLogs.subList(0, 15),
                        this.events,
                        cycleResets,
                        this.violations
                );
                this.violations = hosAnalyzer.get_violations();
                this.cycleResets = hosAnalyzer.get_cycle_resets();
                availabilityTimes = hosAnalyzer.get_hos_times();
            } else {
                // Today's log takes the asset's current cycle before the single-day analyser reads
                // it.
                fleetLogs.get(0).setCycle(assest.getCycle());
                HOSAvailabilityTimes availabilityTimes_new = CycleAnalyzerFactory.init(assest, fleetLogs.get(0), 0, this.events, cycleResets).get_hos_availability_times();
                // The new times replace the old ones only when old ones exist, and then inherit
                // their resets map and checked_at, so the resets that generateRecap consults stay
                // those of the last full analysis.
                if (availabilityTimes != null) {
                    availabilityTimes_new.resets = availabilityTimes.resets;
                    availabilityTimes_new.checked_at = availabilityTimes.checked_at;
                    availabilityTimes = availabilityTimes_new;
                }
            }

            // Runs the malfunction check after either analysis path, only when an analysis ran.
            VehicleUtils.getInstance().checkMalfunctionAlert();
        }
        StringBuilder stringBuilder = new StringBuilder().append("update_data: ").append(TAG)
                .append(" --    fleetLogs: ").append(logs)
                .append("    fleetLogs.size: ").append(fleetLogs != null ? fleetLogs.size() : null)
                .append("    events: ").append(events)
                .append("    events.size: ").append(this.events != null ? this.events.size() : null);

    }

    /**
     * Walks from currentLog toward older logs, covering get_cycle_days logs including the current
     * one. Example: 8 cycle days at index 0 cover logs 0 to 7, and recap_days is 7. Returns null
     * while no availability times exist, so no cycle time is taken from an empty recap, and the
     * recap as far as it got when anything throws.
     */
    public Recap generateRecap(Assest assest, Log currentLog) {

        Recap recap = new Recap();

        // Events and logs load from the store only when their caches are empty.
        getEvents(false, assest);
        getLogs(false);

        try {

            if (availabilityTimes == null) {
                return null;
            }

            recap.recap_days = currentLog.get_cycle_days() - 1;
            // Starts from the full cycle allowance; the loop below subtracts the hours of each
            // counted day except the oldest one in the window.
            recap.hours_available_tomorrow = (double) currentLog.get_cycle_hours();


            // stays past the last log when the current log is not found
            int current_index = fleetLogs.size();
            for (int i = 0; i < fleetLogs.size(); i++) {
                if (TextUtils.equals(currentLog.getId(), fleetLogs.get(i).getId())) {
                    current_index = i;
                    break;
                }
            }

            double total_hours_in_cycle = 0d;
            double total_hours_after_reset = 0d;
            int reset_counter = 0;
            // The window also ends early when fewer logs remain: with 3 logs and 8 cycle days from
            // index 0, only days 0 to 2 are summed.
            for (int i = current_index; i < current_index + currentLog.get_cycle_days() && i < fleetLogs.size(); i++) {

                Log recap_log = fleetLogs.get(i);

                // Durations are derived per log, so an event that runs over the day boundary only
                // counts the part inside this log's window.
                List<Event> events = getInstance().calculateEventDurations(recap_log.get_event_seconds_interval(assest), getEventsForLog(recap_log, assest), TimeUtil.getTimeInLong(recap_log.getUtc_start_time()), TimeUtil.getTimeInLong(recap_log.getUtc_end_time()));

                double total_recap_hours = 0d;
                // Driving, on-duty and yard-move time count as work; durations are in seconds, so
                // 5400 adds 1.5 hours.
                for (Event event : events) {
                    if (TextUtils.equals(event.getType_parameter(), "driving") || TextUtils.equals(event.getType_parameter(), "on_duty") || TextUtils.equals(event.getType_parameter(), "yard_move"))
                        total_recap_hours = total_recap_hours + (event.getDuration() / 3600d);
                }

                boolean reset = false;
                // A day counts as a reset only when the analyser stored, under this log's start
                // time, a non-empty type equal to the current log's reset type.
                if (availabilityTimes.resets != null && availabilityTimes.resets.get(TimeUtil.getTimeInLong(recap_log.getUtc_start_time())) != null) {
                    for (String reset_type : availabilityTimes.resets.get(TimeUtil.getTimeInLong(recap_log.getUtc_start_time()))) {
                        if (!TextUtils.isEmpty(reset_type) && TextUtils.equals(currentLog.reset_type(), reset_type)) {
                            reset = true;
                            break;
                        }
                    }
                }

                if (reset) {
                    reset_counter++;

                    // only the first reset in the cycle adds to the hours after reset
                    if (i == current_index)
                        recap.reset_today = true;
                    else {
                        // Days are walked from today toward older ones, so the first earlier reset
                        // met is the most recent one before today.
                        recap.reset_in_cycle = true;
                        if (reset_counter == 1) {
                            total_hours_after_reset += total_recap_hours;
                        }
                    }

                }

                // Each day except the oldest in the window lowers tomorrow's hours, since the
                // oldest day leaves the cycle tomorrow. After an earlier reset has been seen,
                // plain days stop being subtracted and only a reset day counted while
                // reset_counter is at most 1 still is.
                if (i < (currentLog.get_cycle_days() + current_index) - 1) {
                    if (reset_counter <= 1 && reset) {
                        recap.hours_available_tomorrow = recap.hours_available_tomorrow - total_recap_hours;
                    }
                    else if (!reset && !recap.reset_in_cycle) {
                        recap.hours_available_tomorrow = recap.hours_available_tomorrow - total_recap_hours;
                    }
                }

                // Days are inserted at the front, so the list runs oldest first; the reset type is
                // shown only on reset days.
                recap.days.add(0, new Recap().new Day(recap_log.getDate(), total_recap_hours, reset ? currentLog.reset_type() : null));

                // Today's hours stay apart from the cycle total; older days add to the cycle total
                // and, until an earlier reset has been met, to the hours after reset.
                if (i == current_index) {
                    recap.hours_today = total_recap_hours;
                } else {
                    total_hours_in_cycle = total_hours_in_cycle + total_recap_hours;
                    if (!recap.reset_in_cycle)
                        total_hours_after_reset += total_recap_hours;
                }
            }

            // Example: yesterday 5 h, the day before a reset day with 3 h, the day before that 8
            // h. The cycle total is 16 h, but the hours after reset are 5 + 3 = 8 h, and these
            // replace it.
            if (recap.reset_in_cycle) {
                total_hours_in_cycle = total_hours_after_reset;
            }

            // A reset today clears the earlier total, so only today's hours count against the
            // allowance.
            if (recap.reset_today) {
                recap.total_hours = 0d;
            } else {
                recap.total_hours = total_hours_in_cycle;
            }

            // Example without a reset today: 70 cycle hours, 40 earlier and 6 today leave 24 h;
            // with a reset today only the 6 h are taken off, leaving 64 h.
            if (recap.reset_today) {
                recap.hours_available = currentLog.get_cycle_hours() - recap.hours_today;
            } else {
                recap.hours_available = currentLog.get_cycle_hours() - recap.total_hours - recap.hours_today;
            }

            // Clamped so more worked hours than allowed show as zero, not as a negative figure.
            recap.hours_available = Math.max(recap.hours_available, 0);

            // A reset today makes tomorrow's hours the full allowance less today's hours,
            // overriding what the loop subtracted.
            if (recap.reset_today) {
                recap.hours_available_tomorrow = (double) currentLog.get_cycle_hours() - recap.hours_today;
            } else {
                recap.hours_available_tomorrow = Math.max(recap.hours_available_tomorrow, 0);
            }

            return recap;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return recap;

    }

    /**
     * Returns the cached list itself rather than a copy, so changes by callers show up in the
     * cache; the store is read only on refresh or when the cache is empty.
     */
    public synchronized ArrayList<Event> getEvents(boolean refresh, Assest assest) {

        // Guards against callers that set the public field to null, so size() below can be read.
        if (events == null)
            events = new ArrayList<>();

        if ((refresh || events.size() == 0) && assest != null) {
            events = SqliteController.getInstance().getAllEvents(assest);
        }
        else if ((refresh || events.size() == 0) && assest == null) {
            // without an asset the result is not cached
            return SqliteController.getInstance().getAllEvents(assest);
        }

        return events;
    }

    /**
     * Unlike getEvents it hands out a new list, so callers may reorder or trim it without touching
     * fleetLogs; the Log objects themselves are shared.
     */
    public synchronized ArrayList<Log> getLogs(boolean refresh) {

        if (fleetLogs == null) {
            fleetLogs = new ArrayList<>();
        }

        if (refresh || fleetLogs.size() == 0) {
            Assest assest = AssestUtils.getInstance().getMainDriver();
            // Without a main driver the old cache is kept, even when it is empty.
            if (assest != null)
                fleetLogs = SqliteController.getInstance().getAllLogs(assest);
        }

        ArrayList<Log> logs = new ArrayList<>();
        logs.addAll(fleetLogs);

        return logs;
    }

    /**
     * Fills in duration and end time on each typed event in the window [startTime, endTime],
     * changing the passed Event objects, and drops events without a type. When the current time,
     * rounded to the log's interval, falls inside the window, the window ends there, so today's
     * last event only runs until now.
     */
    public List<Event> calculateEventDurations(int eventSecondsInterval, List<Event> raw_events, long startTime, long endTime) {

        List<Event> events = new ArrayList<>();

        for (Event event : raw_events) {
            if (event.getType_parameter() != null)
                events.add(event);
        }

        long currentTime = TimeUtil.currentTimeNearestInterval(eventSecondsInterval, true);
        if (currentTime >= startTime && currentTime <= endTime)
            endTime = currentTime;

        // A single event is given the whole window, whatever its own start time.
        if(events.size() == 1) {
            events.get(0).setDuration((int)(endTime - startTime));
            events.get(0).setEnd_time(endTime);
        }
        else {
            // The first event is measured from the window start, middle events run to the next
            // start, and the last runs to the window end. Example: window 0 to 86400 with events
            // at -3600, 36000 and 72000 gives 36000, 36000 and 14400 seconds.
            for (int i = 0; i < events.size(); i++) {

                Event event = events.get(i);
                Event next_event = i + 1 < events.size() ? events.get(i + 1) : null;

                long nextEventStartTime;
                // next_event is null only for the last event, and the last event's duration below
                // uses endTime instead.
                if (next_event == null)
                    nextEventStartTime = currentTime;
                else
                    nextEventStartTime = TimeUtil.getTimeInLong(next_event.getStart_time());

                int event_duration = i == 0 ?
                        (int) (nextEventStartTime - startTime) : i == (events.size() - 1) ?
                        (int) (endTime - TimeUtil.getTimeInLong(event.getStart_time())) :
                        (int) (nextEventStartTime - TimeUtil.getTimeInLong(event.getStart_time()));

                event.setDuration(event_duration);

                // An event that began before the window ends at the window start plus its clipped
                // duration, so its end stays inside the window.
                event.setEnd_time_long(TimeUtil.getTimeInLong(event.getStart_time()) < startTime ? startTime + (long) event.getDuration() : TimeUtil.getTimeInLong(event.getStart_time()) + (long) event.getDuration());
                event.setEnd_time(TimeUtil.getTimeInLong(event.getStart_time()) < startTime ? startTime + (long) event.getDuration() : TimeUtil.getTimeInLong(event.getStart_time()) + (long) event.getDuration());
            }
        }
        return events;
    }

    /**
     * Slices the cached events to one log's window; a null log yields an empty list.
     */
    public List<Event> getEventsForLog(Log log, Assest assest) {
        if (log != null)
            return getEventsBetweenTimes(getEvents(false, assest), TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));
        else
            return new ArrayList<>();
    }

    /**
     * Returns copies of the events starting in [startTime, endTime), led by the nearest earlier
     * typed event when the first one does not start exactly at startTime, so the status carried
     * over from before opens the list. When nothing starts in the window, the latest typed event
     * before it stands alone. Working on copies leaves the cached events untouched when
     * calculateEventDurations later writes durations.
     */
    public List<Event> getEventsBetweenTimes(List<Event> raw_events, long startTime, long endTime) {

        List<Event> events = new ArrayList<>();

        List<Event> filtered;
        List<Event> filtered_delay = new ArrayList<>();
        Event last_event = null;

        List<Event> events_copy = new ArrayList<>();

        for (Event event : raw_events) {
            Event copy = new Event();
            copy.setStart_time(event.getStart_time());
            copy.setType_parameter(event.getType_parameter());
            copy.setLocation(event.getLocation());
            copy.setStart_x(event.getStart_x());
            copy.setEnd_x(event.getEnd_x());
            copy.setEldEventId(event.getEldEventId());
            copy.setDuration(event.getDuration());
            copy.setId(event.getId());
            copy.setSeqNo(event.getSeqNo());
            copy.setNotes(event.getNotes());
            copy.setType(event.getType());
            copy.setType_parameter(event.getType_parameter());
            copy.setCode(event.getCode());
            copy.setOdometer(event.getOdometer());
            copy.setEngineHours(event.getEngineHours());
            copy.setDiagnosticStatus(event.getDiagnosticStatus());
            copy.setDiagnosticCode(event.getDiagnosticCode());
            copy.setMalfunctionStatus(event.getMalfunctionStatus());
            copy.setMalfunctionCode(event.getMalfunctionCode());
            copy.setStatus(event.getStatus());
            copy.setOrigin(event.getOrigin());
            copy.setCoDriver(event.getCoDriver());
            copy.setShiftCycle(event.getShiftCycle());
            // Each copy gets the currently selected vehicle rather than the source event's
            // vehicle.
            copy.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());
            copy.setLocation(event.getLocation());
            events_copy.add(copy);
        }

        for (int j = 0; j < events_copy.size(); j++) {
            Event event = events_copy.get(j);
            if (TimeUtil.getTimeInLong(event.getStart_time()) >= startTime && TimeUtil.getTimeInLong(event.getStart_time()) < endTime) {
                // Since filtered_delay holds a subset of events, this lookback is tried only while
                // no typed event has been collected; it adds the nearest earlier typed event,
                // which may lie before the window.
                if (TimeUtil.getTimeInLong(event.getStart_time()) != startTime && (events.isEmpty() || filtered_delay.isEmpty()) && j > 0) {
                    for (int k = 1; k <= j; k++) {
                        Event prev_event = events_copy.get(j - k);
                        if (prev_event.getType_parameter() != null) {
                            events.add(prev_event);
                            filtered_delay.add(prev_event);
                            break;
                        }
                    }
                }

                if (event.getType_parameter() != null)
                    filtered_delay.add(event);

                events.add(event);
            }
            else if (TimeUtil.getTimeInLong(event.getStart_time()) < startTime && event.getType_parameter() != null) {
                last_event = event;
            }
            else if (TimeUtil.getTimeInLong(event.getStart_time()) > endTime) {
                break;
            }
        }

        if (events.isEmpty() && last_event != null) {
            events.add(last_event);
        }

        filtered = events;

        return filtered;
    }

    /**
     * Groups the violations that overlap the log's window by type, with the TreeMap keeping the
     * types in sorted order. The store is always reloaded here, and a violation without an end
     * time counts as still open until the current time.
     */
    public Map<String, List<Violation>> getViolationsByTypeForLog(Log wrapper_log, Assest assest) {

        Map<String, List<Violation>> violationMap = new TreeMap<>();

        List<Violation> violations = getViolations(true, assest);

        for (Violation violation : violations) {

            Long end_time = null;

            if (!TextUtils.isEmpty(violation.getEnd_time()))
                end_time = TimeUtil.getTimeInLong(violation.getEnd_time());

            // Overlap test: ends after the log starts and starts before the log ends, so a
            // violation from 23:00 to 01:00 falls in both days' logs.
            if ((end_time != null ? end_time : TimeUtil.currentTimeNearestInterval(1, true)) > TimeUtil.getTimeInLong(wrapper_log.getUtc_start_time()) && TimeUtil.getTimeInLong(violation.getStart_time()) < TimeUtil.getTimeInLong(wrapper_log.getUtc_end_time())) {

                // A missing or empty list for the type starts a new one.
                if (violationMap.get(violation.getType()) != null && violationMap.get(violation.getType()).size() > 0)
                    violationMap.get(violation.getType()).add(violation);
                else {
                    List<Violation> violation_list = new ArrayList<>();
                    violation_list.add(violation);
                    violationMap.put(violation.getType(), violation_list);
                }

            }
        }

        for (String type : violationMap.keySet()) {
            // Sorts each type by start time text, then by end time text, ignoring case; this gives
            // time order only while all strings share one format and zone.
            Collections.sort(violationMap.get(type), new Comparator<Violation>() {
                @Override
                public int compare(Violation violation_1, Violation violation_2) {

                    String time_1 = violation_1.getEnd_time() != null ? violation_1.getEnd_time() : TimeUtil.createServerFormattedCurrentTime(1, true);
                    String time_2 = violation_2.getEnd_time() != null ? violation_2.getEnd_time() : TimeUtil.createServerFormattedCurrentTime(1, true);

                    if (violation_1.getStart_time() != null && time_1 != null && violation_2.getStart_time() != null && time_2 != null) {
                        int compare = violation_1.getStart_time().compareToIgnoreCase(violation_2.getStart_time());
                        return compare == 0 ? time_1.compareToIgnoreCase(time_2) : compare;
                    }
                    // A violation with a null start time compares as equal to any other.
                    return 0;
                }
            });
        }

        return violationMap;
    }

    /**
     * Returns a new list holding the cached Violation objects; the objects themselves are shared,
     * so changes to them reach the cache.
     */
    public synchronized List<Violation> getViolations(boolean refresh, Assest assest) {
        if (violations == null) violations = new ArrayList<>();
        if ((refresh || violations.size() == 0) && assest != null) {
            violations = SqliteController.getInstance().getAllViolation(assest);
        }
        List<Violation> filtered = new ArrayList<>();
        for (Violation violation : violations) {

            violation.setStart_time(violation.getStart_time());
            violation.setEnd_time(violation.getEnd_time());
            violation.setType(violation.getType());
            violation.setId(violation.getId());
            violation.setAssetId(violation.getAssetId());
            filtered.add(violation);
        }
        return filtered;
    }

    /**
     * Records a duty-status change and returns the newly built event, even in branches that only
     * update an existing event; returns null when context or the asset is null or there is no log
     * for today. The start time is rounded to the log's event interval. If the status equals the
     * latest event's, that event only gets the new location and notes; if the start time equals
     * it, the latest event is merged or rewritten; otherwise the new event is stored and later
     * cached events are deleted.
     */
    public Event setCurrentDutyStatus(Context context, String dutyStatus, String location, String latitude, String longitude, String notes, int type, int code, double odometer, double engine_hours, Assest assest) {

        List<Event> events = SqliteController.getInstance().getEvents(assest);

        // With no typed event stored, an off-duty event at the start of the last log in the cache
        // is seeded first, so the change has a status before it.
        if (events.size() == 0 || events.size() == 1 && events.get(0).getType_parameter() == null) {

            Log l = fleetLogs.get(fleetLogs.size() - 1);
            String start_time = l.getUtc_start_time();

            final Event event = new Event();
            event.setStart_time(start_time);
            event.setType_parameter("off_duty");
            event.setCode(1);
            // A sequence number of its own keeps its id (start time and sequence number) apart
            // from the main driver's off-duty event seeded at the same log start.
            event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
            SqliteController.getInstance().upsertEvent(event, assest);

            events.add(event);
        }

        if (context != null) {

            // The last entry of the store's list is taken as the current status.
            Event last_event = events.get(events.size() - 1);

            Log current_log = getLogForToday();

            eldEnabled();
            if (assest != null && current_log != null) {
                // A second change within the same interval lands on the same start time as the
                // previous one and takes the merge branch below.
                String nearest_interval = roundDate(current_log, assest);

                Timber.i("last_event: "+last_event.getType_parameter()+"    "+last_event.getType_parameter()+"    "+last_event.getId());
                Timber.i("current_time: "+ TimeUtil.createCurrentTimeUTC()+"    nearest_interval: "+nearest_interval);
                Timber.i("-");

                final Event event = new Event();
                event.setStart_time(nearest_interval);
                event.setType_parameter(dutyStatus);
                event.setLocation(location);
                event.setNotes(notes);
                event.setType(type);
                event.setCode(code);
                event.setOdometer(odometer);
                event.setEngineHours(engine_hours);
                event.setStatus(1);
                event.setOrigin(2);
                event.setLatitude(latitude);
                event.setLongitude(longitude);
                event.setShiftCycle(assest.getCycle());
                event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                event.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());

                if (TextUtils.equals(event.getType_parameter(), last_event.getType_parameter())) {
                    last_event.setLocation(location);
                    last_event.setNotes(notes);
                    SqliteController.getInstance().upsertEvent(last_event, assest);
                } else if (TextUtils.equals(nearest_interval, last_event.getStart_time())) {

                    final Event event_third_last = events.size() >= 2 ? events.get(events.size() - 2) : null;
                    if (event_third_last != null && TextUtils.equals(event.getType_parameter(), event_third_last.getType_parameter())) {
                        SqliteController.getInstance().deleteEvents(last_event, assest);
                        Timber.i("updating previous event's metadata...");

                        // The server log post runs off the calling thread through AsyncTask's
                        // shared serial executor.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String data = Utilities.getInstance().getGson().toJson(new LogData("updating previous event's metadata..."+event.getCode(), LogsDataHandler.LogType.INFO.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                                LogsDataHandler.getInstance().postLogs(data);
                            }
                        });
                        event_third_last.setLocation(location);
                        event_third_last.setNotes(notes);
                        SqliteController.getInstance().upsertEvent(event_third_last, assest);
                    } else {
                        last_event.setType_parameter(dutyStatus);
                        last_event.setLocation(location);
                        last_event.setNotes(notes);

                        SqliteController.getInstance().upsertEvent(last_event, assest);
                    }
                }
                else {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String data = Utilities.getInstance().getGson().toJson(new LogData("creating a new event..."+event.getCode(), LogsDataHandler.LogType.INFO.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody.create(MediaType.parse("text/plain"), data);
                            LogsDataHandler.getInstance().postLogs(data);
                        }
                    });

                    // The new event is stored first; then the cached events starting strictly
                    // after it are deleted from the store.
                    SqliteController.getInstance().upsertEvent(event, assest);
                    deleteEventsAfterTime(TimeUtil.getTimeInLong(event.getStart_time()));
                }
                return event;
            }
        }

        return null;
    }

    /**
     * Walks the cached events from the end and deletes from the store, for the main driver, each
     * one starting after start_time, stopping at the first that does not; the cached list itself
     * keeps those entries.
     */
    void deleteEventsAfterTime(long start_time) {
        Timber.i("deleting events between time: "+start_time+" and now...");
        for (int i = events.size() - 1; i >= 0; i--) {
            final Event event = events.get(i);
            if (TimeUtil.getTimeInLong(event.getStart_time()) > start_time) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String data = Utilities.getInstance().getGson().toJson(new LogData("delete event: "+event.toString(), LogsDataHandler.LogType.INFO.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody.create(MediaType.parse("text/plain"), data);
                        LogsDataHandler.getInstance().postLogs(data);
                    }
                });

                Assest assest = AssestUtils.getInstance().getMainDriver();
                SqliteController.getInstance().deleteEvents(event, assest);
            }
            else break;
        }
    }

    /**
     * Returns the current time, server-formatted and rounded by TimeUtil to the asset's event
     * interval for this log.
     */
    public String roundDate(Log log, Assest assest) {
        int seconds_interval = log.get_event_seconds_interval(assest);
        return TimeUtil.createServerFormattedCurrentTime(seconds_interval, false);
    }

    /**
     * Picks the resets whose end time falls in [log start, log end), so a reset belongs to the day
     * on which it completes.
     */
    public List<CycleReset> getCycleResetsForLog(Log currentLog, Assest assest_id) {
        List<CycleReset> cycleResetsForLog = new ArrayList<>();

        List<CycleReset> resets = getCycleResets(false, assest_id);
        for (CycleReset reset : resets) {
            if (TimeUtil.getTimeInLong(reset.getEnd_time()) >= TimeUtil.getTimeInLong(currentLog.getUtc_start_time()) && TimeUtil.getTimeInLong(reset.getEnd_time()) < TimeUtil.getTimeInLong(currentLog.getUtc_end_time()))
                cycleResetsForLog.add(reset);
        }

        return cycleResetsForLog;
    }

    /**
     * Returns a new list holding the cached resets, so callers can change the list without
     * touching the cache.
     */
    public synchronized List<CycleReset> getCycleResets(boolean refresh, Assest assest) {
        if (cycleResets == null) cycleResets = new ArrayList<>();
        if ((refresh || cycleResets.size() == 0) && assest != null)
            cycleResets = SqliteController.getInstance().getAllCycleResets(assest);

        List<CycleReset> filtered = new ArrayList<>();
        for (CycleReset reset : cycleResets)
            filtered.add(reset);

        return filtered;
    }

    /**
     * Returns empty text when no event is stored; an event without a type yields null.
     */
    public String getCurrentDutyStatus() {
        Event event = getLastEvent();
        if (event == null) return "";
        return event.getType_parameter();
    }

    public boolean isLastEventDriving() {
        Event event = getLastEvent();
        return isEventDriving(event);
    }

    public boolean isEventDriving(Event event) {
        return (event != null) && TextUtils.equals(event.getType_parameter(), "driving");
    }

    /**
     * Creates and stores the missing daily logs among the last 15 dates in the asset's time zone
     * and reports whether any was stored. First it may seed an off-duty event one day before the
     * 15th log when the first stored event starts after that log. When a new log's ELD mode
     * differs from the previous log's, or from the last event's, an event carrying the previous
     * status is inserted at the new log's start.
     */
    public synchronized boolean generateLogs(boolean reset) {

        Assest assest = AssestUtils.getInstance().getMainDriver();
        List<Log> logs = getLogs(true);

        // With reset true and at least one log, the newest log's date is handed to DateUtil as the
        // reference date; otherwise null.
        String current_date = reset && logs.size() > 0 ? logs.get(0).getDate() : null;

        boolean logs_generated = false;
        if (assest != null) {

            List<String> dates = DateUtil.getLastDates(15, TimeZoneUtil.getTimeZoneOffset(System.currentTimeMillis() / 1000, assest.getTime_zone()), current_date);

            if (dates.size() > 0)
                logs.size();

            // Dates that already have a log are removed, leaving only those to create.
            for (Log current : logs) {
                dates.remove(current.getDate());
            }

            Event last_event = getLastEvent();
            Event first_event = getFirstEvent(assest);

            if (logs.size() >= 15) {
                Log oldest_log = logs.get(14);


                if (first_event != null && TimeUtil.getTimeInLong(first_event.getStart_time()) > TimeUtil.getTimeInLong(oldest_log.getUtc_start_time())) {

                    final Event event = new Event();
                    // Starts 86400 seconds before the oldest log's start, so a status covers that
                    // whole log.
                    event.setStart_time(TimeUtil.convertSecondsToTime((TimeUtil.getDate(oldest_log.getUtc_start_time(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").getTime() / 1000) - (60 * 60 * 24)));
                    event.setType_parameter("off_duty");
                    event.setCode(1);
                    event.setType(1);
                    SqliteController.getInstance().upsertEvent(event, assest);

                }
            }

            long currentTime_utc = System.currentTimeMillis() / 1000;
            // previous_log starts as the newest existing log and then follows each log stored
            // below, so settings and ELD-mode checks compare against the log just made.
            Log previous_log = logs.size() > 0 ? logs.get(0) : null;

            if (!dates.isEmpty())
                Timber.i("generateLogs currentTime: " + currentTime_utc + "  fleetLogs to generate: " + dates.toString());

            Integer selectedVehicleID = VehicleUtils.getInstance().getQvsSelectedVehicleID();

            for (String date : dates) {

                final Log log = new Log();
                log.setDate(date);
                log.setEld_mode(assest.getEld_mode());
                log.update_settings(assest);
                // Settings come first from the asset, then from the selected vehicle and the
                // previous log.
                log.update_settings(selectedVehicleID, previous_log);

                Timber.i("log: " + log.getDate() + "  time_zone_offset: " + log.getTime_zone_offset() + "  utc_start_time: " + log.getUtc_start_time() + "  utc_end_time: " + log.getUtc_end_time());

                boolean eld_switched_to_enabled = previous_log != null ? previous_log.getEld_mode() != log.getEld_mode() : false;

                // With no previous log, the last event's ELD state is compared instead.
                boolean eld_enabled = previous_log == null && last_event != null && last_event.eld_enabled() != log.getEld_mode();

                if ((eld_enabled || eld_switched_to_enabled) && last_event != null) {

                    // eld_resumed is true only for a change from off to on; a change from on to
                    // off takes the else branch.
                    boolean eld_resumed = eld_switched_to_enabled ? !previous_log.getEld_mode() && log.getEld_mode() : !last_event.eld_enabled() && log.getEld_mode();

                    Timber.i("================================================================================");
                    Timber.i("eld_mode changed previous: " + (previous_log != null ? previous_log.eld_mode : false) + "  current: " + log.eld_mode + "  lastEvent: " + last_event.toString());

                    if (eld_resumed) {
                        // On resume, the previous status is carried over only when the last event
                        // has no ELD event id.
                        if (TextUtils.isEmpty(last_event.eldEventId)) {

                            // A driving status continues as on duty in the new log.
                            String last_event_status = TextUtils.equals(last_event.getType_parameter(), "driving") ? "on_duty" : last_event.getType_parameter();

                            // combined event type and code, split into tens and units below
                            int code = 11;
                            if (last_event_status != null) {
                                switch (last_event_status) {
                                    case "sleeper":
                                        code = 12;
                                        break;
                                    case "driving":
                                        code = 13;
                                        break;
                                    case "on_duty":
                                        code = 14;
                                        break;
                                    case "personal_conveyance":
                                        code = 31;
                                        break;
                                    case "yard_move":
                                        code = 32;
                                        break;
                                    default:
                                        code = 11;
                                        break;
                                }
                            }

                            final Event event = new Event();
                            event.setStart_time(log.getUtc_start_time());
                            event.setType_parameter(last_event_status);
                            // The combined code splits into tens for the type and units for the
                            // code: 32 gives type 3 and code 2, 14 gives type 1 and code 4.
                            event.setCode(code % 10);
                            event.setType((int) Math.floor(code / 10));

                            // Location and notes carry over unless the last event was driving.
                            if (!TextUtils.equals(last_event.getType_parameter(), "driving")) {
                                event.setLocation(last_event.getLocation());
                                event.setNotes(last_event.getNotes());
                            }
                            // An untyped last event becomes off duty; its combined code stays at
                            // the default 11, that is type 1 and code 1.
                            if (last_event.getType_parameter() == null)
                                event.setType_parameter("off_duty");
                            event.setLog_date(log.getDate());

                            SqliteController.getInstance().upsertEvent(event, assest);

                        }
                    } else {

                        // When ELD mode turns off, the previous status is carried over only when
                        // the last event has an ELD event id.
                        if (!TextUtils.isEmpty(last_event.eldEventId)) {

                            Event update_event;

                            // A driving last event is replaced by the newest non-driving event
                            // from a fresh event load; if every event is driving, the last event
                            // is kept and becomes on duty below.
                            if (TextUtils.equals(last_event.getType_parameter(), "driving")) {
                                List<Event> all_events = getEvents(true, assest);
                                update_event = last_event;

                                // latest event that is not driving
                                for (int i = all_events.size() - 1; i >= 0; i--) {
                                    Event event = all_events.get(i);
                                    if (!TextUtils.equals(event.getType_parameter(), "driving")) {
                                        update_event = event;
                                        break;
                                    }
                                }
                            } else {
                                update_event = last_event;
                            }

                            String last_event_status = update_event.getType_parameter();

                            int code = 11;
                            if (last_event_status != null) {
                                switch (last_event_status) {
                                    case "sleeper":
                                        code = 12;
                                        break;
                                    case "driving":
                                        code = 13;
                                        break;
                                    case "on_duty":
                                        code = 14;
                                        break;
                                    case "personal_conveyance":
                                        code = 31;
                                        break;
                                    case "yard_move":
                                        code = 32;
                                        break;
                                    default:
                                        code = 11;
                                        break;
                                }
                            }

                            final Event event = new Event();
                            event.setStart_time(log.getUtc_start_time());
                            event.setType_parameter(TextUtils.equals(update_event.getType_parameter(), "driving") ? "on_duty" : update_event.getType_parameter());
                            event.setCode(code % 10);
                            event.setType((int) Math.floor(code / 10));

                            if (!TextUtils.equals(update_event.getType_parameter(), "driving")) {
                                event.setLocation(update_event.getLocation());
                                event.setNotes(update_event.getNotes());
                            }
                            if (update_event.getType_parameter() == null)
                                event.setType_parameter("off_duty");
                            if (TextUtils.isEmpty(event.getLog_date()))
                                event.setLog_date(log.getDate());

                            SqliteController.getInstance().upsertEvent(event, assest);

                            // Resets the asset object's current vehicle id to 0.
                            assest.setCurrent_vehicle_id(0);
                        }
                    }

                    Timber.i("================================================================================");
                }

                // Only logs whose day has started are stored; a date whose UTC start is still
                // ahead is skipped and does not become previous_log.
                if (currentTime_utc >= TimeUtil.getTimeInLong(log.getUtc_start_time())) {
                    if (log.getTime_zone() == null || log.getTime_zone().isEmpty()) {
                        log.setTime_zone(assest.getTime_zone());
                    }
                    // The id is the asset id followed by the log date.
                    log.setId(assest.getId() + log.getDate());

                    // Durations come from all stored events clipped to this log's window; after
                    // Utilities sorts them by start time, the first one supplies the deferral
                    // status when it starts on this log's date.
                    List<Event> actual_events = getInstance().calculateEventDurations(log.get_event_seconds_interval(assest), SqliteController.getInstance().getEvents(assest), TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));

                    List<Event> deferred_events = Utilities.getInstance().sortByStartTime(actual_events);
                    if (deferred_events.size() > 0) {
                        Event deferred_event = deferred_events.get(0);
                        if (deferred_event != null && DateUtil.convertEventStartDateToLogDateFormat(deferred_event.getStart_time()).equals(log.getDate()))
                            log.setDeferredHours(deferred_event.getDeferralStatus());
                    }
                    SqliteController.getInstance().upsertLog(log, assest);
                    logs_generated = true;

                    previous_log = log;
                }
            }
        }

        return logs_generated;
    }

    /**
     * Walks the events newest first and returns true at the first driving or on-duty event
     * starting in [start, end), and false at the first event before start. Events at or after end
     * are skipped, and running out of events, including an empty list, returns true.
     */
    public boolean anyWorkingEvents(List<Event> copy, long start, long end) {

        for (int i = copy.size() - 1; i >= 0; i--) {
            Event event = copy.get(i);
            if (TimeUtil.getTimeInLong(event.getStart_time()) >= start && TimeUtil.getTimeInLong(event.getStart_time()) < end) {
                if (TextUtils.equals(event.getType_parameter(), "driving") || TextUtils.equals(event.getType_parameter(), "on_duty"))
                    return true;
            } else if (TimeUtil.getTimeInLong(event.getStart_time()) <= start)
                return false;
        }
        return true;
    }

    /**
     * Always returns true.
     */
    public boolean eldEnabled() {
        return true;
    }
}
