package com.evrovan.upd.alex.httprequest.b;

import com.evrovan.upd.alex.httprequest.a.HttpRequest;
import com.evrovan.upd.alex.httprequest.a.HttpRequestCallback;

/** Runs the request on the calling thread; the callback is called before execute returns. */
public class SyncHttpRequestTask extends HttpRequestTask {
    public SyncHttpRequestTask(HttpRequest request, HttpRequestCallback callback) {
        super(request, callback);
    }

    public void execute() {
        onPreExecute();
        onPostExecute(doInBackground());
    }
}
