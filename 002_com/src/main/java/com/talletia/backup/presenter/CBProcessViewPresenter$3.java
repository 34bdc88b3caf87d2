/*
 * Click listener bound to one DialogHelper. A click dismisses that dialog and then calls
 * gotoLauncherView on the presenter, in that order.
 */
package com.talletia.backup.presenter;

import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

class CBProcessViewPresenter$3 implements View.OnClickListener {
    final CBProcessViewPresenter this$0;
    final DialogHelper val$dialog;

    CBProcessViewPresenter$3(CBProcessViewPresenter this$0, DialogHelper dialogHelper) {
        this.this$0 = this$0;
        this.val$dialog = dialogHelper;
    }

    public void onClick(View v) {
        this.val$dialog.dismiss();
        this.this$0.gotoLauncherView();
    }
}
