/*
 * Maps a JSON object whose keys contain spaces and an apostrophe onto four String fields through
 * Gson's @SerializedName.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Options {

    /**
     * Gson matches values by key, not by field order, so the fields can be reordered freely.
     */
    @SerializedName("Shift Cycle")
    @Expose
    private String shiftCycle;
    @SerializedName("Timezone")
    @Expose
    private String timezone;
    @SerializedName("Issued In")
    @Expose
    private String issuedIn;

    /**
     * The key must match exactly, including the apostrophe and capitals; a missing or differently
     * spelled key leaves the field null.
     */
    @SerializedName("Driver's Licence")
    @Expose
    private String driverSLicence;

    public String getDriverSLicence() {
        return driverSLicence;
    }

    public void setDriverSLicence(String driverSLicence) {
        this.driverSLicence = driverSLicence;
    }

    public String getIssuedIn() {
        return issuedIn;
    }

    public void setIssuedIn(String issuedIn) {
        this.issuedIn = issuedIn;
    }

    public String getShiftCycle() {
        return shiftCycle;
    }

    public void setShiftCycle(String shiftCycle) {
        this.shiftCycle = shiftCycle;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

}
