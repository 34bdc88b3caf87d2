/*
 * When the dialog is cancelled, starts the presenter's clsLauncher activity from its activity. The
 * Intent is built with the presenter's context and a fixed flag value.
 */
package com.talletia.backup.presenter;

import android.content.DialogInterface;
import android.content.Intent;

class CBProcessViewPresenter$5 implements DialogInterface.OnCancelListener {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$5(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public void onCancel(DialogInterface dialog) {
        Intent home = new Intent(this.this$0.context, this.this$0.clsLauncher);
        home.setFlags(603979776);
        this.this$0.activity.startActivity(home);
    }
}
