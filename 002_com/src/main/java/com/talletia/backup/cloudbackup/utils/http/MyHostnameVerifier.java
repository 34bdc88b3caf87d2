package com.talletia.backup.cloudbackup.utils.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class MyHostnameVerifier implements HostnameVerifier
{

    // Platform verifier, captured before this class is installed as the default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection
            .getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        return DEFAULT_VERIFIER.verify(hostname, session);
    }

}
