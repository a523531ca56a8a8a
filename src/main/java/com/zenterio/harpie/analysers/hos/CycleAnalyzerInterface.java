/*
 * Contract for the cycle analyzers built by CycleAnalyzerFactory. The factory calls initialize
 * with the asset, log, current time, events and resets before anyone calls the getters for
 * availability times, violations, resets and cutoff.
 */
package com.zenterio.harpie.analysers.hos;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;

import java.util.List;

public interface CycleAnalyzerInterface {
    void initialize(Assest assest, Log log, int currentTime, List<Event> events, List<CycleReset> cycle_resets);

    HOSAvailabilityTimes get_hos_availability_times();

    List<Violation> get_violations();

    List<CycleReset> get_cycle_resets();

    long get_cutoff();
}
