/*
 * Reads identifiers and hardware facts from Settings, TelephonyManager, WifiManager, Build and the
 * display metrics on each call, with no caching. The telephony and Wi-Fi lookups catch any
 * exception, such as a SecurityException when a permission is missing, and then return "" instead.
 */
package com.evrovan.speech.longasr.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device and app facts sent to the speech service as headers and client parameters. A value the
 * platform refuses (no permission, no service) comes back as "".
 */
public class DeviceUtils {
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so callers can place the value in a header without a
        // check.
        return id == null ? "" : id;
    }

    /** Since Android 6 apps get no IMEI, so the device id is the ANDROID_ID. */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getSubscriberId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi manager is taken from the application context. A null service or null
            // connection info throws inside the try and also yields "".
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() { return Build.MODEL; }

    /**
     * This overload and the two below it read Build constants only; the context is not consulted.
     */
    public static String getDeviceModel(Context context) { return Build.MODEL; }

    public static String getOsVersion(Context context) { return Build.VERSION.RELEASE; }

    public static String getCpuModel(Context context) { return Build.HARDWARE; }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smaller side comes first, so a 1080 by 2340 screen reads "1080x2340" in both
        // portrait and landscape.
        return Math.min(dm.widthPixels, dm.heightPixels) + "x" + Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The release string and the API level are joined by a slash after the word "Android".
     */
    public static String getPlatformInfo() { return "Android" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT; }

    public static String getDeviceInfo() { return Build.MANUFACTURER + " " + Build.MODEL; }

    public static String getAppInfo(Context context) {
        try {
            // The package name and versionName are joined by a slash. If the package info cannot
            // be read, only the package name is returned.
            return context.getPackageName() + "/" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }
}
