/*
 * Lists restorable backups and opens one when it is tapped. On creation, and again when the user
 * picks the extra menu entry, a worker thread rebuilds the backup list while a spinner dialog
 * blocks the screen. With that entry it first copies loose .vcf files found under the storage root
 * into the data folder, so the scan picks them up. The worker hands the files and rows to the
 * presenter, then posts the rows to myHandler, which refreshes the list on the UI thread. While
 * the hold flag is set, key, touch, trackball and accessibility events are swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.BackupFileInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.presenter.RestoreListAdapter;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.DataRestoreFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataRestoreListActivity extends ListActivity implements
		ControlEventActivity {
	/**
	 * Backing list shared with myAdapter; it is only changed on the UI thread inside myHandler.
	 */
	private List<Map<String, Object>> m_listData = new ArrayList<Map<String, Object>>();
	private RestoreListAdapter myAdapter;
	List<BackupFileInfo> mFiles = null;

	private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();
	private ProgressDialog waitingDialog = null;
	private int loadType = 0;
	private String startActivity = null;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == BackupCommonUtils.MSG_DONE) { // 加载完成
				// The dialog is dismissed only while the activity is not finishing.
				if (!DataRestoreListActivity.this.isFinishing()) {
					waitingDialog.dismiss();
				}
				// The worker's rows are put into m_listData here on the UI thread, and the list is
				// told at once.
				m_listData.clear();
				// A null result leaves the list empty rather than keeping the old rows.
				if (msg.obj != null) {
					m_listData.addAll((List<Map<String, Object>>) msg.obj);
				}
				myAdapter.notifyDataSetChanged();
			} else if (BackupCommonUtils.MSG_WAITING == msg.what) { // 进度详情
				// Progress updates carry the text under the "detail" key of the message bundle.
				String item = msg.getData().getString("detail");
				waitingDialog.setMessage(item);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 如果不是ZTE Theme则设置成默认
		if (!CommonFunctions.getIsZTETheme()) {
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datarestorelayout);
		mPresenter.setContext(this);

		myAdapter = new RestoreListAdapter(this,
				R.layout.data_restore_list_item, m_listData, 1);
		setListAdapter(myAdapter);

		Intent intent = getIntent();
		if (null != intent) {
			// The extra key is spelled "startActiity"; a sender must use the same spelling.
			// onBackPressed uses this value.
			startActivity = intent.getStringExtra("startActiity");
			mPresenter.setStartActivity(startActivity);
			// Without a "type" extra, loadType keeps its initial 0.
			loadType = intent.getIntExtra("type", loadType);
			mPresenter.setDateType(loadType);
		}

		showWaitingDialog();
		Thread task = new RefreshRestoreListTask();
		task.start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 联系人类型
		if (loadType == 101) {
			menu.add(0, R.string.loadOtherVcardFiles, 0,
					R.string.loadOtherVcardFiles);
		}
		return super.onCreateOptionsMenu(menu);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.string.loadOtherVcardFiles:
			showWaitingDialog();
			// A fresh thread is used each time, since a Thread can be started only once.
			RefreshRestoreListTask task = new RefreshRestoreListTask();
			task.setLoadOtherVCards(true);
			task.start();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private class RefreshRestoreListTask extends Thread {
		boolean loadOtherVCards = false;

		public void setLoadOtherVCards(boolean val) {
			loadOtherVCards = val;
		}

		private void loadOtherVcards() {
			if (loadOtherVCards) {
				String rootPath = PathInfo.getRootPath();
				File rootDir = new File(rootPath);

				load1OtherDirVcards(rootDir);
			}
		}

		private void load1OtherDirVcards(File dir) {
			if (dir.exists() && dir.isDirectory()) {
				List<String> paths = PathInfo.getRestorePathList();
				for (String path : paths) {
					// Any folder under a restore path is skipped, so existing backups are never
					// copied into themselves.
					if (dir.getAbsolutePath().startsWith(path)) {
						return;
					}
				}

				File[] files = dir.listFiles();
				if (files == null || files.length < 1) {
					return;
				}

				// Reports the folder now being scanned to myHandler before its entries are walked.
				CommonFunctions.sendDetailMsg(DataRestoreListActivity.this,
						myHandler, dir.getAbsolutePath());

				for (File file : files) {
					if (!file.exists()) {
						continue;
					}

					// Subfolders are walked depth first before later siblings.
					if (file.isDirectory()) {
						load1OtherDirVcards(file);
					} else if (file.isFile()) {
						load1Vcard(file);
					}
				}
			}
		}

		private void load1Vcard(File file) {
			if (!file.exists() || !file.isFile()) {
				return;
			}
			String fileName = file.getName();
			// Only the lowercase and uppercase suffixes match. Both are four characters long, so
			// one substring call strips either one.
			if (fileName.endsWith(".vcf") || fileName.endsWith(".VCF")) {
				fileName = fileName.substring(0,
						fileName.length() - ".vcf".length());
				StringBuffer sb = new StringBuffer(128);

				// For example, Work.VCF becomes data path + "Work/Contact/contact.vcf", and that
				// folder is created before the copy. Two files with the same base name map to the
				// same target.
				sb.append(PathInfo.getDataFullPath()).append(fileName)
						.append(File.separator).append("Contact");
				String destFileName = sb.toString();
				CommonFunctionsFile.mkSdDir(destFileName);

				sb.append(File.separator).append("contact.vcf");
				destFileName = sb.toString();

				FileHelper.copyFileToFile(file.getAbsolutePath(), destFileName);
			}
		}

		@Override
		public void run() {
			// Clears a fixed subfolder of the data path before anything is copied or scanned.
			FileHelper.delDir(PathInfo.getDataFullPath()
					+ "hippopotomonstrosesquippedaliophobia");

			// Runs before the scan, so the copied vCards show up as backups in the same pass.
			loadOtherVcards();

			DataRestoreFileInfo drfi = DataRestoreFileInfo.getInstance();
			mFiles = drfi.getFileInfoFromPath(DataRestoreListActivity.this,
					loadType);
			// The singleton is filled with these files before getFileData builds the rows from
			// them.
			drfi.setFileInfo(mFiles);
			List<Map<String, Object>> mapList = drfi.getFileData();

			DataLoadMgr.DATA data = new DataLoadMgr.DATA();
			data.mFiles = mFiles;
			data.mData = mapList;
			// The presenter receives the files before the list shows them, so a later item click
			// can look up the entry by position.
			mPresenter.setData(data);

			Message message = new Message();
			message.what = BackupCommonUtils.MSG_DONE;
			message.obj = mapList;
			myHandler.sendMessage(message);
		}
	}

	private void showWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getString(R.string.Waiting_Message)
				.toString());
		waitingDialog.setCanceledOnTouchOutside(false);

		// Cancelling the dialog with the back key acts like pressing back, so it leaves the screen
		// rather than showing a half-loaded list.
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		waitingDialog.show();

	}

	@SuppressLint("Override")  
	public void onBackPressed() {
		// The compared string is the Class.toString form, "class " plus the full class name, so
		// the sender must pass that exact text.
		if (startActivity != null
				&& startActivity.equals(InitBackupActivity.class.toString())) {
			Intent in = new Intent(this, InitBackupActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an InitBackupActivity already in the stack rather
			// than stacking a new one.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(in);
		}

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume, so SD card changes are handled while this screen is shown.
		mPresenter.setSDCardBroadcastReceiver();
		ActivityForUnMountTCard.getInstance().setTopActivity(this);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		mPresenter.sdCardRestoreDetail(l, position, RestoreFilesDetail.class,
				EnterPassWord.class);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);

	}

	private boolean m_bHoldEvent = false;

	@Override
	public void setHoldEventFlag() {
		m_bHoldEvent = true;
	}

	@Override
	public void resetHoleEventFlag() {
		m_bHoldEvent = false;
	}

	@SuppressLint("Override")
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks the event as consumed, so no view receives it.
		return m_bHoldEvent ? true : super.dispatchKeyEvent(event);
	}

	@SuppressLint("Override")
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return m_bHoldEvent ? true : super
				.dispatchPopulateAccessibilityEvent(event);
	}

	@SuppressLint("Override")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return m_bHoldEvent ? true : super.dispatchTouchEvent(ev);
	}

	@SuppressLint("Override")
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return m_bHoldEvent ? true : super.dispatchTrackballEvent(ev);
	}
}
