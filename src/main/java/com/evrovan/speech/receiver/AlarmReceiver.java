package com.evrovan.speech.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.speech.net.TokenFetchTask;
import com.evrovan.speech.utils.AlarmUtil;
import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.longasr.util.LogUtil;

import org.json.JSONArray;

/**
 * Handles the FETCH_TOKEN broadcast by starting a TokenFetchTask. On success it hands AlarmUtil an
 * intent with that same action, timed from the stored expiry, so refreshes keep repeating. Any
 * other action is ignored. A failed fetch is only logged, so no new alarm is set from here after a
 * failure.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), "com.evrovan.speech.trsdk.FETCH_TOKEN")) {
            fetchToken(context);
        }
    }

    private void fetchToken(final Context context) {
        TokenFetchTask.TokenFetchListener tokenFetchListener = new TokenFetchTask.TokenFetchListener() {
            @Override
            public void onTokenFetchSucc(String token) {
                // next refresh is due 30 minutes before the token expires (expiry stored in seconds)
                long timeoutStamp = (CommonSharedPreference.getInstance(context).getLong("TIMEOUT_STAMP", 0) - 30 * 60) * 1000;
                // For example, tokenexp 10000 s gives (10000 - 1800) * 1000 = 8,200,000 ms. If
                // that moment has passed, the refresh is set for the expiry itself; if that has
                // passed too, no alarm is set in the past.
                if (timeoutStamp - System.currentTimeMillis() < 0) {
                    timeoutStamp += 30 * 60 * 1000;
                }
                if (timeoutStamp - System.currentTimeMillis() < 0) {
                    LogUtil.log("speech", "token expiry already passed, no refresh alarm set");
                } else {
                    Intent tokenFetchIntent = new Intent("com.evrovan.speech.trsdk.FETCH_TOKEN");
                    try {
                        // The existing alarm for this action is cancelled first so that only one
                        // refresh stays pending. If cancelling throws, the error is swallowed and
                        // the new alarm is still set.
                        AlarmUtil.cancelAlarm(context.getApplicationContext(), "com.evrovan.speech.trsdk.FETCH_TOKEN");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // timeoutStamp is an absolute epoch time in milliseconds, the same scale as
                    // System.currentTimeMillis used in the checks above.
                    AlarmUtil.controlAlarm(context.getApplicationContext(), timeoutStamp, tokenFetchIntent);
                }
                LogUtil.log("speech", "onTokenFetchSucc");
            }

            @Override
            public void onTokenFetchFailed(String errmsg) {
                // No retry is scheduled here, so after a failure the refresh cycle stops unless
                // something else sends FETCH_TOKEN again.
                LogUtil.log("speech", "onTokenFetchFailed " + errmsg);
            }
        };
        TokenFetchTask tokenFetchTask = new TokenFetchTask(context, tokenFetchListener);
        // execute runs doInBackground on a background thread and then delivers the listener
        // callbacks on the main thread, after onReceive has already returned.
        tokenFetchTask.execute(new JSONArray());
    }
}
