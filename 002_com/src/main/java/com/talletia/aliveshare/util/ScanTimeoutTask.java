/*
 * Timer job that reports a disconnect (message 258) to the admin's connect handler, if one is set,
 * and then unregisters the admin's broadcast receiver.
 */
package com.talletia.aliveshare.util;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {
    final WifiAdmin admin;

    ScanTimeoutTask(WifiAdmin admin) {
        this.admin = admin;
    }

    @Override
    public void run() {
        LogUtil.logInfo("ASWifiAdmin", "timer out!");

        if (this.admin.connectHandler != null) {
            this.admin.connectHandler.sendEmptyMessage(258);
        }

        this.admin.unregisterReceiver();
    }

}
