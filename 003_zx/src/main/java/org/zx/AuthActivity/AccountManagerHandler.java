/*
 * Relays messages to an AccountManagerActivity. A message whose what is 1 makes the activity
 * refresh its user info and then its account info; any other message is only logged.
 */
package org.zx.AuthActivity;

import android.os.Handler;
import android.os.Message;

class AccountManagerHandler extends Handler {
    final AccountManagerActivity accountManager;

    AccountManagerHandler(AccountManagerActivity managerActivity) {
        this.accountManager = managerActivity;
    }

    @Override
    public void handleMessage(Message message) {
        System.out.println("XYZ:handlerbind-recieve message");
        if (message.what == 1) {
            accountManager.refreshUserInfo();
            accountManager.refreshAccountInfo();
        }
    }
}
