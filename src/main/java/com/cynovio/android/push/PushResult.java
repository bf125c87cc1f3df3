package com.cynovio.android.push;

/**
 * Outcome of a push call: {@link #SUCCESS} or one of the error codes with a message.
 */
public class PushResult {

    public static final int SUCCESS = 0;
    /** registerToken was called before {@link CynoVioPush#initialize}. */
    public static final int NOT_INITIALIZED = 1;
    /** The push provider (FCM) gave no token. */
    public static final int PROVIDER_TOKEN_ERROR = 2;
    /** The push server could not be reached. */
    public static final int NETWORK_ERROR = 3;
    /** The push server refused the token; the message holds the HTTP status. */
    public static final int SERVER_ERROR = 4;

    private final int code;
    private final String message;

    PushResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PushResult{code=" + code + ", message=" + message + "}";
    }
}
