package com.sydeno.app.kunglin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class Preferences {
    private static final String PREF_NAME = "kunglin_pref";
    private final SharedPreferences mPref;

    public Preferences(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void put(String key, float value) {
        mPref.edit().putFloat(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public float getValue(String key, float defValue) {
        return mPref.getFloat(key, defValue);
    }
}
