/*
 * Produces one device identifier and caches it in private shared preferences, so later calls
 * return the same value. On the first call it gathers the IMEI, Android ID, Wi-Fi MAC and IMSI,
 * then takes the first usable one in that order. If none is usable it falls back to a random hex
 * string. The MAC is never stored raw but is passed through Md5Util first. Each lookup returns an
 * empty string when permission is missing or the platform call throws, so the selection treats
 * failure and absence alike.
 */
package com.evrovan.teemo.translatepen.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.teemo.log.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DeviceIdUtil {
    public static String getUniqueId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("translaterpen_unique_id_config", Context.MODE_PRIVATE);
        String id = sp.getString("unique_id", "");
        // A stored id short-circuits every lookup below, so the source chosen on the first run is
        // kept even if permissions change later.
        if (!TextUtils.isEmpty(id)) return id;

        // All four sources are read before any is chosen, so each lookup runs even when the IMEI
        // alone would do.
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String macAddress = getMacAddress2(context);
        String imsi = getImsi(context);

        if (!TextUtils.isEmpty(imei)) {
            id = imei;
        } else if (!TextUtils.isEmpty(androidId)) {
            id = androidId;
        } else if (!TextUtils.isEmpty(macAddress)
                    && !macAddress.equals("02:00:00:00:00:00")
                    && !macAddress.equals("00:00:00:00:00:00")) {
            id = Md5Util.getStringMd5(macAddress);
        } else if (!TextUtils.isEmpty(imsi)) {
            id = imsi;
        }

        // id is still the empty default from the preference lookup when no source matched.
        if (id.isEmpty()) {
            id = generateRandomId();
        }

        LogHelper.info("imei = " + id);
        sp.edit().putString("unique_id", id).apply();
        return id;
    }

    private static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getImei(@NonNull Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Without READ_PHONE_STATE the id stays empty instead of the call throwing. Any
                // Throwable from the telephony call is also turned into an empty string.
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

    private static String getMacAddress2(@NonNull Context context) {
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE);
        String macAddressStr;
        try {
            // A null WifiManager or connection info throws here and is returned as an empty
            // string.
            macAddressStr = wifiMan.getConnectionInfo().getMacAddress();
        } catch(Exception e) {
            e.printStackTrace();
            macAddressStr = "";
        }
        return macAddressStr;
    }

    private static String getImsi(@NonNull Context context) {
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

    private static String generateRandomId() {
        // The seed is the current millis followed by a number from 100 to 998, such as 512. The
        // 32-character MD5 hex is then cut to its first 16 characters.
        String uniqueId = md5Hex(System.currentTimeMillis() + "" + (new Random().nextInt(899) + 100));
        if (uniqueId.length() > 16) {
            uniqueId = uniqueId.substring(0, 16);
        }
        return uniqueId;
    }

    /**
     * Each digest byte is made non-negative by adding 256 and printed as two hex digits, so a
     * 16-byte digest gives 32 characters. An empty string is returned if MD5 is unavailable.
     */
    private static String md5Hex (String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance ("MD5");
            md5.update (src.getBytes ());
            byte[] bytes = md5.digest ();
            StringBuilder md5str = new StringBuilder ();
            int digital;
            for (int i = 0; i < bytes.length; i++) {
                digital = bytes[i];
                if (digital < 0) {
                    digital += 256;
                }
                if (digital < 16) {
                    md5str.append ("0");
                }
                md5str.append (Integer.toHexString (digital));
            }
            return md5str.toString ();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace ();
        }
        return "";
    }
}
