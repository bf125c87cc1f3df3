package com.cynovio.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.deviceid.DeviceIdProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Entry point of the push module: initialization and token registration with the push server.
 */
public final class CynoVioPush {

    private static final String TAG = "CynoVioPush";

    private static final String TOKEN_URL_FORMAT = "https://api.cynovio.example/push/v1/appkeys/%s/tokens";

    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Token results and the server request run here, off the main thread.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private static volatile String pushType;
    private static volatile CynoVioPushConfiguration configuration;

    private CynoVioPush() {
    }

    /**
     * Initializes the push module, and the SDK core with the configuration's context if that has
     * not been done. A later call replaces the push type and configuration.
     *
     * @param pushType      the push provider, "FCM"
     * @param configuration the app key and context
     */
    @SuppressWarnings("deprecation")
    public static synchronized void initialize(@NonNull String pushType, @NonNull CynoVioPushConfiguration configuration) {
        Context context = configuration.getContext();
        if (!CynoVioSdk.isInitialized()) {
            CynoVioSdk.initialize(context);
        }
        // Returns the default app when there is one; without the Firebase options resources it
        // stays uninitialized and the token request fails.
        FirebaseApp.initializeApp(context);
        CynoVioPush.pushType = pushType;
        CynoVioPush.configuration = configuration;
    }

    /**
     * Gets the FCM token and registers it with the device id and the agreement on the push server
     * of the app key. The callback is called on the main thread, with a null token when none was
     * obtained.
     */
    public static void registerToken(@NonNull Context context,
                                     @NonNull final CynoVioPushAgreement agreement,
                                     @NonNull final RegisterTokenCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        final CynoVioPushConfiguration config = configuration;
        if (config == null) {
            deliver(callback, new PushResult(PushResult.NOT_INITIALIZED, "CynoVioPush is not initialized."), null);
            return;
        }
        Task<String> tokenTask;
        try {
            tokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (RuntimeException e) {
            // No FirebaseApp, or no messaging component in it.
            PushLog.e(TAG, "FCM is not available", e);
            deliver(callback, new PushResult(PushResult.PROVIDER_TOKEN_ERROR, String.valueOf(e.getMessage())), null);
            return;
        }
        tokenTask.addOnCompleteListener(executor, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    PushLog.e(TAG, "Failed to get the FCM token", task.getException());
                    deliver(callback, new PushResult(PushResult.PROVIDER_TOKEN_ERROR, String.valueOf(task.getException())), null);
                    return;
                }
                String token = task.getResult();
                deliver(callback, sendToken(applicationContext, config, token, agreement), token);
            }
        });
    }

    private static PushResult sendToken(Context context, CynoVioPushConfiguration config, String token, CynoVioPushAgreement agreement) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("deviceId", DeviceIdProvider.getDeviceId(context))
                    .put("isNotificationAgreement", agreement.isAllowNotifications())
                    .put("isAdAgreement", agreement.isAllowAdvertisements())
                    .put("isNightAdvertisingAgreement", agreement.isAllowNightAdvertisements());
            URL url = new URL(String.format(TOKEN_URL_FORMAT, config.getAppKey()));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return new PushResult(PushResult.SERVER_ERROR, "HTTP " + status);
            }
            return new PushResult(PushResult.SUCCESS, "SUCCESS");
        } catch (IOException | JSONException e) {
            PushLog.e(TAG, "Failed to send the token", e);
            return new PushResult(PushResult.NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void deliver(final RegisterTokenCallback callback, final PushResult result, final String token) {
        PushLog.d(TAG, "Token registration: " + result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, new TokenInfo(token));
            }
        });
    }
}
