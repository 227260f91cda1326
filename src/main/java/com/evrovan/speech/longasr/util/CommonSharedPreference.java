/*
 * Wraps one SharedPreferences file in a single instance that is created on first use. Reads return
 * the stored value or the given default. Writes use apply, so the new value is visible at once and
 * reaches disk in the background.
 */
package com.evrovan.speech.longasr.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store (tokens, their expiry stamps, the resolved server).
 */
public class CommonSharedPreference {
    private static volatile CommonSharedPreference instance;
    private final SharedPreferences prefs;

    private CommonSharedPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("CommonSharedPreference", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * threads race. Only the first caller's context is used, through its application context.
     */
    public static CommonSharedPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonSharedPreference.class) {
                if (instance == null) instance = new CommonSharedPreference(context);
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }

    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }

    public void setString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    public void setLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
}
