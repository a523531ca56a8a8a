package javinator9889.localemanager.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import javinator9889.localemanager.application.BaseApplication;

/**
 * Stand-in for the localemanager library's BaseAppCompatActivity: an AppCompatActivity shown in
 * the language saved by {@link BaseApplication#localeManager}.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(BaseApplication.localeManager.setLocale(base));
    }
}
