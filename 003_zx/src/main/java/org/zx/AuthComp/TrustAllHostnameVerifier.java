package org.zx.AuthComp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
	final AuthApiClient owner;
	//the verifier in place before this one, so checks never loop back here
	private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	TrustAllHostnameVerifier( AuthApiClient owner ) {
		this.owner = owner;
	}

	@Override
	public boolean verify(String sURL, SSLSession sslSession) {
		return defaultVerifier.verify(sURL, sslSession);
	}
};
