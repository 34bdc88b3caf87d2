/*
 * Handles the cancel button by always marking the activity cancelled first. Before the run
 * finishes it stops the waiting image and hands the cancel to the activity. Afterwards the button
 * text decides the action: backup again if it reads backup_again, otherwise close the activity.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

import com.talletia.backup.mmi.R;

class CancelClickListener
  implements View.OnClickListener
{
  final ProcessActivity activity;

  CancelClickListener(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.setCancel();
    if (!this.activity.bFinsh)
    {
      this.activity.stopProcessWaitingImage();
      this.activity.handleCancleClick();
      return;
    }
    if (this.activity.mBackupCancleButton.getText().toString().equals(this.activity.getString(R.string.backup_again)))
    {
      this.activity.backupAgain();
      return;
    }
    this.activity.closeSelf();
  }
}
