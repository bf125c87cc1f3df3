/*
 * Builds one JSON launch record from the config's project id, the identifier provider's launch and
 * device ids, and any optional policies set earlier. It hands the record to the collector, which
 * sends it off the caller's thread.
 */
package com.cynovio.android;

import android.content.Context;

import com.cynovio.android.config.ServiceConfig;
import com.cynovio.android.indicator.IndicatorCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Service of a project: notifies each launch to the SDK's server through the indicator collector.
 */
class CoreService {

    private static final String LOG_TAG = "CynoVioCore";

    private final Context context;
    private final ServiceConfig config;
    private final IndicatorCollector collector;
    /**
     * Volatile so a list set on one thread is seen by notifyLaunch on another; null means the
     * optionalPolicies key is left out.
     */
    private volatile List<String> optionalPolicies;

    CoreService(Context context, ServiceConfig config, IndicatorCollector collector) {
        // Only the application context is kept, so the service holds no activity.
        this.context = context.getApplicationContext();
        this.config = config;
        this.collector = collector;
    }

    void setOptionalPolicies(List<String> optionalPolicies) {
        this.optionalPolicies = optionalPolicies;
    }

    /**
     * Sends the project id, launch id, device id and optional policies (if set) of this launch.
     */
    void notifyLaunch() {
        IdentifierProvider provider = IdentifierProvider.getInstance();
        JSONObject launch = new JSONObject();
        try {
            launch.put("projectId", config.getProjectId());
            launch.put("launchId", provider.getLaunchId());
            launch.put("deviceId", provider.getDeviceId(context));
            // Read once into a local so the null check and the put see the same list even if
            // setOptionalPolicies runs meanwhile.
            List<String> policies = optionalPolicies;
            if (policies != null) {
                launch.put("optionalPolicies", new JSONArray(policies));
            }
        } catch (JSONException e) {
            CynoVioLog.w(LOG_TAG, "Failed to make launch indicator: " + e);
            // A JSON failure drops this launch: nothing reaches the collector.
            return;
        }
        collector.send(launch);
    }
}
