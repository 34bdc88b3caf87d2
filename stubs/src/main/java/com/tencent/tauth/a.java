// Stand-in for the QQ Connect SDK's request listener (sign-in SDK, not rebuilt).
package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public interface a {
    void a(SocketTimeoutException e, Object state);

    void a(JSONException e, Object state);

    void a(ConnectTimeoutException e, Object state);

    void a(MalformedURLException e, Object state);

    void a(IOException e, Object state);

    void a(com.tencent.a.c e, Object state);

    void a(com.tencent.a.e e, Object state);

    void a(JSONObject response, Object state);

    void a(Exception e, Object state);
}
