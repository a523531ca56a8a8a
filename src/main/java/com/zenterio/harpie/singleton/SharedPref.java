/*
 * Persists app state in the private "State" SharedPreferences file through one eagerly built
 * instance. Typed save and get wrappers sit under the JSON-serialised settings, places,
 * notifications and clock-in time, and under several persisted counters. setContext must be called
 * before any instance method, since each one reopens the file through the stored context.
 * getSharedPreference must also run once before the static getters or getInspectionReportId, which
 * read the static handle that only that method assigns. The counter methods are synchronized on
 * the instance, so each caller's read, increment and save happen as one step, and notification
 * changes are written before the registered listener is told.
 */
package com.zenterio.harpie.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.interfaces.NotificationUpdateListener;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Notifications;
import com.zenterio.harpie.newModel.Place;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SharedPref {
    private static final String TAG = "SharedPref";
    /**
     * Built at class load, so every caller shares this one object and its listener field.
     */
    private static SharedPref singleton = new SharedPref();

    private static Context mContext;

    /**
     * Assigned only by getSharedPreference; it stays null until that method has run once.
     */
    public static SharedPreferences mSharedPreferences;

    private NotificationUpdateListener notificationUpdateListener;

    public static synchronized SharedPref getInstance() {
        return singleton;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public SharedPreferences getSharedPreference() {
        // The file is reopened on every call, which also refreshes the static handle used by the
        // static getters.
        mSharedPreferences = mContext.getSharedPreferences("State", Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * Returns "" when storeRegistrationId has not stored a registration ID yet.
     */
    public static String getCloudRegistrationId() {
        return mSharedPreferences.getString("GCMRegistrationID", "");
    }

    public String getConfigID() {
        return getInstance().getValueFromSharedPreference("configkey", "");
    }

    public static String getCompany() {
        return mSharedPreferences.getString("fleetcompany", "");
    }

    public static String getHashKey() {
        return mSharedPreferences.getString("HashKey", "");
    }

    public void saveValueToSharedPreference(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveValueToSharedPreference(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveValueToSharedPreferenceLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveValueToSharedPreference(String key, float value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public String getValueFromSharedPreference(String key, String defValue) {
        // Returns the stored string when the key exists; otherwise every branch ends up returning
        // defValue itself, whether it is non-empty, null or "".
        if (getSharedPreference().contains(key))
            return getSharedPreference().getString(key, defValue);
        else if (!TextUtils.isEmpty(defValue))
            return defValue;
        else if (TextUtils.equals(defValue, null))
            return null;
        else
            return "";
    }

    public int getValueFromSharedPreference(String key, int defValue) {
        return getSharedPreference().getInt(key, defValue);

    }

    public long getValueFromSharedPreferenceLong(String key, long defValue) {
        return getSharedPreference().getLong(key, defValue);
    }

    public void saveValueToSharedPreference(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getValueFromSharedPreference(String key, boolean defValue) {
        return getSharedPreference().getBoolean(key, defValue);
    }

    public void saveHashKey() {
        // The hash input is the plain concatenation of device ID, config ID and registration ID,
        // so after any of them changes (for example after storeRegistrationId) this must run again
        // to refresh the value that getHashKey reads.
        String hashable = Utilities.getInstance().getDeviceID() + SharedPref.getInstance().getConfigID() + SharedPref.getCloudRegistrationId();
        String hashKey = Utilities.md5(hashable);
        SharedPref.getInstance().saveValueToSharedPreference("HashKey", hashKey);
    }

    public void storeRegistrationId(String regId) {
        String appVersion = Utilities.getInstance().getAppVersion();
        saveValueToSharedPreference("GCMRegistrationID", regId);
        saveValueToSharedPreference("appVersion", appVersion);
    }


    public void saveConfigurationSettings(FleetSettings settings, String timeStamp) {
        String settingString = Utilities.getInstance().getGson().toJson(settings);
        saveValueToSharedPreference("fleetSettings", settingString);
        // An empty timestamp leaves the previously stored schedule_time in place.
        if (!TextUtils.isEmpty(timeStamp))
            saveValueToSharedPreference("schedule_time", timeStamp);
    }

    public FleetSettings getConfigurationSettings() {
        String settingString = getInstance().getValueFromSharedPreference("fleetSettings", "");
        FleetSettings fs;
        // When nothing has been saved yet, callers get a freshly constructed FleetSettings instead
        // of null.
        if (!TextUtils.isEmpty(settingString)) {
            fs = Utilities.getInstance().getGson().fromJson(settingString, FleetSettings.class);
        } else {
            fs = new FleetSettings();
        }
        return fs;
    }

    /**
     * A stored 100 gives 101, which is saved and returned; a stored 2147483646 is outside the
     * range, so 0 is saved and returned, keeping the next increment below Integer.MAX_VALUE.
     */
    public synchronized int getAcknowledgementNumber() {
        int num = 0;
        if (isCounterWithinRange()) {
            num = getAcknowledgementSequenceNumber() + 1;
        }
        saveAcknowledgementNumber(num);
        return num;
    }

    public void saveAcknowledgementNumber(int num) {
        // Key "0" holds the acknowledgement counter and key "1" holds the HOS event counter.
        saveValueToSharedPreference("0", num);
    }

    public int getAcknowledgementSequenceNumber() {
        return getValueFromSharedPreference("0", 0);
    }

    public boolean isCounterWithinRange() {
        int ackNum = getAcknowledgementSequenceNumber();
        return (ackNum <= 2147483645);
    }

    public ArrayList<Place> getPlaceList() {
        Log.e("calll", "get placelist");
        String allPlaces = getInstance().getValueFromSharedPreference("places", "");
        ArrayList<Place> placeArrayList = new ArrayList<>();
        // The keys of the stored JSON map are place IDs; only the values are copied into the list,
        // in HashMap iteration order.
        Type type = new TypeToken<HashMap<Integer, Place>>() {
        }.getType();
        if (!TextUtils.isEmpty(allPlaces)) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            try {
                HashMap<Integer, Place> places = gson.fromJson(allPlaces, type);
                Log.e("calllmap", places.toString());

                for (Integer placeID : places.keySet()) {
                    placeArrayList.add(places.get(placeID));
                }
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
                getInstance().saveValueToSharedPreference("timestamp_place", "");
            }
        }
        Log.e("calllplaces", String.valueOf(placeArrayList.size()));
        return placeArrayList;
    }

    public HashMap<Integer, Place> getPlaceMap() {
        Log.e("calll", "get placemap");
        String allPlaces = getInstance().getValueFromSharedPreference("places", "");
        HashMap<Integer, Place> places = new HashMap<>();
        Type type = new TypeToken<HashMap<Integer, Place>>() {
        }.getType();
        if (!TextUtils.isEmpty(allPlaces)) {
            // Unlike getPlaceList, this does not catch a parse failure, so it reaches the caller.
            places = Utilities.getInstance().getGson().fromJson(allPlaces, type);
        }
        return places;
    }

    public void savePlaceList(HashMap<Integer, Place> placeList, String timeStamp) {
        Log.e("calll", "save placelist");
        saveValueToSharedPreference("places", Utilities.getInstance().getGson().toJson(placeList));
        saveValueToSharedPreference("timestamp_place", timeStamp);
    }

    /**
     * Searches the decoded list in order and returns null when no place has the given ID; each
     * call re-reads and re-parses the whole stored map.
     */
    public Place getPlace(Integer placeUID) {
        ArrayList<Place> placeList = getInstance().getPlaceList();
        for (int id = 0; id < placeList.size(); id++) {
            Place place = placeList.get(id);
            if (place.getId().equals(placeUID)) {
                return place;
            }
        }
        return null;
    }

    public synchronized int getHOSEventSequenceNumber() {
        int sequenceNumber = 0;
        int temp = getInstance().getValueFromSharedPreference("1", 0);

        // Once the stored value reaches 65535 the counter restarts: 0 is incremented to 1 and
        // saved, and a debug log is posted on a background thread.
        if (temp >= 65535) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String message = Utilities.getInstance().getGson().toJson(new LogData("SharedPref  sequence number is reset to 1",
                            LogsDataHandler.LogType.DEBUG.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));

                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), message);
                    LogsDataHandler.getInstance().postLogs(message);

                }
            });
        } else {
            sequenceNumber = temp;
        }
        sequenceNumber++;
        saveValueToSharedPreference("1", sequenceNumber);

        // Returns the value read before the increment: a stored 7 saves 8 and returns 7, while a
        // stored 65535 saves 1 and returns 65535.
        return temp;
    }

    public void setLogCertifiedFlag(Assest assest, boolean status) {
        getInstance().saveValueToSharedPreference("certification_flag" + assest.getId(), status);
    }

    public boolean getLogCertifiedFlag(Assest assest) {
        return getInstance().getValueFromSharedPreference("certification_flag" + assest.getId(), false);
    }

    /**
     * Only the day of the month is compared, so a certification stored on the 5th matches the 5th
     * of any month; with no stored date the default 1 is used, and the flag must also be true.
     */
    public boolean isLogCertified(Assest assest) {
        int certifiedDate = getLastCertificationDate(assest);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int mDate = calendar.get(Calendar.DAY_OF_MONTH);
        boolean certificationFlag = getLogCertifiedFlag(assest);
        return (certifiedDate == mDate && certificationFlag);
    }

    public int getLastCertificationDate(Assest assest) {
        return getInstance().getValueFromSharedPreference("certification_date" + assest.getId(), 1);
    }
    public synchronized int getInspectionReportId () {
        int nextReportId = 0;
        // Reads the static handle directly, so getSharedPreference must have run before this.
        int inspectionReportId = mSharedPreferences.getInt("inspectionReport_id", 0);
        // Restart the negative counter once it reaches the lower bound
        if(inspectionReportId > -65535) {
            nextReportId = inspectionReportId;
        }
        // IDs count down from 0: a stored 0 saves -1 and returns 0, and a stored -65535 saves -1
        // and returns -65535.
        nextReportId--;
        getInstance().saveValueToSharedPreference("inspectionReport_id", nextReportId);
        return inspectionReportId;
    }
    public int getLogCertificationNumber(Assest assest) {
        return getInstance().getValueFromSharedPreference("certification_number" + assest.getId(), 1);
    }

    public void setLogCertificationNumber(int num, Assest assest) {
        getInstance().saveValueToSharedPreference("certification_number" + assest.getId(), num);
    }

    public void setLastCertificationDate(int number, Assest assest) {
        getInstance().saveValueToSharedPreference("certification_date" + assest.getId(), number);
    }

    public void saveClockInTime(Date date) {
        // Stored as a JSON string and read back by getClockInTime through the Gson that Utilities
        // supplies.
        String time = Utilities.getInstance().getGson().toJson(date);
        getInstance().saveValueToSharedPreference("ClockedInTime", time);
    }

    public Date getClockInTime() {
        String time = getInstance().getValueFromSharedPreference("ClockedInTime", "");
        return Utilities.getInstance().getGson().fromJson(time, Date.class);
    }

    public void updateNotification(NotificationUpdateListener listener) {
        notificationUpdateListener = listener;
    }

    public void saveNotification(Utilities.AppNotifications appNotifications, boolean clear, String description) {
        HashMap<String, Notifications> notificationList = getNotificationMap();
        // Entries are keyed by the notification kind's key, so saving the same kind again replaces
        // its earlier entry, and clearing removes it by that key.
        if (!clear) {
            Notifications notification = createNewNotificationItem(appNotifications, description);
            notificationList.put(notification.getId(), notification);
        } else {
            notificationList.remove(appNotifications.getKey());
        }
        saveNotificationList(notificationList);
        // The listener is notified only after the updated map has been written.
        if (notificationUpdateListener != null)
            notificationUpdateListener.updateBadgeList();
    }

    public void saveNotificationList(HashMap<String, Notifications> notificationList) {
        saveValueToSharedPreference("notification", Utilities.getInstance().getGson().toJson(notificationList));
    }

    private HashMap<String, Notifications> getNotificationMap() {
        String allNotifications = getInstance().getValueFromSharedPreference("notification", "");
        HashMap<String, Notifications> notificationList = new HashMap<>();
        Type type = new TypeToken<HashMap<String, Notifications>>() {
        }.getType();
        if (!TextUtils.isEmpty(allNotifications)) {
            // A missing or empty value, such as the one left by clearAllNotifications, gives an
            // empty map.
            notificationList = Utilities.getInstance().getGson().fromJson(allNotifications, type);
        }
        return notificationList;
    }

    public Notifications createNewNotificationItem(Utilities.AppNotifications appNotifications, String description) {
        Notifications notifications = new Notifications();
        notifications.setId(appNotifications.getKey());
        notifications.setContent(description);
        notifications.setIcon(appNotifications.getIcon());
        notifications.setDate(new Date());
        return notifications;
    }

    public ArrayList<Notifications> getNotificationList() {
        String allNotifications = getInstance().getValueFromSharedPreference("notification", "");
        ArrayList<Notifications> notificationArrayList = new ArrayList<>();
        Type type = new TypeToken<HashMap<String, Notifications>>() {
        }.getType();
        if (!TextUtils.isEmpty(allNotifications)) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            try {
                HashMap<String, Notifications> notifications = gson.fromJson(allNotifications, type);
                Log.e("calllmap", notifications.toString());

                for (String key : notifications.keySet()) {
                    notificationArrayList.add(notifications.get(key));
                }
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        Log.e("calllnotifications", String.valueOf(notificationArrayList.size()));
        // Sorts oldest first by date; when either date is null, the pair compares as equal.
        Collections.sort(notificationArrayList, new Comparator<Notifications>() {
            @Override
            public int compare(Notifications lhs, Notifications rhs) {
                if (lhs.getDate() != null && rhs.getDate() != null)
                    return lhs.getDate().compareTo(rhs.getDate());
                return 0;
            }
        });
        return notificationArrayList;
    }

    public void clearAllNotifications() {
        // Stores "" rather than removing the key; readers treat an empty value as no
        // notifications.
        getInstance().saveValueToSharedPreference("notification", "");
    }
    public String getAcknowledgementNumber( String message){
        // Expects a comma-separated message whose second field is the acknowledgement number; a
        // message without a comma throws ArrayIndexOutOfBoundsException.
        String[] parts = message.split(",");

        return parts[1]; // contains ackNumber
    }
    public void clearAllEvents() {
        getInstance().saveValueToSharedPreference("dataToSend", "");
    }

}
