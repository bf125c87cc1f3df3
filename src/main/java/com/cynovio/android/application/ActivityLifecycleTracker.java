package com.cynovio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the application's activities and hands its activity events to registered callbacks.
 */
public final class ActivityLifecycleTracker {

    /**
     * The SDK's callbacks; they receive the application's activity events.
     */
    public interface ActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    private static Application application;

    /**
     * Activities created and not yet destroyed.
     */
    private static int createdActivityCount;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts counting the activities of the application; later calls do nothing.
     */
    public static synchronized void startTracking(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createdActivityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdActivityCount--;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    public static int getCreatedActivityCount() {
        return createdActivityCount;
    }

    /**
     * Must be called after {@link #startTracking(Application)}.
     */
    public static synchronized void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static synchronized void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
