package com.cynovio.android.push.listener;

/**
 * An action taken on a push notification.
 */
public class PushAction {

    /**
     * The action of a notification button. Its name is the value carried in the action intents.
     */
    public enum ActionType {
        OPEN_APP,
        OPEN_URL,
        REPLY,
        DISMISS,
        UNKNOWN;

        /**
         * Matches the name case-insensitively; null or any other value gives UNKNOWN.
         */
        public static ActionType from(String name) {
            for (ActionType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
