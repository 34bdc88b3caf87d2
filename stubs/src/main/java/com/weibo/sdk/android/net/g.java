// Stand-in for the Sina Weibo SDK's request listener: complete, error (sign-in SDK, not rebuilt).
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.i;

public interface g {
    void a(String response);

    void a(i error);
}
