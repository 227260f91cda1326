/*
 * Exposes the individual device identifiers one at a time, without caching them or choosing
 * between them. Each method returns the platform value directly, or an empty string when the
 * lookup cannot be made.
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

public class DeviceInfo {
    /**
     * Reads the secure setting with no permission check, unlike the telephony lookups below.
     */
    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(@NonNull Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Queried only when READ_PHONE_STATE is granted. A denied permission, a missing
                // TelephonyManager or any Throwable all yield an empty string.
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei =  telephonyManager.getDeviceId();
                } else {
                    imei = "";
                }
            } catch (Throwable throwable) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * Gets the WifiManager through the application context. A null manager or null connection info
     * throws inside the try and becomes an empty string.
     */
    public static String getMacAddress3(@NonNull Context context) {
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE);
        String macAddressStr;
        try {
            macAddressStr = wifiMan.getConnectionInfo().getMacAddress();
        } catch(Exception e) {
            e.printStackTrace();
            macAddressStr = "";
        }
        return macAddressStr;
    }

    /**
     * Uses the same permission and failure handling as getImei, but reads the subscriber id.
     */
    public static String getImsi(@NonNull Context context) {
        String imsi = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imsi =  telephonyManager.getSubscriberId();
                } else {
                    imsi = "";
                }
            } catch (Throwable throwable) {
                imsi = "";
            }
        }
        return imsi;
    }
}
