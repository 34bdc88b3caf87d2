// Stand-in for the QQ Connect SDK's UI listener: cancel, error, complete (sign-in SDK, not rebuilt).
package com.tencent.tauth;

import org.json.JSONObject;

public interface b {
    void a();

    void a(d error);

    void a(JSONObject response);
}
