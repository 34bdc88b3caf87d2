/*
 * Binding callback for UpdateChecker. On connect it stores the service interface in the owner,
 * registers the app, then runs the owner's pending task on a new thread. On disconnect it clears
 * the owner's service.
 */
package com.talletia.backup.upgrade;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talletia.updateservice.UpdateServiceStub;

class UpdateServiceConnection
  implements ServiceConnection
{
  final UpdateChecker owner;

  UpdateServiceConnection(UpdateChecker outer)
  {
    this.owner = outer;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    this.owner.service = UpdateServiceStub.asInterface(service);
    try
    {
      // Uses the same values as UpdateChecker.register, and registration finishes before the
      // pending task thread starts.
      this.owner.service.notifyProgress(this.owner.context.getPackageName(), "CloudBackup", UpdateChecker.class.getName(), "GENERIC_GENERIC_GENERIC");
    }
    catch (RemoteException e1)
    {
      e1.printStackTrace();
    }
    new Thread(new ConnectionRunnable(this)).start();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.owner.service = null;
  }
}
