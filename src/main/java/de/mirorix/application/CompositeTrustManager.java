/*
 * Combines the platform's default X.509 trust manager with one built from a given key store.
 * Certificate checks go to the default manager first. If it throws, the same check is repeated
 * against the local store, so a chain passes when either manager accepts it, and otherwise the
 * local failure propagates. The accepted issuers are both managers' issuer lists, joined once at
 * construction.
 */
package de.mirorix.application;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CompositeTrustManager implements X509TrustManager {
    private X509TrustManager defaultTrustManager;
    private X509TrustManager localTrustManager;

    private X509Certificate[] acceptedIssuers;

    /**
     * Builds both managers and the joined issuer array; a GeneralSecurityException is rethrown
     * unchecked, and a factory without an X509TrustManager raises IllegalStateException.
     */
    public CompositeTrustManager(KeyStore localKeyStore) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            defaultTrustManager = findX509TrustManager(trustManagerFactory);
            if (defaultTrustManager == null) {
                throw new IllegalStateException(
                        "Couldn't find X509TrustManager(default)");
            }

            TrustManagerFactory trustManagerFactory2 = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory2.init(localKeyStore);
            localTrustManager = findX509TrustManager(trustManagerFactory2);
            if (localTrustManager == null) {
                throw new IllegalStateException(
                        "Couldn't find X509TrustManager(local)");
            }

            X509Certificate[] issuersDefault = defaultTrustManager
                    .getAcceptedIssuers();
            X509Certificate[] issuersLocal = localTrustManager
                    .getAcceptedIssuers();

            // Default issuers come first, then local ones; e.g. 140 default issuers and 1 local
            // issuer give an array of 141 with the local one at index 140.
            acceptedIssuers = new X509Certificate[issuersDefault.length
                    + issuersLocal.length];
            System.arraycopy(issuersDefault, 0, acceptedIssuers, 0,
                    issuersDefault.length);
            System.arraycopy(issuersLocal, 0, acceptedIssuers,
                    issuersDefault.length, issuersLocal.length);

        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null when it has none.
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        // Only a CertificateException triggers the local fallback; other exceptions pass straight
        // through.
        try {
            defaultTrustManager.checkClientTrusted(certificates, authType);
        } catch (CertificateException e) {
            Log.d(getClass().getName(), "checkClientTrusted failed...using local keystore");
            localTrustManager.checkClientTrusted(certificates, authType);
        }
    }


    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            Log.d(getClass().getName(), "checkServerTrusted failed...using local keystore");
            localTrustManager.checkServerTrusted(certificates, authType);
        }
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the array built in the constructor itself, not a copy.
        return acceptedIssuers;
    }

}
