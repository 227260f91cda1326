/*
 * Sends a form-encoded POST on the calling thread and reports the result through ResponseListener
 * callbacks, not a return value. A 200 response whose JSON has code 0 goes to onSuccess. Other
 * outcomes go to onError with a string holding the HTTP status or a negative code. Timeouts are
 * the only failure retried, by calling post again with one fewer try left.
 */
package com.dradaria.da.sdk;

import android.content.Context;

import com.dradaria.da.utils.LogConfig;
import com.dradaria.da.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求网络
 */
public class HttpPoster {

    public interface ResponseListener {
        void onSuccess(int responseCode, JSONObject responseJson);

        void onError(Throwable e, String data);
    }

    /**
     * tryTime counts the retries left after this attempt, so 2 allows up to three attempts;
     * context is only passed along on retry.
     */
    public static void post(Context context, String url, String data, final ResponseListener listener,
            final int tryTime) {
        BufferedReader reader = null;
        try {
            Logger.debug(LogConfig.TAG, "========== Request Begin ==========");
            
            // 发起网络请求
            Logger.debug(LogConfig.TAG, "Request url:" + url);
            URL urlResource = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlResource.openConnection();
            // 设置HTTP要求的一些参数
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.addRequestProperty("Accept-Charset", "UTF-8");
            // Hitting either 30-second limit raises SocketTimeoutException, which is the retried
            // case.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            if (connection instanceof HttpsURLConnection) {
                // The null managers fall back to platform defaults; failures in getInstance or
                // init map to codes -4 and -5 below.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(null, null, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // 直接输入请求数据，发起网络请求
            if (data != null) {
                // Output must be enabled before getOutputStream; a null data sends no body.
                connection.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(data);
                dos.flush();
                dos.close();
            }

            // 获取响应结果
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            // 将响应结果装换为json格式
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuilder responseStr = new StringBuilder();
                String readLine;
                while ((readLine = reader.readLine()) != null) {
                    responseStr.append(readLine);
                }

                JSONObject jsonResponse = new JSONObject(responseStr.toString());
                // A missing or non-numeric code yields -1, which goes to onError with the body's
                // message field.
                int errCode = jsonResponse.optInt("code", -1);
                if (errCode == 0) {
                    listener.onSuccess(responseCode, jsonResponse);
                } else {
                    listener.onError(new Exception("Request nubia server failed! response Code=" + errCode),
                            jsonResponse.optString("message"));
                }
            } else {
                listener.onError(new Exception("Request http server failed!"),
                        "response Code=" + responseCode);

            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Example: post(..., 2) timing out each time recurses with 1, then 0, and only the
            // third timeout reaches onError, reusing the -2 that a malformed URL also gets.
            if (0 == tryTime) {
                listener.onError(e, "response Code=-2");
            } else {
                // 递归重新请求
                post(context, url, data, listener, tryTime - 1);
            }
        } catch (MalformedURLException e) {
            // Both this exception and SocketTimeoutException subclass IOException, so their
            // clauses must stay ahead of the IOException one to keep their own codes.
            e.printStackTrace();
            listener.onError(e, "response Code=-2");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e, "response Code=-3");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            listener.onError(e, "response Code=-4");
        } catch (KeyManagementException e) {
            e.printStackTrace();
            listener.onError(e, "response Code=-5");
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(e, "response Code=-6");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e, "response Code=-7");
        } finally {
            // reader is set only once the response stream opens, so earlier failures skip the
            // close.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Logged at the end of every attempt, so retries produce nested begin/end pairs.
        Logger.debug(LogConfig.TAG, "********** Request End **********");
    }

}
