/*
 * Keeps one JSON object under the key "info" in the private preferences file "passport_userinfo".
 * writeUserInfo either merges fields into that object or replaces it, and clearUserInfo removes
 * it. Both write with apply, so the change reaches disk in the background.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Keeps the signed-in passport user's fields. */
public class UserInfoManager {
    private static UserInfoManager instance;
    private final SharedPreferences prefs;

    private UserInfoManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("passport_userinfo", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) instance = new UserInfoManager(context);
        return instance;
    }

    /** Stores the user; with merge the fields are added to the stored ones, else they replace them. */
    public void writeUserInfo(JSONObject info, boolean merge) throws JSONException {
        // Example: stored {"a":1} and info {"b":2} give {"a":1,"b":2} with merge and {"b":2}
        // without it; a key present in both takes info's value.
        JSONObject stored = merge ? new JSONObject(prefs.getString("info", "{}")) : new JSONObject();
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            String key = it.next();
            stored.put(key, info.get(key));
        }
        prefs.edit().putString("info", stored.toString()).apply();
    }

    public void clearUserInfo() {
        prefs.edit().remove("info").apply();
    }
}
