// Stand-in for the QQ Connect SDK's network-unavailable exception (sign-in SDK, not rebuilt).
package com.tencent.a;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
