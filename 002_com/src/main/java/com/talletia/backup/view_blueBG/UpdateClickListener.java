/*
 * Click handler whose only action is to call the activity's startUpdate.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

class UpdateClickListener
  implements View.OnClickListener
{
  final ProcessActivity activity;

  UpdateClickListener(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.startUpdate();
  }
}
