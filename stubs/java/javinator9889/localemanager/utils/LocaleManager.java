package javinator9889.localemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stand-in for the localemanager library's LocaleManager: keeps the language the user chose in
 * shared preferences and applies it to contexts. With no language saved, contexts keep the
 * device's language.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language";

    private final SharedPreferences preferences;

    public LocaleManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The context to use in place of base: base itself when no language is saved, otherwise a
     * context whose configuration has the saved language.
     */
    public Context setLocale(Context base) {
        String language = preferences.getString(LANGUAGE_KEY, null);
        if (language == null) {
            return base;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Saves language and applies it at once to the resources of context and of its application.
     * Contexts made later get it through setLocale.
     */
    public void setNewLocale(Context context, String language) {
        preferences.edit().putString(LANGUAGE_KEY, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
