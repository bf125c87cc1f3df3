package com.cynovio.android.config;

import android.content.Context;

import com.cynovio.android.ServiceZone;

/**
 * Settings of the SDK's service: the project id from the meta-data. REAL is the only zone.
 */
public class ServiceConfig {

    private final String projectId;

    public ServiceConfig(Context context, ServiceZone zone, String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
