/*
 * Delegates every client and server check, and the accepted issuer list, to the first trust
 * manager of the platform's default TrustManagerFactory.
 */
package com.talletia.backup.cloudbackup.utils.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the server's certificate against the system's trusted CAs, through the platform's default
 * trust manager.
 */
class MyTrustManager implements X509TrustManager {
    private final X509TrustManager systemTrust;

    MyTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store of installed CA
        // certificates.
        tmf.init((KeyStore) null);
        // Expects the first manager to be an X509TrustManager; if it is not, the cast throws
        // ClassCastException.
        systemTrust = (X509TrustManager) tmf.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        systemTrust.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        systemTrust.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return systemTrust.getAcceptedIssuers();
    }
}
