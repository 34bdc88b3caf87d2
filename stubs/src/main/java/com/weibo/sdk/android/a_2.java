// Stand-in for the Sina Weibo SDK's OAuth2 access token (sign-in SDK, not rebuilt).
package com.weibo.sdk.android;

public class a_2 {
    final String token;
    private final long expiresAt;

    public a_2(String token, String expiresIn) {
        this.token = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    /** isSessionValid() */
    public boolean a() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}
