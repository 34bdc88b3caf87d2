package com.talletia.clouddisksdk.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.clouddisksdk.ZteCloudAccountClient;
import com.talletia.clouddisksdk.data.ZteAccountInfo;

import org.zx.AuthComp.IMyService;

/**
 * The phone account as the account app tells it over IMyService, and its add-account and
 * account-manager screens. Each call throws when the service is not bound yet.
 */
public class ZteAccountFromAidl {
	private IMyService service() throws Exception {
		IMyService service = ZteCloudAccountClient.zteCloudAccountService;
		if (service == null) {
			throw new Exception("account service not bound");
		}
		return service;
	}

	/** The signed-in account's token and user; both null when no one is signed in. */
	public ZteAccountInfo getZteAccountInfo() throws Exception {
		IMyService service = service();
		ZteAccountInfo info = new ZteAccountInfo();
		info.zteToken = service.getToken();
		info.userId = service.getUser();
		return info;
	}

	/**
	 * Starts the account app's add-account screen; its result comes back with requestCode
	 * addType.
	 */
	public void startAddAccountActivityInService(Activity activity, int addType) throws Exception {
		startIntent(activity, service().startAddAccountActivity(), addType);
	}

	/** Opens the account app's account manager screen. */
	public void startAccountManagerActivityInService(Activity activity) throws Exception {
		service();
		activity.startActivity(new Intent().setClassName("org.zx.AuthComp",
				"org.zx.AuthActivity.AccountManagerActivity"));
	}

	private static void startIntent(Activity activity, Bundle bundle, int requestCode) throws Exception {
		Intent intent = bundle == null ? null : (Intent) bundle.getParcelable("intent");
		if (intent == null) {
			throw new Exception("account app gave no screen");
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
