package com.cynovio.android.push.message;

import java.io.Serializable;
import java.util.List;

/**
 * The rich part of a push message: its buttons.
 */
public class RichMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ButtonInfo> buttons;

    public RichMessage(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }
}
