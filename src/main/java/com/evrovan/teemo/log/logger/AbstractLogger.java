/*
 * Base class for Logger2 implementations that sends info, error and exception text to the Android
 * log under one fixed tag, and leaves the interface methods to subclasses.
 */
package com.evrovan.teemo.log.logger;

import android.util.Log;

public abstract class AbstractLogger implements Logger2 {

    protected boolean enabled = false;
    protected String tag;

    public AbstractLogger() {
    }

    public void logInfo(String info) {
        Log.i("TM_Log", info);
    }

    public void logError(String error) {
        Log.e("TM_Log", error);
    }

    public void logException(String message, Throwable t) {
        Log.e("TM_Log", message, t);
    }

    public void reset() {

    }

}
