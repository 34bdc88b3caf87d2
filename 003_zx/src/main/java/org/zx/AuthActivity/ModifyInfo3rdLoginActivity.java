/*
 * Lets the current user change the email or phone on their profile and set a new password.
 * initViews takes the current user from the application's AuthApiClient, fills the email and phone
 * fields, and keeps the original values. validateInputs checks the entries and leaves the accepted
 * ones in package-visible fields: emailValue, phoneValue and newPassword. handleLoginResult closes
 * the dialog opened by showProgress; on result 0 it adds the device account through AccountHelper
 * and shows a success dialog, and on any other code it shows a result dialog. The caller learns
 * the outcome only from onBackPressed, which returns resultCode under "modify_info_result".
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountHelper;
import org.zx.sso.UserJson;

public class ModifyInfo3rdLoginActivity extends Activity{
	
	private CheckBox showPwdCheck;
	private Button modifyButton;
	AuthApiClient authClient = null;
	private String currentUser = null;
	String uid = null;
	String phoneValue = null;
	String emailValue = null;
	String newPassword = null;

	EditText phoneEdit;
	EditText emailEdit;
	EditText passwordEdit;
	String exten = null;
	
	private ProgressDialog progressDialog=null;
	/**
	 * Starts at 1 and becomes 0 only when handleLoginResult receives 0. onBackPressed reports it
	 * to the caller.
	 */
	private  int resultCode = 1;
	
	ModifyInfo3rdLoginTask task = null;
	
	/**
	 * These are loaded in initViews. The validators fall back to them for a blank field, so
	 * leaving a field empty keeps its stored value.
	 */
	private String originalEmail = null;
	private String originalPhone = null;
	
	/**
	 * Returns 0 when the inputs pass. Otherwise it returns 40 if both email and phone are empty,
	 * 42 if there is no password, 43 if the password is under six characters, and 41 if the email
	 * or phone fails its pattern. email and phone must be non-null. Example: email "", phone
	 * "12345678901" and password "abc123" give 0, with emailValue set to originalEmail and
	 * phoneValue set to the phone.
	 */
	final int validateInputs(String email, String phone, String password){
		int errorCode = 41;
		if(email.equals("") && phone.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			errorCode = 40;
		}else if(password == null || password.length() == 0){
			errorCode = 42;
		}else if(password.length() < 6){
			errorCode = 43;
		}else{
			// newPassword is stored before the format checks, so it is set even when the result
			// ends up 41.
			newPassword = password;
			if(!validateEmail(email)){
				System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			}else if(!validatePhone(phone)){
				System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			}else{
				errorCode = 0;
			}
		}
		
		return errorCode;
	}
	
	private void initViews(){
		authClient = ((ZXSSOApplication)getApplication()).authComponent;
		
		modifyButton = (Button)findViewById(R.id.modify_info_3rdlogin);
		ModifyInfo3rdLoginClickListener clickListener = new ModifyInfo3rdLoginClickListener(this);
		modifyButton.setOnClickListener(clickListener);
		
		phoneEdit = (EditText) findViewById(R.id.newphone_3rdlogin);
		emailEdit = (EditText) findViewById(R.id.newemail_3rdlogin);
		passwordEdit = (EditText) findViewById(R.id.newpwd_3rdlogin);
		
		//显示隐藏密码
		showPwdCheck = (CheckBox)findViewById(R.id.cb_show_pwd_3rdlogin);
		// The checkbox toggles visibility of the single new-password field.
		showPwdCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(new EditText[]{passwordEdit}));
		
		
		
		// With no current user the fields stay blank, and uid, the originals and exten stay null.
		currentUser = authClient.getCurrentUser();
		if(currentUser != null ){
			uid = String.valueOf(UserJson.getUid(currentUser));
			originalEmail = UserJson.getEmail(currentUser);
			emailEdit.setText(originalEmail);
			originalPhone = UserJson.getMobile(currentUser);
			phoneEdit.setText(originalPhone);
			exten = UserJson.getExten(currentUser);
		}
	}

	
	/**
	 * Dismisses any progress dialog before showing the outcome. Any exception in this sequence is
	 * printed and swallowed, so a failed step leaves the screen as it is.
	 */
	void handleLoginResult(int result){
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result == 0){
				resultCode = 0;
				//account map auto
				AuthApiClient api = AuthApiClient.getInstance((Context) null);
				String user = api.getCurrentUser();
				String token = api.getLocalToken();
				System.out.print("onSuccessLogin mUser:" + user);
				String uname = UserJson.getNickname(user);
				String email = UserJson.getEmail(user);
				String phone = UserJson.getMobile(user);
				// The account name prefers phone, then email, then nickname, and falls back to
				// "anonymous". Example: no phone but an email gives the email. The password
				// argument is null here.
				String anchorVal = phone == null ? 
						(email == null ? uname : email) : phone;
				AccountHelper.addAccount(token,  anchorVal == null ? "anonymous" : anchorVal, 
						getApplicationContext(), null);
				showSuccessDialog(getString(R.string.activity_modifyinfo_title), getString(R.string.task_modify_info_success));
			}else{
				ResultDialogHelper.showResultDialog(this, result, R.string.activity_modifyinfo_title);
			}
		}catch(Exception e){
			System.out.println("ModifyInfoActivity toastHandler e="+ e);
		}
	}
	
	/**
	 * Replaces progressDialog with a new spinner dialog that the user cannot cancel.
	 * handleLoginResult or onBackPressed dismisses it.
	 */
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
	 * A blank string keeps originalEmail and passes. Any other string must fully match: word
	 * characters with optional parts joined by -, + or ., then an @, then a domain with at least
	 * one dot. A mismatch clears emailValue and returns false.
	 */
	private boolean validateEmail(String email) {
		boolean rst = true;
		if(email != null && email.equals("")){
			emailValue = originalEmail;
		}else{
			String regEx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Matcher m = Pattern.compile(regEx).matcher(email);
			if(m.matches()){
				emailValue = email;
			}else{
				emailValue = null;
				rst = false;
			}
		}
		return rst;
	}
	
	private void showSuccessDialog(String title, String message){
		new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(getString(R.string.comm_confirm), new ModifyInfo3rdLoginCancelListener(this))
        .show();
	}
	
	/**
	 * Follows the same scheme as validateEmail. A blank string keeps originalPhone; anything else
	 * must be exactly eleven digits, so a ten-digit string fails and clears phoneValue.
	 */
	private boolean validatePhone(String phone) {
		boolean rst = true;
		if(phone != null && phone.equals("")){
			phoneValue = originalPhone;
		}else{
			String regEx = "^\\d{11}$";
			Matcher m = Pattern.compile(regEx).matcher(phone);
			if(m.matches()){
				phoneValue = phone;
			}else{
				phoneValue = null;
				rst = false;
			}
		}
		
		return rst;
	}
	
	@Override
	public void onBackPressed(){
		System.out.println("ModifyInfoActivity onBackPressed");
		System.out.println("ModifyInfoActivity result ="+resultCode);
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent intent = new Intent();
		intent.putExtra("modify_info_result", Integer.valueOf(resultCode));
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.page_modify_3rd_login);

		initViews();
	}
}
