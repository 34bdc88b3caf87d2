/*
 * Uploads a new avatar bitmap in the background: the image goes through uploadIcon first, and only
 * a non-empty returned path is passed to authManager to change the current user's image. Back on
 * the UI thread, any non-zero code shows a toast.
 */
package org.zx.AuthActivity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

import org.zx.AuthComp.R;
import org.zx.sso.UserJson;

//后台上传图片 
class AvatarUploadTask extends AsyncTask<Bitmap, Void, Integer> {
	final AccountManagerActivity activity;
	Bitmap bitmap = null;
	
	AvatarUploadTask(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}

	// 后台运行的子线程
	protected Integer uploadAvatar(Bitmap... params) {
		// 0 is also returned when uploadIcon yields null or an empty path, so that case shows no
		// toast.
		int result = 0;
		bitmap = params[0];
		try {
			String strpath = activity.uploadIcon(bitmap);
			if (strpath != null && strpath.length() > 0) {
				result = activity.authManager.modifyUserImage(UserJson
						.getUid(activity.currentUser), strpath);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = 500;
		} catch (IOException e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}

	// 通知UI线程
	protected void onUploadResult(Integer result) {
		System.out.println("DEV:BackgroundUploadTask-result=" + result);

		// 通知UI线程
		if (result != 0) // 立即通知结果用户结果
		{
			Toast.makeText(activity,
					activity.getString(R.string.activity_acc_mng_result),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Integer doInBackground(Bitmap... params) {
		return uploadAvatar(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onUploadResult(result);
	}
}
