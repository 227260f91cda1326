/*
 * Reads the OS release, brand, model and app version once, into a single instance built from the
 * application context, so these fields keep their first values. getNetworkType is static and looks
 * at the active connection afresh on each call.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/** The device and app description sent on sign-up and sign-in (serialised as JSON), and the network type. */
public class NetworkUtil {
    private static NetworkUtil instance;

    private final String osName = "Android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String brand = Build.BRAND;
    private final String model = Build.MODEL;
    private final String sdkVersion = "1.0";
    private final String appVersion;

    private NetworkUtil(Context context) {
        String v = null;
        try {
            // If the package info cannot be read, appVersion stays null instead of the
            // construction failing.
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        appVersion = v;
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        // Only the application context is passed in, so the long-lived instance never holds an
        // Activity.
        if (instance == null) instance = new NetworkUtil(context.getApplicationContext());
        return instance;
    }

    public String getOsName() { return osName; }

    public String getAppVersion() { return appVersion; }

    public String getSdkVersion() { return sdkVersion; }

    /** "wifi", "mobile", another network's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as "none".
            if (info == null || !info.isConnected()) return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
            // Other network types use the platform's type name, so for example ETHERNET becomes
            // "ethernet".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a SecurityException when the network-state permission is
            // missing, is also reported as "none".
            return "none";
        }
    }
}
