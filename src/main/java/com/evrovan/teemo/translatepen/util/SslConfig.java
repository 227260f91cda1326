/*
 * Builds TLS settings from certificate files bundled under the assets folder "cer".
 * loadCertificates opens a stream for each file found. buildTrustConfig hands those streams to
 * MyX509TrustManager and initialises a TLS SSLContext with it. The resulting socket factory and
 * trust manager travel together in TrustConfig. The nested HostnameVerifier defers every check to
 * the platform's default verifier.
 */
package com.evrovan.teemo.translatepen.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import com.evrovan.teemo.log.LogHelper;
import com.evrovan.teemo.translatepen.App;
import com.evrovan.teemo.translatepen.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class SslConfig {
    public static class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Both fields stay null unless a trust manager could be built from at least one certificate
     * stream.
     */
    public static class TrustConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Returns the streams open so buildTrustConfig can read them. An empty asset folder shows a
     * toast and yields an empty list. An IOException is logged, and any streams opened before it
     * are kept.
     */
    public static List<InputStream> loadCertificates() {
        List<InputStream> certStreams = new LinkedList<>();
        Application context = App.Companion.getApplication();
        try {
            AssetManager mAssetManager = context.getAssets();
            String[] list = mAssetManager.list("cer");
            if (list != null && list.length > 0) {
                Log.i("SignInterceptor|cers|",""+list[0]);
            }
            if (list != null && list.length > 0) {
                for (String certFile : list) {
                    if (mAssetManager != null) {
                        certStreams.add(context.getAssets().open("cer/"+certFile));
                    }
                }
            } else {
                ToastUtil.show(context, context.getString(R.string.configure_https_signature));
            }
        } catch (IOException e) {
            LogHelper.logThrowable(e);
        }

        return certStreams;
    }

    public static TrustConfig buildTrustConfig(List<InputStream> certStreams) {
        TrustConfig config = new TrustConfig();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            MyX509TrustManager customTrustManager = null;
            // A null or empty list skips the trust manager, so the TrustConfig comes back with
            // both fields null.
            if (certStreams != null && !certStreams.isEmpty()) {
                customTrustManager = MyX509TrustManager.newInstance(certStreams);
            }

            if (sslContext != null && customTrustManager != null) {
                TrustManager[] trustManagers = {customTrustManager};
                sslContext.init(null, trustManagers, null);
                config.socketFactory = sslContext.getSocketFactory();
                config.trustManager = customTrustManager;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
        return config;
    }
}
