/*
 * Background thread that starts app backup when the activity's typeOpt is 0, app restore when it
 * is 1, and otherwise does nothing.
 */
package com.talletia.backup.view_blueBG;

class AppThread extends Thread
{
  final ProcessActivity activity;

  AppThread(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    if (this.activity.typeOpt == 0)
      this.activity.startBackupApps();
    else if (this.activity.typeOpt == 1)
      this.activity.startRestoreApps();
  }
}
