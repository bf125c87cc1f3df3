package com.cynovio.android.push.message;

import java.io.Serializable;

/**
 * A received push message. Serializable, as it travels in the notification action intents.
 */
public class CynoVioPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final RichMessage richMessage;

    public CynoVioPushMessage(RichMessage richMessage) {
        this.richMessage = richMessage;
    }

    /**
     * Null for a plain message.
     */
    public RichMessage getRichMessage() {
        return richMessage;
    }
}
