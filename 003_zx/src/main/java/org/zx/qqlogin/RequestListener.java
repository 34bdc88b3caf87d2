/*
 * Receives the outcome of a request through overloads of a(...): one per exception type, one for a
 * JSON response and one for any other Exception. Each failure overload posts an alert whose title
 * names the failure kind and whose message is the exception text. A JSON response goes to
 * handleSuccess, which by default shows the whole response in an alert. UserInfoListener2 extends
 * this class to handle the user info reply instead.
 */
package org.zx.qqlogin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class RequestListener implements com.tencent.tauth.a {
    final TencentAccountManager manager;
    
    RequestListener(TencentAccountManager manager)
    {
        this.manager = manager;
    }
    @Override
    public void a(SocketTimeoutException e, Object state) {
        manager.showAlert("IRequestListener.SocketTimeoutException:" ,e.getMessage());
        
    }

    @Override
    public void a(JSONException e, Object state) {
        manager.showAlert("IRequestListener.onJSONException:" ,e.getMessage());
        
    }

    @Override
    public void a(ConnectTimeoutException e, Object state) {
        manager.showAlert("IRequestListener.onConnectTimeoutException:" ,e.getMessage());
        
    }

    @Override
    public void a(MalformedURLException e, Object state) {
        // Uses toString rather than getMessage, so the message includes the exception class name.
        manager.showAlert("IRequestListener.onMalformedURLException",e.toString());
        
    }

    @Override
    public void a(IOException e, Object state) {
        manager.showAlert("IRequestListener.onIOException:",e.getMessage());
        
    }

    @Override
    public void a(com.tencent.a.c e, Object state) {
        manager.showAlert("IRequestListener.HttpStatusException:",e.getMessage());
        
    }

    @Override
    public void a(com.tencent.a.e e, Object state) {
        manager.showAlert("IRequestListener.onNetworkUnavailableException:",e.getMessage());
        
    }

    @Override
    public void a(JSONObject response, Object state) {
        handleSuccess(response, state);
    }

    @Override
    public void a(Exception e, Object state) {
        manager.showAlert("IRequestListener.onUnknowException:",e.getMessage());
    }
    
    /**
     * Subclasses can override this or, as UserInfoListener2 does, the JSON overload itself, which
     * skips this alert.
     */
    protected void handleSuccess(JSONObject response, Object state) {
        manager.showAlert("Login Result", response.toString());
    }

}
