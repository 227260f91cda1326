/*
 * Runs a login inside a bound service of the caller's own package and passes its outcome to the
 * listener. start binds with the service action; once connected, one message with what 2 carries
 * wapId, clientId and clientSecret joined by commas and names replyMessenger as the reply target.
 * The service's reply, also what 2, goes to dealResult, which unbinds, stores user info on success
 * and calls the listener. A failed bind or send reaches dealResult with null data and fails with
 * -11.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过绑定登录服务完成登录，并把登录结果回调给调用方
 */
public class RemoteLoginTask {
    private IResponseUIListener uiListener;
    private Activity activity;
    /**
     * True between a successful bindService and the unbind in dealResult, so unbindService runs
     * only for a live binding.
     */
    private boolean bound;

    private String clientId;
    private String clientSecret;
    private String wapId;

    public RemoteLoginTask(String clientId, String clientSecret, String wapId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.wapId = wapId;
        Logger.i("RemoteLoginTask", String.format("[RemoteLoginTask], clientId=%s, wapId=%s",clientId, wapId));
    }

    /**
     * Both arguments are kept for the callbacks; activity supplies the context for binding,
     * unbinding and storing results.
     */
    public void start(Activity activity, IResponseUIListener uiListener) {
        Logger.i("RemoteLoginTask", "[startRemoteWebView]");
        this.uiListener = uiListener;
        this.activity = activity;
        bindRemoteService(activity);
    }

    private void bindRemoteService(Activity activity) {
        Logger.i("RemoteLoginTask", "[bindService] package="+activity.getPackageName());
        Intent intent = new Intent();
        intent.setAction("com.evrovan.passport.service.aidl");
        // Setting the package limits the intent to a service in the caller's own application.
        intent.setPackage(activity.getPackageName());
        try {
            bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Logger.i("RemoteLoginTask", "[bindService] isBind="+bound);
        } catch (Exception e) {
            bound = false;
            e.printStackTrace();
        }
        // A false return and an exception both end the task at once with a -11 failure.
        if (!bound) {
            dealResult(null);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.i("RemoteLoginTask", "[onServiceConnected]");
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain(null, 2);
            String wapId = RemoteLoginTask.this.wapId;
            String clientId = RemoteLoginTask.this.clientId;
            String clientSecret = RemoteLoginTask.this.clientSecret;
            Bundle data = new Bundle();
            // The service gets one string in the order wapId, clientId, clientSecret.
            data.putString("param", wapId + "," + clientId + "," + clientSecret);
            msg.setData(data);
            // The service's answer is sent to replyMessenger through this field.
            msg.replyTo = replyMessenger;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.i("RemoteLoginTask", "[onServiceConnected] send Message exception:"+e.getMessage());
                dealResult(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only logs; no result is produced here, so the listener hears only from the reply
            // message or a failed bind or send.
            Logger.i("RemoteLoginTask", "[onServiceDisconnected]");
        }
    };

    /**
     * new Handler() binds to the Looper of the thread that constructs this task, so construction
     * must happen on a thread with a Looper, and replies are handled on that thread.
     */
    private Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i("RemoteLoginTask", "[handleMessage] msg.what="+msg.what);
            // Messages with any other what are ignored.
            if (msg.what == 2) {
                dealResult(msg.getData());
            }
        }
    });

    private void dealResult(Bundle data) {
        // Unbinding first releases the service connection on every path, including failures.
        if (bound) {
            activity.unbindService(serviceConnection);
            bound = false;
        }

        if (data != null) {
            String result = data.getString("result");
            if(!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jresult = new JSONObject(result);

                    saveUserInfo(jresult);

                    Logger.i("RemoteLoginTask", "[dealResult] result="+result);
                    if (uiListener != null) {
                        uiListener.onSuccess(jresult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A reply without a result is a failure; an absent errCode defaults to -11.
                int errCode = data.getInt("errCode", -11);
                String errMsg = data.getString("errMsg");
                Logger.i("RemoteLoginTask", "[dealResult] errCode="+errCode+",errMsg="+errMsg);
                if (uiListener != null) {
                    uiListener.onFail(errCode, errMsg);
                }
            }
        } else {
            if (uiListener != null) {
                uiListener.onFail(-11, "service not bind");
            }
        }
    }

    /**
     * Writes the result to UserInfoManager, then stores the sgid if present, and caches the JSON
     * under the QQWAP provider type.
     */
    private void saveUserInfo(JSONObject result) {
        try {
            UserInfoManager.getInstance(activity).writeUserInfo(result, false);

            if (result.has("userid")) {
                String userid = result.getString("userid");
                int pos = userid.indexOf("");
                if (pos != -1) {
                    userid = userid.substring(0, pos);
                    PreferenceUtil.setThirdPartOpenId(activity, userid);
                }
            }

            if (result.has("sgid")) {
                PreferenceUtil.setSgid(activity, result.getString("sgid"));
            }

            PreferenceUtil.setUserinfo(activity, result.toString(), LoginManagerFactory.ProviderType.QQWAP.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
