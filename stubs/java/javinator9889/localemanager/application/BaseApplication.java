package javinator9889.localemanager.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javinator9889.localemanager.utils.LocaleManager;

/**
 * Stand-in for the localemanager library's BaseApplication: the application runs in the language
 * saved by {@link #localeManager}, which activities and screens share to read and change it. The
 * language is kept in the preferences of getCustomSharedPreferences, or in the default shared
 * preferences when that returns null.
 */
public abstract class BaseApplication extends Application {

    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences preferences = getCustomSharedPreferences(base);
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(base);
        }
        localeManager = new LocaleManager(preferences);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    protected abstract SharedPreferences getCustomSharedPreferences(Context context);
}
