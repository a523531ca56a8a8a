package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of vehicles: the vehicles changed since the requested dts (all of them for an empty
 * dts), and the server time to ask from next. errorCode is a ResponseStatus ordinal.
 */
public class VehicleListResponse {

    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("dts")
    @Expose
    private String dts;
    @SerializedName("vehicles")
    @Expose
    private List<Vehicle> vehicles;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDts() {
        return dts;
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }
}
