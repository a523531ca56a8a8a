package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a posted task: the task as the server stored it and the server time. errorCode is a
 * ResponseStatus ordinal.
 */
public class TaskList {

    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("dts")
    @Expose
    private String dts;
    @SerializedName("task")
    @Expose
    private Task task;

    public int getErrorCode() {
        return errorCode;
    }

    public String getDts() {
        return dts;
    }

    public Task getTask() {
        return task;
    }
}
