/*
 * Bridges the account-service binding into FeedbackClient: on connect it wraps the binder, copies
 * the user's details into ClientInfo through syncUserInfo, and only then sets accountConnected,
 * the flag feedback2 and getNewMessageCount2 wait on. On disconnect it clears both the service and
 * the flag.
 */
package com.talletia.feedback.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.zx.AuthComp.MyServiceStub;

class AccountServiceConnection implements ServiceConnection {
	final FeedbackClient owner;

	AccountServiceConnection(FeedbackClient owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		FeedbackLog.logInfo("account onServiceConnected ");
		this.owner.accountService = MyServiceStub.asInterface(service);
		this.owner.syncUserInfo();
		this.owner.accountConnected = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		FeedbackLog.logInfo("account onServiceDisconnected ");
		this.owner.accountService = null;
		this.owner.accountConnected = false;
	}
}
