/*
 * Sends HTTP requests with HttpURLConnection and returns each response body as a string. doPost
 * picks a branch from taskType: the https branch drops the caller's params and posts a fixed JSON
 * body built from manifest metadata and static TokenFetchTask fields, while the other branch
 * encodes params through getParams as form data or JSON. doGet appends params to the query string
 * through parseParamsToString and reads the body only on HTTP 200. Each request logs through
 * LogUtil and disconnects in its finally block.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.speech.longasr.util.CommonUtils;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.net.TokenFetchTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetUtils {

    public static final String CONTENT_TYPE_JSON = "application/json";

    public static final String TYPE_HTTPS = "https";
    public static final String TYPE_HTTP = "http";

    private static final String TAG = "NetUtils";

    /**
     * taskType must equal TYPE_HTTPS exactly to take the https branch; any other value, null
     * included, takes the plain POST. A null or empty map sends an empty body instead of calling
     * getParams, whose deleteCharAt(length - 1) would throw on an empty buffer.
     */
    public static String doPost(Context context, String uri, HashMap<String, String> params, String taskType, String contentType)
            throws Exception {
        if (TextUtils.equals(TYPE_HTTPS, taskType)) {
            return doPostHttps(context, uri, "", contentType);
        } else {
            return doPost(context, uri, params == null || params.isEmpty() ? "" : getParams(params, contentType), contentType);
        }
    }

    /**
     * Form encoding is used unless contentType equals CONTENT_TYPE_JSON. Only values are
     * URL-encoded, keys are not, and pair order follows HashMap iteration; for example {a: "x y",
     * b: "1"} can give "a=x+y&b=1".
     */
    private static String getParams(HashMap<String, String> params, String contentType) throws UnsupportedEncodingException {
        if (!TextUtils.equals(contentType, CONTENT_TYPE_JSON)) {
            StringBuffer paramsBuf = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsBuf.append(entry.getKey());
                paramsBuf.append("=");
                paramsBuf.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                paramsBuf.append("&");
            }
            // delete last "&"
            paramsBuf.deleteCharAt(paramsBuf.length() - 1);
            return paramsBuf.toString();
        } else {
            return new JSONObject(params).toString();
        }
    }

    /**
     * post http request, and get response
     *
     * @param context     context
     * @param uri         url
     * @param params      parameters
     * @param contentType content type
     * @return responose
     * @throws Exception exception
     */
    private static String doPost(Context context, String uri, String params, String contentType) throws Exception {
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        // 8 KiB read buffer, reused for every read of the response stream.
        byte[] buffer = new byte[8 * 1024];
        // post request
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // 30 second connect timeout and 20 second read timeout, the same values the other two
            // requests use.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);
            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
                LogUtil.log(TAG, "content type " + contentType);
            }
            conn.setRequestMethod("POST");

            LogUtil.log(TAG, "params " + params);
            // getBytes() encodes with the platform default charset; an empty params string sends a
            // zero-length body. No catch here, so connection and I/O exceptions reach the caller
            // after the finally block runs.
            conn.getOutputStream().write(params.getBytes());
            conn.getOutputStream().flush();
            conn.getOutputStream().close();

            in = conn.getInputStream();
            int len;
            //Read in and process the call message.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The collected bytes are decoded with the platform default charset.
            sb.append(bos.toString());
        } finally {
            if (conn != null) {
                // Runs on both success and failure, so the status code is logged even when reading
                // the body threw.
                LogUtil.log(TAG, "code + " + conn.getResponseCode());
            }
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * @param context context 上下文
     * @param uri     uri
     * @return 响应数据
     * @throws IOException
     */
    private static String doPostHttps(Context context, String uri, String params, String contentType) throws IOException {
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
            }

            // Token request body: userid comes from manifest metadata, while appid and appkey
            // prefer the static TokenFetchTask values and fall back to metadata only when those
            // are null.
            JSONObject param = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("rpc_asr");
            jsonArray.put("api_mt");
            jsonArray.put("api_tts");
            param.put("userid", CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-userID"));
            param.put("appid", TokenFetchTask.appid != null ? TokenFetchTask.appid : CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-appID"));
            param.put("appkey", TokenFetchTask.appkey != null ? TokenFetchTask.appkey : CommonUtils.getApplicationMetaData(context, "com.evrovan.speech.trsdk-appkey"));
            param.put("aud", jsonArray);
            // 3600 * 10 evaluates to 36000.
            param.put("exp", 3600 * 10);
            String temp = param.toString();

            conn.setRequestMethod("POST");

            // write post params
            conn.connect();
            conn.getOutputStream().write(temp.getBytes());
            conn.getOutputStream().flush();
            conn.getOutputStream().close();

            in = conn.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            sb.append(bos.toString());
        } catch (Exception e) {
            LogUtil.log(TAG, "e.printStackTrace(); " + e.toString());
            e.printStackTrace();
            // Every failure, including JSON errors, is rethrown as IOException so callers only
            // handle that one type.
            throw new IOException(e);
        } finally {
            if (conn != null) {
                LogUtil.log(TAG, "code + " + conn.getResponseCode());
            }
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only on success, since the catch always rethrows.
        LogUtil.log(TAG, "doPostHttps --- uri \uff1a " + uri + " \n" + sb.toString());
        return sb.toString();
    }

    /**
     * @param uri    uri
     * @param params 请求参数
     * @return 响应数据
     * @throws IOException
     */
    public static String doGet(Context context, String uri, Map<String, String> params, boolean needEncoder) throws IOException {
        // The query is appended only for a non-empty map, and the uri is assumed to carry no query
        // already, since "?" is added unconditionally.
        if (params != null && params.size() > 0) {
            //需要对参数进行拼接
            uri += "?" + parseParamsToString(context, params, needEncoder);
        }
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        BufferedReader reader;
        String line;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);
            conn.connect();
            // Only a 200 response fills sb; for any other status the error stream is drained into
            // errorSb, which is not returned, so the method returns an empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so each line gets "\n" back and a
                    // non-empty result always ends with a newline.
                    sb.append(line).append("\n");
                }
                if (reader != null) {
                    reader.close();
                }
            } else {
                //read error message.
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    reader = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder errorSb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        errorSb.append(line).append("\n");
                    }
                    if (errorStream != null) {
                        errorStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                }

            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        String strResult = sb.toString();
        // Logs the final uri, query string included, together with the whole result.
        LogUtil.log(TAG, "doGet --- uri \uff1a " + uri + " \n" + strResult);
        return strResult;
    }

    /**
     * parse parameter from Map to String
     *
     * @param context
     * @param params
     * @param needEncode
     * @return
     */
    public static String parseParamsToString(Context context, Map<String, String> params, boolean needEncode) {
        // A null map is treated as empty and yields "".
        if (params == null) {
            params = new HashMap<>();
        }
        Set<String> keySet = params.keySet();
        String paramsStr = "";
        // flag marks whether the first pair has been written, so "&" goes only between pairs. Null
        // values are skipped without leaving a separator: {a: "1", b: null, c: "x y"} with
        // encoding gives "a=1&c=x+y" in iteration order.
        boolean flag = false;
        for (String key : keySet) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            if (needEncode) {
                try {
                    // encode
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, the raw value is still appended.
                    e.printStackTrace();
                }
            }
            if (flag) {
                if (TextUtils.isEmpty(paramsStr)) {
                    paramsStr = key + "=" + value;
                } else {
                    paramsStr += "&" + key + "=" + value;
                }

            } else {
                flag = true;
                paramsStr = key + "=" + value;
            }
        }
        return paramsStr;
    }

}
