/*
 * Sends HTTP requests through HttpURLConnection and returns the raw body, or a JSON-parsed object,
 * on success. sendRequest checks connectivity, adds a network-type parameter, and can rewrite the
 * URL through HttpDnsResolver. For a rewritten https URL it sends the original host as the Host
 * header and checks the certificate against that host. On a WAP mobile network it routes through
 * the system HTTP proxy. Any failure, or a status other than 200, gives null.
 */
package com.evrovan.plus.net;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.NetworkUtil;
import com.evrovan.plus.util.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class HttpClient {
    private static final String TAG = HttpClient.class.getCanonicalName();

    private Context context;

    public HttpClient(Context context) {
        this.context = context;
    }

    public static  String appendParams(String url, Map<String, String> params) {
        if(params == null || params.isEmpty()){
            return url;
        }

        StringBuilder sb = new StringBuilder(url);
        String sep;
        // A "?" is added when there is none, and "&" is added unless the URL already ends in "?"
        // or "&".
        int p = url.indexOf("?");
        if(p == -1){
            sep = "?";
            sb.append(sep);
        }else if(p != url.length() - 1 && !url.endsWith("&")){
            sep = "&";
            sb.append(sep);
        }
        for(Map.Entry<String, String> entry: params.entrySet()){
            String value = entry.getValue();
            if(value == null){
                continue;
            }
            sb.append(entry.getKey());
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                sb.append(value);
            }
            sb.append("&");
        }
        // Drops the "&" left after the last pair. If every value was null, this drops the
        // separator added above instead.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. The caller closes
     * the stream.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while(-1 != (len = inputStream.read(buffer))){
            byteArrayOutputStream.write(buffer, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }

    private void closeStream(InputStream inputStream) {
        if(inputStream != null) {
            try{
                inputStream.close();
            }catch(Exception e) {
                Logger2.debug(TAG, "error close stream", e);
            }
        }
    }

    /**
     * Reports true only when the active network is not Wi-Fi and its extra info contains "wap",
     * ignoring case. It reports false when the network-state permission is missing or the lookup
     * throws.
     */
    private boolean isWapNetwork() {
        //获取权限
        if(!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.getType()!= ConnectivityManager.TYPE_WIFI) {
                String netmode = networkInfo.getExtraInfo();
                if(netmode!=null && netmode.toLowerCase().contains("wap")){
                    Logger2.debug(TAG, "use local proxy");
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes the body with the platform default charset before JSON parsing. It returns null
     * whenever sendRequest does.
     */
    public <T> T requestAs(String url, Map<String, String> params, byte[] data, Type type, String httpMethod, boolean useHttpDns) {
        byte[] responseData = sendRequest(url, params, data, httpMethod, useHttpDns);
        if (responseData == null) {
            return null;
        } else {
            return JsonUtil.fromJson(new String(responseData), type);
        }
    }

    public <T> T postAs(String url, Map<String, String> params, byte[] data, Type type, boolean useHttpDns) {
        return requestAs(url, params, data, type, "POST", useHttpDns);
    }

    /**
     * If the connectivity lookup throws, this reports true so the request is still attempted. It
     * reports false only when there is no active network or it is not connected or connecting.
     */
    public boolean isNetworkAvailable() {
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null){
                return networkInfo.isConnectedOrConnecting();
            }
            return false;
        }catch(Exception e){
            Logger2.debug(TAG, "error getActiveNetworkInfo", e);
            return true;
        }
    }

    public byte[] sendRequest(String url, Map<String, String> params, byte[] data, String httpMethod, boolean useHttpDns){
        if(!isNetworkAvailable()) {
            Logger2.warn(TAG, "network not ok");
            return null;
        }
        // When params is non-null, the "network" entry is put into the caller's own map.
        Map<String, String> pa = params;
        if(params == null) {
            pa = new HashMap<String, String>();
        }
        pa.put("network", NetworkUtil.getNetworkType(context));

        String targetUrl = url;
        String host = null;
        // resolveUrl returns {rewritten URL, original host}, or null, in which case the URL is
        // used unchanged and no Host header is set.
        if(useHttpDns) {
            String result[] = HttpDnsResolver.resolveUrl(url);
            if (result != null) {
                targetUrl = result[0];
                host = result[1];
            }
        }
        String requestUrl = appendParams(targetUrl , pa);

        HttpURLConnection urlConnection = null;
        byte[] responseData = null;
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            // A non-numeric proxy port makes parseInt throw, which the generic catch below turns
            // into null.
            if(isWapNetwork() && proxyHost != null && proxyPort != null) {
                Proxy proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection(proxy);
            } else {
                urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
            }
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // The URL now holds an IP address, so the Host header and the hostname verifier both
            // use the original host name. Without the verifier, certificate checks would compare
            // against the IP and fail.
            if(host != null && requestUrl.startsWith("https://")) {
                urlConnection.setRequestProperty("Host", host);
                final String hostName = host;
                HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession);
                    }
                });
            }
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestMethod(httpMethod);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Keep-alive is turned off through a process-wide property on API levels below 8.
            if(Build.VERSION.SDK_INT < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // A body is written only when data is non-null, and doOutput must be set before
            // getOutputStream.
            if(data != null) {
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
            }
            //读取响应
            int responseCode = urlConnection.getResponseCode();
            // Only status 200 yields data. Other 2xx codes, such as 204, return null like errors
            // do.
            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream inputStream = urlConnection.getInputStream();
                try{
                    responseData = readStream(inputStream);
                } finally{
                    closeStream(inputStream);
                }
                Logger2.debug(TAG, "http " + httpMethod + " response for " + requestUrl + ":\n" + new String(responseData));
            }else{
                Logger2.warn(TAG, "response code: " + responseCode + " for " + requestUrl);
                return null;
            }
        }catch(SSLHandshakeException e){
            Logger2.debug(TAG, "failed sending message", e);
            return null;
        }catch (Exception e){
            Logger2.debug(TAG, "failed sending message", e);
            return null;
        }finally{
            // Disconnect runs on every path, including the early returns above.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseData;
    }

}
