/*
 * Turns the buttons of a push message's rich content into NotificationCompat actions.
 * createActions pulls the button list, and createActionsFromButtons maps each button's type to a
 * builder. Each builder asks ActionIntentFactory for the PendingIntent matching that type and
 * wraps it in an action with icon 0 and the button name as its label. Reply buttons also attach a
 * RemoteInput whose result key is a fresh random UUID. The same key is passed in the intent
 * extras, so the receiver can find the typed text.
 */
package com.cynovio.android.notification.action;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationActionFactory {

    /**
     * Returns null when the message has no rich content or its button list is null. Otherwise it
     * returns one action per button whose type is handled.
     */
    public static List<NotificationCompat.Action> createActions(Context context, int notificationId, String channelId, CynoVioPushMessage message) {
        List<ButtonInfo> buttonInfoList = getButtons(message);
        if (buttonInfoList == null) {
            return null;
        }
        return createActionsFromButtons(context, buttonInfoList, notificationId, channelId, message);
    }

    /**
     * Actions keep the order of buttonList. Buttons whose type falls through to default are
     * dropped, so the result can be shorter than the input or empty.
     */
    public static List<NotificationCompat.Action> createActionsFromButtons(Context context,
                                                                           List<ButtonInfo> buttonList,
                                                                           int notificationId,
                                                                           String channelId,
                                                                           CynoVioPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttonList) {
            PushAction.ActionType type = PushAction.ActionType.from(button.getButtonType());

            NotificationCompat.Action action = null;
            switch (type) {
                case OPEN_APP:
                    action = createOpenAppAction(context, button.getName(), notificationId, channelId, message);
                    break;
                case REPLY:
                    action = createReplyAction(context, button.getName(), button.getHint(), notificationId, channelId, message);
                    break;
                case OPEN_URL:
                    action = createOpenUrlAction(context, button.getName(), button.getLink(), notificationId, channelId, message);
                    break;
                case DISMISS:
                    action = createDismissAction(context, button.getName(), notificationId, channelId, message);
                    break;
                default:
                    break;
            }

            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Returns null either when there is no rich message or when the rich message's own button list
     * is null.
     */
    private static List<ButtonInfo> getButtons(CynoVioPushMessage message) {
        RichMessage richMessage = message.getRichMessage();
        if (richMessage == null) {
            return null;
        }
        return richMessage.getButtons();
    }

    private static NotificationCompat.Action createOpenAppAction(Context context,
                                                                 String buttonName,
                                                                 int notificationId,
                                                                 String channelId,
                                                                 CynoVioPushMessage message) {
        return buildActionWithIntent(buttonName, ActionIntentFactory.createOpenAppIntent(context, notificationId, channelId, message));
    }

    private static NotificationCompat.Action createReplyAction(Context context,
                                                               String requestLabel,
                                                               String hint,
                                                               int notificationId,
                                                               String channelId,
                                                               CynoVioPushMessage message) {
        // A new key is made for each reply button, so two reply buttons on one notification keep
        // their inputs apart. The same key goes into both the RemoteInput and the intent extra.
        String requestKey = UUID.randomUUID().toString();
        PendingIntent intent = ActionIntentFactory.createReplyIntent(context, requestKey, notificationId, channelId, message);
        return createActionWithRemoteInput(requestKey, requestLabel, hint, intent);
    }

    private static NotificationCompat.Action createOpenUrlAction(Context context,
                                                                 String buttonName,
                                                                 String link,
                                                                 int notificationId,
                                                                 String channelId,
                                                                 CynoVioPushMessage message) {
        PendingIntent intent = ActionIntentFactory.createOpenUrlIntent(context, link, notificationId, channelId, message);
        return buildAction(buttonName, intent);
    }

    private static NotificationCompat.Action createDismissAction(Context context,
                                                                 String buttonName,
                                                                 int notificationId,
                                                                 String channelId,
                                                                 CynoVioPushMessage message) {
        PendingIntent intent = ActionIntentFactory.createDismissIntent(context, notificationId, channelId, message);
        return buildActionFromIntent(buttonName, intent);
    }

    private static NotificationCompat.Action createActionWithRemoteInput(String requestKey,
                                                                         String buttonLabel,
                                                                         String hint,
                                                                         PendingIntent intent) {
        RemoteInput remoteInput = createRemoteInput(requestKey, hint);
        // Generated replies let the system offer suggested replies alongside the free-text input.
        return new NotificationCompat.Action
                .Builder(0, buttonLabel, intent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    private static RemoteInput createRemoteInput(String requestKey, String hint) {
        // The hint becomes the placeholder label shown in the reply input field.
        return new RemoteInput.Builder(requestKey)
                .setLabel(hint)
                .build();
    }

    /**
     * Builds the same action as buildActionWithIntent: icon 0, the given label and the intent,
     * with no extras.
     */
    private static NotificationCompat.Action buildAction(String buttonName, PendingIntent intent) {
        return buildActionWithIntent(buttonName, intent);
    }

    /**
     * Builds an action with icon 0, the name as its label and the given intent, and nothing else.
     */
    private static NotificationCompat.Action buildActionFromIntent(String name, PendingIntent intent) {
        return new NotificationCompat.Action.Builder(0, name, intent)
                .build();
    }

    private static NotificationCompat.Action buildActionWithIntent(String name, PendingIntent intent) {
        return new NotificationCompat.Action.Builder(0, name, intent)
                .build();
    }
}
