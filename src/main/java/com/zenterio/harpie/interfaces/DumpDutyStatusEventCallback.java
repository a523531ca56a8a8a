package com.zenterio.harpie.interfaces;

/**
 * Receives the result of NetworkCall.dumpAllDutyEvents; on success the response as JSON.
 */
public interface DumpDutyStatusEventCallback {
    void OnPostDumpEventsSuccess(String response);
    void OnPostDumpEventsFailure(int code, String message);
}
