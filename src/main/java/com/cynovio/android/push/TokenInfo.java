package com.cynovio.android.push;

import androidx.annotation.Nullable;

/**
 * The token a registration was made with. The token is null when none could be obtained.
 */
public class TokenInfo {

    private final String token;

    TokenInfo(@Nullable String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
