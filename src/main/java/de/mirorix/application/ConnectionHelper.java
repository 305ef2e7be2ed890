/*
 * Supplies an SSL socket factory for HTTPS connections on API level 17 only. That factory accepts
 * certificates from either the platform store or a single X.509 certificate bundled as a raw
 * resource. It is built once and kept in a static field. When loading the bundled certificate
 * fails, the platform default factory is used instead.
 */
package de.mirorix.application;

import android.content.Context;
import android.os.Build;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class ConnectionHelper {

    private static SSLSocketFactory socketFactory;

    /**
     * If an earlier attempt threw and left the field null, later calls try the construction again.
     */
    private static SSLSocketFactory createSocketFactory(Context context) {
        if (socketFactory == null) {
            try {
                KeyStore keyStore = loadKeyStore(context);
                if (keyStore != null) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, new TrustManager[]{
                            new CompositeTrustManager(keyStore)
                    }, null);
                    socketFactory = sc.getSocketFactory();
                } else {
                    // loadKeyStore returns null after any failure, which leads here to the default
                    // context.
                    socketFactory = SSLContext.getDefault().getSocketFactory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return socketFactory;
    }

    public static void applyTlsSocketFactory(Context context, URLConnection conn) {
        // On every other API level, or for non-HTTPS connections, the connection is left
        // untouched; a null factory also leaves it unchanged.
        if (Build.VERSION.SDK_INT == 17 && conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            SSLSocketFactory factory = createSocketFactory(context);
            if (factory != null) {
                httpsConnection.setSSLSocketFactory(factory);
            }
        }
    }

    private static KeyStore loadKeyStore(Context context) {

        KeyStore keyStore = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream is = openCertificateStream(context);
            Certificate ca;
            try {
                ca = cf.generateCertificate(is);
            } finally {
                // The stream is closed whether or not parsing succeeds.
                StreamUtils.closeQuietly(is);
            }

            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty store, into which the single
            // certificate is put under the alias ca.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    private static InputStream openCertificateStream(Context context) {
        return context.getResources().openRawResource(R.raw.oa);
    }
}
