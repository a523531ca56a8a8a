/*
 * Gson maps the "message" and "inspections" keys of the answer onto the two fields. No setters are
 * shown, so the fields are filled only by deserialization.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of hos/dvirs: the inspection reports of one driver.
 */
public class HOSDVIR {

    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the answer has no "inspections" key, since Gson leaves a missing key's field
     * unset.
     */
    @SerializedName("inspections")
    @Expose
    private List<InspectionReport> inspections;

    public String getMessage() {
        return message;
    }

    public List<InspectionReport> getInspections() {
        return inspections;
    }
}
