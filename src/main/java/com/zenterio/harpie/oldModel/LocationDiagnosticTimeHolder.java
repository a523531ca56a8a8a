package com.zenterio.harpie.oldModel;

// Holds the start and end time of a location diagnostic

public class LocationDiagnosticTimeHolder {

    /**
     * start_time is 0 until set; end_time is boxed and may stay null.
     */
    public long start_time;
    public Long end_time;

    public long getStart_time() {
        return start_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(Long end_time) {
        this.end_time = end_time;
    }

}
