/*
 * Sets and cancels one-shot wake-up broadcasts keyed by their action. Exceptions are printed and
 * swallowed, so callers never see a failure.
 */
package com.evrovan.speech.longasr.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmUtil {

    public static void cancelAlarm(Context context, String action) {

        try {
            Intent intent = new Intent(action);
            // Request code 1, the action and the flags must match those used in controlAlarm, or
            // the cancel finds no alarm to remove.
            PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void controlAlarm(
            Context context, long triggerAt, Intent alarmIntent) {

        try {

            PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP reads triggerAt as wall-clock milliseconds since the epoch and wakes the
            // device. Setting an alarm with a matching PendingIntent replaces the earlier alarm
            // instead of adding a second one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
