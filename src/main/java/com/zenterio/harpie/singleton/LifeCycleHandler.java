package com.zenterio.harpie.singleton;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered on the Application to count the app's activities: the app is visible while one of
 * them is started and in the foreground while one of them is resumed.
 */
public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    // Written on the main thread only, read by services on other threads
    private static volatile int resumed;
    private static volatile int paused;
    private static volatile int started;
    private static volatile int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
