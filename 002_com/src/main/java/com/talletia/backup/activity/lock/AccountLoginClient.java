/*
 * Sends a password plus a phone number, an email or both as form parameters to the account-add
 * endpoint over HTTPS, and returns the response code. AccountConfirmDialog calls initHttpsClient
 * first, which installs a process-wide default TLS socket factory before loginByUserInfo opens its
 * connection.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;

import com.talletia.backup.common.Logger;

import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AccountLoginClient {
    private static final String ADD_ACCOUNT_PATH = "/authorise/useraddaccount";
    public final static int RESULT_OK = 200;
    public final static int RESULT_MISSING_INPUT = 1;
    public final static int RESULT_ERROR = 2;
    private HttpsConnection request = null;
    private Context context;

    public AccountLoginClient(Context context) {
        this.context = context;
    }

    private void releaseRequest() {
        if (request != null) {
            request.disconnect();
            request = null;
        }
    }

    public int loginByUserInfo(String email, String phone, String password) {
        int status = RESULT_OK;
        String params = "";
        if ((password == null) || (phone == null && email == null)) {
            return RESULT_MISSING_INPUT;
        }
        // For password "ab cd", phone "555" and no email, this builds "pwd=ab+cd&phone=555"; when
        // both are given, phone comes before email.
        params += "pwd=" + URLEncoder.encode(password);
        if (phone != null) {
        	params += "&phone=" + URLEncoder.encode(phone);
        }
        if (email != null) {
        	params += "&email=" + URLEncoder.encode(email);
        }

        try {
            request = HttpsConnection.getConnection(ADD_ACCOUNT_PATH, context);
            request.setConnectParam(params);
            request.connect();
            status = request.getResponseCode();
            Logger.info("loginByUserInfo status=" + status);
        } catch (Exception e) {
            return RESULT_ERROR;
        } finally {
            releaseRequest();
        }
        return status;
    }

    public void initHttpsClient() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers select the platform defaults; a failure is only logged,
            // and the previous default factory stays in place.
            ctx.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            Logger.error("initHttpsClient e=" + e.toString());
        }
    }
}
