/*
 * Routes requests for registered hosts through one encrypted gateway endpoint, as an OkHttp
 * interceptor. For a matching host it splits the URL on '?' and reads the body. A new
 * SessionCipher then builds a form payload from the path, the query and the body. The gateway
 * reply is decrypted with that same SessionCipher instance, because its key and IV are random for
 * each request. Requests for other hosts pass through unchanged.
 */
package com.evrovan.teemo.translatepen.util.crypto;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 简单加密
 */
public class EncryptingInterceptor implements Interceptor {

    /**
     * Hosts are matched by exact string equality against the request URL's host.
     */
    private final HashSet<String> hosts = new HashSet<>();

    /**
     * Ignores null or empty names and returns this, so calls can be chained.
     */
    public EncryptingInterceptor addHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return this;
        }
        hosts.add(host);
        return this;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        if (!hosts.contains(request.url().host())) {
            return chain.proceed(request);
        }

        // requests to registered hosts are encrypted and sent to the gateway instead

        String[] parts = request.url().toString().split("\\?");

        String path = parts[0];

        // With no '?', the query is the empty string rather than null, so an encrypted query part
        // is still produced.
        String query = parts.length > 1 ? parts[1] : "";


        Buffer payloadBuffer = new Buffer();

        // A request without a body leaves the buffer empty, so the payload is a zero-length array
        // and not null.
        if (request.body() != null) {
            request.body().writeTo(payloadBuffer);
        }

        byte[] payload = payloadBuffer.readByteArray();

        SessionCipher ciper = new SessionCipher();
        String dataToSend = ciper.buildSignedParams(path, query, payload);


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), dataToSend);
        // With Accept-Encoding set explicitly, OkHttp neither asks for gzip nor decompresses the
        // reply, so the raw body reaches the decryption step. FORCE_NETWORK prevents a cached
        // reply, encrypted under another session key, from being returned.
        Response response = chain.proceed(new Request.Builder().url("http://gateway.example/q").header("Accept-Encoding", "").post(requestBody).cacheControl(CacheControl.FORCE_NETWORK).build());


        // bytes() reads the whole body into memory and closes it.
        byte[] resp = response.body().bytes();
        if (resp == null) {
            resp = new byte[0];
        }


        byte[] respData = null;

        // Any failure here, including runtime errors, is swallowed and handled like an empty
        // reply.
        try {
            respData = ciper.decrypt(resp);
        } catch (Throwable exp) {
        }

        if (respData == null) {
            respData = new byte[0];
        }

        // The caller sees the gateway's status code and headers, its own original request, and a
        // JSON body made of the decrypted bytes.
        Response modifiedResult =
                new Response.Builder()
                        .request(request)
                        .headers(response.headers())
                        .code(response.code())
                        .protocol(response.protocol())
                        .message(response.message())
                        .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), respData))
                        .build();

        return modifiedResult;
    }
}
