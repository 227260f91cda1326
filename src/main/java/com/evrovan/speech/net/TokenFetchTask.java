/*
 * Fetches an auth token by POSTing to create_token off the main thread and reports the result to a
 * listener. doInBackground picks the URL and returns the raw body. onPostExecute checks "status"
 * and, on 200, reads "token" and "tokenexp" from "content" and stores them as TOKEN and
 * TIMEOUT_STAMP. Only after that does it call onTokenFetchSucc. AlarmReceiver relies on that
 * order, because it reads TIMEOUT_STAMP inside the success callback to schedule the next refresh.
 * Any other status, a missing key or a malformed body ends in onTokenFetchFailed.
 */
package com.evrovan.speech.net;

import android.content.Context;
import android.os.AsyncTask;

import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.utils.NetUtils;

import org.json.JSONObject;

public class TokenFetchTask extends AsyncTask {
    public interface TokenFetchListener {
        void onTokenFetchSucc(String token);

        void onTokenFetchFailed(String errmsg);
    }

    private Context context;
    private TokenFetchListener tokenFetchListener;
    /** Credentials given by the caller; unset, the manifest's meta-data are used. */
    public static String appid, appkey;

    /**
     * The field is static, so a value set here applies to every TokenFetchTask in the process
     * until it is set again.
     */
    public static void setAppid(String id) {
        appid = id;
    }

    public static void setAppkey(String key) {
        appkey = key;
    }

    public TokenFetchTask(Context context, TokenFetchListener listener) {
        this.context = context;
        this.tokenFetchListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // This is reached only if NetUtils.doPost returns null. A failed request leaves ""
        // instead, which falls to the catch as "error json format".
        if (result == null) {
            tokenFetchListener.onTokenFetchFailed("server error, return is null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.has("status")) {
                if (jsonObject.getInt("status") == 200) {
                    // "content" must be a JSONObject holding both keys. A wrong type throws
                    // ClassCastException and a missing key throws JSONException, and both land in
                    // the catch below.
                    String token = ((JSONObject) jsonObject.get("content")).getString("token");
                    long timeoutStamp = ((JSONObject) jsonObject.get("content")).getLong("tokenexp");
                    // Both values are stored before the callback runs, so the listener can read
                    // TIMEOUT_STAMP.
                    CommonSharedPreference.getInstance(context).setString("TOKEN", token);
                    CommonSharedPreference.getInstance(context).setLong("TIMEOUT_STAMP", timeoutStamp);
                    tokenFetchListener.onTokenFetchSucc(token);
                } else {
                    // getString throws if "errmsg" is absent, so a non-200 reply without it is
                    // reported as "error json format" instead.
                    tokenFetchListener.onTokenFetchFailed("status is not 200," + jsonObject.getString("errmsg"));

                }
            } else {
                tokenFetchListener.onTokenFetchFailed("error json format");
            }
        } catch (Exception e) {
            tokenFetchListener.onTokenFetchFailed("error json format");
            e.printStackTrace();
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        String response = "";
        // the local stand-in when set, else the resolved server if one is stored, else the default host
        String standIn = com.evrovan.speech.longasr.main.rmt.AppConstant.ServerHost.getStandInApiUrl();
        String url = standIn != null ? standIn + "/api/auth/create_token" : CommonSharedPreference.getInstance(context).getString("SERVER_DNS", "")
                .isEmpty() ? "https://api.speech.evrovan.com/api/auth/create_token" : "https://" + CommonSharedPreference.getInstance(context)
                .getString("SERVER_DNS", "") + "/api/auth/create_token";
        try {
            response = NetUtils.doPost(context, url, null, "https", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
