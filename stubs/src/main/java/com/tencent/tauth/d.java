// Stand-in for the QQ Connect SDK's UI error (sign-in SDK, not rebuilt).
package com.tencent.tauth;

public class d {
    public final int code;
    public final String message;

    public d(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
