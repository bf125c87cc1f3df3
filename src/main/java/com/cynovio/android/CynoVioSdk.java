package com.cynovio.android;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * Entry point of the SDK: initialization, version, debug mode and user id.
 */
public class CynoVioSdk {
    private static final String TAG = "CynoVioSdk";

    /**
     * Read and written only under the class lock via initialize and isInitialized.
     */
    private static boolean initialized;

    private static boolean debugMode;

    private CynoVioSdk() {
    }

    /**
     * Gets application context that has been registered during SDK initialization.
     *
     * @return application {@link Context}
     */
    public static Context getApplicationContext() {
        // Throws IllegalStateException until initialize has run.
        return IdentifierProvider.getInstance().getContext();
    }

    /**
     * Returns the version of SDK.
     *
     * @return the version of SDK
     */
    public static String getSdkVersion() {
        return "1.8.3";
    }

    /**
     * Returns the user identifier set by {@link #setUserId(String)}, or {@code null} if none is set.
     *
     * @return user id or {@code null}.
     * @see #setUserId(String)
     */
    public static String getUserId() {
        return IdentifierProvider.getInstance().getUserId();
    }

    /**
     * Initializes {@link CynoVioSdk}. Logs a warning if it has already been initialized.
     *
     * @param context the context to initialize
     */
    @Deprecated
    public static synchronized void initialize(Context context) {
        // Later calls return before checking the context, so the first context passed stays in
        // use.
        if (initialized) {
            CynoVioLog.w(TAG, "It has already been initialized.");
            return;
        }

        Validate.notNull(context, "context cannot be null.");

        IdentifierProvider.getInstance().initialize(context);
        // Set only after the provider finishes initializing; if that throws, the flag stays false
        // and initialize can be retried.
        initialized = true;
    }

    /**
     * Returns whether the debug mode is enabled.
     *
     * @return whether the debug mode is enabled
     * @see #setDebugMode(boolean)
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns whether {@link CynoVioSdk} is initialized.
     *
     * @return whether {@link CynoVioSdk} is initialized
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets whether to enable debug mode. <br/>
     * The default value is {@code false}.
     *
     * @param enable whether to enable debug mode
     * @see #isDebugMode()
     */
    public static void setDebugMode(boolean enable) {
        // With debug off the level is WARN, so debug and info logs are dropped.
        CynoVioLog.setLogLevel(enable ? Log.DEBUG : Log.WARN);
        debugMode = enable;
    }

    /**
     * Sets optional policies for the SDK.
     *
     * @param optionalPolicies the list of policy values.
     */
    public static void setOptionalPolicies(List<String> optionalPolicies) {
        // Has no effect when no project id was configured at initialization.
        IdentifierProvider.getInstance().setOptionalPolicies(optionalPolicies);
    }

    /**
     * Set user identifier to identify each user.
     *
     * @param userId user id that identifies the user
     * @see #getUserId()
     */
    public static void setUserId(String userId) {
        // A changed value broadcasts through the application context, so this throws before
        // initialization; an unchanged value does nothing.
        IdentifierProvider.getInstance().setUserId(userId);
    }
}
