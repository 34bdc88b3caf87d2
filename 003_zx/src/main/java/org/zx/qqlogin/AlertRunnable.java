/*
 * Shows an alert on the manager's activity with the stored title and message and an OK button with
 * no listener. showAlert posts it to a handler, so it runs on that handler's thread.
 */
package org.zx.qqlogin;

import android.app.AlertDialog;

class AlertRunnable implements Runnable {
    final TencentAccountManager manager;
    final String message;
    final String title;
    AlertRunnable(TencentAccountManager manager, String title, String message)
    {
        this.manager = manager;
        this.title = title;
        this.message = message;
    }


    public void run() {
        new AlertDialog.Builder(manager.activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null).show();
    }
}
