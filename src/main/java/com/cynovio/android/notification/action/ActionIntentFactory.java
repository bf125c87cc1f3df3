/*
 * Builds the PendingIntents behind notification action buttons. Every method starts from
 * createActionIntent, which puts the action type, notification id, channel id and message into
 * extras. The intent then targets either NotificationActionBroadcastReceiver or
 * ProxyNotificationActionActivity. Open-URL and open-app use the proxy activity from API 31 on,
 * with the real activity PendingIntent nested under EXTRA_CONTENT_INTENT. Reply and dismiss always
 * use the broadcast receiver. Request codes and flags come from PendingIntents.
 */
package com.cynovio.android.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynovio.android.notification.intent.IntentKeys;
import com.cynovio.android.notification.intent.PendingIntents;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationActionBroadcastReceiver;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;

class ActionIntentFactory {

    static PendingIntent createOpenUrlIntent(Context context, String link, int notificationId, String channelId, CynoVioPushMessage message) {
        final String openUrl = PushAction.ActionType.OPEN_URL.toString();
        Intent intent = createActionIntent(openUrl, notificationId, channelId, message);
        // From Android 12 (S) on, apps may not start activities from a receiver reached through a
        // notification tap. Up to R the receiver gets the link as a string. From S on, a prebuilt
        // view PendingIntent is handed to an activity instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            // A null link adds no link extra here and no nested intent below, but a PendingIntent
            // is still returned.
            if (link != null) {
                intent.putExtra(IntentKeys.EXTRA_OPEN_URL_LINK, link);
            }
            return PendingIntents.getBroadcastDefault(context, intent);
        } else {
            if (link != null) {
                Intent openIntent = PendingIntents.createViewIntent(link);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(IntentKeys.EXTRA_CONTENT_INTENT, PendingIntents.getActivityIntent(context, openIntent));
            }
            intent.setClass(context, ProxyNotificationActionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return PendingIntents.getActivityIntent(context, intent);
        }
    }

    static PendingIntent createReplyIntent(Context context,
                                           String requestKey,
                                           int notificationId,
                                           String channelId,
                                           CynoVioPushMessage message) {
        final String actionType = PushAction.ActionType.REPLY.toString();
        Intent intent = createActionIntent(actionType, notificationId, channelId, message);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        // The receiver needs this key to read the typed text out of the RemoteInput results.
        intent.putExtra(IntentKeys.EXTRA_REPLY_INPUT_RESULT_KEY, requestKey);

        // From S on, the system must write the RemoteInput reply into this intent, so it has to be
        // marked mutable instead of taking the default immutable flag.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntents.getBroadcastIntent(context, intent, flag);
    }

    static PendingIntent createOpenAppIntent(Context context,
                                             int notificationId,
                                             String channel,
                                             CynoVioPushMessage message) {
        final String actionType = PushAction.ActionType.OPEN_APP.toString();
        Intent actionIntent = createActionIntent(actionType, notificationId, channel, message);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            actionIntent.setClass(context, NotificationActionBroadcastReceiver.class);
            return PendingIntents.getBroadcastDefault(context, actionIntent);
        } else {
            // This can be null when the package has no launcher activity. The proxy activity then
            // gets no nested intent.
            Intent launchIntent = PendingIntents.createLaunchIntent(context);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actionIntent.putExtra(IntentKeys.EXTRA_CONTENT_INTENT, PendingIntents.getActivityIntent(context, launchIntent));
            }
            actionIntent.setClass(context, ProxyNotificationActionActivity.class);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return PendingIntents.getActivityIntent(context, actionIntent);
        }
    }

    static PendingIntent createDismissIntent(Context context, int notificationId, String channelId, CynoVioPushMessage message) {
        final String actionType = PushAction.ActionType.DISMISS.toString();
        Intent pushAction = createActionIntent(actionType, notificationId, channelId, message);
        pushAction.setClass(context, NotificationActionBroadcastReceiver.class);
        return PendingIntents.getBroadcastDefault(context, pushAction);
    }

    /**
     * The extras set here are shared by all action types, so the handlers can find the
     * notification and message whichever button was pressed.
     */
    private static Intent createActionIntent(String actionType, int notificationId, String channelId, CynoVioPushMessage message) {
        Intent intent = new Intent();
        intent.putExtra(IntentKeys.EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(IntentKeys.EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(IntentKeys.EXTRA_NOTIFICATION_CHANNEL_ID, channelId);
        intent.putExtra(IntentKeys.EXTRA_MESSAGE, message);
        return intent;
    }
}
