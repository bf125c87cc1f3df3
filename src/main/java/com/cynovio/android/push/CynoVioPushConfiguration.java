package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Settings given to {@link CynoVioPush#initialize}: the application context and the app key of the
 * push project.
 */
public class CynoVioPushConfiguration {

    private final Context context;
    private final String appKey;

    private CynoVioPushConfiguration(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public static Builder newBuilder(@NonNull Context context, @NonNull String appKey) {
        return new Builder(context, appKey);
    }

    public static class Builder {
        private final Context context;
        private final String appKey;

        private Builder(Context context, String appKey) {
            // The application context, so no activity is kept alive by the configuration.
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        public CynoVioPushConfiguration build() {
            return new CynoVioPushConfiguration(this);
        }
    }
}
