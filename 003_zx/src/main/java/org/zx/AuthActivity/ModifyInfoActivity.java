/*
 * Lets the current user change the email and phone on their profile. initViews fills both fields
 * from the AuthApiClient's current user and keeps the originals. validateInputs checks the entries
 * and leaves the accepted values, plus an extra value, in package-visible fields. handleResult
 * closes the dialog from showProgress; on 0 it adds the device account through AccountHelper and
 * shows a success dialog, and otherwise it shows a result dialog for the code. The caller learns
 * the outcome only from onBackPressed, which sends resultCode as "modify_info_result".
 */
package org.zx.AuthActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountHelper;
import org.zx.sso.UserJson;

public class ModifyInfoActivity extends Activity{
	
	private Button modifyButton;
	AuthApiClient authClient = null;
	private String currentUser = null;
	String uid = null;
	String phoneValue = null;
	String emailValue = null;
	String extraValue = null;
	String exten = null;

	EditText phoneEdit;
	EditText emailEdit;
	
	private ProgressDialog progressDialog=null;
	/**
	 * Holds 1 until handleResult sees result 0. It is read only when the activity finishes through
	 * onBackPressed.
	 */
	private  int resultCode = 1;
	
	ModifyInfoTask task = null;
	
	private String originalEmail = null;
	private String originalPhone = null;
	
	/**
	 * Returns 40 when both fields are empty, 41 when the email (or else the phone) fails its
	 * format, and 0 otherwise. Both arguments must be non-null. extraValue is copied only on 0.
	 * Example: email "" and phone "" give 40 without touching emailValue or phoneValue.
	 */
	final int validateInputs(String email, String phone, String extra){
		int errorCode = 41;
		if(email.equals("") && phone.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			errorCode = 40;
		}else{
			if(!validateEmail(email)){
				System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			}else if(!validatePhone(phone)){
				System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			}else{
				extraValue = extra;
				errorCode = 0;
			}
		}
		
		return errorCode;
	}
	
	private void initViews(){
		authClient = ((ZXSSOApplication)getApplication()).authComponent;
		
		modifyButton = (Button)findViewById(R.id.modify_info);
		ModifyInfoClickListener clickListener = new ModifyInfoClickListener(this);
		modifyButton.setOnClickListener(clickListener);
		
		phoneEdit = (EditText) findViewById(R.id.newphone);
		emailEdit = (EditText) findViewById(R.id.newemail);
		
		currentUser = authClient.getCurrentUser();
		// With no current user the edits stay blank and originalEmail and originalPhone stay null.
		// The validators then use those nulls for blank fields.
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
	 * Closes the progress dialog first so it does not sit over the result dialog. Exceptions are
	 * printed and swallowed.
	 */
	void handleResult(int result){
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
				// Chooses the account label: phone, else email, else nickname, else "anonymous".
				// No password is passed.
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
	 * Creates a fresh, non-cancelable spinner dialog and keeps it in progressDialog so
	 * handleResult and onBackPressed can dismiss it.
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
	 * Blank input keeps originalEmail and returns true. Any other string must fully match the
	 * email pattern; otherwise emailValue becomes null and false is returned.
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
        .setPositiveButton(getString(R.string.comm_confirm), new ModifyInfoBackListener(this))
        .show();
	}
	
	/**
	 * Blank input keeps originalPhone. Otherwise exactly eleven digits are required: "12345678901"
	 * passes and "1234567890" fails, clearing phoneValue.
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
		setContentView(R.layout.page_modify_info);

		initViews();
	}
}
