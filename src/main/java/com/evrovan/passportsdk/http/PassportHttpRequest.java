/*
 * Collects parameters, then execute passes the url, method and mode to HttpRequest and turns its
 * callback into listener calls. A non-200 HTTP code passes the code and body, a body that is not
 * JSON becomes -8, and the passport status decides between success and failure.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.upd.alex.httprequest.a.HttpRequest;
import com.evrovan.upd.alex.httprequest.a.HttpRequestCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One passport call over the small HTTP client. The passport answers {"status":0,"data":{...}} on
 * success; any other status is a failure with "statusText".
 */
public class PassportHttpRequest {
    private final String url;
    private final int requestType, mode;
    private final IResponseUIListener listener;
    /**
     * setParams replaces the whole map, so addParam calls made before it are lost and later ones
     * write into the caller's map.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    /** requestType 10 GET, 11 POST; mode 0 asynchronous, otherwise synchronous. */
    public PassportHttpRequest(Context context, String url, int requestType, int mode, IResponseUIListener listener) {
        this.url = url;
        this.requestType = requestType;
        this.mode = mode;
        this.listener = listener;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void execute() {
        HttpRequest request = new HttpRequest(mode, requestType, url, new HttpRequestCallback() {
            @Override
            public void onResult(int code, String body) {
                // Without a listener the request still runs and its answer is ignored.
                if (listener == null) return;
                if (code != 200) {
                    // Example: an HTTP 500 reaches onFail(500, body).
                    listener.onFail(code, body);
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, body);
                    return;
                }
                // A missing status counts as -8, so {"data":{}} without a status is a failure.
                int status = json.optInt("status", PassportConstant.ERR_CODE_RESULT_FORMAT);
                if (status == 0) {
                    JSONObject data = json.optJSONObject("data");
                    // When there is no data object, the whole answer is passed on.
                    listener.onSuccess(data != null ? data : json);
                } else {
                    listener.onFail(status, json.optString("statusText"));
                }
            }
        });
        // A copy is handed over, so later edits to params do not reach this request, and the
        // HashMap does not keep insertion order.
        request.setQueryParams(new HashMap<>(params));
        request.execute();
    }
}
