package com.zenterio.harpie.singleton;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Vector;

/**
 * Keeps the DVIR posts not yet accepted by the server as a JSON array of request bodies under the
 * "inspection_queue" shared preference, the way LogsDataHandler keeps its log queue. DVIRActivity
 * appends each new report, posts the whole queue and removes every body the server accepts.
 */
public class InspectionReportUtils {
    private static final String QUEUE_KEY = "inspection_queue";
    private static InspectionReportUtils singleton = new InspectionReportUtils();

    public static synchronized InspectionReportUtils getInstance() {
        return singleton;
    }

    /**
     * Appends one report body to the stored queue.
     */
    public synchronized void storeData(String report) {
        Vector<String> queue = readData();
        queue.add(report);
        updateData(queue);
    }

    /**
     * The stored queue, oldest first; empty when nothing is stored.
     */
    public synchronized Vector<String> readData() {
        String stored = SharedPref.getInstance().getValueFromSharedPreference(QUEUE_KEY, "");
        if (TextUtils.isEmpty(stored)) {
            return new Vector<>();
        }
        Type type = new TypeToken<Vector<String>>() {
        }.getType();
        return new Gson().fromJson(stored, type);
    }

    /**
     * Replaces the stored queue with queue.
     */
    public synchronized void updateData(Vector<String> queue) {
        SharedPref.getInstance().saveValueToSharedPreference(QUEUE_KEY, new Gson().toJson(queue));
    }
}
