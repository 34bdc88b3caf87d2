/*
 * Greets a QQ or Sina user passed in the intent and offers four paths: bind to an existing
 * account, register a new one and bind, skip to the plain login screen, or bind without an account
 * through BindWithoutAccountTask. The two child screens are started for result with request code 3
 * and receive the same user object. A returned bind_account_result of 0 closes this screen with
 * add_account_result 0. progressDialog is created once in initViews and reused by showProgress, so
 * initViews must run before any click.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentUserInfo;

@SuppressLint({ "NewApi", "NewApi" })
public class BindThirdAccActivity extends Activity implements View.OnClickListener {
	
	TencentUserInfo qqAccount = null;
	SinaUserInfo sinaAccount = null;
	
	private TextView  existAccountView = null;
	private TextView  emailPhoneView = null;
	private TextView  contractView = null;
	private TextView  userInfoView = null;
	private Button    denyButton = null;
	private Button    nextButton = null;
	
	AuthApiClient ssoManager = null;
	BindWithoutAccountTask bindTask = null;
	ProgressDialog progressDialog = null;
	private final String TAG="BindTencentActivity"; 
	private Dialog dialog = null;

	// Overwritten in readInvoker with the intent extra, which is null when the extra is absent.
	String invoker = "";

	private void readInvoker() {
		Intent data = getIntent();
		invoker = data.getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
	}

	// Copies the third-party user into the child intent under the key that child reads; when both
	// users are set, only sinaAccount is passed. Request code 3 is the one onActivityResult
	// matches.
	private void launchForResult(Intent intent){
		Bundle extra = new Bundle();
		if (null != sinaAccount) { 
			extra.putSerializable("sinaAccount", sinaAccount);
		}else if (null != qqAccount) {
			extra.putSerializable("QQAccount", qqAccount);
		}
		intent.putExtras(extra);
		startActivityForResult(intent, 3);
	}
	private void openBandAccount(View view) { 
		Intent addIntent = new Intent(this, BandAccountActivity.class);
		launchForResult(addIntent); 
	}  

	// Uses the progressDialog built in initViews rather than creating one, so the same instance is
	// shown on each call.
	private void showProgress(String title, String message) {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.show();

		progressDialog.setMax(10);
		progressDialog.setCancelable(false);
	}
   
	private void initViews() { 
		ssoManager = ((ZXSSOApplication) getApplication()).authComponent;
		emailPhoneView = (TextView) findViewById(R.id.bind_third_email_phone);
		emailPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		emailPhoneView.setOnClickListener(this);
		existAccountView = (TextView) findViewById(R.id.bind_third_exist_account);
		existAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		existAccountView.setOnClickListener(this);
		contractView = (TextView) findViewById(R.id.zte_usr_contract_tv);
		contractView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		contractView.setOnClickListener(this);
		denyButton = (Button) findViewById(R.id.deny_third_btn);
		denyButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.next_third_btn);
		nextButton.setOnClickListener(this);
		userInfoView = (TextView)findViewById(R.id.userinfo_third_tv);
		// Sina is checked second, so if both users are present the Sina nickname replaces the QQ
		// greeting.
		if (null != qqAccount) {
			userInfoView.setText(getString(R.string.welcome)+qqAccount.getNickname());
		}
		if (null != sinaAccount) {
			userInfoView.setText(getString(R.string.welcome)+sinaAccount.getNickname());
		}
		/*
		 * 进度条
		 */
		progressDialog = new ProgressDialog(this);
	}
	
	private void openRegister(View view) {
		Intent addIntent = new Intent(this, RegisterAndBandActivity.class);
		launchForResult(addIntent);
	}

 
	private void openTerms(View view) {
		Intent termsIntent = new Intent(this, AccountTerms.class);
		startActivity(termsIntent);
	}

	// The login screen is started without a result request and this screen finishes at once, so no
	// result is set on this path.
	private void openAddAccount(View view) {
		Intent addIntent = new Intent(this, AddAccountActivity.class);
		startActivity(addIntent); 
		finish();
	}

	// The spinner is shown before the task starts; bindTask is created only when null and is
	// reused for later presses.
	private void startBind(View view) {
		showProgress(getString(R.string.comm_waiting), "");
		if (bindTask == null) { 
		    bindTask = new BindWithoutAccountTask(this);
		}
	    bindTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("BindThirdAccActivity requestCode=" + requestCode);
		System.out.println("BindThirdAccActivity resultCode=" + resultCode);
		if (requestCode == 3) {
			switch (requestCode) {
			case 3:
				int result = 1;
				// The default of 1 covers cancelled children and missing data, so only an explicit
				// 0 closes this screen.
				if (resultCode == RESULT_OK && data != null) {
					result = data.getIntExtra("bind_account_result", 1);
					System.out.println("BindThirdAccActivity result="+result); 
				}
				if (result == 0) {
					Intent ret = new Intent();
					ret.putExtra("add_account_result", Integer.valueOf(result));
					setResult(RESULT_OK, ret); 
					finish();
				}
				System.out.println("onActivityResult result=" + result);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bind_third_exist_account:
			openBandAccount(view);
			break;
		case R.id.bind_third_email_phone:
			openRegister(view);
			break;
		case R.id.zte_usr_contract_tv:
			openTerms(view);
			break;
		case R.id.deny_third_btn:
			openAddAccount(view);
			break;
		case R.id.next_third_btn:
			startBind(view); 
			break;
		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_bind_3rd);
		Intent startIntent = getIntent();

		readInvoker();
		Log.e(TAG, "BindThirdAccActivity-onCreate-"); 
		
		// Read after setContentView but before initViews, which uses them to choose the greeting.
		qqAccount = (TencentUserInfo)startIntent.getSerializableExtra("QQAccount");  
		sinaAccount = (SinaUserInfo)startIntent.getSerializableExtra("sinaAccount");
 
		initViews();
	}
}
