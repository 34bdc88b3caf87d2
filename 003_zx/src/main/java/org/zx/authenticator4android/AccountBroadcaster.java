package org.zx.authenticator4android;

import android.content.Context;
import android.content.Intent;

public class AccountBroadcaster {
	private static Context context = null;
	
	public AccountBroadcaster(Context ctx) {
		AccountBroadcaster.context = ctx;
	}
	
	public void sendAccountAdded() {
		 Intent i = new Intent("zte_account_added");
		 context.sendBroadcast(i);
	}
	
	public void sendAccountRemoved() {
		 Intent i = new Intent("zte_account_removed");
		 context.sendBroadcast(i);
	}
	
	public void sendAccountChanged() {
		Intent i = new Intent("zte_account_change");
		 context.sendBroadcast(i);
	}
}
