package com.evrovan.upd.alex.httprequest.a;

import android.util.Log;

/** Used when a request is made without a callback: the result is only logged. */
public class DefaultHttpRequestCallback implements HttpRequestCallback {
    @Override
    public void onResult(int code, String body) {
        Log.d("HttpRequest", "result " + code + ": " + body);
    }
}
