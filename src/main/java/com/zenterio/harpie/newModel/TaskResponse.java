package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of tasks: the tasks changed since the requested dts, the documents they are attached
 * to, and the server time to ask from next. errorCode is a ResponseStatus ordinal.
 */
public class TaskResponse {

    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("dts")
    @Expose
    private String dts;
    @SerializedName("tasks")
    @Expose
    private List<Task> tasks;
    @SerializedName("documents")
    @Expose
    private List<Document> documents;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDts() {
        return dts;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
