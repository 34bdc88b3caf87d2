/*
 * Overrides the JSON overload so the user info reply closes the progress dialog and goes to
 * handleUserInfoResponse, skipping the base class's result alert.
 */
package org.zx.qqlogin;

import org.json.JSONObject;

class UserInfoListener2 extends RequestListener {
    final TencentAccountManager manager3;
    UserInfoListener2(TencentAccountManager manager)
    {
        super(manager);
        manager3 = manager;
    }
    @Override
    public void a(JSONObject response, Object state) {

        if (manager3.progressDialog.isShowing()) {
            manager3.progressDialog.dismiss();
        }
        manager3.handleUserInfoResponse(response);
        
    }


}
