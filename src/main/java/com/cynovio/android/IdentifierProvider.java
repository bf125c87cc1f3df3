/*
 * Holds the SDK's process-wide identifiers and settings in one lazily created singleton. The
 * device id and installation id are kept in SecurePreferences, the session id lives only for the
 * process, and the launch id is renewed when the first activity is created. initialize must run
 * before getContext or setUserId, because both need the stored application context. It also reads
 * the project id and service zones from the manifest meta-data and, only when a project id is
 * found, creates the CoreService that policies and launch notices are sent to. The instance
 * monitor guards the lazily built ids, and a separate lock guards the user id.
 */
package com.cynovio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.device.DeviceInfo;
import com.cynovio.android.indicator.IndicatorCollector;
import com.cynovio.android.config.ServiceConfig;
import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class IdentifierProvider {

    private static final String LOG_TAG = "CynoVioCore";
    private static final String PROJECT_ID_KEY = "com.toast.sdk.ToastProjectId";
    private static final String LAUNCHING_ZONE_KEY = "com.toast.sdk.launching.ServiceZone";
    private static final String INDICATOR_ZONE_KEY = "com.toast.sdk.indicator.collector.ServiceZone";

    private static final String PREFERENCES_NAME = "com.toast.ToastCore.Preferences";
    private static final String INSTALLATION_ID_KEY = "com.toast.InstallationId";
    private static final String DEVICE_ID_KEY = "com.toast.DeviceId";

    public static final String USER_ID_CHANGED_ACTION = "com.cynovio.core.USER_ID_CHANGED";

    /**
     * Separate monitor for userId, so reading or setting the user id never waits on the
     * synchronized id getters.
     */
    private final Object lock = new Object();

    private Context context;
    private String installationId;
    private String launchId;
    private SecurePreferences preferences;
    private String deviceId;
    private String sessionId;
    private String projectId;
    /**
     * Both zones stay REAL unless loadMetaData finds a String entry for them.
     */
    private ServiceZone serviceZone = ServiceZone.REAL;
    private ServiceZone indicatorServiceZone = ServiceZone.REAL;
    private String userId;
    private CoreService coreService;

    /**
     * Built on first use with the context of the first caller; later calls reuse it and ignore
     * their context argument.
     */
    private synchronized SecurePreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return preferences;
    }

    // Derived from the Android ID when available, otherwise a random UUID; stored once created.
    public synchronized String getDeviceId(Context context) {
        // Lookup order is cached field, then stored value, then a name-based UUID of the Android
        // ID's UTF-8 bytes, so the same Android ID always gives the same device id; an empty or
        // null Android ID, or an encoding failure, falls back to a random UUID.
        if (deviceId == null) {
            SecurePreferences preferences = getPreferences(context);
            deviceId = preferences.getString(DEVICE_ID_KEY);
            if (deviceId == null) {
                String androidId = DeviceInfo.getAndroidId(context);
                UUID uuid = null;
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                deviceId = uuid != null ? uuid.toString() : generateUuid();
                // Stored so that even a random fallback id stays the same across restarts.
                preferences.putString(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    public synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            SecurePreferences preferences = getPreferences(context);
            // The random default is used only when nothing is stored; the unconditional write
            // stores it on first run and rewrites the same value afterwards.
            installationId = preferences.getString(INSTALLATION_ID_KEY, generateUuid());
            preferences.putString(INSTALLATION_ID_KEY, installationId);
        }
        return installationId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
        }
        return context;
    }

    public String getUserId() {
        synchronized (lock) {
            return userId;
        }
    }

    public synchronized String getSessionId() {
        // Never stored: each process gets a new random session id on first request and keeps it
        // until the process ends.
        if (sessionId == null) {
            sessionId = generateUuid();
        }
        return sessionId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setUserId(String userId) {
        synchronized (lock) {
            // TextUtils.equals treats two nulls as equal, so repeating the current value,
            // including null, sends no broadcast.
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;

                // The intent carries no extras, so receivers call getUserId for the new value;
                // getContext throws IllegalStateException before initialize, after userId has
                // already been assigned.
                Intent intent = new Intent(USER_ID_CHANGED_ACTION);
                // send broadcast
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Called from the SDK entry point under its initialized flag. Tracking starts before meta-data
     * is read, so an immediate refreshLaunchId finds coreService still null and only sets
     * launchId.
     */
    void initialize(Context context) {
        this.context = context.getApplicationContext();
        trackActivities((Application) this.context);

        loadMetaData(context);
        // Without a project id there is no CoreService, and setOptionalPolicies and launch notices
        // do nothing.
        if (!TextUtil.isEmpty(projectId)) {
            coreService = new CoreService(context, new ServiceConfig(context, serviceZone, projectId), new IndicatorCollector(context, indicatorServiceZone));
        }
    }

    void setOptionalPolicies(List<String> optionalPolicies) {
        if (coreService != null) {
            coreService.setOptionalPolicies(optionalPolicies);
        }
    }

    private void refreshLaunchId() {
        // Each call replaces the launch id with a new random UUID.
        launchId = generateUuid();
        if (coreService != null) {
            coreService.notifyLaunch();
        }
    }

    private void loadMetaData(Context context) {
        ApplicationInfo ai;

        // If the package is not found or has no meta-data, projectId stays null and both zones
        // stay REAL.
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (ai == null) {
            return;
        }
        if (ai.metaData != null) {
            Object value = ai.metaData.get(PROJECT_ID_KEY);
            // The instanceof checks skip values of other types; for example a numeric project id,
            // which the manifest stores as an Integer, leaves projectId null.
            if (value instanceof String) {
                projectId = (String) value;
            }
            Object launchingZoneValue = ai.metaData.get(LAUNCHING_ZONE_KEY);
            Object indicatorZoneValue = ai.metaData.get(INDICATOR_ZONE_KEY);
            if (launchingZoneValue instanceof String) {
                serviceZone = ServiceZone.toServiceZone((String) launchingZoneValue, ServiceZone.REAL);
            }
            if (indicatorZoneValue instanceof String) {
                indicatorServiceZone = ServiceZone.toServiceZone((String) indicatorZoneValue, ServiceZone.REAL);
            }

        }

    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private void trackActivities(Application application) {
        ActivityLifecycleTracker.startTracking(application);
        // If an activity was already created before initialize, the launch id is set at once;
        // otherwise the first onActivityCreated sets it.
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            refreshLaunchId();
        } else {
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Unregistering first makes this listener fire once, so later activities do
                    // not renew the launch id.
                    ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                    refreshLaunchId();
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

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
    }

    private IdentifierProvider() {
    }

    /**
     * The JVM initializes Holder once, on the first getInstance call, so exactly one instance
     * exists.
     */
    private static class Holder {
        private static final IdentifierProvider INSTANCE = new IdentifierProvider();
    }

    public static IdentifierProvider getInstance() {
        return Holder.INSTANCE;
    }

}
