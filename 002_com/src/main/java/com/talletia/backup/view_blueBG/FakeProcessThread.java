/*
 * Sends at most three progress messages (what 12) to the activity's handler, one per second. It
 * stops early once the fake-process flag clears or the run is cancelled.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.common.Logger;

class FakeProcessThread extends Thread
{
  final ProcessActivity activity;

  FakeProcessThread(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Logger.debug("start FakeProcessThread");
    android.os.Process.setThreadPriority(-2);
    try
    {
      int i = 0;
      while ((i < 3) && (this.activity.isfakeProcessRunning) && (!this.activity.isCancel))
      {
        // The flags are checked only before each sleep. A cancel during the one-second wait still
        // lets that tick's message go out.
        Thread.sleep(1000L);
        this.activity.mHandler.obtainMessage(12).sendToTarget();
        Logger.debug("fake send Message");
        i++;
      }
      return;
    }
    catch (Throwable e)
    {
      Logger.debug("FakeProcessThread exception");
    }
  }
}
