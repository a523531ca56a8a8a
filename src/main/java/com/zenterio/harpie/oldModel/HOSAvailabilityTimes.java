/*
 * Holds the remaining times from an availability check and the time of the next check, and turns
 * them into violation answers. isDriverInViolation treats any remaining time at or below 0 as a
 * violation, counting the break time only when present. isDriverInViolationByOnDuty looks only at
 * the cycle and shift times.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HOSAvailabilityTimes extends BaseModel implements Serializable {

    public int shift_time_remaining;
    public int cycle_time_remaining;
    public Integer break_time_remaining; // optional
    public int drive_time_remaining;
    public long checked_at;
    public long next_hos_availability_check_at;
    public Map<Long, ArrayList<String>> resets;

    public boolean isDriverInViolation() {
        return (cycle_time_remaining <= 0 || shift_time_remaining <= 0 || drive_time_remaining <= 0 || (break_time_remaining != null && break_time_remaining <= 0));
    }

    public boolean isDriverInViolationByOnDuty() {
        return (cycle_time_remaining <= 0 || shift_time_remaining <= 0);
    }

    // Smallest remaining time; a cycle time of -1 and a missing break time are ignored
    public int getNearestViolationTime() {
        List<Integer> timesToViolation = new ArrayList<Integer>();
        if (cycle_time_remaining != -1) {
            timesToViolation.add(cycle_time_remaining);
        }
        timesToViolation.add(shift_time_remaining);
        timesToViolation.add(drive_time_remaining);
        if (break_time_remaining != null) {
            timesToViolation.add(break_time_remaining);
        }
        // Example: cycle -1, shift 3600, drive 1800 and no break give 1800; the list is never
        // empty, because shift and drive are always added.
        return Collections.min(timesToViolation);
    }

}
