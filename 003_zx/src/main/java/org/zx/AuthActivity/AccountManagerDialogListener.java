/*
 * Handles the change-avatar choice dialog: it creates a temporary photo file on the activity, then
 * opens the album for item 0 or the camera for item 1.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;

import java.io.IOException;

//修改头像弹框监听器
class AccountManagerDialogListener implements DialogInterface.OnClickListener {
	final AccountManagerActivity activity;

	AccountManagerDialogListener(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The file is made before either source is opened, and if creating it fails neither
			// one starts.
			activity.tmpPhotoFile = activity.createTmpPhotoFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		switch (which) {
		case 0:
			activity.pickPhotoFromAlbum();
			break;
		case 1:
			activity.takePhotoByCamera();
			break;
		}
	}
}
