/*
 * Process-wide singleton holding two flags, saveConfig and saveVehicle, that other code sets and
 * reads; both start false and live only in memory.
 */
package com.zenterio.harpie.singleton;

import android.content.Context;

public class APICheck
{
    private boolean saveConfig;

    private boolean saveVehicle;

    public static synchronized APICheck getInstance() {
        return singleton;
    }

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static APICheck singleton = new APICheck();

    private static Context mContext;

    public boolean isSaveConfig() {
        return saveConfig;
    }

    public void setSaveConfig(boolean saveConfig) {
        this.saveConfig = saveConfig;
    }

    public boolean isSaveVehicle() {
        return saveVehicle;
    }

    public void setSaveVehicle(boolean saveVehicle) {
        this.saveVehicle = saveVehicle;
    }
}
