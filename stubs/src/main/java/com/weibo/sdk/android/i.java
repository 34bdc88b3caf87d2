// Stand-in for the Sina Weibo SDK's exception (sign-in SDK, not rebuilt).
package com.weibo.sdk.android;

public class i extends Exception {
    public i(String message) {
        super(message);
    }
}
