package com.cynovio.android.notification.intent;

/**
 * Extra keys shared by the action intent builders and their receivers. Both sides must use these
 * exact strings.
 */
public class IntentKeys {

    /**
     * Extra holding the push message.
     */
    public static final String EXTRA_MESSAGE = "com.cynovio.push.notification.MESSAGE";

    /**
     * Extra holding a nested PendingIntent that opens the link or launches the app.
     */
    public static final String EXTRA_CONTENT_INTENT = "com.cynovio.push.notification.CONTENT_INTENT";

    // Used for action extra key (action.ACTION_TYPE)
    public static final String EXTRA_ACTION_TYPE = "com.cynovio.push.notification.action.ACTION_TYPE";

    // Used for action extra key (action.NOTIFICATION_ID)
    public static final String EXTRA_NOTIFICATION_ID = "com.cynovio.push.notification.action.NOTIFICATION_ID";

    // Used for action extra key (action.NOTIFICATION_CHANNEL_ID)
    public static final String EXTRA_NOTIFICATION_CHANNEL_ID = "com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID";

    // Used for action extra key (action.REPLY_INPUT_RESULT_KEY)
    public static final String EXTRA_REPLY_INPUT_RESULT_KEY = "com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY";

    // Used for action extra key (action.OPEN_URL_LINK)
    public static final String EXTRA_OPEN_URL_LINK = "com.cynovio.push.notification.action.OPEN_URL_LINK";
}
