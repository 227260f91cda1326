/*
 * Keeps a token refreshed by chaining alarms. A FETCH_TOKEN broadcast starts a fetch. Each
 * successful fetch sets the next broadcast for half an hour before the stored expiry, or fetches
 * again at once if that moment has already passed. A failed fetch is only logged, so no further
 * alarm is set after it.
 */
package com.evrovan.speech.longasr.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent param) {

        if (null == param) {
            return;
        }

        if (TextUtils.equals(
                param.getAction(), "com.evrovan.speech.trsdk.FETCH_TOKEN"
        )) {

            fetchToken(context);
        }
    }

    private void fetchToken(final Context context) {

        FetchTokenTask.TokenFetchListener listener = new FetchTokenTask.TokenFetchListener() {
            @Override
            public void onTokenFetchFailed(String msg) {
                LogUtil.log("xq", "onTokenFetchFailed " + msg);
            }

            @Override
            public void onTokenFetchSucc(String msg) {

                // The stored expiry is in seconds. For example, 1,000,000 s becomes 1,000,000,000
                // ms; less 1,800,000 ms, the alarm is set for 998,200,000 ms. A missing stamp
                // reads as 0 and so lands in the past.
                long authTime = CommonSharedPreference.
                        getInstance(context).getLong("RMT_TIMEOUT_STAMP", 0l);
                authTime *= 1000;
                authTime -= 30 * 60 * 1000;

                if (authTime - System.currentTimeMillis() < 0) {
                    fetchToken(context);

                } else {
                    //倒计时到0后重新获取token
                    Intent alarmIntent = new Intent("com.evrovan.speech.trsdk.FETCH_TOKEN");
                    // Any pending alarm is removed first. If the cancel fails, the failure is
                    // printed and the new alarm is still set.
                    try {
                        AlarmUtil.cancelAlarm(context.getApplicationContext(),
                                "com.evrovan.speech.trsdk.FETCH_TOKEN");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AlarmUtil.controlAlarm(context.getApplicationContext(), authTime, alarmIntent);
                }

                LogUtil.log("xq", "onTokenFetchSucc " + msg);
            }
        };

        FetchTokenTask fetchTokenTask = new FetchTokenTask(context, listener);
        fetchTokenTask.execute(new JSONArray());
    }

}
