package com.evrovan.teemo.log;

import android.content.Context;
import android.util.Log;

import com.evrovan.teemo.log.bean.TmLog;

/** Writes an uncaught exception to the log at once (TmLog.crash), then hands it to the handler that was there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() { return instance; }

    public void init(Context context) { this.context = context; }

    /** Keeps the handler in place before this one, to pass crashes on to it. */
    public void prepare(Context context) {
        if (this.context == null) this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) previous = current;
    }

    public void start() { Thread.setDefaultUncaughtExceptionHandler(this); }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            TmLog.crash("crash in thread " + thread.getName() + ": " + Log.getStackTraceString(ex), ex);
        } catch (Throwable t) {
            Log.e("CrashHandler", "crash log failed", t);
        }
        if (previous != null) previous.uncaughtException(thread, ex);
    }
}
