/*
 * Queues each indicator on a single background thread, which opens a fresh connection and posts
 * the JSON. It logs the response status, or the failure, and then disconnects. The caller returns
 * at once, and nothing is reported back to it.
 */
package com.cynovio.android.indicator;

import android.content.Context;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.ServiceZone;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends indicators to the SDK's server, one at a time, off the main thread.
 */
public class IndicatorCollector {

    private static final String LOG_TAG = "CynoVioIndicator";

    /**
     * Collector of {@link ServiceZone#REAL}, the only zone.
     */
    private static final String REAL_COLLECTOR_URL = "https://api.cynovio.example/indicator/v1/collect";

    /**
     * One worker thread runs sends one after another, in the order send was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public IndicatorCollector(Context context, ServiceZone zone) {
    }

    /**
     * POSTs the indicator as JSON; a failure is logged and the indicator dropped.
     */
    public void send(final JSONObject indicator) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null if opening fails, so finally disconnects only a connection that
                // exists.
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(REAL_COLLECTOR_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(indicator.toString().getBytes(StandardCharsets.UTF_8));
                    // The body is complete once the stream is closed; getResponseCode then sends
                    // the request and waits for the status. The response body is never read.
                    out.close();
                    CynoVioLog.d(LOG_TAG, "Indicator sent: HTTP " + connection.getResponseCode());
                } catch (Exception e) {
                    // Any exception is caught here, including URL and I/O errors; the indicator is
                    // not retried.
                    CynoVioLog.w(LOG_TAG, "Failed to send indicator: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
