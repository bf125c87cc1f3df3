package com.cynovio.android.push.notification.action;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.notification.intent.IntentKeys;
import com.cynovio.android.push.PushLog;

/**
 * From Android 12 the open app and open url actions come here instead of to the broadcast
 * receiver: the activity sends the content intent it was given, removes the notification and
 * finishes without showing anything.
 */
public class ProxyNotificationActionActivity extends Activity {

    private static final String TAG = "NotificationAction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PendingIntent contentIntent = intent.getParcelableExtra(IntentKeys.EXTRA_CONTENT_INTENT);
        if (contentIntent != null) {
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "Content intent was cancelled", e);
            }
        }
        NotificationManagerCompat.from(this).cancel(intent.getIntExtra(IntentKeys.EXTRA_NOTIFICATION_ID, -1));
        finish();
    }
}
