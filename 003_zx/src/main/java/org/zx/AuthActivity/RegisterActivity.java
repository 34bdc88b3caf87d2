/*
 * Registers a new account under either an email address or an eleven-digit phone number, together
 * with a password. initViews gives the register button and terms link one click listener and the
 * three edits one focus listener, and adds a show-password checkbox. checkUsername marks the
 * username field and starts a CheckUsernameTask, while validateInputs checks all three entries.
 * Validation leaves its results in the phone, email and password fields, which registerAccount
 * uses once handleRegisterResult receives 0. On success the activity returns RESULT_OK with
 * "user_register_result"; onBackPressed cancels both tasks and finishes without setting a result.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountHelper;

@SuppressLint("NewApi")
public class RegisterActivity extends Activity {
	
	private CheckBox showPasswordCheck;
	private Button registerButton;
	EditText usernameEdit;
	EditText passwordEdit;
	EditText passwordConfirmEdit;
	private TextView termsLink;
	
	AuthApiClient authClient = null;

	/**
	 * After a successful validateUsername exactly one of phone and email is non-null. Both are
	 * passed to the username check task and read by registerAccount.
	 */
	String phone = null;
	String email = null;
	
	/**
	 * Set by validateInputs once the first password passes its format check, and later passed to
	 * AccountHelper.addAccount.
	 */
	String password = null;
	
	private ProgressDialog progressDialog=null;
	RegisterTask registerTask = null;
	CheckUsernameTask usernameCheckTask = null;

	/**
	 * Set by checkUsername for an empty or malformed username and shown as a toast by
	 * onUsernameFocused. It is null when the format is valid.
	 */
	String usernameError = null;
	
	/**
	 * Replaced in onCreate by the intent's "invoker" extra, which is null when that extra is
	 * absent.
	 */
	String invoker = "";
	
	/**
	 * Returns the first failing code in this order: empty username 40, empty password 42, empty
	 * confirmation 46, username neither email nor phone 41, bad password 43, bad confirmation 47,
	 * mismatch 48, else 0. All three arguments must be non-null. Example: "12345678901", "abc123",
	 * "abc124" sets phone and password, passes both formats and returns 48.
	 */
	final int validateInputs(String username, String password, String passwordConfirm){
		int errorCode;
		if(username.equals("")){
			System.out.println("userInfoHandler USERNAME_NULL");
			errorCode = 40;
		}else if(password.equals("")){
			System.out.println("userInfoHandler PASSWORD_NULL");
			errorCode = 42;
		}else if(passwordConfirm.equals("")){
			System.out.println("userInfoHandler PASSWORD_CONFIRM_NULL");
			errorCode = 46;
		}else if(!validateUsername(username)){
			System.out.println("userInfoHandler USERNAME_NOT_FORMAT");
			errorCode = 41;
		}else if(!isValidPassword(password)){
			System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
			errorCode = 43;
		}else{
			// Stored before the confirmation checks, so password holds the first entry even when
			// the result is 47 or 48.
			this.password = password;
			if(!isValidPassword(passwordConfirm)){
				System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
				errorCode = 47;
			}else if(!password.equals(passwordConfirm)){
				System.out.println("userInfoHandler PASSWORD_NOT_FORMAT");
				errorCode = 48;
			}else{
				errorCode = 0;
			}
		}
		return errorCode;
	}
	
	private void readInvoker(){
		Intent intent = getIntent();
		invoker  = intent.getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
	}
	
	/**
	 * Dispatches on the view id; ids other than the three edits are ignored.
	 */
	void validateField(int fieldId) {
		switch (fieldId){
		case R.id.username_edit:
			checkUsername();
			break;
		case R.id.password_edit:
			checkPassword();
			break;
		case R.id.password_confirm_edit:
			checkConfirmPassword();
			break;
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
	 * The email pattern is tried first. An email match stores email and clears phone, and an
	 * eleven-digit match does the reverse. Anything else returns false and leaves both fields as
	 * they were. An empty string returns true with no change, so callers reject empty input first.
	 */
	private boolean validateUsername(String username){
		boolean rst = true;
		if(username == null || !username.equals("")){
			String regEx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Matcher mEmail = Pattern.compile(regEx).matcher(username);
			regEx = "^\\d{11}$";
			Matcher mPhone= Pattern.compile(regEx).matcher(username);
			if(mEmail.matches()){
				email = username;
				phone = null;
			}else if(mPhone.matches()){
				phone = username;
				email = null;
			}else{
				rst = false;
			}
		}
		return rst;
	}
	
	private void initViews(){
		authClient = ((ZXSSOApplication)getApplication()).authComponent;
		//注册按钮
		RegisterClickListener clickListener = new RegisterClickListener(this);
		registerButton = (Button)findViewById(R.id.button_register);
		registerButton.setOnClickListener(clickListener);
		
		termsLink = (TextView)findViewById(R.id.terminal_link);
		// The terms text is underlined through an HTML u tag and shares the register button's
		// click listener, which tells the two views apart.
		termsLink.setText(Html.fromHtml("<u>"+getString(R.string.activity_register_terms_protocol)+"</u>"));
		termsLink.setOnClickListener(clickListener);
		
		//用户名
		RegisterFocusListener focusListener = new RegisterFocusListener(this);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		usernameEdit.setOnFocusChangeListener(focusListener);
		
		//密码1
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		passwordEdit.setOnFocusChangeListener(focusListener);
		
		//密码2
		passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
		passwordConfirmEdit.setOnFocusChangeListener(focusListener);
		
		//显示隐藏密码
		showPasswordCheck = (CheckBox)findViewById(R.id.password_cb_show);
		showPasswordCheck.setOnCheckedChangeListener(new 
				PasswordVisibilityListener(new EditText[]{passwordEdit, passwordConfirmEdit}));
		
		// Optional prefill from the "username" extra; without it the field stays empty.
		String uname = getIntent().getStringExtra("username");
		if(uname != null){
			usernameEdit.setText(uname);
		}
		
		// Scales the button, the three edits and the title layout with its icon through the shared
		// LayoutScaler instance.
		LayoutScaler uiHelper = LayoutScaler.getInstance();
		uiHelper.scaleButtonHeight(registerButton);
		uiHelper.scaleEditText(usernameEdit);
		uiHelper.scaleEditText(passwordEdit);
		uiHelper.scaleEditText(passwordConfirmEdit);
		uiHelper.scaleLayoutAndIcon((LinearLayout)findViewById(R.id.reg_title),
				(ImageView)findViewById(R.id.reg_title_icon));
	}
	
	/**
	 * Handles only the username edit. It cancels a pending server check and removes the neutral
	 * sign_none mark that checkUsername set, since that check will no longer report. Any stored
	 * format error is shown again as a toast near the top right.
	 */
	void onUsernameFocused(int id) {
		switch (id){
		case R.id.username_edit:
			if (usernameCheckTask != null && !usernameCheckTask.isCancelled()) {
				usernameCheckTask.cancel(true);
				usernameCheckTask = null;
			}
			Drawable[] tags =usernameEdit.getCompoundDrawables();
			
			// Index 2 of getCompoundDrawables is the right-hand drawable. Comparing constant
			// states tells whether it is the sign_none image rather than sign_unsucceed, which is
			// kept.
			if(tags[2] != null && tags[2].getConstantState().equals
					(getResources().getDrawable(R.drawable.sign_none).getConstantState())){
				usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			
			if(usernameError != null){
				Toast toast = Toast.makeText(getApplicationContext(), 
						usernameError, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.RIGHT, 
						0, LayoutScaler.getDialogWidth());
				
				toast.setMargin(LayoutScaler.getEditMarginRatio(), 0);
				toast.show();
			}
			break;
		}
	}
	
	/**
	 * Accepts 6 to 16 characters, each an ASCII digit or letter: "abc123" passes and "abc 123"
	 * fails on the space. An empty string returns true untouched.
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
	
	/**
	 * Works on the trimmed text and sets the right-hand mark on the username field. Empty or
	 * malformed input gets sign_unsucceed plus an error message. A well-formed username gets
	 * sign_none with no message and starts a CheckUsernameTask with {phone, email}, one of which
	 * is null. Any earlier check is cancelled first, so a check for an old entry is stopped before
	 * a new one starts.
	 */
	private void checkUsername() {
		String uname = usernameEdit.getText().toString().trim();
		
        if (usernameCheckTask != null && !usernameCheckTask.isCancelled()) {
        	usernameCheckTask.cancel(true);
        	usernameCheckTask = null;
		}
		if(uname.equals("")){
			usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sign_unsucceed), null);
			usernameError = getString(R.string.activity_register_uname_icon_noinput);
		}else{
		   if(!validateUsername(uname)){
			     usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sign_unsucceed), null);
			     usernameError = getString(R.string.activity_register_uname_icon_invalid);
		   }else{
			   usernameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sign_none), null);
			   usernameError = null;
		      if (usernameCheckTask == null) {
			       usernameCheckTask = new CheckUsernameTask(this);
			       usernameCheckTask.execute(new String[] { phone, email});
		      } 
		   }
		}
	}
	
	/**
	 * On 0 the account is added to the device, then the activity finishes with RESULT_OK and the
	 * code in "user_register_result". Any other code shows a result dialog and keeps the screen
	 * open. Exceptions are printed and swallowed.
	 */
	final void handleRegisterResult(int result){
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result == 0){ 
				//registration success
				registerAccount();
				Intent intent = new Intent();
				intent.putExtra("user_register_result", Integer.valueOf(result));
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ResultDialogHelper.showResultDialog(this, result, R.string.comm_register);
			}
		}catch(Exception e){
			System.out.println("RegisterActivity toastHandler e="+ e);
		}
	}
	
	private void checkConfirmPassword() {
		String pwd = passwordConfirmEdit.getText().toString().trim();
		if(pwd.equals("")){
			
		}else if(!isValidPassword(pwd)){
			
		}else if(!pwd.equals(password)){
			
		}else{
			
		}
	}
	
	private void checkPassword() {
		String pwd = passwordEdit.getText().toString().trim();
		if(pwd.equals("")){
			
		}else if(!isValidPassword(pwd)){
			
		}
	}
	
	/**
	 * Adds the device account with the client's local token, named by phone when set and otherwise
	 * by email, and with the stored password. Both values come from the last successful
	 * validation.
	 */
	private void registerAccount(){
		System.out.println("addAccountToAndroidMgr");
		AuthApiClient api = AuthApiClient.getInstance((Context) null);
		String token = api.getLocalToken();
		AccountHelper.addAccount(token, (phone != null ? phone : email), 
				getApplicationContext(), password);
	}
	
	@Override
	public void onBackPressed(){
		
		if (registerTask != null && !registerTask.isCancelled()) {
			registerTask.cancel(true);
			registerTask = null;
		}
		if (usernameCheckTask != null && !usernameCheckTask.isCancelled()) {
			usernameCheckTask.cancel(true);
			usernameCheckTask = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		this.finish();
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		// invoker is read before the layout is inflated. initViews must follow setContentView
		// because it looks up views.
		readInvoker();
		setContentView(R.layout.page_register); 
		initViews();
	} 
}
