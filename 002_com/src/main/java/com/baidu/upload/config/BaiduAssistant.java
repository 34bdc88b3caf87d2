package com.baidu.upload.config;

import android.content.Context;

import com.baidu.upload.Logger;

/**
 * Client identity sent with each PCS request: the app's package, version code and label.
 */
public class BaiduAssistant {
	/**
	 * Keeps a single identity of the calling app for each PCS request. getInstance creates the
	 * instance on first use and fills it from the first non-null Context while the client id is
	 * still empty. The package name is set first, so if the version or label lookup throws, the id
	 * stays and those two stay empty for good.
	 */
	private static BaiduAssistant instance;
	private String clientId = "";
	private String clientVersion = "";
	private String clientName = "";

	public static synchronized BaiduAssistant getInstance(Context ctx) {
		if (instance == null) {
			instance = new BaiduAssistant();
		}
		// A call with a null Context before any other returns the instance with all three values
		// empty; a later call with a Context fills them.
		if (ctx != null && instance.clientId.length() == 0) {
			instance.clientId = ctx.getPackageName();
			try {
				instance.clientVersion = String.valueOf(ctx.getPackageManager()
						.getPackageInfo(ctx.getPackageName(), 0).versionCode);
				instance.clientName = String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
			} catch (Exception e) {
				Logger.e("BaiduAssistant", e.getMessage());
			}
		}
		return instance;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getClientName() {
		return clientName;
	}
}
