package com.zenterio.harpie.singleton;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenterio.harpie.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the listener to update the app when the fleet config saved at setup (the raw JSON under
 * "RawConfig") asks for a newer app version than this build. Use as
 * ForceUpdateChecker.with(context).onUpdateNeeded(listener).check().
 */
public class ForceUpdateChecker {
    private static final String TAG = "ForceUpdateChecker";
    /**
     * Config key holding the oldest app version name the fleet accepts, e.g. "3.6.0".
     */
    private static final String KEY_MIN_APP_VERSION = "minAppVersion";

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        /**
         * updateUrl is the app's store page.
         */
        void onUpdateNeeded(String updateUrl);
    }

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    /**
     * Does nothing when no config is saved or it names no version.
     */
    public void check() {
        String rawConfig = SharedPref.getInstance().getValueFromSharedPreference("RawConfig", "");
        if (TextUtils.isEmpty(rawConfig)) {
            return;
        }
        String minVersion;
        try {
            minVersion = new JSONObject(rawConfig).optString(KEY_MIN_APP_VERSION, "");
        } catch (JSONException e) {
            Log.e(TAG, "config is not a JSON object: " + e.getMessage());
            return;
        }
        if (!TextUtils.isEmpty(minVersion) && compareVersions(BuildConfig.VERSION_NAME, minVersion) < 0) {
            onUpdateNeededListener.onUpdateNeeded("https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    // Compares dotted version names part by part as numbers; a missing part counts as 0
    private static int compareVersions(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int difference = Integer.compare(number(partsA, i), number(partsB, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    // Leading digits of parts[i], so "4-beta" reads 4; 0 when there are none
    private static int number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].trim().replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
