/*
 * Gson-mapped response. Each field binds to the JSON key named in its @SerializedName and carries
 * @Expose, so it stays included when Gson is built to honour only exposed fields. Numeric fields
 * are boxed Integers, so a key missing from the JSON leaves null instead of 0.
 */
package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {
    /**
     * The JSON key names here must match the server's keys exactly; renaming a Java field is fine,
     * but changing the annotation value breaks the mapping.
     */
    @SerializedName("company")
    @Expose
    private Integer company;
    @SerializedName("config")
    @Expose
    private String config;
    /**
     * "config" and "configuration" are separate keys, each kept in its own field.
     */
    @SerializedName("configuration")
    @Expose
    private String configuration;
    @SerializedName("error")
    @Expose
    private Integer error;
    @SerializedName("dts")
    @Expose
    private String dts;
    /**
     * errorCode and error are separate keys; a response may carry either, both or neither, each
     * staying null when absent.
     */
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("reseller")
    @Expose
    private Integer reseller;

    public Integer getReseller() {
        return reseller;
    }

    public void setReseller(Integer reseller) {
        this.reseller = reseller;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getDts() {
        return dts;
    }

    public void setDts(String dts) {
        this.dts = dts;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
