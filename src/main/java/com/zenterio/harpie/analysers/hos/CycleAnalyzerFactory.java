/*
 * Chooses and initializes an hours-of-service analyzer from the log's cycle string. Six exact US
 * cycle names map to USPropertyAnalyzer, and the same six with a _p suffix map to
 * USPassengerAnalyzer. Any other value, including null or an unknown name, falls through to
 * CanadaSouthAnalyzer. initialize is called with all the arguments before the analyzer is
 * returned, so callers receive a ready instance.
 */
package com.zenterio.harpie.analysers.hos;

import android.text.TextUtils;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;

import java.util.List;

public class CycleAnalyzerFactory {
    private static final String TAG = "CycleAnalyzerFactory";

    public static CycleAnalyzerInterface init(Assest assest, Log log, int currentTime, List<Event> events, List<CycleReset> cycle_resets) {
        CycleAnalyzerInterface cycleAnalyzerInterface;
        // TextUtils.equals is an exact, case-sensitive match, so any variation in spelling lands
        // in the Canada branch.
        if (TextUtils.equals(log.getCycle(), "usa60h7d") || TextUtils.equals(log.getCycle(), "usa70h8d") || TextUtils.equals(log.getCycle(), "usaCalifornia80h8d") || TextUtils.equals(log.getCycle(), "usaCalifornia112h8d") || TextUtils.equals(log.getCycle(), "usaAlaska70h7d") || TextUtils.equals(log.getCycle(), "usaAlaska80h8d")) {
            cycleAnalyzerInterface = new USPropertyAnalyzer();
        } else if (TextUtils.equals(log.getCycle(), "usa60h7d_p") || TextUtils.equals(log.getCycle(), "usa70h8d_p") || TextUtils.equals(log.getCycle(), "usaCalifornia80h8d_p") || TextUtils.equals(log.getCycle(), "usaCalifornia112h8d_p") || TextUtils.equals(log.getCycle(), "usaAlaska70h7d_p") || TextUtils.equals(log.getCycle(), "usaAlaska80h8d_p")) {
            cycleAnalyzerInterface = new USPassengerAnalyzer();
        } else {
            cycleAnalyzerInterface = new CanadaSouthAnalyzer();
        }
        cycleAnalyzerInterface.initialize(assest, log, currentTime, events, cycle_resets);
        return cycleAnalyzerInterface;
    }
}
