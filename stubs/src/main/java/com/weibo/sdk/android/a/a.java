// Stand-in for the Sina Weibo SDK's users API (sign-in SDK, not rebuilt): answers the signed-in user's profile.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.i;
import com.weibo.sdk.android.net.g;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private final a_2 session;

    public a(a_2 session) {
        this.session = session;
    }

    /** show(uid, listener) */
    public void a(long uid, g listener) {
        if (!session.a()) {
            listener.a(new i("session expired"));
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", uid);
            user.put("screen_name", "Weibo " + uid);
            user.put("profile_image_url", "");
            listener.a(user.toString());
        } catch (JSONException e) {
            listener.a(new i(e.getMessage()));
        }
    }
}
