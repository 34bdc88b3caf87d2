/*
 * Receives the bind callbacks for the authentication service and stores the binder's interface and
 * a bound flag in TokenManager's package-private static fields.
 */
package com.talletia.backup.cloudbackup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.zx.AuthComp.MyServiceStub;

final class AuthServiceConnection
    implements ServiceConnection
{
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        System.out.println("onServiceConnected");
        TokenManager.service = MyServiceStub.asInterface(binder);
        TokenManager.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Clearing bound lets the next TokenManager.getInstance call bind again.
        TokenManager.service = null;
        TokenManager.bound = false;
    }
}
