package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the push-token registration. The status comes in "error" or in "errorCode"; both are
 * boxed so that a missing one reads as null.
 */
public class FleetClientIdResponse {

    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("message")
    @Expose
    private String message;

    public Integer getError() {
        return error;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
