// Stand-in for the Sina Weibo SDK's auth listener: complete, cancel, dialog error, error (sign-in SDK, not rebuilt).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface d {
    void a(Bundle values);

    void a();

    void a(h error);

    void a(i error);
}
