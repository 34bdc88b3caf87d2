/*
 * Routes clicks on the account management screen by view id: the avatar and update items call back
 * into AccountManagerActivity, the password, profile and third-party-account items each start a
 * separate activity, and logout only opens a confirmation dialog.
 */
package org.zx.AuthActivity;

import android.content.Intent;
import android.view.View;

import org.zx.AuthComp.R;

class AccountManagerClickListener implements View.OnClickListener {
	final AccountManagerActivity activity;
	
	AccountManagerClickListener(AccountManagerActivity accountManagerActivity) {
		this.activity = accountManagerActivity;
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.acc_mng_user_pic:// 修改头像
			activity.showChangeHeadDialog();
			break;

		case R.id.acc_mng_mod_pwd:// 修改密码
			// The intent is built from the application context, but launching still goes through
			// the activity's own startActivity.
			Intent modifyPwdIntent = new Intent(activity
					.getApplicationContext(), ModifyPwdActivity.class);
			activity.startActivity(modifyPwdIntent);
			break;

		case R.id.acc_mng_mod_info:// 修改信息
			Intent intent = new Intent(activity.getApplicationContext(),
					ModifyInfoActivity.class);
			activity.startActivity(intent);

			break;
		case R.id.acc_mng_regadd_zteacc:// 添加或注册账号
			Intent modifyInfo3rdIntent = new Intent(activity
					.getApplicationContext(), ModifyInfo3rdLoginActivity.class);
			activity.startActivity(modifyInfo3rdIntent);
			break;
		case R.id.acc_mng_check_update:// 版本升级
			activity.checkUpdate();
			break;

		case R.id.acc_mng_logout://退出登陆
			// Logout is not performed here; the dialog gets the exit title and sign-out message,
			// and what its buttons do is left to showConfirmDialog.
			String title = activity.getString(R.string.comm_exit);
	     	String msg = activity.getString(R.string.dialog_signout_success);
	     	activity.showConfirmDialog(title, msg);
			break;
		
		}

	}
}
