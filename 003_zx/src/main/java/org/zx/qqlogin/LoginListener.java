package org.zx.qqlogin;

import org.json.JSONObject;

/**
 * Passes a completed login to handleLoginResponse. Cancel and error stay with UiListener.
 */
class LoginListener extends UiListener {
    final TencentAccountManager manager2;
    LoginListener(TencentAccountManager paramTencentAccountManager)
    {
        super(paramTencentAccountManager);
        manager2 = paramTencentAccountManager;
    }
    @Override
    protected void onComplete(JSONObject paramJSONObject) {
        manager2.handleLoginResponse(paramJSONObject);
    }


}
