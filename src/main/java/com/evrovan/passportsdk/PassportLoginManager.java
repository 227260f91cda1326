/*
 * Each passport call puts its parameters into an insertion-ordered map, adds a code from
 * CommonUtil.getParamsMD5 over them and the client secret, and posts the map asynchronously
 * through PassportHttpRequest. The check-code image is fetched on its own thread with
 * HttpURLConnection, and its outcome is posted to the main looper. Logout clears all stored
 * sign-in state before sending its request. getUserInfo answers from preferences and does not use
 * the network, and the singleton lasts until destroy.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/** The passport's own account: SMS codes, the image check code, user info and logout. */
public class PassportLoginManager extends BaseLoginManager {
    private static PassportLoginManager instance;

    /**
     * Package-private so that LoginManagerFactory's refusing managers can be built outside the
     * singleton.
     */
    PassportLoginManager(Context context, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
    }

    /**
     * The first call fixes the ids, and later calls ignore their arguments until destroy resets
     * the instance.
     */
    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) instance = new PassportLoginManager(context, clientId, clientSecret);
        return instance;
    }

    /** Sends an SMS code to phone; checkCode and token answer the image check code when one was asked. */
    public void sendSmsCode(String phone, String checkCode, String token, IResponseUIListener listener) {
        // A LinkedHashMap keeps the parameters in the order they are put, which is the order
        // getParamsMD5 sees.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", phone);
        params.put("client_id", mClientId);
        params.put("instance_id", MobileUtil.getInstanceId(mContext));
        // Null or empty captcha and token are left out, so a first send without an image check
        // carries neither.
        if (!TextUtils.isEmpty(checkCode)) params.put("captcha", checkCode);
        if (!TextUtils.isEmpty(token)) params.put("token", token);
        // code has to be put last because it is computed over the entries already in the map, so a
        // parameter added afterwards would not be covered.
        params.put("code", CommonUtil.getParamsMD5(params, mClientSecret));
        PassportHttpRequest request = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_SEND_SMS, 11, 0, listener);
        request.setParams(params);
        request.execute();
    }

    /** Downloads the image check code for token; the listener gets the Bitmap on the main thread. */
    public void getCheckCode(final String token, final ImageDownloaderListener listener) {
        // The connection blocks, so the download runs on a new thread and the caller is not held
        // up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // -13 remains the status when the connection fails before a response code is read;
                // the exception text then becomes the message, for example onFail(-13, "timeout").
                int code = -13;
                String error = null;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(PassportInternalConstant.PASSPORT_URL_CHECKCODE
                            + "?client_id=" + URLEncoder.encode(mClientId, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    // Any code other than 200, such as 404, goes to onFail with an empty message
                    // because no exception was raised.
                    code = c.getResponseCode();
                    if (code == 200) {
                        InputStream in = c.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // A 200 whose body cannot be decoded as an image is reported as
                        // ERR_CODE_RESULT_FORMAT (-8).
                        if (bitmap == null) code = PassportConstant.ERR_CODE_RESULT_FORMAT;
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                } finally {
                    if (c != null) c.disconnect();
                }
                // Copied into finals so the main-thread Runnable can read them.
                final Bitmap result = bitmap;
                final int status = code;
                final String message = error;
                // Exactly one of onSucc or onFail runs, on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) listener.onSucc(result);
                        else listener.onFail(status, message == null ? "" : message);
                    }
                });
            }
        }).start();
    }

    @Override
    public void logout() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("client_id", mClientId);
        params.put("instance_id", MobileUtil.getInstanceId(mContext));
        // The sgid is read before it is removed below, so the request still names the session
        // being ended.
        params.put("sgid", PreferenceUtil.getSgid(mContext));
        params.put("code", CommonUtil.getParamsMD5(params, mClientSecret));
        // With a null listener, PassportHttpRequest ignores the answer, so a failed logout is not
        // reported.
        PassportHttpRequest request = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11, 0, null);
        request.setParams(params);
        // Local state is cleared before the request is sent, so the user is signed out on the
        // device even when the request fails.
        UserInfoManager.getInstance(mContext).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(mContext);
        PreferenceUtil.removeUserinfo(mContext);
        PreferenceUtil.removeSgid(mContext);
        request.execute();
    }

    @Override
    public void getUserInfo(IResponseUIListener uiListener) {
        try {
            // Stored text that cannot be parsed as a JSON object is reported as
            // ERR_CODE_USERINFO_NO_CONTENT.
            uiListener.onSuccess(new JSONObject(PreferenceUtil.getUserinfo(mContext)));
        } catch (Exception e) {
            uiListener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "no user info");
        }
    }

    @Override
    public String getThirdPartOpenId() {
        return PreferenceUtil.getThirdPartOpenId(mContext);
    }

    @Override
    public void destroy() {
        // This drops only the singleton reference, so the next getInstance builds a new manager;
        // stored user data is left as it is.
        instance = null;
    }
}
