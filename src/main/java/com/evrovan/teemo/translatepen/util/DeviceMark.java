/*
 * Chooses a unique id from four identifiers supplied by the caller. It prefers the Android ID,
 * then the IMEI, then a usable MAC, then the IMSI. Only when all four are unusable is a random
 * 16-character hex id generated and kept in shared preferences. That fallback therefore stays
 * stable across calls, while the four identifiers themselves are never stored.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class DeviceMark {
    public final String androidId;
    public final String imei;
    public final String macAddress;
    public final String imsi;
    final String tag = "IMEMark";
    /**
     * The MAC value that resolveUniqueId treats as unusable.
     */
    final String nullMacAddress = "02:00:00:00:00:00";
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private final String prefName = "SOGOU_SPEECH_UNIQUE_ID";

    public DeviceMark(String androidId, String imei, String macAddress, String imsi) {
        this.androidId = androidId;
        this.imei = imei;
        this.macAddress = macAddress;
        this.imsi = imsi;
    }

    public String resolveUniqueId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // The MAC is returned as read, not hashed.
        if (!TextUtils.isEmpty(macAddress) && !TextUtils.equals(macAddress, nullMacAddress)) {
            return macAddress;
        }

        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        // The saved id is read first so a generated value is reused. A new one is written with
        // apply only when none exists.
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String uniqueId = sharedPreferences.getString(prefName, "");
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = generateRandomId();
            sharedPreferences.edit().putString(prefName, uniqueId).apply();
        }

        return uniqueId;
    }

    private static String generateRandomId() {
        // The seed is the millis time plus a number from 100 to 998. The 32-character hex digest
        // is cut to 16 characters.
        String uniqueId = md5Hex(System.currentTimeMillis() + "" + (new Random().nextInt(899) + 100));
        if (uniqueId.length() > 16) {
            uniqueId = uniqueId.substring(0, 16);
        }
        return uniqueId;
    }

    /**
     * Adding 256 to negative bytes and padding values below 16 gives two hex digits per byte.
     * Returns an empty string if MD5 is unavailable, which then makes the generated id empty.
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

    @Override
    public String toString() {
        return "IMEMark{" +
                "imeAndroidId='" + androidId + '\'' +
                ", imeImei='" + imei + '\'' +
                ", imeMacAddress='" + macAddress + '\'' +
                ", imeImsi='" + imsi + '\'' +
                '}';
    }
}
