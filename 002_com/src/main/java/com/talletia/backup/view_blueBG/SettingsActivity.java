/*
 * Builds a settings screen as a list of typed rows and routes each tapped row to another screen, a
 * dialog, a share flow or an update check. setListView rebuilds the list on every resume from
 * configuration flags, in a fixed order, and hands it to a CustomerListAdapter. onListItemClick
 * reads the row type back from the adapter item at the tapped position. The update check runs
 * UpdaterNew on a worker thread, which posts a finish or netWorkError message to myHandler. The
 * handler cancels the progress dialog held in the dialog field, then opens the version screen or
 * shows an alert; onDestroy clears pending messages and that dialog so a late result is dropped.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.feedback.sdk.FeedbackClient;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.CustomerListAdapter;
import com.talletia.backup.common.view.ListElementInterface;
import com.talletia.backup.common.view.SingleListElement;
import com.talletia.backup.common.view.TitleListElement;
import com.talletia.backup.common.view.TwoLineElement;
import com.talletia.backup.common.view.TwoLineWithSwitchElement;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.BackupSimContactsSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AppUseTip;
import com.talletia.backup.upgrade.UpdateApkInfo;
import com.talletia.backup.upgrade.UpdaterNew;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;
import com.talletia.feedback.sdk.FeedbackClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends ListActivity {
	private String LOG_TAG = "SettingsActivity";
	private CustomerListAdapter adapter = null;
	private ProgressDialog dialog = null;
	private Context context = null;
	private UpdateApkInfo mVersionInfo = null;
	/**
	 * Message codes shared by CheckUpdateThread and myHandler; netWorkError is derived as 100 + 1
	 * = 101, so the two codes never collide.
	 */
	private final static int finish = 100;
	private final static int netWorkError = finish + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* set style start */
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		// The fallback theme is applied only when the theme check returns false, and before
		// super.onCreate, so it is in place when the window is built.
		if (supportZteTheme == false) {
			setTheme(R.style.TitleTheme);
		}
		/* set style end */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		// Kept for the handler and dialog code, which runs in inner classes and uses it to build
		// alerts and start activities.
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate re-reads the switch states (auto backup, SIM
		// contacts, period tip) each time the user returns, so a value changed on another screen
		// shows up.
		setListView();
	}

	private void setListView() {
		// A fresh adapter on each build; onListItemClick reads from this field, so positions
		// always match the list last set.
		adapter = new CustomerListAdapter(this);
		ArrayList<ListElementInterface> mList = new ArrayList<ListElementInterface>();

		// The order of the calls below is the on-screen order; with isDubeg on, the general title,
		// auto backup, local and, with cloud support, cloud one-key rows come first.
		if (ApplicationConfig.getInstance().isDubeg() == true) {
			setTitle(mList);
			setAutoBackup(mList);
			setLocalOKB(mList);

			if (ApplicationConfig.getInstance().isSupportcloud()) {
				setCloudOKB(mList);
			}
		}
		if (ApplicationConfig.getInstance().isSelContactsBakEnabled() == true) {
			setSelContactsBackup(mList);
		}
		if (ApplicationConfig.getInstance().isSelGroupsBakEnabled() == true) {
			setGroupsBackup(mList);
		}

		if (ApplicationConfig.getInstance().isSupportcloud()) {
			setAccountsMgr(mList);
		}
		if (BackupSimContactsSettings.isSupport()) {
			setBackupSimContacts(mList);
		}
		if (ApplicationConfig.getInstance().isOpenFirstBootRestoreTip()) {
			setPeriodBackupTip(mList);
		}
		// The about title heads the upgrade, history, help, share and feedback rows that follow
		// it.
		if (ApplicationConfig.getInstance().isDubeg() == true) {
			setAbout(mList);
		}

		// Example: with local update support off and cloud off, no check-update row is added, so
		// CHECK_UPDATE is never dispatched.
		if (ApplicationConfig.getInstance().isLocalVersionSupportUpdate()
				|| ApplicationConfig.getInstance().isSupportcloud()) {
			setUpgrade(mList);
		}
		// History and help are added unconditionally, so the list always holds at least these two
		// rows.
		setHistory(mList);
		setHelp(mList);

		if (ApplicationConfig.getInstance().isDubeg() == true) {
			setShare(mList);
		}
		setFeedBack(mList);

		adapter.addList(mList);
		setListAdapter(adapter);
	}

	private void setPeriodBackupTip(ArrayList<ListElementInterface> mList) {
		// Locale.toString gives the language_country form; only the two exact values add the row,
		// so a locale such as en_GB or zh_TW gets no tip row.
		String language = Locale.getDefault().toString();
		if (("zh_CN".equals(language) == true)
				|| ("en_US".equals(language) == true)) {

			TwoLineWithSwitchElement periodBackupTipElement = new TwoLineWithSwitchElement();
			// The switch shows the stored tip state read at build time.
			boolean bSwitch = AppUseTip.getInstance().isPeriodTipOpen(context);
			periodBackupTipElement.setElementInfo(
					getString(R.string.Backup_tip_title),
					getString(R.string.Backup_tip_info), bSwitch);
			periodBackupTipElement
					.setElementType(CommDefine.SettingsType.PERIOD_BACKUP_TIP);

			mList.add(periodBackupTipElement);

		}

	}

	private void setShare(ArrayList<ListElementInterface> mList) {
		SingleListElement shareElement = new SingleListElement();
		shareElement.setText(getString(R.string.share_title));
		shareElement.setElementType(CommDefine.SettingsType.SHARE);

		mList.add(shareElement);
	}

	private void setFeedBack(ArrayList<ListElementInterface> mList) {
		String language = Locale.getDefault().toString();
		// Both a matching locale and cloud support are needed; failing either, no feedback row
		// appears.
		if ((language.equals("zh_CN") == true)
				|| (language.equals("en_US") == true)) {
			if (ApplicationConfig.getInstance().isSupportcloud()) {
				SingleListElement shareElement = new SingleListElement();
				shareElement.setText(getString(R.string.FeedBack));
				shareElement.setElementType(CommDefine.SettingsType.FEEDBACK);

				mList.add(shareElement);
			}
		}

	}

	private void setHelp(ArrayList<ListElementInterface> mList) {
		SingleListElement helpElement = new SingleListElement();
		helpElement.setText(getString(R.string.App_Help));
		helpElement.setElementType(CommDefine.SettingsType.HELP);

		mList.add(helpElement);
	}

	private void setHistory(ArrayList<ListElementInterface> mList) {
		SingleListElement historyElement = new SingleListElement();
		historyElement.setText(getString(R.string.History));
		historyElement.setElementType(CommDefine.SettingsType.HISTORY);

		mList.add(historyElement);
	}

	private void setUpgrade(ArrayList<ListElementInterface> mList) {
		SingleListElement updateElement = new SingleListElement();
		updateElement.setText(getString(R.string.CheckUpdate));
		updateElement.setElementType(CommDefine.SettingsType.CHECK_UPDATE);

		mList.add(updateElement);
	}

	private void setAbout(ArrayList<ListElementInterface> mList) {
		TitleListElement aboutTitle = new TitleListElement();
		aboutTitle.setText(getString(R.string.settings_about));
		aboutTitle.setElementType(CommDefine.SettingsType.TITLE);

		mList.add(aboutTitle);
	}

	private void setAccountsMgr(ArrayList<ListElementInterface> mList) {
		SingleListElement userMgrElement = new SingleListElement();
		userMgrElement.setText(getString(R.string.CloudBackup_UsrManage));
		userMgrElement.setElementType(CommDefine.SettingsType.CLOUD_USER_MGR);

		mList.add(userMgrElement);
	}

	private void setSelContactsBackup(ArrayList<ListElementInterface> mList) {
		SingleListElement selectContacsElement = new SingleListElement();
		selectContacsElement
				.setText(getString(R.string.select_contacts_to_backup));
		selectContacsElement
				.setElementType(CommDefine.SettingsType.SELECT_CONTACTS_BACKUP);

		mList.add(selectContacsElement);
	}

	private void setGroupsBackup(ArrayList<ListElementInterface> mList) {
		SingleListElement selectContacsElement = new SingleListElement();
		selectContacsElement
				.setText(getString(R.string.select_groups_to_backup));
		selectContacsElement
				.setElementType(CommDefine.SettingsType.SELECT_GROUPS_BACKUP);
		mList.add(selectContacsElement);
	}

	private void setCloudOKB(ArrayList<ListElementInterface> mList) {
		TwoLineElement CloudOnekeyBackupElement = new TwoLineElement();
		CloudOnekeyBackupElement.setTitle(
				getString(R.string.cloud_onekeybackup),
				getString(R.string.cloud_onekeybackup_info));
		CloudOnekeyBackupElement
				.setElementType(CommDefine.SettingsType.CLOUD_ONE_KEY_BACKUP);
		mList.add(CloudOnekeyBackupElement);
	}

	private void setLocalOKB(ArrayList<ListElementInterface> mList) {
		TwoLineElement TcardOnekeyBackupElement = new TwoLineElement();
		TcardOnekeyBackupElement.setTitle(
				getString(R.string.local_onekeybackup),
				getString(R.string.local_onekeybackup_info));
		TcardOnekeyBackupElement
				.setElementType(CommDefine.SettingsType.LOCAL_ONE_KEY_BACKPU);
		mList.add(TcardOnekeyBackupElement);
	}

	private void setAutoBackup(ArrayList<ListElementInterface> mList) {
		TwoLineWithSwitchElement autoBackupElement = new TwoLineWithSwitchElement();

		// Reads the saved auto-backup state each time the list is built.
		boolean bSwitch = new AutoBackupSettings().isAutoBackupOpen();

		autoBackupElement.setElementInfo(getString(R.string.auto_backup),
				getString(R.string.auto_backup_info), bSwitch);
		autoBackupElement.setElementType(CommDefine.SettingsType.AUTO_BACKUP);

		mList.add(autoBackupElement);
	}

	private void setBackupSimContacts(ArrayList<ListElementInterface> mList) {
		TwoLineWithSwitchElement backupSimContacts = new TwoLineWithSwitchElement();

		// The switch reflects the stored SIM-contacts setting at build time.
		boolean bSwitch = BackupSimContactsSettings.isBackupSimContacts();

		backupSimContacts.setElementInfo(
				getString(R.string.backupSimContacts),
				getString(R.string.backupSimContacts_info), bSwitch);
		backupSimContacts
				.setElementType(CommDefine.SettingsType.BACKUP_SIM_CONTACTS);

		mList.add(backupSimContacts);
	}

	private void setTitle(ArrayList<ListElementInterface> mList) {
		TitleListElement generalTitle = new TitleListElement();

		generalTitle.setText(getString(R.string.settings_general));
		generalTitle.setElementType(CommDefine.SettingsType.TITLE);

		mList.add(generalTitle);
	}

	protected void onListItemClick(android.widget.ListView l, View v,
			int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Each element carries the type set by the builder method that created it; TITLE,
		// PERIOD_BACKUP_TIP and BACKUP_SIM_CONTACTS rows fall to the default case and do nothing
		// here.
		ListElementInterface element = (ListElementInterface) adapter
				.getItem(position);
		CommDefine.SettingsType type = element.getElementType();
		switch (type) {
		case AUTO_BACKUP: {
			gotoNextView(AutoBackupSettingsActivity.class);
			break;
		}
		case LOCAL_ONE_KEY_BACKPU: {
			// The same activity is opened for both one-key rows; 1 marks the local row and 2 the
			// cloud row.
			gotoNextView(OneKeyBackupSettingsActivity.class, 1);

			break;
		}
		case CLOUD_ONE_KEY_BACKUP: {
			gotoNextView(OneKeyBackupSettingsActivity.class, 2);

			break;
		}
		case CLOUD_USER_MGR: {
			gotoUserManager();

			break;
		}
		case CHECK_UPDATE: {
			// The dialog is created before the thread starts, so the handler sees a non-null
			// dialog; if the field were null, the handler would return without reporting.
			showProcessDialog();

			// Records the use of this function, then sends the recorded usage.
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_CHECK_UPDATE);
			InfoMgr.send2Server();

			new Thread(new CheckUpdateThread()).start();

			break;
		}

		case HISTORY: {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_HISTORY);
			gotoNextView(LogFileView.class);
			break;
		}
		case HELP: {
			if (ApplicationConfig.getInstance().isHelpActivity2_2()) {
				gotoNextView(HelpActivity.class);
				break;
			} else {
				gotoNextView(Help.class);
				break;
			}

		}

		case SHARE: {
			InfoMgr.useFunc(InfoMgr.FUNC_TYPE.SETTINGS_SHARE);
			// When the share activity does not resolve, a plain-text chooser is used instead;
			// otherwise that activity is opened with app details.
			if (isSnsUnExist()) {
				share();
			} else {
				startQRcodeShareActivity();
			}
			break;
		}

		case SELECT_CONTACTS_BACKUP: {
			// Both selection screens need the SD card check to pass; otherwise only a short toast
			// appears and no screen opens.
			if (!CommonFunctions.checkSDCardIsEnabled(context)) {
				showNocardAlertDialog(SettingsActivity.this);
			} else {
				gotoNextView(SelectContactsBackupActivity.class);
			}

			break;
		}

		case SELECT_GROUPS_BACKUP: {
			if (!CommonFunctions.checkSDCardIsEnabled(context)) {
				showNocardAlertDialog(SettingsActivity.this);
			} else {
				gotoNextView(SelectGroupsBackupActivity.class);
			}

			break;
		}

		case FEEDBACK: {
			feedBack();
			break;
		}

		default:
			break;
		}

	}

	public void feedBack() {
		new FeedbackClient(this).feedback2();
	}

	private void showNocardAlertDialog(Context context) {
		Toast.makeText(context, R.string.NoCardTitle, Toast.LENGTH_SHORT)
				.show();
	}

	private void gotoUserManager() {
		CommonFunctions.prepareAuthEnvir(this, false);
	}

	private void gotoNextView(Class<? extends Activity> cls, int parame) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		// The int goes under the key OneKeyBackupType, so the opened activity can tell the local
		// row from the cloud row.
		bundle.putInt("OneKeyBackupType", parame);
		intent.putExtras(bundle);
		intent.setClass(this, cls);
		startActivity(intent);
	}

	private void gotoNextView(Class<? extends Activity> cls) {

		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super runs first; for home the result is forced to true, and for any other item its
		// answer is returned unchanged.
		boolean result = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home: {
			result = true;
			// Skips a second back press once the activity is already finishing.
			if (isFinishing() == false) {
				super.onBackPressed();
			}
			break;
		}

		default:
			// result already holds the answer of super.onOptionsItemSelected.
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Drops any queued update result before teardown. Setting dialog to null below makes a
		// message handled later return early instead of touching a dismissed dialog.
		myHandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		super.onDestroy();
	}

	private void showProcessDialog() {
		// Each check replaces the field with a new dialog. Touches outside do not close it, so it
		// stays up until the handler cancels it.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.CheckUpdate).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Runs the update query off the UI thread. A null result means the query failed and is
	 * reported as netWorkError. Any other result is reported as finish and carried in the message,
	 * so the finish branch can assume it is non-null.
	 */
	class CheckUpdateThread implements Runnable {

		@Override
		public void run() {
			Log.d(LOG_TAG, "AppsListBackupActivity Runnable begin");
			// what and obj are set below according to whether the query returned a result.
			Message message = new Message();
			// The result travels in the message, so the handler always sees this call's
			// result.
			UpdateApkInfo versionInfo = new UpdaterNew().getUpdateApkInfo();

			if (versionInfo == null) {
				message.what = netWorkError;
			} else {
				message.what = finish;
				message.obj = versionInfo;
			}

			// Posts to myHandler, so the result is handled on the handler's thread rather than
			// this worker thread.
			myHandler.sendMessage(message);

		}

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * looper and may work with dialogs and start activities.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after onDestroy (dialog null) or while finishing are ignored.
			if (isFinishing() || dialog == null) {
				return;
			}
			if (msg.what == finish) {
				// Stored in the field because gotoNewVersionInfoActivity reads it from there.
				mVersionInfo = (UpdateApkInfo) msg.obj;

				if (isFinishing() == false) {
					dialog.cancel();
				}

				// This is safe to dereference here: the worker only sends finish with a non-null
				// result in the message.
				if (mVersionInfo.hasUpdate()) {

					gotoNewVersionInfoActivity();
				} else {
					Log.d(LOG_TAG, "now is new version, no need to update");
					showNowIsNewVersionDialog(R.string.Upgrade,
							R.string.VersionIsUpToDate);
				}

			} else if (msg.what == netWorkError) {

				if (isFinishing() == false) {
					dialog.cancel();
				}

				// Reuses the alert helper, with an attention title and the network-closed text.
				showNowIsNewVersionDialog(R.string.Account_mgr_Attention,
						R.string.net_closed);

			}
		}
	};

	private void gotoNewVersionInfoActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passed as a Serializable extra under VERSION_INFO for UpdateVersionInfoActivity.
		bundle.putSerializable("VERSION_INFO", mVersionInfo);
		intent.putExtras(bundle);
		intent.setClass(context, UpdateVersionInfoActivity.class);
		context.startActivity(intent);
	}

	private void showNowIsNewVersionDialog(int msgTitleId, int messageResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msgTitleId);
		builder.setMessage(getString(messageResId));
		// The listener body is empty; the button only closes the alert.
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create();
		// No alert is shown for an activity that is finishing.
		if (isFinishing() == false) {
			builder.show();
		}
	}

	private boolean isSnsUnExist() {
		// Resolves one explicit component; MATCH_DEFAULT_ONLY limits matches to activities that
		// accept default intents. The method returns true when no activity matches.
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName comp = new ComponentName("com.talletia.snsshare",
				"com.talletia.snsshare.SnsUpdateStatusActivity");
		mIntent.setComponent(comp);

		List<ResolveInfo> aList = getPackageManager().queryIntentActivities(
				mIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean empty = aList.isEmpty();
		Logging.d("mmiShare isSnsUnExist:" + empty);
		return empty;
	}

	private void startQRcodeShareActivity() {
		Logging.d("mmiShare call sns");
		// Opens the share activity with the launcher title, the icon encoded as PNG bytes, and
		// fixed descriptive extras.
		Intent intent = new Intent();
		intent.setClassName("com.talletia.snsshare",
				"com.talletia.snsshare.SnsUpdateStatusActivity");
		intent.putExtra("show_other", true);
		intent.putExtra("appShowName",
				getResources().getString(R.string.appLauncherTitle));
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.mainlaunch_onekeybackup);
		intent.putExtra("appIcon", bitmap2Bytes(bmp));
		intent.putExtra("appName", "BackupAndRestore");
		intent.putExtra("versionCode", 0);
		intent.putExtra("versionName", "1.3.0");
		intent.putExtra("country", "GENERIC");
		intent.putExtra("operator", "GENERIC");
		intent.putExtra("device", "GENERIC");
		startActivity(intent);
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored by the encoder; the result is
		// the whole encoded image.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private final static String SHARE_ADDR = "share.example/download/index.html";

	private void share() {
		Logging.d("mmiShare call");
		// The text is the shared_information string, a space, then SHARE_ADDR. The chooser title
		// joins the share title and the app's launcher title with a space.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_information)
				+ " " + SHARE_ADDR);
		startActivity(Intent.createChooser(
				intent,
				getString(R.string.share_title)
						+ " "
						+ getString(R.string.appLauncherTitle)));
	}
}
