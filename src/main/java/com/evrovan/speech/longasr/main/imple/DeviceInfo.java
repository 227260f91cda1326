/*
 * Builds a query-string of device and app parameters, each under a one-letter key from a to p, and
 * ends it with a nonce under r. Values come from the package manager, display metrics, the build
 * model, Android settings, telephony, Wi-Fi and connectivity services. The SDK level is read
 * through a reflective handle to a hidden system-properties class, looked up once in the static
 * block. Each lookup that can fail falls back to a default instead of throwing, so getDeviceParams
 * always returns a string, though some values may read "null", -1 or a fixed fallback.
 */
package com.evrovan.speech.longasr.main.imple;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * Stays null if the reflective lookup fails; getSystemPropertyInt then catches the resulting
     * exception and returns its default.
     */
    private static Class<?> SystemProperties;
    private static Method getInt;

    static {
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            getInt = SystemProperties.getDeclaredMethod("getInt", String.class, Integer.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keys are appended in a fixed order, with d, j and o left empty and e, g, m and n written as
     * constants; context and connectivityManager are dereferenced without checks, so both must be
     * non-null.
     */
    public static String getDeviceParams(Context context, TelephonyManager telephonyManager,
                                         ConnectivityManager connectivityManager) {
        StringBuilder sb = new StringBuilder();
        sb.append("a=").append(getClientType());
        sb.append("&b=").append(context.getPackageName());
        sb.append("&c=").append(getAppVersion(context));
        sb.append("&d=");
        sb.append("&e=Android");
        sb.append("&f=");
        sb.append(getSdkVersion());
        sb.append("&g=zh_CN");
        sb.append("&h=");
        sb.append(getScreenResolution(context));
        sb.append("&i=");
        sb.append(getModel());
        sb.append("&j=");
        sb.append(getEmptyValue());
        sb.append("&k=");
        sb.append(getDeviceId(context, telephonyManager));
        sb.append("&l=");
        sb.append(getImsi(context, telephonyManager));
        sb.append("&m=460");
        sb.append("&n=00");
        sb.append("&o=");
        sb.append(getEmptyValueO());
        sb.append("&p=");
        sb.append(getNetworkType(connectivityManager));
        return appendNonce(sb.toString());
    }

    private static int getSdkVersion() {
        return getSystemPropertyInt("ro.build.version.sdk", -1);
    }

    /**
     * In landscape the two sides are swapped, so the string reads as in portrait: landscape
     * metrics of width 2400 and height 1080 give "1080x2400".
     */
    private static String getScreenResolution(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        boolean isLandscape = config.orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            return Integer.toString(displayMetrics.heightPixels) +
                    "x" + Integer.toString(displayMetrics.widthPixels);
        } else {
            return Integer.toString(displayMetrics.widthPixels) +
                    "x" + Integer.toString(displayMetrics.heightPixels);
        }
    }

    /**
     * getDeviceParams never passes null here, since StringBuilder.toString returns a string; the
     * guard only matters for other callers.
     */
    private static String appendNonce(String params) {
        if (params == null) {
            return "";
        }
        params += ("&r=" + generateNonce());
        return params;
    }

    /**
     * Returns a ConnectivityManager type constant for the active network, or -1 when there is
     * none.
     */
    private static int getNetworkType(ConnectivityManager connectivityManager) {
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().getType();
        } else {
            return -1;
        }
    }

    /**
     * Fallback order below API 23: the telephony device ID if READ_PHONE_STATE is granted, then
     * the Wi-Fi MAC address, then the Android ID. Exceptions from the permission check or lookup
     * leave deviceId null and move on to the next source.
     */
    private static String getDeviceId(Context context, TelephonyManager telephonyManager) {
        // api>=23(6.0) 直接使用 android_id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String deviceId = null;
        if (telephonyManager != null) {
            try {
                int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                deviceId = null;
            }
            if (deviceId == null) {
                deviceId = null;
            }
            if (deviceId != null) {
                // A device ID made only of zeros, such as "000000000000000", is replaced by the
                // Android ID.
                if (isAllCharacter(deviceId, '0')) {
                    deviceId = getAndroidId(context);
                }
                return deviceId;
            }
        }
        // Reached only when telephony gave no ID or telephonyManager is null; a null WifiManager
        // or WifiInfo falls through to the Android ID.
        WifiManager wfmr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wfmr != null) {
            WifiInfo wifiInfo = wfmr.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
        deviceId = getAndroidId(context);
        return deviceId;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null and the empty string both count as "all c", because the loop has nothing to reject.
     */
    private static boolean isAllCharacter(String key, char c) {
        if (key == null) {
            return true;
        }
        int len = key.length();
        for (int i = 0; i < len; i++) {
            if (key.charAt(i) != c) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the fixed fallback string on API 23 and above, and whenever the subscriber ID is
     * unavailable or its lookup throws.
     */
    private static String getImsi(Context context, TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return "310260000000000";
        }
        String imsi = null;
        if (telephonyManager != null) {
            try {
                int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    imsi = telephonyManager.getSubscriberId();
                }
            } catch (Throwable throwable) {
                imsi = null;
            }
            if (imsi != null) {
                return imsi;
            }
        }
        return "310260000000000";
    }

    private static String getModel(){
        return Build.MODEL;
    }

    /**
     * The parameter doubles as the result: it is overwritten only if the reflective call succeeds,
     * so any failure, including a null getInt, returns the caller's default, which is -1 for the
     * SDK level.
     */
    private static int getSystemPropertyInt(String key, int defaultValue) {
        try {
            defaultValue = (int) getInt.invoke(SystemProperties, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static String getEmptyValue(){
        return "";
    }

    private static String getEmptyValueO(){
        return "";
    }

    private static String getClientType(){
        return "2";
    }

    /**
     * Returns null when the package is not found, which StringBuilder then appends as the text
     * "null".
     */
    private static String getAppVersion(Context context){
        String appVersion = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;

    }

    /**
     * The random part, from 0 to 9999, is appended without zero padding, so the nonce length
     * varies: a random 7 adds one digit and 1234 adds four.
     */
    private static String generateNonce() {
        int randomNum = (int) (Math.random() * 10000);
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(randomNum);
    }
}
