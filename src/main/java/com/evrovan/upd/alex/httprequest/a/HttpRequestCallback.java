package com.evrovan.upd.alex.httprequest.a;

/** The end of a request: the HTTP status (negative for a local failure) and the body or error text. */
public interface HttpRequestCallback {
    void onResult(int code, String body);
}
