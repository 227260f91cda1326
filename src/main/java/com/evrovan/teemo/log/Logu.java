package com.evrovan.teemo.log;

import com.evrovan.teemo.log.bean.TmLog;

/** Short log calls (Logu.i / Logu.e) kept by older classes; they go to TmLog like the rest. */
public class Logu {
    public static void i(String msg) { TmLog.i(msg); }
    public static void i(String tag, String msg) { TmLog.i(tag, msg); }
    public static void e(String msg) { TmLog.e(msg); }
    public static void e(Throwable tr) { TmLog.e("", String.valueOf(tr), tr); }
    public static void e(String tag, String msg) { TmLog.e(tag, msg); }
    public static void e(String tag, String msg, Throwable tr) { TmLog.e(tag, msg, tr); }
}
