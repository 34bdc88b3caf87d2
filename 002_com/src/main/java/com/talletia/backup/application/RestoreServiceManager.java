/*
 * Keeps one shared handle to the restore service, created on first getInstance call.
 * bindRestoreService starts the service and binds it. The handle only appears later, when
 * RestoreServiceConnection's callback fills the static service field, so getService returns null
 * until then. unbindRestoreService releases the binding and resets both the handle and the bound
 * flag.
 */
package com.talletia.backup.application;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.talletia.backup.common.Logger;
import com.talletia.restore.aidl.IRestoreAppService;

public class RestoreServiceManager {
    static IRestoreAppService service = null;
    private static RestoreServiceManager instance = null;
    private ServiceConnection connection = new RestoreServiceConnection(this);
    private boolean bound = false;

    private RestoreServiceManager() {

    }

    public static synchronized RestoreServiceManager getInstance() {
        if (instance == null) {
            instance = new RestoreServiceManager();
        }
        return instance;
    }

    public void bindRestoreService(Context context) {
        if (service == null) {
            String backupPkg;
            Intent restoreServiceIntent;
            backupPkg = "com.talletia.backup.service.RestoreAppService";
            // setPackage limits the action-based intent to this app's own package, which makes it
            // explicit as the platform requires for binding a service.
            restoreServiceIntent = new Intent(backupPkg).setPackage(context.getPackageName());
            // Starting as well as binding keeps the service running after the last unbind, until
            // it is stopped.
            context.startService(restoreServiceIntent);
            context.bindService(restoreServiceIntent, connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    public IRestoreAppService getService() {
        return service;
    }

    public void unbindRestoreService(Context context) {
        try {
            // The bound flag lets unbinding proceed even when the connect callback never arrived
            // and service is still null.
            if (service != null || bound) {
                context.unbindService(connection);
                // The platform does not call onServiceDisconnected after an explicit unbind, so
                // the handle is cleared here.
                service = null;
                bound = false;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }
}
