package com.talletia.clouddisksdk.service;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the phone's account app, which signs the user in, is installed.
 */
public class AuthCompManager {
	/** unAvailableType when the account app is missing. */
	public static final int NOT_INSTALLED = 1;

	private static final String AUTH_COMP_PACKAGE = "org.zx.AuthComp";

	private final Context context;

	public static class AuthCompAvailableResponseInfo {
		public boolean isAvailable;
		public int unAvailableType;
	}

	public AuthCompManager(Context context) {
		this.context = context;
	}

	public AuthCompAvailableResponseInfo isAuthCompAvaliable() {
		AuthCompAvailableResponseInfo info = new AuthCompAvailableResponseInfo();
		try {
			context.getPackageManager().getPackageInfo(AUTH_COMP_PACKAGE, 0);
			info.isAvailable = true;
		} catch (PackageManager.NameNotFoundException e) {
			info.unAvailableType = NOT_INSTALLED;
		}
		return info;
	}
}
