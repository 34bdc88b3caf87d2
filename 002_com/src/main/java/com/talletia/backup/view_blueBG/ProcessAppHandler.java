/*
 * Drops messages once the activity is cancelled. Otherwise processAppMsg handles them, and the
 * default Handler is used only when it returns false.
 */
package com.talletia.backup.view_blueBG;

import android.os.Handler;
import android.os.Message;

class ProcessAppHandler extends Handler
{
  final ProcessActivity activity;

  ProcessAppHandler(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message message)
  {
    if ((!this.activity.isCancel) && (!this.activity.processAppMsg(message)))
      super.handleMessage(message);
  }
}
