/*
 * Click listener that takes the user back by calling backToPreviousActivity on the held
 * PrivacyActivity.
 */
package com.talletia.backup.view_blueBG;

import android.view.View;

class PrivacyActivity$1
  implements View.OnClickListener
{
  final PrivacyActivity activity;

  PrivacyActivity$1(PrivacyActivity paramPrivacyActivity)
  {
    this.activity = paramPrivacyActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.backToPreviousActivity();
  }
}
