package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the config call: the fleet settings as a raw JSON string, either in the older
 * "configuration" key or in "config", with the server time "dts".
 */
public class Config {

    @SerializedName("config")
    @Expose
    private String config;
    @SerializedName("configuration")
    @Expose
    private String configuration;
    @SerializedName("dts")
    @Expose
    private String dts;
    @SerializedName("message")
    @Expose
    private String message;

    public String getConfig() {
        return config;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getDts() {
        return dts;
    }

    public String getMessage() {
        return message;
    }
}
