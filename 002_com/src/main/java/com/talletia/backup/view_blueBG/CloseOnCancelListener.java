/*
 * Closes the owning activity through closeSelf whenever the dialog this listener is attached to
 * gets cancelled.
 */
package com.talletia.backup.view_blueBG;

import android.content.DialogInterface;

class CloseOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final ProcessActivity activity;

  CloseOnCancelListener(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialogInterface)
  {
    this.activity.closeSelf();
  }
}
