/*
 * Drops messages once the activity is cancelled. Otherwise processDataMsg handles them, and the
 * default Handler is used only when it returns false.
 */
package com.talletia.backup.view_blueBG;

import android.os.Handler;
import android.os.Message;

class ProcessDataHandler extends Handler
{
  final ProcessActivity activity;

  ProcessDataHandler(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    if ((!this.activity.isCancel) && (!this.activity.processDataMsg(message)))
      super.handleMessage(message);
  }
}
