// Stand-in for the Sina Weibo SDK's Weibo client (a sign-in SDK, not rebuilt): authorize signs in the
// Weibo user kept for this app key on this device (made once, then remembered) without any network.
package com.weibo.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class b_2 {
    private final String appKey;

    private b_2(String appKey, String redirectUrl) {
        this.appKey = appKey;
    }

    /** getInstance(appKey, redirectUrl) */
    public static b_2 a(String appKey, String redirectUrl) {
        return new b_2(appKey, redirectUrl);
    }

    /** authorize(context, listener) */
    public void a(Context context, d listener) {
        SharedPreferences prefs = context.getSharedPreferences("weibo_standin_" + appKey, Context.MODE_PRIVATE);
        long uid = prefs.getLong("uid", 0);
        if (uid == 0) {
            uid = 1000000000L + new Random().nextInt(1000000000);
            prefs.edit().putLong("uid", uid).commit();
        }
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(uid));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        listener.a(values);
    }
}
