/*
 * Lets the current user change their password. initViews reads the user's uid, wires the modify
 * button, and attaches a show-password checkbox that covers both password fields.
 * validatePasswords checks three entries in a fixed order and returns the first failing code.
 * handleResult closes the dialog created by showProgress, then shows either a success dialog or a
 * result dialog for the code. onBackPressed cancels any running task and returns resultCode to the
 * caller under "modify_pwd_result".
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.sso.UserJson;

public class ModifyPwdActivity extends Activity{
	
	private CheckBox showPwdCheck;
	private Button modifyButton;
	AuthApiClient authClient = null;
	private String currentUser = null;
	/**
	 * Stays 0 when no current user is available.
	 */
	int uid = 0;

	EditText currentPwdEdit;
	EditText newPwdEdit;
	
	private ProgressDialog progressDialog=null;
	
	/**
	 * Holds 1 until handleResult receives 0, then becomes 0. It is sent back by onBackPressed.
	 */
	private  int resultCode = 1;
	
	ModifyPwdTask task = null;
	
	/**
	 * Checks run in order and the first failure wins: empty old password 42, empty new 44, empty
	 * confirmation 46, bad old format 43, bad new format 45, new and confirmation differ 48, new
	 * equals old 49, else 0. Arguments must be non-null. Example: old "abc123" with new and
	 * confirmation "abc124" returns 0; with new and confirmation "abc123" it stops at 49.
	 */
	final int validatePasswords(String oldPassword, String newPassword, String newPasswordConfirm){
		int resultCode;
		if(oldPassword.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			resultCode = 42;
		}else if(newPassword.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			resultCode = 44;
		}else if(newPasswordConfirm.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			resultCode = 46;
		}else if(!isValidPassword(oldPassword)){
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			resultCode = 43;
		}else if(!isValidPassword(newPassword)){
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			resultCode = 45;
		}else if(!newPassword.equals(newPasswordConfirm)){
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			resultCode = 48;
		}else if(oldPassword.equals(newPassword)){
			System.out.println("userInfoHandler PASSWORD_DUPLICATE");
			resultCode = 49;
		}else{
			resultCode = 0;
		}
		
		return resultCode;
	}
	
	private void initViews(){
		authClient = ((ZXSSOApplication)getApplication()).authComponent;
		currentUser = authClient.getCurrentUser();
		if(currentUser != null ){
			uid = UserJson.getUid(currentUser);
		}
		
		ModifyPwdClickListener clickListener = new ModifyPwdClickListener(this);
		modifyButton = (Button)findViewById(R.id.modify_pwd);
		modifyButton.setOnClickListener(clickListener);
		
		currentPwdEdit = (EditText) findViewById(R.id.curpwd);
		newPwdEdit = (EditText) findViewById(R.id.newpwd);

		//显示隐藏密码
		showPwdCheck = (CheckBox)findViewById(R.id.cb_show_pwd);
		// One checkbox toggles visibility of both the current and the new password fields.
		showPwdCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(new EditText[]{currentPwdEdit, newPwdEdit}));
	}

	
	/**
	 * Unlike the profile screens, success here only records resultCode and shows a dialog; no
	 * device account is added. Exceptions are printed and swallowed.
	 */
	void handleResult(int result){
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result == 0){ 
				resultCode = 0;
				showSuccessDialog(getString(R.string.activity_modifypwd_title), getString(R.string.task_modify_pwd_success));
			}else{
				ResultDialogHelper.showResultDialog(this, result, R.string.activity_modifypwd_title);
			}
		}catch(Exception e){
			System.out.println("ModifyPwdActivity toastHandler e="+ e);
		}
	}
	
	final void showProgress(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.show();
		progressDialog.setMax(10);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Accepts 6 to 16 characters, each an ASCII digit or letter: "abcde" fails on length and
	 * "abc_123" fails on the underscore. An empty string skips the checks and returns true, so
	 * callers test for empty first, as validatePasswords does.
	 */
	private boolean isValidPassword(String password){
		boolean rst = true;
		if(password == null || !password.equals("")){
			int length = password.length();
			if(length < 6 || length > 16){
				return false;
			}
			for(int i = 0; i < length; i++){
				if(!"1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(""+password.charAt(i))){
					return false;
				}
			}
		}
		return rst;
	}
	
	private void showSuccessDialog(String title, String message){
		new AlertDialog.Builder(this)
	       .setTitle(title)
	       .setMessage(message)
	       .setPositiveButton(getString(R.string.comm_confirm), new ModifyPwdBackListener(this))
	       .show();
	}
	
	@Override
	public void onBackPressed(){
		System.out.println("ModifyPwdActivity onBackPressed");
		System.out.println("ModifyPwdActivity result ="+resultCode);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent intent = new Intent();
		intent.putExtra("modify_pwd_result", Integer.valueOf(resultCode));
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_modify_pwd);

		initViews();
	}
}
