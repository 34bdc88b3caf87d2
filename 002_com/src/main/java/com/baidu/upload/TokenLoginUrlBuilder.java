/*
 * Builds a token-login URL carrying the access token, a redirect address and a signature computed
 * from both plus the API secret. The redirect must be on baidu.com or one of its subdomains,
 * otherwise the call throws.
 */
package com.baidu.upload;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Package: com.baidu.upload
 * ClassName: TokenLoginUrlBuilder
 * Description: 生成带签名的token登录地址
 */
class TokenLoginUrlBuilder extends BaseNetworkClient {
    private static final String DEFAULT_GOTO_URL = "http://yun.baidu.com/wap/about";
    private static final String TOKEN_LOGIN_TAG = "BaiduPCSTokenLogin";

    private String loginUrl = "https://openapi.baidu.com/phoenix/sso/tokenlogin?";

    private String computeSign(String accessToken, String apiSecret, String gotoUrl) {
        StringBuffer signBuffer = new StringBuffer();
        // The signed text is the literal pieces joined with no separators: 'access_token=', the
        // token, 'goto=', the url, then the secret.
        signBuffer.append("access_token=").append(accessToken).append("goto=").append(gotoUrl).append(apiSecret);

        return SignUtils.sign(signBuffer.toString());
    }

    private boolean isBaiduUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String host = new URI(url).getHost();
            // URIs without a host, such as relative ones, are rejected.
            if (host == null) {
                return false;
            }
            // The host is lower-cased so letter case does not matter, and the leading '.' in the
            // suffix test keeps a host like notbaidu.com out.
            host = host.toLowerCase(Locale.US);
            return host.equals("baidu.com") || host.endsWith(".baidu.com");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public String getLoginUrl(String apiSecret, String gotoUrl) {
        if (TextUtils.isEmpty(apiSecret)) {
            throw new RuntimeException("apiSecret error");
        }

        if (TextUtils.isEmpty(gotoUrl)) {
            // An empty redirect falls back to the default address, which passes the host check.
            gotoUrl = DEFAULT_GOTO_URL;
        }

        String url;
        try {
            if (!isBaiduUrl(gotoUrl)) {
                throw new Exception("url is invalid");
            }
            // The token is read twice, once for the signature and once for the query, so both must
            // return the same value.
            String sign = computeSign(getAccessToken(), apiSecret, gotoUrl);
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("access_token", getAccessToken()));
            valuePairs.add(new BasicNameValuePair("goto", gotoUrl));
            valuePairs.add(new BasicNameValuePair("sign", sign));

            url = loginUrl + buildQuery(valuePairs);
        } catch (Exception e) {
            // the checked exception is passed on to the caller unchanged
            throw rethrow(e);
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
