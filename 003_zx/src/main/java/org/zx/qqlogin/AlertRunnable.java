package org.zx.qqlogin;

import android.app.AlertDialog;

/**
 * Posted through uiHandler, so the dialog is built there. The title comes before the message, and
 * OK only closes the dialog.
 */
class AlertRunnable implements Runnable {
    final TencentAccountManager manager;
    final String message;
    final String title;
    AlertRunnable(TencentAccountManager paramTencentAccountManager, String paramString1, String paramString2)
    {
        manager = paramTencentAccountManager;
        title = paramString1;
        message = paramString2;
    }


    public void run() {
        new AlertDialog.Builder(manager.activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null).show();
    }
}
