/*
 * Dialog key listener that reacts only to key code 4, by calling gotoLauncherView on the
 * presenter.
 */
package com.talletia.backup.presenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CBProcessViewPresenter$4 implements DialogInterface.OnKeyListener {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$4(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Other keys return false so the dialog handles them as usual, while true marks key 4 as
        // consumed.
        if (keyCode != 4) {
            return false;
        }
        this.this$0.gotoLauncherView();
        return true;
    }
}
