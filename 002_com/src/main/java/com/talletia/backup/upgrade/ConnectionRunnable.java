/*
 * Lets UpdateServiceConnection run its checker's pending task on a separate thread after binding.
 */
package com.talletia.backup.upgrade;

class ConnectionRunnable
  implements Runnable
{
  final UpdateServiceConnection connection;

  ConnectionRunnable(UpdateServiceConnection outer)
  {
    this.connection = outer;
  }

  public void run()
  {
    this.connection.owner.runPendingTask();
  }
}
