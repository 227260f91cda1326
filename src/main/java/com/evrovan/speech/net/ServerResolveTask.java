/*
 * Asks the resolve endpoint for a server address on a background thread and reports the outcome to
 * a listener on the main thread. doInBackground returns the raw response body. onPostExecute
 * parses that body as JSON, stores its "server" value under SERVER_DNS in CommonSharedPreference,
 * and then calls onServerResolveSucc. A missing key or a parse error goes to onServerResolveFailed
 * instead. TokenFetchTask later reads that SERVER_DNS entry to build its token URL.
 */
package com.evrovan.speech.net;

import android.content.Context;
import android.os.AsyncTask;

import com.evrovan.speech.longasr.util.CommonSharedPreference;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.utils.NetUtils;

import org.json.JSONObject;

public class ServerResolveTask extends AsyncTask {
    public interface ServerResolveListener {
        void onServerResolveSucc(String server);

        void onServerResolveFailed(String errmsg);
    }

    private Context context;
    private ServerResolveTask.ServerResolveListener serverResolveListener;

    public ServerResolveTask(Context context, ServerResolveTask.ServerResolveListener listener) {
        this.context = context;
        this.serverResolveListener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The body starts as the empty string, so this branch runs only if NetUtils.doGet returns
        // null. A thrown exception leaves "", which JSONObject rejects, so it ends in the catch
        // below.
        if (result == null) {
            serverResolveListener.onServerResolveFailed("server error, return is null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.has("server")) {
                String server = jsonObject.getString("server");
                // The value is saved before the listener runs, so a listener that reads SERVER_DNS
                // already sees the new host.
                CommonSharedPreference.getInstance(context).setString("SERVER_DNS", server);
                serverResolveListener.onServerResolveSucc(server);
            } else {
                serverResolveListener.onServerResolveFailed("error json format");
            }
        } catch (Exception e) {
            serverResolveListener.onServerResolveFailed("error json format");
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String response = "";
        try {
            String standIn = com.evrovan.speech.longasr.main.rmt.AppConstant.ServerHost.getStandInApiUrl();
            // The base is AppConstant.ServerHost.getStandInApiUrl() when that is non-null,
            // otherwise the fixed default host. The resolve path is appended in both cases.
            response = NetUtils.doGet(context, (standIn != null ? standIn : "https://api.speech.evrovan.com") + "/api/etc/resolve", null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log("speech", "doInBackground " + response);
        return response;
    }
}
