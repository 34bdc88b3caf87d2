/*
 * Click handler that first dismisses the dialog it was built with and then closes the owning
 * activity through closeSelf.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class CloseDialogClickListener
  implements View.OnClickListener
{
  final ProcessActivity activity;
  final DialogHelper dialog;

  CloseDialogClickListener(ProcessActivity activity, DialogHelper dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  public void onClick(View view)
  {
    this.dialog.dismiss();
    this.activity.closeSelf();
  }
}
