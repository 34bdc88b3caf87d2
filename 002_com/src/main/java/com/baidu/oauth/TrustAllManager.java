/*
 * An X509TrustManager that passes every check to the platform's default trust manager, built from
 * the system key store when constructed. Client and server chains are accepted or rejected as that
 * manager decides, and it also supplies the accepted issuers.
 */
package com.baidu.oauth;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	final TrustAllSocketFactory factory;
	// system trust manager that performs the actual certificate checks
	private final X509TrustManager systemTrust;

	TrustAllManager(TrustAllSocketFactory factory)
			throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = factory;
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system's default trusted certificates.
		tmf.init((KeyStore) null);
		// Takes the first manager returned; the cast throws ClassCastException if it is not X509.
		this.systemTrust = (X509TrustManager) tmf.getTrustManagers()[0];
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
