/*
 * Settings screen that shows the installed version name, an underlined agreement link, a history
 * button and, when cloud support is on, an update-check button. The update check shows a spinner,
 * reports the action through InfoMgr and fetches UpdateApkInfo on a plain worker thread. The
 * result comes back as a Message to myHandler on the UI thread, which closes the spinner and
 * either opens UpdateVersionInfoActivity or shows a notice dialog.
 */
package com.talletia.backup.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.backup.activity.OperationRecordActivity;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.upgrade.UpdaterNew;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.view_blueBG.UpdateVersionInfoActivity;

public class AboutActivity extends Activity {

	private ProgressDialog dialog = null;
	/**
	 * Message codes sent from CheckUpdateThread to myHandler: finish when a result was received,
	 * netWorkError when none came back.
	 */
	private static final int finish = 100;
	private static final int netWorkError = 101;
	private UpdateApkInfo mVersionInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_version_feedbackhistory);

		setVersionTextView();
		setAgreement();
		setButtonView();
	}
	
	public void onClickTopBarBack(View v) {
		   onBackPressed();
	}

	private void setVersionTextView() {
		// Stays empty if the package lookup fails, so the version line then shows nothing.
		String versionCode = "";

		try {
			versionCode = getPackageManager().getPackageInfo(
					"com.talletia.backup.mmi", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView versionText = (TextView) findViewById(R.id.version);
		versionText.setText(versionCode);
	}

	private void setButtonView() {
		View updateButton = findViewById(R.id.update);
		updateButton.setOnClickListener(updateListener);
		
		if(ApplicationConfig.getInstance().isSupportcloud()){
			updateButton.setVisibility(View.VISIBLE);
			// The new-version marker is only set inside this branch, where the update button is
			// visible.
			findViewById(R.id.newImage).setVisibility(getVersionNewVisible());
		}else {
			updateButton.setVisibility(View.GONE);
		}
		

		Button historyButton = (Button) findViewById(R.id.history);
		historyButton.setOnClickListener(historyListener);

	}

	/**
	 * Returns VISIBLE only when the version code saved under "newversioncode" in the
	 * "autocheckver" preferences is greater than the installed versionCode. For example, installed
	 * 40 and stored 42 gives VISIBLE, while 42 and 42 gives GONE. If the package lookup throws,
	 * the defaults 1 and 0 give GONE.
	 */
	private int getVersionNewVisible() {
		int i;
		int newVerCode = 0;
		int curVerCode = 1;

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					"com.talletia.backup.mmi", PackageManager.GET_CONFIGURATIONS);
			curVerCode = Integer.valueOf(pinfo.versionCode);
			SharedPreferences sharedPrefs = getSharedPreferences(
					"autocheckver", Activity.MODE_PRIVATE);
			newVerCode = sharedPrefs.getInt("newversioncode", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		i = curVerCode >= newVerCode ? View.GONE : View.VISIBLE;
		return i;
	}

	private void setAgreement() {
		if(ApplicationConfig.getInstance().isSupportcloud()){
			TextView agreementText = (TextView) findViewById(R.id.agreementText);
			
			// Html.fromHtml turns the u tags into an underline so the text reads as a link. The
			// listener is only attached when cloud is supported.
			agreementText.setText(Html.fromHtml("<u>" + getString(R.string.Agreement) + "</u>"));
			agreementText.setClickable(true);
			agreementText.setOnClickListener(mGoToAgreement);
		}
	}

	View.OnClickListener updateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showProcessDialog();
			
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_CHECK_UPDATE);
			InfoMgr.send2Server();
			
			// The network fetch runs off the UI thread; its only way back is the Message posted to
			// myHandler.
			new Thread(new CheckUpdateThread()).start();
		}
	};

	View.OnClickListener historyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_HISTORY);
			gotoNextView(OperationRecordActivity.class);
		}
	};

	private View.OnClickListener mGoToAgreement = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			gotoNextView(AgreementActivity.class);
		}
	};

	private void gotoNextView(Class<? extends Activity> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);

	}

	private void showProcessDialog() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.CheckUpdate).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	class CheckUpdateThread implements Runnable {
		@Override
		public void run() {
			Logging.d("CheckUpdateThread Runnable begin");

			Message message = new Message();
			
			UpdaterNew updater = new UpdaterNew();
			// A null result is treated as a network error. The info object is attached to the
			// message in either case.
			UpdateApkInfo info = updater.getUpdateApkInfo();
			message.obj = info;
			
			if (info == null) {
				message.what = netWorkError;
			} else {
				message.what = finish;
			}

			myHandler.sendMessage(message);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops results that arrive after the activity began finishing, so no dialog opens on
			// a closing screen.
			if (isFinishing()) {
				return;
			}
			if (msg.what == finish) {
				mVersionInfo = (UpdateApkInfo) msg.obj;
				if (!isFinishing()) {
					dialog.cancel();
				}
				if (mVersionInfo.hasUpdate()) {
					gotoNewVersionInfoActivity();
				} else {
					Logging.d("now is new version, no need to update");
					showNowIsNewVersionDialog(R.string.Upgrade, R.string.VersionIsUpToDate);
				}
			} else if (msg.what == netWorkError) {
                if ( !isFinishing()) {
				    dialog.cancel();
                }
				// Uses the same one-button notice for the network error, with different title and
				// message strings.
				showNowIsNewVersionDialog(R.string.Account_mgr_Attention, R.string.net_closed);
			}
		}
	};

	//显示提示框
	private void showNowIsNewVersionDialog(int msgTitleId, int messageResId) {
		final DialogConfirm dialog = new DialogConfirm(
                this,
                R.layout.dialog_custom,
				getString(msgTitleId), getString(messageResId), true,
				true);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	//跳转到新版本页面
	private void gotoNewVersionInfoActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// UpdateApkInfo is passed as a Serializable extra under "VERSION_INFO" for
		// UpdateVersionInfoActivity to read.
		bundle.putSerializable("VERSION_INFO",
                mVersionInfo);
		intent.putExtras(bundle);
		intent.setClass(this, UpdateVersionInfoActivity.class);
		startActivity(intent);
	}
}
