/*
 * Implements X509TrustManager by handing every check to the platform's default trust manager. That
 * manager is looked up afresh on each call from a TrustManagerFactory initialised with the system
 * trust store. A failed lookup surfaces as a CertificateException, so the chain is rejected rather
 * than accepted.
 */
package org.zx.AuthComp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllTrustManager implements X509TrustManager{
	final AuthApiClient owner;
	
	TrustAllTrustManager( AuthApiClient owner ){
		this.owner = owner;
	}

	//the platform trust manager, which checks against the system trust store
	private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		// The factory can return several managers, and the first X509 one is used.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new GeneralSecurityException("no X509TrustManager available");
	}

	private static X509TrustManager requireSystemTrustManager() throws CertificateException {
		try {
			return systemTrustManager();
		} catch (GeneralSecurityException e) {
			// Wrapping the error keeps both checks within their declared CertificateException.
			throw new CertificateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		requireSystemTrustManager().checkClientTrusted(chain, authType);
	}
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		requireSystemTrustManager().checkServerTrusted(chain, authType);
	}
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return systemTrustManager().getAcceptedIssuers();
		} catch (GeneralSecurityException e) {
			// Returns an empty array rather than null when the lookup fails.
			return new X509Certificate[0];
		}
	}
};
