package org.zx.qqlogin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every failure callback shows an alert titled after the exception type, with the exception's
 * message as its text. The dialogs go through showAlert, which posts them to uiHandler rather than
 * building them here.
 */
class RequestListener implements com.tencent.tauth.a {
    final TencentAccountManager manager;
    
    RequestListener(TencentAccountManager paramTencentAccountManager)
    {
        this.manager = paramTencentAccountManager;
    }
    @Override
    public void a(SocketTimeoutException paramSocketTimeoutException, Object paramObject) {
        manager.showAlert("IRequestListener.SocketTimeoutException:" ,paramSocketTimeoutException.getMessage());
        
    }

    @Override
    public void a(JSONException paramJSONException, Object paramObject) {
        manager.showAlert("IRequestListener.onJSONException:" ,paramJSONException.getMessage());
        
    }

    @Override
    public void a(ConnectTimeoutException paramConnectTimeoutException, Object paramObject) {
        manager.showAlert("IRequestListener.onConnectTimeoutException:" ,paramConnectTimeoutException.getMessage());
        
    }

    @Override
    public void a(MalformedURLException paramMalformedURLException, Object paramObject) {
        // Uses toString here, so the exception class name appears along with its message.
        manager.showAlert("IRequestListener.onMalformedURLException",paramMalformedURLException.toString());
        
    }

    @Override
    public void a(IOException paramIOException, Object paramObject) {
        manager.showAlert("IRequestListener.onIOException:",paramIOException.getMessage());
        
    }

    @Override
    public void a(com.tencent.a.c paramHttpStatusException, Object paramObject) {
        manager.showAlert("IRequestListener.HttpStatusException:",paramHttpStatusException.getMessage());
        
    }

    @Override
    public void a(com.tencent.a.e paramNetworkUnavailableException, Object paramObject) {
        manager.showAlert("IRequestListener.onNetworkUnavailableException:",paramNetworkUnavailableException.getMessage());
        
    }

    /**
     * Success goes through handleSuccess so that subclasses can replace the default alert.
     */
    @Override
    public void a(JSONObject paramJSONObject, Object paramObject) {
        handleSuccess(paramJSONObject, paramObject);
    }

    @Override
    public void a(Exception paramException, Object paramObject) {
        manager.showAlert("IRequestListener.onUnknowException:",paramException.getMessage());
    }
    
    /**
     * The default success path shows the raw JSON. UserInfoListener2 replaces this path.
     */
    protected void handleSuccess(JSONObject paramJSONObject, Object paramObject) {
        manager.showAlert("Login Result", paramJSONObject.toString());
    }

}
