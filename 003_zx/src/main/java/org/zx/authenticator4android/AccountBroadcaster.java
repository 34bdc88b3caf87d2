/*
 * Sends the broadcasts that announce a cloud account being added, removed or changed, each as a
 * bare Intent with its own action string and no extras.
 */
package org.zx.authenticator4android;

import android.content.Context;
import android.content.Intent;

public class AccountBroadcaster {
	private static Context context = null;
	
	/**
	 * The context is kept in a static field, so each new instance replaces the one that every
	 * instance sends through.
	 */
	public AccountBroadcaster(Context ctx) {
		AccountBroadcaster.context = ctx;
	}
	
	public void sendAccountAdded() {
		 context.sendBroadcast(new Intent("zte_account_added"));
	}
	
	public void sendAccountRemoved() {
		 context.sendBroadcast(new Intent("zte_account_removed"));
	}
	
	public void sendAccountChanged() {
		 context.sendBroadcast(new Intent("zte_account_change"));
	}
}
