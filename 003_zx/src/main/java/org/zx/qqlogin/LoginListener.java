/*
 * Overrides onComplete so the JSON a UiListener receives is passed to handleLoginResponse, which
 * starts the user info request.
 */
package org.zx.qqlogin;

import org.json.JSONObject;

class LoginListener extends UiListener {
    final TencentAccountManager manager2;
    LoginListener(TencentAccountManager manager)
    {
        super(manager);
        manager2 = manager;
    }
    @Override
    protected void onComplete(JSONObject response) {
        manager2.handleLoginResponse(response);
    }


}
