/*
 * Screen shown while the user signs in to Baidu cloud disk. It first makes sure the
 * com.baidu.xcloud service app is installed, offering to install a bundled copy. It then gets an
 * account through AccountProxy and routes on by the "OptType" extra. onCreate either shows the
 * install dialog, starts a forced login, or goes straight on when BaiduAccountMgr reports a
 * check-in. Login results arrive through an IAccountInfoListener: success stores the account in
 * BaiduAccountMgr and opens the next screen, while failure or cancel finishes with a result code.
 */
package com.talletia.backup.clouddisk.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.xcloud.account.AccountInfo;
import com.talletia.backup.activity.LocalBackupAppListActivity;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;
import com.talletia.backup.clouddisk.view.MediaActivity;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;

import java.io.File;

public class BaiduCloudDiskActivity extends Activity {
	/**
	 * Operation code from the "OptType" extra, 0 when absent; it decides where gotoNextActivity
	 * goes.
	 */
	private int optType = 0;
	private String mbOauth = null;
	private String mUserName;
	private AccountInfo mAccount;

	/**
	 * Result codes handed back to the caller through setResult.
	 */
	public final static int BAIDU_LOGIN_SUCCESS = 0;
	public final static int BAIDU_LOGIN_FAIL = 1;
	public final static int BAIDU_LOGIN_CANCEL = 3;

	/**
	 * Set once the installer is launched, so the onResume after returning from it finishes this
	 * screen.
	 */
	private boolean needRestoreBaiduService = false;
	TextView waitingMoreText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and no-title feature must be set before super.onCreate and setContentView to
		// take effect.
		if (!CommonFunctions.getIsZTETheme())
			setTheme(R.style.TitleTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baidu_login);
		initView();

		// 从Intent中获取参数
		getDataFromActivity();

		// Removes an APK copied out by an earlier install attempt.
		CommonFunctions.delAuthCompApk(getFilesDir() + "/xcloud.apk"); // 删除残留的安装包
		if (!CommonFunctions.isPakInstalled("com.baidu.xcloud")) {
			Logging.d("com.baidu.xcloud is not installed");

			installBaiduServiceApkdialog();
		} else {
			// An account already checked in skips the login.
			if (!BaiduAccountMgr.getInstance().isCheckin()) {
				initAccountinfo(true);
			} else {
				gotoNextActivity();
			}
		}
	}

	public void onClickTopBarBack(View view) {
		onBackPressed();
	}

	private void initView() {
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(
				R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText))
				.setText(R.string.login_clouddisk);

		waitingMoreText = (TextView) findViewById(R.id.localDataWaitTextMore);
		waitingMoreText.setText(R.string.Waiting_Message);
	}

	private void getDataFromActivity() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			optType = bundle.getInt("OptType");
		}
	}

	private void installBaiduServiceApkdialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.InstallBaiduServiceNote)
				.toString());
		dialog.setTitle(getString(R.string.manulClearSDReason).toString());
		dialog.setPositiveButton(getString(R.string.OK).toString(),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						// Copies the raw resource into app-private files as xcloud.apk, then runs
						// chmod 644 so the package installer, a separate app, can read the file.
						CommonFunctionsFile.copyRawToFiles(
								BackupApplication.getContext(),
								"xcloud.apk", R.raw.xcloud, MODE_PRIVATE);
						Intent install = new Intent(Intent.ACTION_VIEW);

						String apkfile = getFilesDir() + "/xcloud.apk";
						try {
							String command = "chmod 644 " + apkfile;
							Runtime runtime = Runtime.getRuntime();
							runtime.exec(command);
						} catch (Exception e) {
							e.printStackTrace();
						}

						install.setDataAndType(Uri.fromFile(new File(apkfile)),
								"application/vnd.android.package-archive");

						startActivity(install);

						needRestoreBaiduService = true;
					}
				});
		dialog.setNegativeButton(getString(R.string.CANCLE).toString(),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRestoreBaiduService) {
			finish();
		}
	}

	private void initAccountinfo(final boolean forceLogin) {
		// Re-initialises the singleton on each call, which also starts binding the service.
		AccountProxy.getInstance().init(BackupApplication.getContext(),
				"YOUR_BAIDU_APP_ID", "YOUR_BAIDU_API_KEY",
				BaiduAccountMgr.BAIDU_PERMISSIONS);
		final AccountProxy.IAccountInfoListener mAccountListener = new AccountProxy.IAccountInfoListener() {

			@Override
			public void onException(String msg) {
				// Shows the failure, returns BAIDU_LOGIN_FAIL and finishes; the stored account is
				// cleared unless the message reports an expired login.
				showMessage(getString(R.string.BackResFail));
				showToast(msg);
				setLoginResult(BAIDU_LOGIN_FAIL);

				// for expired login case, no need set baidu account to null
				if (!msg.contains("The account had expanded")) {
					Logging.d("set account null");
					BaiduAccountMgr.getInstance().setAccountNull();
				}
			}

			@Override
			public void onComplete(AccountInfo info) {
				mAccount = info;
				showMessage(getString(R.string.BackResSuccess));
				// The token becomes mbOauth and the uid becomes mUserName.
				mbOauth = mAccount.getToken();
				mUserName = mAccount.getUid();
				setupCloudStorageClient();
			}

			@Override
			public void onCancel() {
				showMessage(getString(R.string.CANCLE));
				setLoginResult(BAIDU_LOGIN_CANCEL);
			}
		};

		// Waits one second so the bind started by init can connect; if it has not connected, the
		// listener gets "AuthService is not connected".
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AccountProxy.getInstance().getAccountInfo(mAccountListener,
						forceLogin);
			}
		}, 1000);
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void setupCloudStorageClient() {
		BaiduAccountMgr.getInstance().setAccount(mAccount);

		if (mAccount != null) {
			gotoNextActivity();
		}
	}

	/**
	 * optType 6 returns result code 20. Codes 4, 10, 11 and 12 open MediaActivity, and 7 opens
	 * LocalBackupAppListActivity, each with the code and isCloud=true. Any other code leaves
	 * cloudCls null.
	 */
	private void gotoNextActivity() {
		if (optType == 6) {
			Intent result = new Intent();
			setResult(20, result);
			finish();
		} else {

			Class<? extends Activity> cloudCls = null;

			if (optType == 10
					|| optType == 11
					|| optType == 12
					|| optType == 4) {
				cloudCls = MediaActivity.class;
			} else if (optType == 7) {
				cloudCls = LocalBackupAppListActivity.class;
			}

			Intent intent = new Intent();
			intent.setClass(BaiduCloudDiskActivity.this, cloudCls);
			Bundle bundle = new Bundle();
			bundle.putInt("OptType", optType);
			bundle.putBoolean("isCloud", true);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Finishing right after setResult delivers the code to the caller.
	 */
	private void setLoginResult(int result) {
		Intent intent = new Intent();
		setResult(result, intent);
		finish();
	}

	private void showMessage(final String message) {
		// Runs TextSetTask on the UI thread because listener callbacks may arrive on the service's
		// binder thread.
		runOnUiThread(new TextSetTask(this, message));
	}
}
