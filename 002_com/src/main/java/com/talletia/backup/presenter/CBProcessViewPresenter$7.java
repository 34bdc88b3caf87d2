/*
 * Key listener for the progress dialog. Key code 4 calls cancelBackup, shows the
 * CloudBackupCanceled string as a toast and dismisses mProDialog.
 */
package com.talletia.backup.presenter;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talletia.backup.mmi.R;

class CBProcessViewPresenter$7 implements DialogInterface.OnKeyListener {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$7(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes this key. Any other key code returns false and reaches the
            // dialog's default handling.
            case 4:
                this.this$0.cancelBackup();
                Toast.makeText(this.this$0.context, this.this$0.context.getString(R.string.CloudBackupCanceled), 0).show();
                this.this$0.mProDialog.dismiss();
                return true;
            default:
                return false;
        }
    }
}
