/*
 * Reads and writes the "sogouplus" preferences file through a fresh editor on each call. The put
 * and remove helpers use commit, so they block until the value is on disk.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * The context is used as given; any context of the app reaches the same file.
     */
    public static SharedPreferences getPrefs(Context c) { return c.getSharedPreferences("sogouplus", Context.MODE_PRIVATE); }

    public static SharedPreferences.Editor getEditor(Context c) { return getPrefs(c).edit(); }

    public static String getString(Context c, String key, String def) { return getPrefs(c).getString(key, def); }

    public static long getLong(Context c, String key, long def) { return getPrefs(c).getLong(key, def); }

    public static void putString(Context c, String key, String v) { getEditor(c).putString(key, v).commit(); }

    public static void putLong(Context c, String key, long v) { getEditor(c).putLong(key, v).commit(); }

    public static void remove(Context c, String key) { getEditor(c).remove(key).commit(); }
}
