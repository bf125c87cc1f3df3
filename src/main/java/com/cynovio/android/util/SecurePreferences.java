package com.cynovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cynovio.android.crypto.AesKeyUtils;

import java.nio.charset.StandardCharsets;

/**
 * String values in the named {@link SharedPreferences}, stored AES-encrypted (Base64) with a key
 * generated for that file, so they are not kept as plain text.
 */
public class SecurePreferences {

    private static final String SECRET_KEY_KEY = "com.cynovio.SecurePreferences.SecretKey";

    private final SharedPreferences preferences;
    private final byte[] secretKey;

    public SecurePreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(SECRET_KEY_KEY, null);
        if (storedKey != null) {
            secretKey = Base64.decode(storedKey, Base64.NO_WRAP);
        } else {
            secretKey = AesKeyUtils.generateKey();
            preferences.edit().putString(SECRET_KEY_KEY, Base64.encodeToString(secretKey, Base64.NO_WRAP)).apply();
        }
    }

    /**
     * Returns the value of the key, or null if there is none.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        byte[] decrypted = AesKeyUtils.decrypt(Base64.decode(value, Base64.NO_WRAP), secretKey);
        return decrypted != null ? new String(decrypted, StandardCharsets.UTF_8) : defaultValue;
    }

    public void putString(String key, String value) {
        byte[] encrypted = AesKeyUtils.encrypt(value.getBytes(StandardCharsets.UTF_8), secretKey);
        preferences.edit().putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
    }
}
