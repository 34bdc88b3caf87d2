/*
 * Passes on the three a(...) callbacks. The no-argument one logs onCancel, the one taking a
 * tauth.d goes to handleError, which does nothing, and a JSON object goes to onComplete.
 */
package org.zx.qqlogin;

import android.util.Log;

import org.json.JSONObject;

class UiListener implements com.tencent.tauth.b {
    final TencentAccountManager manager;
    UiListener(TencentAccountManager manager)
    {
        this.manager = manager;
    }
    private void handleError(com.tencent.tauth.d error)
    {}
    /**
     * Empty here; LoginListener overrides it.
     */
    protected void onComplete(JSONObject response)
    {}
    @Override
    public void a()
    {
        Log.i("TencentAccountManager", "onCancel");
    }


    @Override
    public void a(com.tencent.tauth.d error) {
        handleError(error);
    }

    @Override
    public void a(JSONObject response) {
        onComplete(response);
    }

}
