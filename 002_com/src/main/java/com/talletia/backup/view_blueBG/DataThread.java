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
    // An exception is logged and reported as completion, as ProcessActivity's own data thread does.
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
      this.activity.reporter.postMsgAllComposerCompleted();
    }
  }
}
