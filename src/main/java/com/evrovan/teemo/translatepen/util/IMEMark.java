/*
 * Holds four identifiers captured at construction and picks one as a speech ID in a fixed
 * priority: Android ID, then IMEI, then MAC address, then IMSI. The MAC is skipped when it is
 * empty or equals the placeholder. When none is usable, it reads an ID kept in private shared
 * preferences. If that is empty, it generates a 16-character hex string from an MD5 of the current
 * time plus a random three-digit number and stores it, so later calls on the same install return
 * the same fallback. The fields are final, so the choice among the four identifiers never changes
 * for an instance.
 */
package com.evrovan.teemo.translatepen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class IMEMark {
    final String tag = "IMEMark";
    final String DEPRECATED_MAC_ADDRESS = "02:00:00:00:00:00";
    private final String SOGOU_SPEECH_UNIQUE_ID = "SOGOU_SPEECH_UNIQUE_ID";
    /**
     * ime api eigen
     */
    public final String imeAndroidId;
    public final String imeImei;
    public final String imeMacAddress;
    public final String imeImsi;

    public IMEMark(String imeAndroidId, String imeImei, String imeMacAddress, String imeImsi) {
        this.imeAndroidId = imeAndroidId;
        this.imeImei = imeImei;
        this.imeMacAddress = imeMacAddress;
        this.imeImsi = imeImsi;
    }

    public String getSpeechImei(Context context) {
        if (!TextUtils.isEmpty(imeAndroidId)) {
            return imeAndroidId;
        } else if (!TextUtils.isEmpty(imeImei)) {
            return imeImei;
        } else if (TextUtils.isEmpty(imeMacAddress) || TextUtils.equals(imeMacAddress, DEPRECATED_MAC_ADDRESS)) {
            //do nothing
        } else {
            return imeMacAddress;
        }
        // A MAC that is empty or equal to DEPRECATED_MAC_ADDRESS falls through to here instead of
        // being returned.
        if (!TextUtils.isEmpty(imeImsi)) {
            return imeImsi;
        }

        // fall back to a random id kept in shared preferences
        SharedPreferences sp = context.getSharedPreferences(SOGOU_SPEECH_UNIQUE_ID, Context.MODE_PRIVATE);
        String imei = sp.getString(SOGOU_SPEECH_UNIQUE_ID, "");
        if (TextUtils.isEmpty(imei)) {
            imei = randomUUID();
            // apply() writes to disk in the background, but it updates the in-memory preferences
            // at once, so a second call in the same process already sees the stored ID.
            sp.edit().putString(SOGOU_SPEECH_UNIQUE_ID, imei).apply();
        }
        return imei;
    }

    private static String randomUUID() {
        String UUIDstr = "";
        Random random = new Random();
        // nextInt(899) yields 0 to 898, so the suffix is always three digits, from 100 to 998,
        // appended to the millisecond time before hashing.
        UUIDstr = md5(System.currentTimeMillis() + "" + (random.nextInt(899) + 100));
        // An MD5 hex string is 32 characters long, so this keeps its first 16.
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
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and the loop pads to
                // two digits: byte 0x0A gives "a", padded to "0a", and byte -1 gives "ff".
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

    @Override
    public String toString() {
        return "IMEMark{" +
                "imeAndroidId='" + imeAndroidId + '\'' +
                ", imeImei='" + imeImei + '\'' +
                ", imeMacAddress='" + imeMacAddress + '\'' +
                ", imeImsi='" + imeImsi + '\'' +
                '}';
    }
}
