/*
 * Background task that deletes the activity's data backup file, reads space info only when typeOpt
 * is 0, and loads the native library.
 */
package com.talletia.backup.view_blueBG;

import android.os.Message;

import com.talletia.backup.common.BackupCommonUtils;

class LocalOneKeyBackupProcessActivity$myThread implements Runnable
{
  final LocalOneKeyBackupProcessActivity activity;

  LocalOneKeyBackupProcessActivity$myThread(LocalOneKeyBackupProcessActivity paramLocalOneKeyBackupProcessActivity)
  {
    this.activity = paramLocalOneKeyBackupProcessActivity;
  }

  public void run()
  {
    Message localMessage = new Message();
    // Code 100 goes out only after every step below has returned.
    localMessage.what = 100;
    this.activity.deleteDataBackupFile();
    if (this.activity.typeOpt == 0)
      this.activity.getSpaceInfo();
    BackupCommonUtils.loadNativeLibrary(); 
    // Sent last, so the handler's thread is told only once all the work above is done.
    this.activity.myHandler.sendMessage(localMessage);
  }
}
