/*
 * Reports a position diagnostic problem when stored location-diagnostic intervals overlap the last
 * 86400 seconds by more than 3600 seconds in total. The constructor reads a JSON list from shared
 * preferences under "position_time_holders". It keeps only intervals that are still open (null
 * end) or that end after the window start. analyze clips each kept interval to the window and sums
 * the clipped lengths.
 */
package com.zenterio.harpie.analysers.Malfunction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.oldModel.LocationDiagnosticTimeHolder;
import com.zenterio.harpie.singleton.SharedPref;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * PositionMalfunctionAnalyzer analyses all position status logs of the driver's trip in the recent one day
 * Report error if it exceeds an hour
 */

public class PositionMalfunctionAnalyzer {
    private List<LocationDiagnosticTimeHolder> all_timeHolders;
    private List<LocationDiagnosticTimeHolder> sameDay_timeHolders = new ArrayList<>();
    /**
     * now and start_time are fixed when the object is created, so the window is always the 24
     * hours before construction.
     */
    private long now  = System.currentTimeMillis() / 1000;
    private long start_time = now - 86400;

    public PositionMalfunctionAnalyzer() {
        all_timeHolders = createTimeListFromJSON(SharedPref.getInstance().getValueFromSharedPreference("position_time_holders", ""));
        if(all_timeHolders.size() > 0) {
            for (LocationDiagnosticTimeHolder timeHolder: all_timeHolders) {
                 // An interval that ends exactly at start_time is dropped. An open interval is
                 // kept however old its start is.
                 if((timeHolder.end_time != null && timeHolder.end_time > start_time) || timeHolder.end_time == null) {
                    sameDay_timeHolders.add(timeHolder);
                }
            }
        }
        analyze();
    }

    // Parses the stored JSON list; falls back to an empty list when nothing is stored
    private List<LocationDiagnosticTimeHolder> createTimeListFromJSON(String json) {
        Type listType = new TypeToken<List<LocationDiagnosticTimeHolder>>() {}.getType();
        List<LocationDiagnosticTimeHolder> timeHolders = new Gson().fromJson(json, listType);
        return timeHolders == null ? new ArrayList<>() : timeHolders;
    }

    public Boolean analyze() {
        long duration = 0;
        int timeHolderCount = sameDay_timeHolders.size();
        if(timeHolderCount > 0) {
            for(LocationDiagnosticTimeHolder nextHolder : sameDay_timeHolders) {
                // An open interval runs up to now.
                long nextHolderEndTime = (nextHolder.end_time == null ? now : nextHolder.end_time);
                // The start is clamped to the window start. Example: an interval from
                // start_time-500 to start_time+1000 counts 1000. An open interval starting at
                // now-4000 counts 4000, which alone passes 3600.
                duration += nextHolderEndTime - (nextHolder.start_time > start_time ? nextHolder.start_time : start_time);
            }
        }
        if(duration > 3600) {
            return true;
        }
        return false;
    }
}
