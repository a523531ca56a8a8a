/*
 * Flags a power diagnostic problem when, in the last 14400 seconds of permitted log events,
 * driving time that overlaps power-diagnostic periods totals at least 1800 seconds. The
 * constructor splits the window's events into duty events (type 1) and events with diagnostic code
 * 1. analyze turns each code-3 diagnostic event into a period ending at the next diagnostic
 * event's start, or at the construction time for the last one. It builds duty periods the same way
 * from consecutive duty events and adds each driving period's overlap with each diagnostic period.
 * analyze writes duration and end time back onto the Event objects it reads.
 */
package com.zenterio.harpie.analysers.Malfunction;

import android.text.TextUtils;

import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * PowerMalfunctionAnalyzer analyses all power/engine status logs of the driver's trip in the recent four hours;
 * it sums the driving time overlapping power diagnostic events and reports error if it reaches half an hour.
 */

public class PowerMalfunctionAnalyzer{
    private long end_time;
    private List<Event> powerDiagnosticEvent = new ArrayList<>();
    private List<Event> dutyEvents = new ArrayList<>();

    public PowerMalfunctionAnalyzer() {
        end_time = System.currentTimeMillis()/1000;
        List<Event> allPermittedEvents = LogsController.getInstance().getEvents(true, null);
        List<Event> allEvents = LogsController.getInstance().getEventsBetweenTimes(allPermittedEvents, end_time - 14400, end_time);
        for(Event event : allEvents) {
            // The else-if means a type-1 event always goes to the duty list, even when it carries
            // diagnostic code 1.
            if(event.getType() == 1) {
                dutyEvents.add(event);
            }
            else if(event.getDiagnosticCode() != null && event.getDiagnosticCode() == 1) {
                powerDiagnosticEvent.add(event);
            }
        }
    }

    public Boolean analyze() {
        long duration = 0;
        for (int i = 0; i < powerDiagnosticEvent.size(); i++) {
            Event currentEvent = powerDiagnosticEvent.get(i);
            if(currentEvent.getCode() == 3) {
                Event nextEvent = i+1 < powerDiagnosticEvent.size() ? powerDiagnosticEvent.get(i+1) : null;
                long duration_time =
                        (nextEvent != null ? TimeUtil.getTimeInLong(nextEvent.getStart_time()) : end_time) - TimeUtil.getTimeInLong(currentEvent.getStart_time());
                // Duration is stored as an int. The end time is then rebuilt as start plus that
                // stored duration, and the overlap checks below compare against it.
                currentEvent.setDuration((int) duration_time);
                currentEvent.setEnd_time_long(TimeUtil.getTimeInLong(currentEvent.getStart_time()) + currentEvent.getDuration());
                // Duty periods are recomputed for every code-3 diagnostic event. They depend only
                // on the duty list and end_time, so each pass gives the same values.
                for (int j = 0; j< dutyEvents.size(); j++) {
                    long brokenStartTime = 0, brokenEndTime = 0;
                    Event next_duty_event = dutyEvents.get(j);
                    Event nextNextEvent = j + 1 < dutyEvents.size() ? dutyEvents.get(j + 1) : null;
                    long current_duration_time = (nextNextEvent != null ?

                            TimeUtil.getTimeInLong(nextNextEvent.getStart_time()) :

                            end_time) - TimeUtil.getTimeInLong(next_duty_event.getStart_time());

                    next_duty_event.setDuration((int) current_duration_time);

                    next_duty_event.setEnd_time_long(TimeUtil.getTimeInLong(next_duty_event.getStart_time()) + next_duty_event.getDuration());
                    if(TextUtils.equals(next_duty_event.getType_parameter(), "driving")) {
                        // Driving that began before the diagnostic period and is still running at
                        // its start overlaps from the diagnostic start to whichever end comes
                        // first. Example: driving 100–900 and diagnostic 500–2000 give 500–900,
                        // which adds 400 seconds.
                        if(TimeUtil.getTimeInLong(next_duty_event.getStart_time())< TimeUtil.getTimeInLong(currentEvent.getStart_time()) && next_duty_event.getEnd_time_long() > TimeUtil.getTimeInLong(currentEvent.getStart_time())) {
                            brokenStartTime = TimeUtil.getTimeInLong(currentEvent.getStart_time());
                            if(next_duty_event.getEnd_time_long() < currentEvent.getEnd_time_long()) {
                                brokenEndTime = next_duty_event.getEnd_time_long();
                            }
                            else {
                                brokenEndTime = currentEvent.getEnd_time_long();
                            }
                        }
                        // Driving that starts in the period, at its start or later, overlaps from
                        // its own start.
                        else if(TimeUtil.getTimeInLong(next_duty_event.getStart_time())>= TimeUtil.getTimeInLong(currentEvent.getStart_time()) && TimeUtil.getTimeInLong(next_duty_event.getStart_time())< currentEvent.getEnd_time_long()) {
                            brokenStartTime = TimeUtil.getTimeInLong(next_duty_event.getStart_time());
                            if(next_duty_event.getEnd_time_long() < currentEvent.getEnd_time_long()) {
                                brokenEndTime = next_duty_event.getEnd_time_long();
                            }
                            else {
                                brokenEndTime = currentEvent.getEnd_time_long();
                            }
                        }
                        // Both bounds stay 0 when neither branch matched, so driving outside the
                        // period adds nothing. Equal bounds also add nothing.
                        if(brokenEndTime != 0 && brokenStartTime != 0 && brokenEndTime > brokenStartTime) {
                            duration += brokenEndTime - brokenStartTime;
                        }
                    }
                }
            }
        }
        // The threshold is inclusive: exactly 1800 seconds of overlap reports a problem.
        if(duration >= 1800) {
            return true;
        }
        return false;
    }
}
