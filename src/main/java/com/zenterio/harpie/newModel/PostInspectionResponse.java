package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of a posted inspection report: the inspection as the server stored it.
 */
public class PostInspectionResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("inspection")
    @Expose
    private Inspection inspection;

    public String getMessage() {
        return message;
    }

    public Inspection getInspection() {
        return inspection;
    }
}
