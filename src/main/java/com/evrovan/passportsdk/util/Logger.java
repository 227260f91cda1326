/*
 * Writes Android log lines at info, debug or error level, each tagged with a "Passport." prefix.
 */
package com.evrovan.passportsdk.util;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) { Log.i("Passport." + tag, msg); }

    public static void d(String tag, String msg) { Log.d("Passport." + tag, msg); }

    public static void e(String tag, String msg) { Log.e("Passport." + tag, msg); }
}
