/*
 * Flags an engine diagnostic problem when, over the last 86400 seconds of permitted log events,
 * the time spent in events with diagnostic code 2 and code 3 adds up to at least 1800 seconds. The
 * constructor takes the current time and filters the events once. analyze then measures each
 * code-3 event up to the next filtered event's start.
 */
package com.zenterio.harpie.analysers.Malfunction;

import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * EngineMalfunctionAnalyzer analyses all engine status logs of the driver's trip in the recent one day
 * Report error if it exceeds half an hour
 */

public class EngineMalfunctionAnalyzer {
    /**
     * Epoch seconds taken at construction. Both the 24-hour window and the open end of the last
     * event use it, so repeated analyze calls give the same result.
     */
    private long end_time;
    private List<Event> engineDiagnosticEvent = new ArrayList<>();

    public EngineMalfunctionAnalyzer() {
        end_time = System.currentTimeMillis()/1000;
        List<Event> allPermittedEvents = LogsController.getInstance().getEvents(true, null);
        List<Event> allEvents = LogsController.getInstance().getEventsBetweenTimes(allPermittedEvents, end_time - 86400, end_time);
        for(Event event : allEvents) {
            // The null check must come first, because comparing a null Integer with 2 would unbox
            // it and throw.
            if(event.getDiagnosticCode() != null && event.getDiagnosticCode() == 2) {
                engineDiagnosticEvent.add(event);
            }

        }
    }

    public Boolean analyze() {
        long duration = 0;
        for (int i = 0; i < engineDiagnosticEvent.size(); i++) {
            Event currentEvent = engineDiagnosticEvent.get(i);
            if(currentEvent.getCode() == 3) {
                long startTime = TimeUtil.getTimeInLong(currentEvent.getStart_time());
                // Example: a code-3 event at 100 followed by one at 700 adds 600. A trailing
                // code-3 event at 100 with end_time 2000 adds 1900.
                long endTime = i+1 < engineDiagnosticEvent.size() ? TimeUtil.getTimeInLong(engineDiagnosticEvent.get(i+1).getStart_time()) : end_time;
                duration += (endTime - startTime);
            }
        }
        if(duration >= 1800) {
            return true;
        }
        return false;
    }
}
