/*
 * A static logging facade that prefixes each message with the calling frame's file, line and
 * method, then sends it to Android logcat and, once initFile has set one up, to a
 * LogServiceManager file logger. All the level wrappers funnel into log(), which filters by
 * logLevel, builds the tag and text from a stack frame, and picks the output call by level. Logcat
 * output is governed by isShowLog, file output only by whether logger is non-null, so the two can
 * be enabled independently.
 */
package com.evrovan.teemo.log.bean;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.teemo.log.CrashHandler;
import com.evrovan.teemo.log.LogServiceManager;

/***
 * 
 * TmLog.i(TAG,
 * "info"); TmLog.e("error"); TmLog.w("warn");
 * 
 *         摘要：统一日志管理类，平时各Android组件统一用此类的方法记录日志以使最终的输出日志格式统一。
 * 
 *         输出日志格式: [(当前类.java:当前代码行)#当前方法名] + 日志内容。
 * 
 *         Thread.currentThread().getStackTrace() 返回的调用栈中，
 *         index 指定取哪一层调用者的文件名、方法名和行号。
 *
 ****/
public class TmLog {
    public static String LOG_PRE = "TP_";

    public static String LOG_TAG = "";
    /**
     * Stack frame index used by every wrapper; calling log() directly skips one wrapper frame, so
     * such callers need a depth one lower to report the same caller.
     */
    public static int index = 4;
    public static final int Log_Level_verbose = 0;
    public static final int Log_Level_debug = 1;
    public static final int Log_Level_info = 2;
    public static final int Log_Level_warn = 3;
    public static final int Log_Level_error = 4;

    /**
     * Crash sits well above error, so it passes the filter for every standard logLevel value and
     * is routed to logger.crash instead of logger.log.
     */
    public static final int Log_Level_crash = 10;

    /**
     * Messages with a level below this are dropped at the top of log(); the default verbose lets
     * everything through.
     */
    public static int logLevel = Log_Level_verbose;

    // 保存日志文件支持
    private static LogServiceManager logger;
    // Toggle to control whether to show log in logcat.
    private static boolean isShowLog = true;

    public static void v(String msg) {
        log(Log_Level_verbose, "", msg, null, index);
    }

    public static void v(String tag, String msg) {
        log(Log_Level_verbose, tag, msg, null, index);
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log_Level_verbose, tag, msg, tr, index);
    }

    public static void d(String msg) {
        log(Log_Level_debug, "", msg, null, index);
    }

    public static void d(String tag, String msg) {
        log(Log_Level_debug, tag, msg, null, index);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log_Level_debug, tag, msg, tr, index);
    }

    public static void i(String msg) {
        log(Log_Level_info, "", msg, null, index);
    }

    public static void i(String tag, String msg) {
        log(Log_Level_info, tag, msg, null, index);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(Log_Level_info, tag, msg, tr, index);
    }

    public static void w(String msg) {
        log(Log_Level_warn, "", msg, null, index);
    }

    public static void w(String tag, String msg) {
        log(Log_Level_warn, tag, msg, null, index);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log_Level_warn, tag, msg, tr, index);
    }

    public static void e(String msg) {
        log(Log_Level_error, "", msg, null, index);
    }

    public static void e(String tag, String msg) {
        log(Log_Level_error, tag, msg, null, index);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log_Level_error, tag, msg, tr, index);
    }

    public static void crash(String msg, Throwable tr) {
        log(Log_Level_crash, "", msg, tr, index);
    }


    /**
     * Levels that pass the filter but match no case (for example 5) are built into a message and
     * then written nowhere.
     */
    public static void log(int level, String tag, Object obj, Throwable tr, int depth) {

        if (level < logLevel) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        String fileName = "";
        String lineNumber = "";
        String methodName = "";
        String loggerName = "";
        try {
            // depth indexes this array directly; a depth past its end throws, which the catch
            // below absorbs.
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            fileName = sts[depth].getFileName();
            methodName = sts[depth].getMethodName();
            int line = sts[depth].getLineNumber();
            lineNumber = String.valueOf(line);
            // A null or empty tag is replaced by the caller's file name, e.g. with the defaults a
            // call from MainActivity.java gets the tag "TP_MainActivity.java".
            if (tag == null || tag.isEmpty()) {
                tag = fileName;
            }

            loggerName = LOG_PRE + LOG_TAG + tag;//粗略理解这个就是tag
            methodName = methodName.substring(0, 1).toUpperCase()
                    + methodName.substring(1);
            sb.append("[");
            sb.append("(").append(fileName).append(":").append(lineNumber)
                    .append(")");

            sb.append("#").append(methodName);
            sb.append("] ");
        } catch (Exception e) {
            // Every append to sb comes after the steps that can throw here, so on failure the
            // message has no location prefix and the tag drops the caller-supplied part.
            e.printStackTrace();
            loggerName = LOG_PRE + LOG_TAG;
        }


        String objStr = null;
        // A null object still produces a line, so a call is never silently lost.
        if (obj == null) {
            objStr = "Log with null Object";
        } else {
            objStr = obj.toString();
        }

        if (objStr != null) {
            sb.append(objStr);
        }
        if (tr != null) {
            sb.append("\n");
            // The throwable's full stack trace follows the message on a new line, in both logcat
            // and the file log.
            sb.append(android.util.Log.getStackTraceString(tr));
        }

        String logMsg = sb.toString();
        switch (level) {
            case Log_Level_verbose:
                if (isShowLog) {
                    Log.v(loggerName, logMsg);
                }
                if (logger != null) {
                    //如果只是组件层使用，可修改为i级别的日志
                    logger.log(level, logMsg);
                }
                break;

            case Log_Level_debug:
                if (isShowLog) {
                    Log.d(loggerName, logMsg);
                }

                if (logger != null) {
                    //如果只是组件层使用，可修改为i级别的日志
                    logger.log(level, logMsg);
                }
                break;
            case Log_Level_info:
                if (isShowLog) {
                    Log.i(loggerName, logMsg);
                }
                if (logger != null) {
                    logger.log(level, logMsg);
                }
                break;
            case Log_Level_warn:
                if (isShowLog) {
                    Log.w(loggerName, logMsg);
                }
                if (logger != null) {
                    //如果只是组件层使用，可修改为e级别的日志
                    logger.log(level, logMsg);
                }
                break;

            case Log_Level_error:
                if (isShowLog) {
                    Log.e(loggerName, logMsg);
                }

                if (logger != null) {
                    logger.log(level, logMsg);
                }
                break;

            // Crash entries show in logcat at error priority but reach the file logger through its
            // separate crash method.
            case Log_Level_crash:
                if (isShowLog) {
                    Log.e(loggerName, logMsg);
                }
                if (logger != null) {
                    logger.crash(level, logMsg);
                }
                break;
        }
    }


    /***
     * 捕获未知异常.
     * 
     * 将异常信息保存到日志里面
     * 
     * @param application
     * @param isShowLog
     */
    public static void initCrashHandler(Application application, boolean isShowLog) {
        // The crash handler is set up in the order init, prepare, start, each with the application
        // context; this method also overwrites the logcat toggle.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(application
                .getApplicationContext());
        crashHandler.prepare(application
                .getApplicationContext());
        crashHandler.start();
        TmLog.isShowLog = isShowLog;
    }

    public static void initFile(Context context) {
        // Delegates with a null path, leaving the location choice to LogServiceManager.init.
        initFile(context,null);
    }

    public static void setShowLog(boolean isShowLog) {
        TmLog.isShowLog = isShowLog;
    }

    public static void initFile(Context context, String path) {
        Log.i("TmLog", "init");
        // Calling this again replaces the logger, so later messages go only to the new one.
        logger = LogServiceManager.init(context, path);
    }


    /**
     * 该方法内传入前缀文字（TAG）。
     * 
     * @param preStr
     */
    public static void setLogPre(String preStr) {
        // Null and empty both clear the prefix, so tags are then just LOG_TAG plus the tag.
        if (TextUtils.isEmpty(preStr)) {
            LOG_PRE = "";
        } else {
            LOG_PRE = preStr;
        }
    }

    public static void setCacheConfig(int logDirMaxCache, int logFileMaxTimeoutDay) {
        // Both limits are stored on the file logger, so without initFile there is nothing to
        // configure and this fails fast.
        if (logger == null) {
            throw new IllegalStateException("Must call initFile first!!!");
        }
        logger.setMaxLogDirMb(logDirMaxCache);
        logger.setMaxKeepDays(logFileMaxTimeoutDay);
    }

    public static void flush() {
        // Without a file logger this does nothing; logcat output needs no flushing.
        if (logger != null) {
            logger.flush();
        }
    }
    
}
