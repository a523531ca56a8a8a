/*
 * Gson fills the four fields from their JSON keys, and callers can only read them through the
 * getters.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of hos/carrier: the carrier and the company of this fleet.
 */
public class CompanyCarrierRequest {

    /**
     * A primitive int, so an answer without errorCode leaves it 0.
     */
    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("carrier")
    @Expose
    private Carrier carrier;
    /**
     * Company declares no fields, so Gson makes any object under this key an empty Company.
     */
    @SerializedName("company")
    @Expose
    private Company company;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    public Company getCompany() {
        return company;
    }
}
