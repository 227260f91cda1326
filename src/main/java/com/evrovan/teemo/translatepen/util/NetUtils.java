/*
 * Answers connectivity questions from ConnectivityManager, querying fresh state on every call.
 * Most methods get the service from App.Companion.getApp(). getAPNType instead uses the Context
 * passed in and also consults TelephonyManager to grade mobile links. The methods return different
 * number codes: getNetworkType gives 1 or 0, checkNetworkType gives 0, 1 for mobile or 2 for
 * Wi‑Fi, and getAPNType gives 0 to 4, where 1 means Wi‑Fi.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.teemo.translatepen.App;

public class NetUtils {
    /**
     * Wifi [網絡類型] ＝1
     */
    private static final int NETTYPE_WIFI = 1;
    /**
     * CMWAP [網絡類型] ＝2
     */
    private static final int NETTYPE_CMWAP = 2;
    /**
     * CMNET [網絡類型] ＝3
     */
    private static final int NETTYPE_CMNET = 3;

    /**
     * 网络类型: 0无网络、1有网络
     *
     * @return
     */
    public static int getNetworkType() {
        // Returns NETTYPE_WIFI whenever the active network is connected, whether it is Wi‑Fi or
        // mobile, so the result is only a connected or not-connected answer.
        return isNetworkAvailable() ? NETTYPE_WIFI : 0;
    }

    public static boolean hasNet() {
        return getNetworkType() != 0;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.Companion.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected active network counts; one that is still connecting returns false.
        return info != null && info.isConnected();
    }

    public static int checkNetworkType() {
        int netType = 0;

        ConnectivityManager connectivityManager = (ConnectivityManager) App.Companion.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gprs != null) {
            NetworkInfo.State gprsState = gprs.getState();
            // CONNECTING counts the same as CONNECTED here, unlike in isNetworkAvailable.
            if (gprsState != null && (gprsState == NetworkInfo.State.CONNECTED || gprsState == NetworkInfo.State.CONNECTING)) {
                netType = 1;
            }
        }
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifi != null ? wifi.getState() : null;
        // Wi‑Fi is checked after mobile and overwrites its value, so when both are connected or
        // connecting the result is 2.
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            netType = 2;
        }
        return netType;
    }

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) App.Companion.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前手机的联网方式
     *
     * @return 0 没有连接网络, 1 wifi, 2 2G等其他移动网络, 3 3G, 4 4G
     */

    public static int getAPNType(Context context) {
        int netType = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the method returns 0 before TelephonyManager is looked up.
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE counts as 4G only when not roaming; a roaming LTE link fails the 3G test as well
            // and ends up as 2.
            if (subType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                // 4G
                netType = 4;
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                // 3G
                netType = 3;
            } else {
                // 2G and other mobile networks
                netType = 2;
                if (subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    telephonyManager.isNetworkRoaming();
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {// wifi上网
            // Any active type other than mobile or Wi‑Fi leaves the result at 0.
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

}
