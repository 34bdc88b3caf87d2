// Stand-in for the QQ Connect SDK's HTTP status exception (sign-in SDK, not rebuilt).
package com.tencent.a;

public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
