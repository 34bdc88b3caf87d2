/*
 * Builds a signed single sign-on login URL from the account's access token. getTokenLoginUrl
 * checks the token, the API secret and the target URL. It then hashes the token and target
 * together with the secret using MD5, and appends token, target and signature as parameters to the
 * token-login endpoint. A missing token is reported through an error code in the response, while a
 * bad secret or target URL throws.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.text.TextUtils;

import com.baidu.pcs.identity.codec.Md5Util;
import com.baidu.xcloud.pluginCloudStorage.bean.LoginUrlResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * SSO Token登录
 */
class TokenLoginAction extends ActionBase {
    private final static String              TAG               = "BaiduPCSTokenLogin";
    /**
     * Target used when the caller passes none.
     */
    private static final String              defaultGotoUrl    = "http://yun.baidu.com/wap/about";
    private String tokenLoginUrl      = "https://openapi.baidu.com/phoenix/sso/tokenlogin?";

    private boolean checkUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String host;
        try {
            host = new URI(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        host = host.toLowerCase(Locale.US);
        return host.equals("baidu.com") || host.endsWith(".baidu.com");
    }

    /**
     * Hashes the text access_token=<token>goto=<url><secret>, joined with no separators, and
     * returns the MD5 as hex. Changing the order or the literal text changes the signature.
     */
    private String generateTokenLoginSign(String accessToken, String apiSecret, String gotoUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("access_token=").append(accessToken);
        sb.append("goto=").append(gotoUrl);
        sb.append(apiSecret);
        return Md5Util.toHex(Md5Util.md5Utf8(sb.toString()));
    }

    public LoginUrlResponse getTokenLoginUrl(String apiSecret, String url) throws Exception {
        LoginUrlResponse response = new LoginUrlResponse();
        // With no token, the bduss check only chooses the error code: 39011 if a bduss extra
        // exists, otherwise 39007.
        if (TextUtils.isEmpty(mAccountInfo.getToken())) {
            // 不支持bduss
            if (!TextUtils.isEmpty(mAccountInfo.getExtra("bduss"))) {
                response.setErrorCode(39011);
                response.setMessage("The API don not support bduss!");
                return response;
            }
            // 缺少Access Token
            response.setErrorCode(39007);
            response.setMessage("Access Token is null");
            return response;
        }

        if (TextUtils.isEmpty(apiSecret)) {
            throw new RuntimeException("apiSecret error");
        }

        if (TextUtils.isEmpty(url)) {
            url = defaultGotoUrl;
        }

        if (!checkUrlValid(url)) {
            throw new Exception("url is invalid");
        }

        // The signature covers the same token and url that are then sent as parameters.
        String sign = generateTokenLoginSign(getAccessToken(), apiSecret, url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", getAccessToken()));
        params.add(new BasicNameValuePair("goto", url));
        params.add(new BasicNameValuePair("sign", sign));

        // 构建登录的URL
        String loginUrl = tokenLoginUrl + buildParams(params);
        PCSLog.i(TAG, "tokenLoginUrl built");

        // Zero marks success, and loginUrl is set only on this path.
        response.setErrorCode(0);
        response.loginUrl = loginUrl;
        return response;
    }
}
