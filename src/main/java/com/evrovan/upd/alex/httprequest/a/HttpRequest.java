/*
 * Describes one HTTP request and starts it on demand. The constructor fixes the mode, the request
 * type and the URL, then creates the header and parameter holders and adds two default headers.
 * Callers may add headers, query parameters and a listener, and must do so before execute().
 * execute() appends parameters to the URL and hands this object to an HttpRequestTask or a
 * SyncHttpRequestTask. Those tasks read the URL, headers, timeout, charset and SSL factory back
 * through the getters. Asynchronous requests from every instance share one static pool of three
 * threads.
 */
package com.evrovan.upd.alex.httprequest.a;

import com.evrovan.passportsdk.http.RequestMonitor;
import com.evrovan.upd.alex.httprequest.b.HttpRequestTask;
import com.evrovan.upd.alex.httprequest.b.SyncHttpRequestTask;
import com.evrovan.upd.alex.httprequest.c.HttpHeaders2;
import com.evrovan.upd.alex.httprequest.c.HttpParams2;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {

    /**
     * Shared by every instance, so threads are numbered process-wide as "HttpRequest #1", "#2" and
     * so on, in creation order.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                // Priority 4 is one step below Thread.NORM_PRIORITY (5).
                Thread thread = new Thread(r, "HttpRequest #" + counter.getAndIncrement());
                // 略低于普通优先级
                thread.setPriority(4);
                return thread;
            }
        };

/**
 * At most three asynchronous requests run at once across all instances, and further ones queue
 * until a thread frees up.
 */
private static final Executor executor = Executors.newFixedThreadPool(3, threadFactory);

    /**
     * Never null after construction, because a null argument is replaced with a
     * DefaultHttpRequestCallback.
     */
    private HttpRequestCallback callback;

    /**
     * HttpURLConnection字符编码
     */
    private String charset = "UTF-8";

    private HttpHeaders2 headers;
    private HttpParams2 queryParams;
    private HttpParams2 formParams;

    private int requestType; // 请求类型: 10, 11 或 12
    private String url;

    private SSLSocketFactory sslSocketFactory;

    /**
     * 连接到服务端超时，默认10s
     */
    private int timeout = 10 * 1000;

    private int maxRetries = 5;

    private int bufferSize = 8 * 1024;

    private int mode; // 0: 异步, 其他: 同步

    private RequestMonitor listener;

    /**
     * 异步任务
     */
    private HttpRequestTask asyncTask;

    /**
     * 同步任务
     */
    private SyncHttpRequestTask syncTask;

    /**
     * @return the charset
     */
    public String getCharset() {
        // The task uses this charset in the form Content-Type header, to encode form bytes and to
        // decode the response body.
        return this.charset;
    }

    public HttpRequest(int mode, int requestType, String url, HttpRequestCallback callback) {
        this.requestType = requestType;
        this.mode = mode;
        this.url = url;
        if (!this.url.startsWith("http")) {
            this.url = "http://" + url;
        }
        if (callback == null) {
            this.callback = new DefaultHttpRequestCallback();
        } else {
            this.callback = callback;
        }
        // Must run in the constructor, because setHeaders and setQueryParams add to these holders
        // and would fail on null.
        this.init();
    }

    /**
     * @return the sslSocketFactory
     */
    public SSLSocketFactory getSSLSocketFactory() {
        // The task installs this factory only on https URLs and only when it is non-null.
        return this.sslSocketFactory;
    }


    public HttpRequest setListener(RequestMonitor listener) {
        this.listener = listener;
        return this;
    }

    public HttpHeaders2 getHeaders() {
        return headers;
    }

    public HttpParams2 getQueryParams() {
        return queryParams;
    }

    private void init() {
        headers = new HttpHeaders2();
        queryParams = new HttpParams2();
        formParams = new HttpParams2();
        addDefaultHeaders();
    }

    private void addDefaultHeaders() {
        // These defaults are in place before any caller headers, and setHeaders merges into them
        // through addAll.
        headers.add("accept-charset", "utf-8");
        headers.add("user-agent", "com.evrovan.upd.sdk");
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers.addAll(headers);
    }

    public void setQueryParams(HashMap<String, String> params){
        queryParams.putAll(params);
    }

    /**
     * 执行任务
     */
    public void execute() {
        // Any requestType other than 10, 11 or 12 falls through every case, so nothing is sent and
        // the callback is never called.
        switch (requestType) {
            case 10: // GET
                // After this, the parameters live only in the URL and getQueryParams returns null,
                // which the task tolerates because it reads query params only for POST.
                this.url = this.queryParams.appendTo(this.url);
                queryParams = null;
                if (listener != null) {
                    listener.setUrl(this.url);
                }
                // Mode 0 queues the task on the shared pool, and any other mode calls the
                // synchronous task from the caller's own thread.
                if (mode == 0) {
                    asyncTask = new HttpRequestTask(this, callback);
                    asyncTask.setListener(listener).executeOnExecutor(executor);
                } else {
                    syncTask = new SyncHttpRequestTask(this, callback);
                    syncTask.execute();
                }
                break;
            case 11: // POST
                // Here formParams go into the URL, while queryParams are kept so that
                // HttpRequestTask can send them as the POST body.
                this.url = this.formParams.appendTo(this.url);
                if (listener != null) {
                    listener.setUrl(this.url);
                }
                if (mode == 0) {
                    asyncTask = new HttpRequestTask(this, callback);
                    asyncTask.setListener(listener).executeOnExecutor(executor);
                } else {
                    syncTask = new SyncHttpRequestTask(this, callback);
                    syncTask.execute();
                }
                break;
            // No listener is passed to the task here, so it records no request or response times
            // and no byte counts.
            case 12: // GET, 不设置监听
                this.url = this.queryParams.appendTo(this.url);
                queryParams = null;
                if (mode == 0) {
                    asyncTask = new HttpRequestTask(this, callback);
                    asyncTask.executeOnExecutor(executor);
                } else {
                    syncTask = new SyncHttpRequestTask(this, callback);
                    syncTask.execute();
                }
                break;
        }
    }

    /**
     * @return the requestType
     */
    public int getRequestType() {
        return this.requestType;
    }

    /**
     * Before execute() this is the normalized URL, and afterwards it includes the appended
     * parameters.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the timeout
     */
    public int getTimeout() {
        // The task uses this value for both the connect timeout and the read timeout, in
        // milliseconds.
        return this.timeout;
    }
}
