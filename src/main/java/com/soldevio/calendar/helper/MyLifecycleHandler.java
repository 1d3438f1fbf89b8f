package com.soldevio.calendar.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app. Registered once by MyApp, so the count covers every
 * activity of the process.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int started;

    /**
     * MyApp creates one handler per process start, so the count begins again at 0.
     */
    public MyLifecycleHandler() {
        started = 0;
    }

    /**
     * True while at least one activity is between onStart and onStop. When one activity opens
     * another, the new one starts before the old one stops, so the count does not drop to 0.
     */
    public static boolean isApplicationVisible() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --started;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
