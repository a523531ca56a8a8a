package com.zenterio.harpie.newModel;

/**
 * One reference of a task, such as "Waybill" and its value, as a row of the references list.
 */
public class ReferencesData {

    private String key;
    private String value;

    public ReferencesData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
