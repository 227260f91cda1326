package com.evrovan.plus.report;

import android.content.Context;

/** The event reporter for page, count and custom events, with its own thread and cache. */
public class RealtimeReporter extends EventReporter {
    private static RealtimeReporter instance;

    RealtimeReporter(Context context) {
        super(context);
    }

    public static synchronized RealtimeReporter getInstance(Context context) {
        if (instance == null) instance = new RealtimeReporter(context);
        return instance;
    }

    @Override
    protected String getCacheName() { return "realtime_event_cache"; }

    @Override
    protected String getThreadName() { return "RealtimeReportThread"; }
}
