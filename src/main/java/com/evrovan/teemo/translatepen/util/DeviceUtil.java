/*
 * Reads four device identifiers: the secure Android ID, the telephony device ID, the Wi‑Fi MAC
 * address and the subscriber ID. Both telephony readers check READ_PHONE_STATE first. They return
 * an empty string when the permission is missing, the service is absent or any Throwable is
 * thrown. The MAC reader prints the stack trace of any Exception and returns an empty string. Each
 * method is static and stands alone, so they can be called in any order.
 */
package com.evrovan.teemo.translatepen.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    /**
     * Unlike the other readers, no empty-string default is applied here, so the Settings value is
     * passed through as is.
     */
    public static String getAndroidId(@NonNull Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    public static String getDeviceId(@NonNull Context context) {
        String imei = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                int perm = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (PackageManager.PERMISSION_GRANTED == perm) {
                    // Whatever getDeviceId returns replaces the empty default, so a null from the
                    // platform reaches the caller unchanged.
                    imei = tm.getDeviceId();
                }
            } catch (Throwable e) {
            }
        }
        return imei;
    }

    public static String getMacAddr(@NonNull Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddr = "";
        try {
            // A null WifiManager or connection info throws inside the try, so the empty default is
            // returned.
            macAddr = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    public static String getImsi(@NonNull Context context) {
        String imsi = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                int perm = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (PackageManager.PERMISSION_GRANTED == perm) {
                    imsi = tm.getSubscriberId();
                }
            } catch (Throwable e) {
            }
        }
        return imsi;
    }
}
