package com.evrovan.plus;

import android.content.Context;
import android.util.Log;

import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.report.SessionTracker;

/**
 * Usage analytics: a(appId) and b(channel) set the app up, a(context) and b(context) mark a screen
 * resumed and paused, b(context, tag, msg) reports a log line. The user is the signed-in passport user.
 */
public class SogouPlus {
    private static String appId, channel;
    private static volatile Context appContext;

    public static void a(String id) { appId = id; }

    public static void b(String ch) { channel = ch; }

    public static void a(Context context) {
        appContext = context.getApplicationContext();
        SessionTracker.getInstance(appContext).onResume(context, System.currentTimeMillis());
    }

    public static void b(Context context) {
        appContext = context.getApplicationContext();
        SessionTracker.getInstance(appContext).onPause(context, System.currentTimeMillis());
    }

    public static void b(Context context, String tag, String msg) {
        appContext = context.getApplicationContext();
        SessionTracker.getInstance(appContext).reportLog(context, Log.INFO, tag, msg, System.currentTimeMillis());
    }

    public static String getAppId() { return appId; }

    public static String getChannel() { return channel; }

    public static String getUid() {
        return appContext == null ? null : LoginManagerFactory.getUserId(appContext);
    }

    public static String getSgId() {
        return appContext == null ? null : PreferenceUtil.getSgid(appContext);
    }

    /** A pause longer than this ends the session. */
    public static long getSessionTimeout() { return 30 * 1000L; }
}
