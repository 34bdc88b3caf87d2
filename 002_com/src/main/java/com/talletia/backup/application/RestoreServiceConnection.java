/*
 * Receives the bind result for RestoreServiceManager. On connect it converts the binder into the
 * service interface and stores it in the manager's static service field, which getService returns.
 * On disconnect it clears that field, so callers see null until the service reconnects.
 */
package com.talletia.backup.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talletia.backup.common.Logger;
import com.talletia.restore.aidl.RestoreAppServiceStub;

class RestoreServiceConnection implements ServiceConnection {

    final RestoreServiceManager manager;

    RestoreServiceConnection(RestoreServiceManager manager) {
        this.manager = manager;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        Log.v("connect1", "onServiceConnected");
        // asInterface may return null, and in that case the field stays null and only a failure is
        // logged.
        RestoreServiceManager.service = RestoreAppServiceStub.asInterface(binder);
        if (RestoreServiceManager.service == null) {
            Logger.info("connect service failed");
        } else {
            Logger.info("connect service ");
        }
    }

    /**
     * The manager's service field is cleared here when the connection to the service is lost.
     */
    public void onServiceDisconnected(ComponentName className) {
        RestoreServiceManager.service = null;
        Logger.info("Service Disconnected");
    }
}
