// Stand-in for the QQ Connect SDK's Tencent client (a sign-in SDK, not rebuilt): it signs in the QQ
// user kept for this app on this device (made once, then remembered) without any network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

    private c(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    /** createInstance(appId, context) */
    public static c a(String appId, Context context) {
        return new c(appId, context);
    }

    /** isSessionValid() */
    public boolean a() {
        return accessToken != null;
    }

    /** getOpenId() */
    public String b() {
        return openId;
    }

    /** login(activity, scope, listener): signs in this device's QQ user and reports the session. */
    public void a(Activity activity, String scope, b listener) {
        SharedPreferences prefs = context.getSharedPreferences("qq_standin_" + appId, Context.MODE_PRIVATE);
        openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        accessToken = UUID.randomUUID().toString().replace("-", "");
        try {
            JSONObject session = new JSONObject();
            session.put("openid", openId);
            session.put("access_token", accessToken);
            session.put("expires_in", "7776000");
            listener.a(session);
        } catch (JSONException e) {
            listener.a(new d(-1, e.getMessage()));
        }
    }

    /** logout(activity) */
    public void a(Activity activity) {
        accessToken = null;
    }

    /** requestAsync(graphPath, params, method, listener, state): answers the signed-in user's profile. */
    public void a(String graphPath, Bundle params, String method, a listener, Object state) {
        if (accessToken == null) {
            listener.a(new com.tencent.a.c("not signed in"), state);
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("nickname", "QQ " + openId.substring(0, 6));
            user.put("figureurl", "");
            user.put("figureurl_1", "");
            user.put("figureurl_2", "");
            listener.a(user, state);
        } catch (JSONException e) {
            listener.a(e, state);
        }
    }
}
