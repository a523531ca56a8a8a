/*
 * Builds the default values shown on a settings screen. setDefaultData chooses metric or imperial
 * labels from the stored unitsMetric preference, always picks the first language and the first
 * task-visibility option, and fills the cycle type from the main driver's asset when one is set.
 * The option arrays are instance fields read through their getters, so replacing an array changes
 * both the offered choices and the defaults picked from it.
 */
package com.zenterio.harpie.newModel;

import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.io.Serializable;

public class SettingsViewData implements Serializable {
    private String preferences;
    private String language;
    private String distance;
    private String speed;
    private String cycleType;
    private String completedTasks;
    private String cancelledTasks;

    /**
     * Index 0 of the preference, distance and speed lists is the metric choice and index 1 the
     * imperial one. setDefaultData relies on this order and on each of these lists having at least
     * two entries.
     */
    private String[] PreferencesItemList = {"Metric", "Imperial"};
    private String[] languageList = {"English", "Français (Canada)"};
    private String[] distanceList = {"Km", "Mi"};
    private String[] speedList = {"Km/h", "Mph"};
    private String[] cancelledTasksList = {"Hide", "Show", "Bottom"};
    private String[] completedTasksList = {"Hide", "Show", "Bottom"};

    /**
     * Being Serializable, the object can be Java-serialized only while this asset is serializable
     * or null.
     */
    private Assest asset;

    public String getPreferences() {
        return preferences;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCycleType() {
        return cycleType;
    }

    public void setCycleType(String cycleType) {
        this.cycleType = cycleType;
    }

    public String getCompletedTasks() {
        return completedTasks;
    }

    public void setCompletedTasks(String completedTasks) {
        this.completedTasks = completedTasks;
    }

    public String getCancelledTasks() {
        return cancelledTasks;
    }

    public void setCancelledTasks(String cancelledTasks) {
        this.cancelledTasks = cancelledTasks;
    }

    /**
     * Getters return the arrays themselves, so writing into a returned array changes this object's
     * list.
     */
    public String[] getPreferencesItemList() {
        return PreferencesItemList;
    }

    public void setPreferencesItemList(String[] preferencesItemList) {
        PreferencesItemList = preferencesItemList;
    }

    public String[] getLanguageList() {
        return languageList;
    }

    public void setLanguageList(String[] languageList) {
        this.languageList = languageList;
    }

    public String[] getDistanceList() {
        return distanceList;
    }

    public void setDistanceList(String[] distanceList) {
        this.distanceList = distanceList;
    }

    public String[] getSpeedList() {
        return speedList;
    }

    public void setSpeedList(String[] speedList) {
        this.speedList = speedList;
    }

    public String[] getCancelledTasksList() {
        return cancelledTasksList;
    }

    public void setCancelledTasksList(String[] cancelledTasksList) {
        this.cancelledTasksList = cancelledTasksList;
    }

    public String[] getCompletedTasksList() {
        return completedTasksList;
    }

    public void setCompletedTasksList(String[] completedTasksList) {
        this.completedTasksList = completedTasksList;
    }


    public void setDefaultData() {
        // The preference defaults to true, so a missing value yields metric; only a stored false
        // selects Imperial, Mi and Mph at index 1.
        if (!SharedPref.getInstance().getValueFromSharedPreference("unitsMetric", true)) {
            setPreferences(getPreferencesItemList()[1]);
            setDistance(getDistanceList()[1]);
            setSpeed(getSpeedList()[1]);
        } else {
            setPreferences(getPreferencesItemList()[0]);
            setDistance(getDistanceList()[0]);
            setSpeed(getSpeedList()[0]);
        }
        setLanguage(getLanguageList()[0]);

        asset = AssestUtils.getInstance().getMainDriver();
        // The cycle type is set only when a main driver exists and its ID is not 0. Otherwise
        // cycleType keeps its earlier value, which is null on a fresh object.
        if (asset != null&& AssestUtils.getInstance().getMainDriverID()!=0) {
            // a trailing "_p" suffix is stripped before looking up the cycle
            String code = asset.getCycle().endsWith("_p") ? asset.getCycle().substring(0, asset.getCycle().length() - 2) : asset.getCycle();
            // Example: a cycle ending in _p, such as A_p, is looked up as A, while A is looked up
            // unchanged.
            Cycle rendition = Cycle.CYCLE_TYPES.get(code);
            Utilities.getInstance();
            setCycleType(rendition.name(Utilities.getContext()));
        }

        // Both task-visibility settings default to Hide, the first entry of each list.
        setCancelledTasks(getCancelledTasksList()[0]);
        setCompletedTasks(getCompletedTasksList()[0]);
    }

}
