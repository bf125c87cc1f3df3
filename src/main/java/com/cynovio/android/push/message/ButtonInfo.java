package com.cynovio.android.push.message;

import java.io.Serializable;

/**
 * A button of a rich message. The type names a {@link com.cynovio.android.push.listener.PushAction.ActionType};
 * the hint is used by reply buttons and the link by open-url buttons.
 */
public class ButtonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String buttonType;
    private final String name;
    private final String hint;
    private final String link;

    public ButtonInfo(String buttonType, String name, String hint, String link) {
        this.buttonType = buttonType;
        this.name = name;
        this.hint = hint;
        this.link = link;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public String getLink() {
        return link;
    }
}
