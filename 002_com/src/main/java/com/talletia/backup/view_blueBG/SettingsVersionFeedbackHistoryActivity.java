/*
 * Shows the settings screen with the installed version, an optional user agreement link and an
 * update check. The history button opens the log file view. When cloud support is configured, the
 * update button and agreement link are enabled. An update click shows a spinner, records the
 * action with InfoMgr and runs CheckUpdateThread off the UI thread. That thread posts its result
 * to myHandler, which cancels the spinner and then either opens UpdateVersionInfoActivity with the
 * result or shows an alert. The result is passed between them in mVersionInfo.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.upgrade.UpdaterNew;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.feedback.sdk.FeedbackClient;

public class SettingsVersionFeedbackHistoryActivity extends Activity
{
	/**
	 * Spinner created anew by showProcessDialog on each update click; myHandler cancels it when
	 * the check thread reports back.
	 */
	private ProgressDialog dialog = null;

	/**
	 * Message code for a completed check; msg.obj then carries the non-null UpdateApkInfo.
	 */
	private static final int finish = 100;
	/**
	 * Message code used when the updater returned null, shown as a network problem.
	 */
	private static final int netWorkError = 101;

	/**
	 * Result of the most recent update check, kept so gotoNewVersionInfoActivity can hand it to
	 * the next screen.
	 */
	private UpdateApkInfo mVersionInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be applied before super.onCreate and setContentView for it to affect the
		// inflated layout.
		if (!CommonFunctions.getIsZTETheme())
		{
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_version_feedbackhistory);
		// These helpers look up views, so they must run after setContentView.
		setVersionTextView();
		setAgreement();
		setButtonView();

	}

	private void setVersionTextView()
	{
		// 显示版本信息
		String versionCode = "";
		try
		{
			// Looks up a fixed package name; if it is not installed the exception leaves
			// versionCode empty and the label shows blank text.
			PackageInfo info = getPackageManager().getPackageInfo("com.talletia.backup.mmi", 0);
			versionCode = info.versionName;

		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		TextView versionText = (TextView) findViewById(R.id.version);
		versionText.setText(versionCode);
	}

	private void setButtonView()
	{
		Button updateButton = (Button) findViewById(R.id.update);
		updateButton.setOnClickListener(updateListener);
		// The listener is attached either way, but the button is only made visible with cloud
		// support; otherwise it keeps the layout's own visibility.
		if (ApplicationConfig.getInstance().isSupportcloud())
		{
			updateButton.setVisibility(View.VISIBLE);
		}
		// 显示历史记录按钮和点击事件
		Button historyButton = (Button) findViewById(R.id.history);
		historyButton.setOnClickListener(historyListener);
	}

	private void setAgreement()
	{
		if (ApplicationConfig.getInstance().isSupportcloud())
		{
			TextView agreementText = (TextView) findViewById(R.id.agreementText);
			// Wraps the agreement string in an HTML underline tag so it reads as a link.
			agreementText.setText(Html.fromHtml("<u>" + getString(R.string.Agreement) + "</u>"));
			agreementText.setClickable(true);
			agreementText.setOnClickListener(mGoToAgreement);
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages from
	 * CheckUpdateThread are handled on the UI thread, where dialogs may be touched.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Drops results that arrive after the user has left the screen during the check.
			if (isFinishing())
			{
				return;
			}
			if (msg.what == finish)
			{
				mVersionInfo = (UpdateApkInfo) msg.obj;
				if(!isFinishing()){
					dialog.cancel();
				}
				
				// finish is only sent with a non-null result in msg.obj, so it can be read here.
				if (mVersionInfo.hasUpdate())
				{
					gotoNewVersionInfoActivity();
				}
				else
				{
					Logging.d("now is new version, no need to update");
					showNowIsNewVersionDialog(R.string.Upgrade, R.string.VersionIsUpToDate);
				}
			}
			else if (msg.what == netWorkError)
			{
				if(!isFinishing()){
					dialog.cancel();
				}
				
				// Reuses the alert helper with a warning title and the network-closed text.
				showNowIsNewVersionDialog(R.string.Account_mgr_Attention, R.string.net_closed);
			}
		}
	};

	/**
	 * @Title: showNowIsNewVersionDialog
	 * @Description: 弹出提示对话框
	 * @param msgTitleId
	 * @param messageResId
	 * @return void
	 */
	private void showNowIsNewVersionDialog(int msgTitleId, int messageResId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsVersionFeedbackHistoryActivity.this);
		builder.setTitle(msgTitleId);
		builder.setMessage(getString(messageResId));
		// The OK button has no action of its own; the dialog just closes.
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		builder.create();
		if (!isFinishing())
		{
			builder.show();
		}
	}

	/**
	 * @Title: gotoNewVersionInfoActivity
	 * @Description: 跳转到更新界面
	 * @return void
	 */
	private void gotoNewVersionInfoActivity()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The whole result object is serialized into the intent under the key VERSION_INFO.
		bundle.putSerializable("VERSION_INFO", mVersionInfo);
		intent.putExtras(bundle);
		intent.setClass(this, UpdateVersionInfoActivity.class);
		startActivity(intent);
	}

	View.OnClickListener updateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The spinner must exist before the thread starts, because myHandler cancels it when
			// the result arrives.
			showProcessDialog();
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_CHECK_UPDATE);
			InfoMgr.send2Server();
			// The network check runs on a plain thread so the UI stays responsive while the
			// spinner shows.
			new Thread(new CheckUpdateThread()).start();
		}
	};

	View.OnClickListener historyListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_HISTORY);
			gotoNextView(LogFileView.class);
		}
	};

	class CheckUpdateThread implements Runnable
	{
		@Override
		public void run()
		{
			Logging.d("CheckUpdateThread Runnable begin");

			Message message = new Message();
			// A null result is the only signal of failure, and it maps to netWorkError below.
			UpdateApkInfo info = new UpdaterNew().getUpdateApkInfo();
			message.obj = info;
			
			if(info == null){
				message.what = netWorkError;
			}else{
				message.what = finish;
			}
			myHandler.sendMessage(message);
		}
	}

	/**
	 * @Title: gotoNextView
	 * @Description: 跳转到其他的界面
	 * @return void
	 */
	private void gotoNextView(Class<? extends Activity> cls)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * @Title: showProcessDialog
	 * @Description: 显示检查过程中的对话框
	 * @return void
	 */
	private void showProcessDialog()
	{
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(this.getString(R.string.CheckUpdate).toString());
		// Touches outside do not close the spinner; the back key can still cancel it, because
		// cancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * user agreement click listener
	 */
	private View.OnClickListener mGoToAgreement = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			gotoNextView(AgreementActivity.class);
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// 返回键
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		// The superclass is asked for every item, but its answer is returned only for items other
		// than home; home always reports true.
		boolean superRet = super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			case android.R.id.home:
				if(!isFinishing()){
					// Goes back through the superclass only when the activity is not already
					// finishing.
					super.onBackPressed();
				}
				break;
			default:
				ret = superRet;
				break;
		}
		return ret;
	}

	private void gotoFeedBack()
	{
		// Tries the external feedback client first; any exception it throws falls back to the
		// in-app FeedBackActivity screen.
		try
		{
			InfoMgr.send2Server();
			FeedbackClient feedbackManger;
			feedbackManger = new FeedbackClient(this);
			feedbackManger.feedback2();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			gotoNextView(FeedBackActivity.class);
		}

	}
}
