/*
 * Starts a cloud backup on click, then reports that the suggested cloud-backup function was used.
 * A new presenter is built on each click and needs the activity's context set before it is called.
 */
package com.talletia.backup.view_blueBG;

import android.content.Context;
import android.view.View;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;

class CloudBackupClickListener
  implements View.OnClickListener
{
  final ProcessActivity activity;

  CloudBackupClickListener(ProcessActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    CloudGridFragmentPresenter presenter = new CloudGridFragmentPresenter();
    Context context = this.activity.context;
    presenter.setContext(context);
    // Only when typeOpt and typeProcess are both 0 is fullDataPath passed along. Every other
    // combination uses the one-argument call.
    if ((this.activity.typeOpt == 0) && (this.activity.typeProcess == 0))
      presenter.handlerBackupToCloud(1, this.activity.fullDataPath);
    else
      presenter.handlerBackupToCloud(1);
    InfoMgr.reportUseFunction(UseFunction.SUGGEST_CLOUD_BACKUP);
  }
}
