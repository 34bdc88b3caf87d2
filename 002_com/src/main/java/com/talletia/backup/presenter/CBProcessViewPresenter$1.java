/*
 * Forwards each message on this Handler to this$0.processMsg, and hands it to the base Handler
 * only when processMsg returns false.
 */
package com.talletia.backup.presenter;

import android.os.Handler;
import android.os.Message;

class CBProcessViewPresenter$1 extends Handler {
    final CBProcessViewPresenter this$0;

    CBProcessViewPresenter$1(CBProcessViewPresenter this$0) {
        this.this$0 = this$0;
    }

    public void handleMessage(Message msg) {
        if (!this.this$0.processMsg(msg)) {
            super.handleMessage(msg);
        }
    }
}
