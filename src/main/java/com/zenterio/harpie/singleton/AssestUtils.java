/*
 * Process-wide singleton for driver state. The main driver is cached in memory after a first
 * lookup by its stored ID. The driver ID, duty status and clock-in flag are read from or written
 * to SharedPref on every call. The violation flag and wake lock are static fields shared by all
 * callers, not instance state.
 */
package com.zenterio.harpie.singleton;

import android.os.PowerManager;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssestUtils {
    public static boolean isInViolation = false;
    private static final String TAG = "AssestUtils";
    private static AssestUtils singleton = new AssestUtils();

    public Assest getCurrentMainDriver() {
        return currentMainDriver;
    }

    public void setCurrentMainDriver(Assest currentMainDriver) {
        this.currentMainDriver = currentMainDriver;
    }

    public Assest currentMainDriver;

    public static synchronized AssestUtils getInstance() {
        return singleton;
    }

    public static boolean isInViolation() {
        return isInViolation;
    }

    public static void setIsInViolation(boolean isInViolation) {
        AssestUtils.isInViolation = isInViolation;
    }

    public static PowerManager.WakeLock wakeLock = null;


    /**
     * Returns the cached driver when one is set; otherwise it loads the asset for the stored ID
     * from SQLite and caches it. If that lookup returns null, null is cached, so the next call
     * queries again; any exception yields null.
     */
    public Assest getMainDriver() {
        Assest assest = getCurrentMainDriver();
        Assest currentMainDriver = null ;
        if (assest != null) {
            currentMainDriver = assest;
        } else {
            try {
                int driverId = getMainDriverID();
                currentMainDriver = SqliteController.getInstance().getAssetForParticularId(driverId);
                setCurrentMainDriver(currentMainDriver);
            } catch (Exception e) {
                currentMainDriver = null;
                e.printStackTrace();
            }
        }
        return currentMainDriver;
    }

    public void setMainDriverID(int id) {
        SharedPref.getInstance().saveValueToSharedPreference("main_driver_id", id);
    }

    public int getMainDriverID() {
        // Returns -1 when no main driver ID has been saved yet.
        return SharedPref.getInstance().getValueFromSharedPreference("main_driver_id", -1);
    }

    public int getCurrentDutyStatus() {
      return SharedPref.getInstance().getValueFromSharedPreference("current_status", 0);
    }

    public void setCurrentDutyStatus(int id) {
        SharedPref.getInstance().saveValueToSharedPreference("current_status", id);
        // Statuses 0 and 1 also clear the violation types recorded in VehicleUtils.
        if (id == 0 || id == 1) {
            VehicleUtils.getInstance().uploadedViolationType.clear();
        }
    }

    private Map<Integer, Assest> driversMap = new HashMap<>();

    /**
     * Refreshes driversMap from SQLite on every call, then looks up the id; a null id or an id
     * with no asset returns null.
     */
    public Assest getDriver(Integer id) {
        getCompanyDrivers();
        return id == null ? null : driversMap.get(id);
    }

    /**
     * Entries are put by asset id, so a repeated id keeps the last asset loaded; existing entries
     * are overwritten but never removed.
     */
    private synchronized List<Assest> getCompanyDrivers() {
        List<Assest> drivers = new ArrayList<>();
        drivers.addAll(SqliteController.getInstance().getAllAssets());
        for (Assest assest : drivers) {
            driversMap.put(assest.id, assest);
        }
        return drivers;
    }

    public boolean getClockIn() {
        boolean clockIn = SharedPref.getInstance()
                .getValueFromSharedPreference("clockin", false);
        return clockIn;

    }
}
