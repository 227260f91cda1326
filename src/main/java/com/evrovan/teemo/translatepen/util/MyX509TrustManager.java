/*
 * Builds a trust manager that accepts a server chain when either of two delegates accepts it: a
 * platform one, or one built from certificates the caller passes in. The constructor first tries a
 * JKS store loaded from a file named trustedCerts. On any exception it falls back to the default
 * TrustManagerFactory with the system store. It then reads each input stream as an X.509
 * certificate into an in-memory key store and closes every stream. checkServerTrusted tries the
 * platform delegate first, then the custom one, and throws when neither accepts. Instances are
 * created only through newInstance.
 */
package com.evrovan.teemo.translatepen.util;

import com.evrovan.teemo.log.Logu;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * 功能描述：重写checkServerTrusted方法实现信任系统证书和指定的自签名证书
 *
 */
public class MyX509TrustManager implements X509TrustManager {
    private static final String TAG = "MyX509TrustManager";
    /**
     * Stays null if both setup paths in the constructor fail; checkServerTrusted then skips it.
     */
    private X509TrustManager sunJSSEX509TrustManager;
    /**
     * Built only when the custom store holds at least one certificate, so an empty or fully
     * unparseable list leaves it null and only the platform delegate can accept a chain.
     */
    private X509TrustManager customX509TrustManager;
    /**
     * Holds a re-parsed copy of each certificate in the custom store, filled in the constructor.
     */
    private List<X509Certificate> x509caList = new ArrayList<>(1);
    private KeyStore truststore;
    /**
     * The caller's streams; createKeyStore reads and closes each one, so the list cannot be read
     * again after construction.
     */
    private List<InputStream> certificates;

    private MyX509TrustManager(List<InputStream> certList) {
        certificates = certList;
        KeyStore ks = null;
        TrustManager[] tms = null;
        try {
            ks = KeyStore.getInstance("JKS");
            if (ks != null) {
                FileInputStream fis = null;
                try {
                    // The file path is relative to the process working directory and the password
                    // is fixed. A missing file, a bad password or an unavailable provider all
                    // throw into the outer catch.
                    String trustStoreF = "trustedCerts";
                    fis = new FileInputStream(trustStoreF);
                    ks.load(fis, "passphrase".toCharArray());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                    tmf.init(ks);
                    tms = tmf.getTrustManagers();
                } finally {
                    // The finally block closes the file whether or not loading succeeded, before
                    // any exception reaches the outer catch.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logu.e(e);
                        }
                    }
                }
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tms = tmf.getTrustManagers();
            }
            // Takes the first X509TrustManager the factory returns; if there is none, the field
            // stays null.
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                    break;
                }
            }
        } catch (Exception e) {
            try {
                // Retries with the default algorithm and the system store (init with a null
                // KeyStore), so a failed JKS load still leaves a platform delegate.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tms = tmf.getTrustManagers();
                for (int i = 0; i < tms.length; i++) {
                    if (tms[i] instanceof X509TrustManager) {
                        sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                        break;
                    }
                }
            } catch (Exception e2) {
                Logu.e(TAG, "@@@Couldn't initialize https ca JSSE|" + e.getMessage(), e);
            }
        }
        // Runs after the platform delegate is set up and consumes the streams held in
        // certificates.
        truststore = createKeyStore();
        try {
            // The size check means a custom delegate exists only when at least one certificate
            // parsed.
            if (truststore != null && truststore.size() > 0) {
                customX509TrustManager = trustManagerFor(truststore);
            }
            // When truststore is null, this call throws and control passes to the catch, which
            // leaves x509caList empty and the custom delegate unset.
            Enumeration aliases = this.truststore.aliases();
            if (aliases != null) {
                while (aliases.hasMoreElements()) {
                    String alias = (String) aliases.nextElement();
                    Certificate cert = truststore.getCertificate(alias);
                    // Each certificate is re-encoded and parsed again so the list holds
                    // X509Certificate objects; the byte stream is closed after each one.
                    ByteArrayInputStream bis = new ByteArrayInputStream(cert.getEncoded());
                    this.x509caList.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bis));
                    closeIS(bis);
                }
            }
        } catch (Exception e) {
            Logu.e(TAG, "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
        }
    }

    public static MyX509TrustManager newInstance(List<InputStream> certList) {
        return new MyX509TrustManager(certList);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        return;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The platform rejection is swallowed so that the custom delegate still gets a chance.
        if (sunJSSEX509TrustManager != null) {
            try {
                sunJSSEX509TrustManager.checkServerTrusted(chain, authType);
                Logu.i(TAG, "@@@@@@@@@@@@@@@@@ ca checkServerTrusted success");
                return;
            } catch (CertificateException e) {
            }
        }
        if (customX509TrustManager != null) {
            try {
                // Accepts chains that the caller-supplied certificates vouch for, such as a
                // self-signed server certificate included in the list.
                customX509TrustManager.checkServerTrusted(chain, authType);
                Logu.i(TAG, "@@@@@@@@@@@@@@@@@ custom checkServerTrusted success");
                return;
            } catch (CertificateException e2) {
            }
        }
        Logu.i(TAG, "@@@@@@@@@@@@@@@@@ checkServerTrusted fails");
        // Reached when neither delegate exists or both rejected; the delegates' own exceptions are
        // not attached.
        throw new CertificateException("https cert verify fails");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return sunJSSEX509TrustManager.getAcceptedIssuers();
    }

    /**
     * Returns the first X509TrustManager from a default-algorithm factory initialised with ks, or
     * null if the factory yields none; factory errors propagate to the caller's catch.
     */
    private static X509TrustManager trustManagerFor(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Closes the stream if it is not null and logs a failed close instead of throwing, so the
     * alias loop keeps going.
     */
    private static void closeIS(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Logu.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Builds an empty in-memory store of the default type (load(null, null) initialises it) and
     * adds each parseable stream under a counter alias. The counter advances only after a
     * successful parse. For example, streams A, unparseable B and C give alias "0" for A and "1"
     * for C.
     */
    private KeyStore createKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            if (certificates != null && !certificates.isEmpty()) {
                int index = 0;
                for (InputStream in : certificates) {
                    try {
                        Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(in);
                        int alias = index;
                        index++;
                        ks.setCertificateEntry(Integer.toString(alias), cert);
                    } catch (Exception e) {
                        Logu.e(TAG, e.getMessage(), e);
                    } finally {
                        // Every stream is closed here whether it parsed or not, so all of the
                        // caller's streams are used up.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e2) {
                                Logu.e(TAG, e2.getMessage(), e2);
                            }
                        }
                    }
                }
            }
            return ks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
