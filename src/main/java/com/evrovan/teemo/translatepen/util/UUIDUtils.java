/*
 * Produces an identifier for each install and caches it in private shared preferences under
 * KEY_UNIQUE_ID, so only the first call reads device identifiers. On that call it reads the
 * Android ID, device ID, Wi‑Fi MAC and subscriber ID, all four before choosing any. It takes the
 * first usable one in that order, hashing the MAC through Md5Util. If none is usable, it generates
 * a 16-character hex string from an MD5 of the time and a random number. The private readers use
 * the same permission checks as DeviceUtil. A separate method reports whether a system property,
 * read through reflection, is non-empty.
 */
package com.evrovan.teemo.translatepen.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.teemo.log.Logu;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class UUIDUtils {
    /**
     * Both placeholder addresses are treated like an empty MAC and never become the ID.
     */
    private static final String DEPRECATED_MAC_ADDRESS_2 = "00:00:00:00:00:00";
    private static final String DEPRECATED_MAC_ADDRESS = "02:00:00:00:00:00";
    private static final String SOGOU_TRANSLATERPEN_UNIQUE_ID = "translaterpen_unique_id_config";
    private static final String KEY_UNIQUE_ID = "unique_id";

    public static String getIMEI(Context context) {
        SharedPreferences config = context.getSharedPreferences(SOGOU_TRANSLATERPEN_UNIQUE_ID, Context.MODE_PRIVATE);
        String imei = config.getString(KEY_UNIQUE_ID, "");
        // A stored non-empty value wins over everything, so the ID stays fixed even if device
        // identifiers change or become readable later.
        if(!TextUtils.isEmpty(imei)){
            return imei;
        }

        String androidId = getAndroidId(context);
        String deviceId = getDeviceId(context);
        String macAddr = getMacAddr(context);
        String imsi = getImsi(context);

        // For example, with an empty Android ID and a device ID left empty by a missing
        // READ_PHONE_STATE permission, a readable real MAC wins and its Md5Util hash is stored.
        if (!TextUtils.isEmpty(androidId)) {
            imei = androidId;
        } else if (!TextUtils.isEmpty(deviceId)) {
            imei = deviceId;
        } else if (!TextUtils.isEmpty(macAddr) && !macAddr.equals(DEPRECATED_MAC_ADDRESS) && !macAddr.equals(DEPRECATED_MAC_ADDRESS_2)) {
            imei = Md5Util.getStringMd5(macAddr);
        } else if(!TextUtils.isEmpty(imsi)) {
            imei = imsi;
        }
        // imei is still the empty preference default here when no branch matched.
        if(imei.isEmpty()){
            imei = randomUUID();
        }
        Logu.i("imei = " + imei);
        // The ID is stored even when it was randomly generated, so the random fallback is made
        // once and then reused.
        config.edit().putString(KEY_UNIQUE_ID, imei).apply();
        return imei;
    }
    private static boolean isNotBlank(String s) {
        // Only null and zero length count as blank; a string of spaces is not blank.
        return s != null && s.length() > 0;
    }
    public static boolean isHuaWei() {
        boolean ret = false;
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection; get
            // is static, so invoke ignores the class object passed as the receiver.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            String version = (String) getMethod.invoke(systemPropertiesClass, "ro.build.version.emui");
            ret = isNotBlank(version);
            Logu.i("@@@@@@@@@@@@@@@@isHuaWei|" +version + "|" + isNotBlank(version) + "|" + ret);
        }catch (Exception e){
            // Any reflection failure is logged and reported as false.
            Logu.e(e);
        }
        return ret;
    }

    private static String getAndroidId(@NonNull Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    /**
     * The lint suppression relies on the runtime permission check below; without READ_PHONE_STATE
     * the result stays empty.
     */
    @SuppressLint("MissingPermission")
    private static String getDeviceId(@NonNull Context context) {
        String imei = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                int perm = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (PackageManager.PERMISSION_GRANTED == perm) {
                    imei = tm.getDeviceId();
                }
            } catch (Throwable e) {
            }
        }
        return imei;
    }

    private static String getMacAddr(@NonNull Context context) {
        // A null WifiManager or connection info throws inside the try, leaving the empty string.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddr = "";
        try {
            macAddr = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    @SuppressLint("MissingPermission")
    private static String getImsi(@NonNull Context context) {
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

    private static String randomUUID() {
        String UUIDstr = "";
        Random random = new Random();
        // The suffix nextInt(899) + 100 is always three digits, from 100 to 998, appended to the
        // millisecond time before hashing.
        UUIDstr = md5(System.currentTimeMillis() + "" + (random.nextInt(899) + 100));
        // The 32-character hex digest is cut to its first 16 characters.
        if (UUIDstr.length() > 16) {
            UUIDstr = UUIDstr.substring(0, 16);
        }
        return UUIDstr;
    }

    private static String md5(String string) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask and the padding give two lowercase hex digits per byte; for
                // example, 5 becomes "05".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

}
