package com.talletia.backup.view_blueBG;

import android.util.Log;

class DataThread extends Thread
{
  final ProcessActivity activity;

  DataThread(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    // Any exception is only logged, and the thread ends without telling the UI.
    try
    {
      if (this.activity.typeOpt == 0)
        this.activity.startBackupData();
      else if (this.activity.typeOpt == 1)
        this.activity.startRestoreData();
    }
    catch (Exception e)
    {
      Log.d("LOG_TAG", " typeOpt is " + this.activity.typeOpt + "Exception");
    }
  }
}
