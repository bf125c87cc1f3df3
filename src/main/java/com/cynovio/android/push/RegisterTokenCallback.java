package com.cynovio.android.push;

/**
 * Receives the result of {@link CynoVioPush#registerToken} on the main thread.
 */
public interface RegisterTokenCallback {

    /**
     * @param result    the registration result
     * @param tokenInfo never null; its token is null when no token could be obtained
     */
    void onRegister(PushResult result, TokenInfo tokenInfo);
}
