// Stand-in for the Sina Weibo SDK's dialog error (sign-in SDK, not rebuilt).
package com.weibo.sdk.android;

public class h extends Exception {
    public h(String message) {
        super(message);
    }
}
