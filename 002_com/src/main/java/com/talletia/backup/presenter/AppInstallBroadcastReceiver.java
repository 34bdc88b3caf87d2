package com.talletia.backup.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so every instance shares one current index and one result list; getInstance
 * creates the shared receiver on first use.
 */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {
	// the current StartIndex of applications that the Application list to be
	// restored
	private static int mCurrAppIndex = 0;
	private static AppInstallBroadcastReceiver Instance = null;

	// indexes of the apps that were installed successfully
	private static List<Integer> restoreResult = new ArrayList<Integer>();

	public static AppInstallBroadcastReceiver getInstance() {
		if (null == Instance) {
			Instance = new AppInstallBroadcastReceiver();
		}

		return Instance;
	}

	/** broadcast to receive installing action of each application */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			Log.i("OKB", "---------------" + packageName);
			// Stores the index last passed to setCurrAppIndex, not the package, so it must be set
			// before each install or the same index is recorded twice.
			restoreResult.add(mCurrAppIndex);
		}
	}

	public void setCurrAppIndex(int nIndex) {
		mCurrAppIndex = nIndex;
	}

	public void clearRestoreResult() {
		restoreResult.clear();
	}

	public List<Integer> getInstallResult() {
		return restoreResult;
	}

}
