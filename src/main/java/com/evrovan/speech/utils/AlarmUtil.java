/*
 * Schedules and cancels one broadcast alarm through AlarmManager with request code 1, printing any
 * failure instead of throwing it.
 */
package com.evrovan.speech.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {

    private static final String TAG = "AlarmUtil";

    public static void controlAlarm(Context context, long time, Intent action) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, action, PendingIntent.FLAG_ONE_SHOT);
            // RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device when
            // it fires.
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAlarm(Context context, String action) {
        try {
            // Cancelling matches by request code and Intent filter equality, which ignores extras.
            // It finds an alarm set with an Intent of this action and no other filter fields.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, new Intent(action), PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
