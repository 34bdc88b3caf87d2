/*
 * Holds the Bundle keys shared by the restore step fragments. It also maps negative result codes
 * from the cloud backup calls to error string resources and builds the spinner waiting dialog
 * shown during background work.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.mmi.R;

/**
 * public variables and methods for restore history data.
 */
public class RestoreHistoryDataUtils {
	
	public static final String KEY_LIST = "list";
	
	public static final String KEY_TYPE = "type";

	/**
	 * 
	 * @param errId error id
	 * @return error string resource id.
	 */
	public static int getErrResId(final long errId) {
		int resId;
		// Codes -3, -5, -6, -7, -10 and -11 have their own messages; any other value falls back to
		// the unknown error string, including -2 from the type fragment.
		if (-3 == errId) {
			resId = R.string.CloudBackupNetworkError;
		} else if (-5 == errId) {
			resId = R.string.CloudBackupExportDataError;
		} else if (-6 == errId) {
			resId = R.string.CloudBackupGetUserError;
		} else if (-7 == errId) {
			resId = R.string.CloudBackupPwdIsError;
			// A -7 code also removes the stored account token, so this lookup has a side effect.
			deleteUserinfo();
		} else if (-11 == errId) {
			resId = R.string.CloudBackupServerIsBusy;
		} else if (-10 == errId) {
			resId = R.string.CloudBackupNoRestoreDataError;
		} else {
			resId = R.string.CloudBackupUnknownError;
		}
		return resId;
		
	}
	
	private static void deleteUserinfo() {
		// Deletion runs only when both a token and the service are present; a RemoteException is
		// printed and otherwise ignored.
		if ((CBZteAccountStatus.getInstance().getToken() != null)
				&& (CBZteAccountStatus.getInstance().getService() != null)) {
			try {
				CBZteAccountStatus.getInstance().getService().deleteToken();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ProgressDialog showWaitingDialog(Activity activity, DialogInterface.OnCancelListener listener) {
    	ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setMessage(activity.getString(R.string.Waiting_Message).toString());
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.show();
		// The listener is attached after show(). The dialog can still be cancelled with the back
		// key, but not by touches outside it.
		dialog.setOnCancelListener(listener);
		return dialog;
	}
}
