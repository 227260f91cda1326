package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MobileUtil {
    /** An id made once per installation and kept; the passport signs requests with it. */
    public static synchronized String getInstanceId(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("passport", Context.MODE_PRIVATE);
        String id = p.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("instance_id", id).apply();
        }
        return id;
    }
}
