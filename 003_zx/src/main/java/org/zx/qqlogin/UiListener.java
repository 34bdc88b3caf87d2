package org.zx.qqlogin;

import android.util.Log;

import org.json.JSONObject;

/**
 * Cancel is only logged and errors are dropped. Subclasses act on success by overriding
 * onComplete.
 */
class UiListener implements com.tencent.tauth.b {
    final TencentAccountManager manager;
    UiListener(TencentAccountManager paramTencentAccountManager)
    {
        manager = paramTencentAccountManager;
    }
    private void handleError(com.tencent.tauth.d paramUiError)
    {}
    /**
     * No-op hook. Without an override, a completed login does nothing.
     */
    protected void onComplete(JSONObject paramJSONObject)
    {}
    @Override
    public void a()
    {
        Log.i("TencentAccountManager", "onCancel");
    }


    @Override
    public void a(com.tencent.tauth.d paramUiError) {
        handleError(paramUiError);
    }

    @Override
    public void a(JSONObject paramJSONObject) {
        onComplete(paramJSONObject);
    }

}
