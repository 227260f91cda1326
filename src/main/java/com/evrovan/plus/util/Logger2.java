/*
 * Passes log calls straight to android.util.Log at debug, info, warn or error level, keeping the
 * caller's tag unchanged.
 */
package com.evrovan.plus.util;

import android.util.Log;

public class Logger2 {
    public static void debug(String tag, String msg) { Log.d(tag, msg); }

    public static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }

    public static void info(String tag, String msg) { Log.i(tag, msg); }

    public static void warn(String tag, String msg) { Log.w(tag, msg); }

    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
