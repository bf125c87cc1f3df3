package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.notification.intent.IntentKeys;
import com.cynovio.android.notification.intent.PendingIntents;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.listener.PushAction;

/**
 * Carries out the notification actions sent as broadcasts: reply and dismiss, and up to Android 11
 * open app and open url. The notification is removed after each action.
 */
public class NotificationActionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAction.ActionType type = PushAction.ActionType.from(intent.getStringExtra(IntentKeys.EXTRA_ACTION_TYPE));
        switch (type) {
            case OPEN_APP:
                startActivity(context, PendingIntents.createLaunchIntent(context));
                break;
            case OPEN_URL:
                String link = intent.getStringExtra(IntentKeys.EXTRA_OPEN_URL_LINK);
                startActivity(context, link != null ? PendingIntents.createViewIntent(link) : null);
                break;
            case REPLY:
                // The typed text is stored under the key the RemoteInput was built with.
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                String key = intent.getStringExtra(IntentKeys.EXTRA_REPLY_INPUT_RESULT_KEY);
                CharSequence text = results != null ? results.getCharSequence(key) : null;
                PushLog.d(TAG, "Reply: " + text);
                break;
            case DISMISS:
            default:
                // Only the removal below.
                break;
        }
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra(IntentKeys.EXTRA_NOTIFICATION_ID, -1));
    }

    private static void startActivity(Context context, Intent intent) {
        if (intent != null) {
            // A receiver has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
