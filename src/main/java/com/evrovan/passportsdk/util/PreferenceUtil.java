/*
 * Keeps the passport login state in the shared preferences file "passport". MobileUtil keeps its
 * instance id in that same file. Each setter and remover opens its own editor and calls apply. The
 * new value shows up in the next get at once, and the disk write finishes later in the background.
 * Each getter returns null while its key is absent.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** The signed-in passport state: sgid, user info, the provider of the last login and its open id. */
public class PreferenceUtil {
    /**
     * The application context is used, so the file is the same whichever Activity or Service is
     * passed in.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences("passport", Context.MODE_PRIVATE);
    }

    public static void setUserinfo(Context c, String userinfo, String loginType) {
        SharedPreferences.Editor e = prefs(c).edit().putString("userinfo", userinfo);
        // A null or empty login type leaves the stored last login type as it was, while userinfo
        // is still replaced.
        if (!TextUtils.isEmpty(loginType)) e.putString("last_login_type", loginType);
        e.apply();
    }

    public static String getUserinfo(Context c) { return prefs(c).getString("userinfo", null); }

    public static void removeUserinfo(Context c) { prefs(c).edit().remove("userinfo").apply(); }

    public static String getLastLoginType(Context c) { return prefs(c).getString("last_login_type", null); }

    public static void setSgid(Context c, String sgid) { prefs(c).edit().putString("sgid", sgid).apply(); }

    public static String getSgid(Context c) { return prefs(c).getString("sgid", null); }

    public static void removeSgid(Context c) { prefs(c).edit().remove("sgid").apply(); }

    public static void setThirdPartOpenId(Context c, String id) { prefs(c).edit().putString("third_openid", id).apply(); }

    public static String getThirdPartOpenId(Context c) { return prefs(c).getString("third_openid", null); }

    public static void removeThirdPartOpenId(Context c) { prefs(c).edit().remove("third_openid").apply(); }
}
