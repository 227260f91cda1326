/*
 * Performs one HTTP exchange for an HttpRequest on a background thread, then reports the outcome
 * to its callback in onPostExecute. doInBackground opens an HttpURLConnection with the request's
 * URL, timeout, headers and optional SSL factory. It sends POST for type 11 and GET otherwise, and
 * for POST writes a body built from the request's query params. It reads the response body only
 * for codes that isErrorCode accepts. Results pass from the background step to onPostExecute
 * through the responseCode, responseBody and errorMessage fields. Failures become negative codes:
 * -15 for a timeout, -13 for other I/O errors and -12 for anything else. An optional
 * RequestMonitor receives timestamps, an error type and a byte count.
 */
package com.evrovan.upd.alex.httprequest.b;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.http.RequestMonitor;
import com.evrovan.upd.alex.httprequest.a.HttpRequest;
import com.evrovan.upd.alex.httprequest.a.HttpRequestCallback;
import com.evrovan.upd.alex.httprequest.a.HttpStatusCodes;
import com.evrovan.upd.alex.httprequest.c.HttpBody;
import com.evrovan.upd.alex.httprequest.c.HttpHeaders2;
import com.evrovan.upd.alex.httprequest.c.HttpParams2;
import com.evrovan.upd.alex.os.task.SogouAsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask extends SogouAsyncTask<Object, Object, Object> {

    /**
     * Written in doInBackground and read in onPostExecute. responseBody stays null when no body
     * was read.
     */
    private int responseCode;
    private String responseBody;
    private String errorMessage;


    private HttpRequestCallback callback = null;
    private HttpRequest request = null;
    private int attempts;


    private RequestMonitor listener;

    /**
     * The listener is added separately through setListener, and a null listener turns off all
     * monitoring calls.
     */
    public HttpRequestTask(HttpRequest request, HttpRequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public HttpRequestTask setListener(RequestMonitor listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {


        /*
         * listener != null 表示将要发起网络请求
         */
        if (listener != null) {
            // Taken before the connection opens, so it pairs with the response time set just after
            // the status code arrives.
            listener.setRequestTime(System.currentTimeMillis());
        }

        attempts += 1;

        BufferedInputStream in = null;
        HttpURLConnection urlConnection = null;
        ByteArrayOutputStream out = null;

        try {
            String requestUrl = request.getUrl();
            URL target = new URL(requestUrl);
            urlConnection = (HttpURLConnection) target.openConnection();
            // Applies the process-wide HttpURLConnection redirect default to this connection.
            urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
            urlConnection.setConnectTimeout(request.getTimeout());
            urlConnection.setReadTimeout(request.getTimeout());
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            // The cast is only valid for https connections, so both checks guard it, and without a
            // factory the platform default is used.
            if ("https".equals(target.getProtocol()) && null != request.getSSLSocketFactory()) {
                HttpsURLConnection https = (HttpsURLConnection) urlConnection;
                    https.setSSLSocketFactory(request.getSSLSocketFactory());
            }

            // 1.添加HEADER参数
            HttpHeaders2 headers = request.getHeaders();
            if (headers != null) {
                HashMap<String, String> map = headers.getAll();
                if (map != null) {
                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        // A null header value is sent as an empty string.
                        value = value != null ? value : "";
                        urlConnection.addRequestProperty(key, value);
                    }
                }
            }

            // 2.设置HTTP请求方法
            int requestType = request.getRequestType();
            // Only type 11 is POST, so types 10 and 12 both use GET.
            urlConnection.setRequestMethod(requestType == 11 ? "POST" : "GET");

            // 3.在使用URLConnection向服务器的某个URL写入数据之前，必须首先调用setDoOutput(true)，否则不允许对连接的输出流进行写操作。默认值是false
            if (requestType == 11) {
                // POST bodies come from queryParams, which HttpRequest keeps for type 11. A null
                // holder or an empty map sends no body.
                HttpParams2 paramsbody = request.getQueryParams();
                if (paramsbody != null) {
                    if (paramsbody.hasBody()) {
                        HttpBody body = paramsbody.getBody();
                        if (body != null) {
                            // Output must be enabled before getOutputStream, and the content type
                            // must be set before the stream is opened.
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestProperty("Content-Type", body.getContentType());
                            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                            body.writeTo(dos);
                            dos.close();
                            // The body is released only after a successful write. If writeTo
                            // throws, the catch blocks below take over and release is skipped.
                            body.release();
                        }
                    } else {
                        HashMap<String, String> map = paramsbody.getParams();
                        if (map != null && map.size() > 0) {
                            urlConnection.setDoOutput(true);
                            urlConnection.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=" + request.getCharset());
                            Set<String> keySet = map.keySet();
                            Iterator<String> iterator = keySet.iterator();
                            StringBuilder postParams = new StringBuilder();
                            String key;
                            String value;
                            while (iterator.hasNext()) {
                                key = iterator.next();
                                // Entries with an empty key are skipped, and null or empty values
                                // are sent as "key=".
                                if (TextUtils.isEmpty(key)) {
                                    continue;
                                }
                                postParams.append(URLEncoder.encode(key));
                                postParams.append("=");
                                value = map.get(key);
                                if (TextUtils.isEmpty(value)) {
                                    value = "";
                                }
                                postParams.append(URLEncoder.encode(value));
                                postParams.append("&");
                            }
                            // Drops the trailing "&". For example {a:"1", b:null} becomes
                            // "a=1&b=", in HashMap order. If every key was empty the builder is
                            // empty, substring(0, -1) throws, and the generic catch reports -12.
                            String paramsString = postParams.substring(0, postParams.length() - 1);
                            DataOutputStream dos =
                                    new DataOutputStream(urlConnection.getOutputStream());
                            byte[] outputInBytes = paramsString.getBytes(request.getCharset());
                            dos.write(outputInBytes);
                            dos.close();
                        }
                    }
                }
            }


            // 4.发送HTTP请求
            responseCode = urlConnection.getResponseCode();
            // -1 means the reply was not valid HTTP. It is turned into an IOException so that the
            // caller sees -13.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            /*
             * listener != null 表示将处理服务器返回的数据
             */
            if (listener != null) {
                listener.setResponseTime(System.currentTimeMillis());
            }

            // Despite its name, this decides whether a body is read: true for codes outside the
            // no-body range and not equal to either of the two no-body codes.
            boolean isError = isErrorCode(responseCode);
            if (isError) {
                InputStream inputStream;
                try {
                    // HttpURLConnection throws from getInputStream for status codes of 400 and
                    // above, so the error stream is used instead.
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    inputStream = urlConnection.getErrorStream();
                }
                if (inputStream == null) {
                    // getErrorStream can return null. An empty stream is used in its place so that
                    // the read loop still runs and responseBody becomes "".
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
                in = new BufferedInputStream(inputStream);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len3;
                while ((len3 = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len3);
                    out.flush();
                }
                out.close();
                responseBody = out.toString(request.getCharset());
            }

            // Neither the returned value nor the null from the failure path is used by
            // onPostExecute.
            return 0;
        } catch (SocketTimeoutException e) {
            if (listener != null) {// 上报错误信息
                listener.setErrorType(SocketTimeoutException.class.getSimpleName());
            }

            responseCode = -15;
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            logError("服务器请求超时", e);

        }  catch (IOException e) {
            // All codes set in these catches are at most -10, so onPostExecute passes errorMessage
            // to the callback for them.
            responseCode = -13;

            logError("请求错误", e);
        } catch (Exception e) {
            responseCode = -12;
            logError("请求错误", e);
        } finally {
            // Runs on success and on every caught failure, disconnecting first and then closing
            // both streams, each guarded on its own.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;

    }

    /**
     * The range is start-inclusive and end-exclusive. A code passes only if it is outside that
     * range and differs from both single codes.
     */
    private static boolean isErrorCode(int http_status_code) {
        return (HttpStatusCodes.NO_BODY_RANGE_START > http_status_code
                || http_status_code >= HttpStatusCodes.NO_BODY_RANGE_END)
                && http_status_code != HttpStatusCodes.NO_BODY_CODE
                && http_status_code != HttpStatusCodes.OTHER_NO_BODY_CODE;
    }

    /**
     * Runs on the background thread, so the blocking DNS lookup below does not stall the UI
     * thread.
     */
    private void logError(String error, Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        // This base message, with the full stack trace, is what the callback receives if the host
        // lookup below fails.
        errorMessage = error + "--safe Https" + "\r\n"
                + writer.toString();
        try {
            InetAddress inetAddress = InetAddress
                    .getByName(PassportInternalConstant.HTTPS_ONLINE_IP);
            // On a successful lookup, the resolved host names and address are placed before the
            // base message. Only this path writes to the log.
            errorMessage = "CanonicalHostName:"
                    + inetAddress.getCanonicalHostName() + "\r\n"
                    + "HostAddress:" + inetAddress.getHostAddress()
                    + "\r\n" + "HostName:"
                    + inetAddress.getHostName() + "\r\n"
                    + errorMessage;
            Log.d("XiaoP", errorMessage);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        /*
         * listener != null 表示将处理服务器返回的数据
         */
        if (listener != null) {
            // The byte count is whatever the monitor collected between its start and end counters.
            // This task does not set those counters.
            long responseBytes = listener.getEndBytes() - listener.getStartBytes();
            listener.setResponseBytes(responseBytes);
        }

        // For example, a timeout gives onResult(-15, errorMessage), codes from 0 to -9 give a null
        // message, and positive HTTP codes give responseBody, which is null when no body was read.
        if (responseCode <= 0) {
            if (responseCode <= -10) {
                callback.onResult(responseCode, errorMessage);
            } else {
                callback.onResult(responseCode, null);
            }
        } else {
            callback.onResult(responseCode, responseBody);
        }
        super.onPostExecute(result);
    }

}
