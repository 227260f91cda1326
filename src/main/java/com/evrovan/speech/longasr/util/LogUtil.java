/*
 * Static logging helper whose output is switched on by setDebug; setFilter and setLogger change
 * where and how it prints. Only i writes unconditionally. Every other method drops null or empty
 * messages and does nothing unless debug is true. Otherwise it puts the filter text in front of
 * the message and sends it to the callback if one is set, else to Android Log at debug, error or
 * warn level. The one-argument forms use a fixed tag.
 */
package com.evrovan.speech.longasr.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 应用中标准的日志打印工具，
 * 可以设置过滤字段，
 * 同时可以设置<b>LogCallback</b>，将输出的Log转到其他Log插件中。
 */
public class LogUtil {

    /**
     * Receives every gated message in place of Android Log once registered through setLogger; it
     * gets no tag and no level.
     */
    public interface LogCallback {
        void print(String msg);
    }

    /**
     * Defaults to false, so the gated methods print nothing until setDebug(true) is called.
     */
    private static boolean debug;
    private static LogCallback logger;
    /**
     * Prefix added to each gated message; the empty default leaves messages unchanged.
     */
    private static String filter = "";

    public static String getFilter() {
        return filter;
    }

    public static LogCallback getLogger() {
        return logger;
    }

    /**
     * Not gated by debug or filter, and it ignores any callback.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        // TextUtils.isEmpty treats null and "" alike, so neither is logged.
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            // Copies the static field once so the null check and the call use the same reference.
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.d("Sogou Speech", filter + msg);
            }
        }
    }

    public static void loge(String msg) {
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.e("Sogou Speech", filter + msg);
            }
        }

    }

    public static void logw(String msg) {
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.w("Sogou Speech", filter + msg);
            }
        }

    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void setFilter(String filter) {
        LogUtil.filter = filter;
    }

    public static void setLogger(LogCallback logger) {
        LogUtil.logger = logger;
    }

    /**
     * Same gating as the one-argument form, but the caller's tag is used when no callback is set.
     */
    public static void log(String tag, String msg) {
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.d(tag, filter + msg);
            }
        }
    }

    public static void loge(String tag, String msg) {
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.e(tag, filter + msg);
            }
        }

    }

    public static void logw(String tag, String msg) {
        if (TextUtils.isEmpty(msg))
            return;

        if (debug) {
            LogCallback logger = LogUtil.logger;
            if (logger != null) {
                logger.print(filter + msg);
            } else {
                Log.w(tag, filter + msg);
            }
        }

    }
}
