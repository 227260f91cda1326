/*
 * Builds a TLS socket factory from an optional X.509 CA certificate stream and an optional PKCS#12
 * client stream. For whichever is absent, it passes null managers to SSLContext.init, so the
 * platform supplies its own. The streams are read here but never closed, so they stay with the
 * caller. If any step throws, the error is logged and the platform's default factory is returned,
 * so callers always get a factory, but then one without the given certificates.
 */
package com.evrovan.speech.longasr.util;

import java.io.InputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

public class SslUtil {
    /**
     * TLS socket factory. With a CA certificate it trusts only that CA; with a PKCS#12 client
     * certificate (and its password) it also presents it. Nulls give the platform's defaults.
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream caCert, InputStream clientP12, String password) {
        try {
            TrustManagerFactory tmf = null;
            if (caCert != null) {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty keystore; a keystore has to be loaded before
                // setCertificateEntry can add to it.
                ks.load(null, null);
                ks.setCertificateEntry("ca", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(caCert));
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
            }
            KeyManagerFactory kmf = null;
            if (clientP12 != null) {
                // A null password becomes an empty one. The same characters open the PKCS#12 file
                // and unlock its key.
                char[] pw = password == null ? new char[0] : password.toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(clientP12, pw);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            LogUtil.loge("SslUtil: " + e.getMessage());
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
