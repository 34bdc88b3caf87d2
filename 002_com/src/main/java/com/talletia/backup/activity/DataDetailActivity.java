/*
 * Base screen for one backup or restore run. It loads data entries on a background thread, shows
 * them as selectable circles with a select-all toggle, and then draws per-type and overall
 * progress from reporter messages. onCreate shows a waiting view and starts RefreshListTask, which
 * runs loadData and, unless stopped, posts MSG_DONE to myHandler on the main thread to build
 * dataList and the views. Subclasses send work messages to a handler from createDataHandler, which
 * routes them through processDataMsg. A partial wake lock from init is released once every worker
 * thread reports completion, or in onDestroy.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr.FUNC_TYPE;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.FlagLoadListThreadStop;
import com.talletia.backup.view.CircleDataType;
import com.talletia.backup.view.CircleProgressBar;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class DataDetailActivity extends ProcessingActivity
		implements OnClickListener, ControlEventActivity {
	/**
	 * Dialog id that shares the cancel dialog's content text but gets a no-space title; it differs
	 * from DIALOG_BACKUP_CANCLE (4).
	 */
	private final static int ONEKEY_NO_SPACE = 5;
	private ImageView selectAllView = null;
	protected ImageView backImage = null;
	/**
	 * Stays null until MSG_DONE is handled, so any method that loops over it before loading
	 * finishes throws NullPointerException.
	 */
	protected List<Data> dataList = null;
	/**
	 * Once true, the data handler drops every message, and writeLogFile records a cancel for every
	 * entry of a backup (processType 1).
	 */
	protected boolean isCancel = false;

	/**
	 * Grows by one per REPORT_PROCESS message across all tasks and is never reset here; it is
	 * drawn against totalNumber on the overall circle.
	 */
	private int currentTotalNumber = 0; // 当前备份的总条数
	private int currentTaskTotalNumber = 0; // 当前任务的总条数

	private int backupThreadFinishCount = 0; // 备份完成的任务数，等于threadCount时，表示所有备份均完成
	/**
	 * Only tasks whose end result is not a cancel are added; the list is passed to
	 * dataMessageCompleted.
	 */
	private List<Integer> taskList = new ArrayList<Integer>(); // 保存完成状态的任务ID

	protected CircleProgressBar operateCircle = null;

	protected int totalNumber = 0;
	/**
	 * Completion fires only when the finished count equals this value exactly, e.g. with 3 threads
	 * on the third REPORT_COMPLETED.
	 */
	protected int threadCount = 0; // 线程数

	private WakeLock mWakeLock = null;
	/**
	 * Checked after loadData; when set, MSG_DONE is not sent and the screen stays in its waiting
	 * state.
	 */
	protected FlagLoadListThreadStop stopFlag = new FlagLoadListThreadStop();
	protected boolean bCloudRestore = false;

	protected final int[] ResArray = { R.id.data_item_1, R.id.data_item_2,
			R.id.data_item_3, R.id.data_item_4, R.id.data_item_5,
			R.id.data_item_6, R.id.data_item_7, R.id.data_item_8,
			R.id.data_item_9, R.id.data_item_10, R.id.data_item_11,
			R.id.data_item_12, R.id.data_item_13, R.id.data_item_14 };

	/**
	 * Built on the thread that constructs the activity, so handleMessage runs there and may touch
	 * views even though loading ran on RefreshListTask.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 130828: 数据加载完成，显示列表
			if (msg.what == BackupCommonUtils.MSG_DONE) {
				// dataList is rebuilt before the size check, so a load that yields nothing shows
				// the empty state.
				initDataView();

				// These init calls set selectAllView and operateCircle, which the selection and
				// progress code later relies on.
				if (dataList != null && dataList.size() >= 1) {
					findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
					findViewById(R.id.dataView).setVisibility(View.VISIBLE);
					initTitle();
					initBottomView();
					initOprateBottomView();
				} else {
					// Empty state reuses the wait view with the empty icon and texts; select-all
					// and the bottom bar stay hidden from showWaiting.
					findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
					findViewById(R.id.localDataWaitIcon).setBackgroundResource(
							R.drawable.empty_icon);
					((TextView) findViewById(R.id.localDataWaitText))
							.setText(R.string.Empty);
					((TextView) findViewById(R.id.localDataWaitTextMore))
							.setText(R.string.OpenAutoBackup);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_data_detail);
		// Hook that is empty here; it runs before loading starts, so loadData can use whatever a
		// subclass sets in it.
		getDataFromActivity();

		showWaiting();
		startLoadTask();
	}

	protected void getDataFromActivity() {

	}

	/**
	 * Hides selection, bottom bar and list and shows the loading icon and texts until MSG_DONE
	 * arrives.
	 */
	private void showWaiting() {
		findViewById(R.id.selectAll).setVisibility(View.GONE);
		findViewById(R.id.bottom).setVisibility(View.GONE);
		findViewById(R.id.dataView).setVisibility(View.GONE);
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(
				R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText))
				.setText(R.string.inLoading);
		((TextView) findViewById(R.id.localDataWaitTextMore))
				.setText(R.string.Waiting_Message);
	}

	private void startLoadTask() {
		new RefreshListTask().start();
	}

	/**
	 * Runs loadData off the main thread and hands the result back through myHandler.
	 */
	private class RefreshListTask extends Thread {
		@Override
		public void run() {
			loadData();
			if (!stopFlag.isbStopLoadThread()) {
				Message message = new Message();
				message.what = BackupCommonUtils.MSG_DONE;
				myHandler.sendMessage(message);
			}
		}
	}

	private void initBottomView() {

		operateCircle = (CircleProgressBar) findViewById(R.id.operateCircle);
		operateCircle.setEnable(true);
		findViewById(R.id.bottom).setVisibility(View.VISIBLE);
	}

	private void initTitle() {
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		selectAllView = (ImageView) findViewById(R.id.selectAll);
		selectAllView.setOnClickListener(this);
		selectAllView.setVisibility(View.VISIBLE);
	}

	private void initDataView() {
		dataList = new ArrayList<Data>();
		initData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			super.onBackPressed();
			break;

		case R.id.selectAll:
			// If every enabled entry is checked, all are cleared, otherwise all are checked: with
			// 3 enabled and 2 checked, isSelectedAll is false, so all three become checked and the
			// icon shows selected.
			boolean selected = isSelectedAll();
			setSelectAllImage(!selected);
			setSelectedAll(!selected);
			setSelectedTextView(false);
			break;
		default:
			// Any other id is treated as a data circle's view id.
			clickDataCircle(id);
			break;
		}
	}

	private void setSelectAllImage(boolean selected) {
		if (selected) {
			selectAllView.setImageResource(R.drawable.z_selected_all);
		} else {
			selectAllView.setImageResource(R.drawable.z_select_all);
		}
	}

	/**
	 * Only the first entry whose circle id matches is toggled; an id with no match changes nothing
	 * but still refreshes the select-all icon.
	 */
	private void clickDataCircle(final int clickID) {
		for (Data data : dataList) {
			if (data.getCircle().getId() == clickID) {
				setSelected(data);
				break;
			}
		}

		setSelectAllImage(isSelectedAll());
		setSelectedTextView(false);
	}

	private void setSelected(Data data) {
		// Disabled entries ignore clicks; picture and check flag flip together so they stay in
		// step.
		if (!data.isEnable()) {
			return;
		}
		boolean bCheck = data.isCheck();
		data.setDataTypePicture(!bCheck);
		data.setCheck(!bCheck);
	}

	/**
	 * Disabled entries are skipped, so an empty list or one with only disabled entries counts as
	 * all selected.
	 */
	private boolean isSelectedAll() {
		for (Data data : dataList) {
			if (data.isEnable() && !data.isCheck()) {
				return false;
			}
		}
		return true;
	}

	private void setSelectedAll(boolean selected) {
		for (Data data : dataList) {
			if (data.isEnable()) {
				data.setDataTypePicture(selected);
				data.setCheck(selected);
			}
		}
	}

	/**
	 * Needs initTitle to have run, since selectAllView is null before that.
	 */
	protected void setDataDetailSelectEnable(boolean enable) {
		selectAllView.setClickable(enable);
		for (Data data : dataList) {
			CircleDataType dataCircleView = data.getCircle();
			dataCircleView.setClickable(enable);
		}
	}

	/*
	 * 这里控制所有数据类型中的选中(即选择对应的resource Array)
	 */
	protected void setDataTypePicture(boolean selected) {
		for (Data data : dataList) {
			if (!data.isEnable()) {
				continue;
			}
			data.setDataTypePicture(selected);
		}
	}

	/**
	 * Returns a new list of the enabled and checked entries, in dataList order.
	 */
	protected List<Data> getSelectedDataList() {
		List<Data> selectedDataList = new ArrayList<Data>();
		for (Data data : dataList) {
			if (data.isEnable() && data.isCheck()) {
				selectedDataList.add(data);
			}
		}

		return selectedDataList;
	}

	/**
	 * The handler binds to the calling thread. Once isCancel is set it drops every message,
	 * completion included; message types processDataMsg does not know go to the default Handler
	 * handling.
	 */
	protected Handler createDataHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (isCancel) {
					return;
				}
				if (!processDataMsg(msg)) {
					super.handleMessage(msg);
				}
			};
		};
	}

	// 这里处理backup, restore的消息
	private boolean processDataMsg(Message msg) {
		// REPORT_COMPOSER_COUNTS and REPORT_FAKE_PROCESS count as handled but change nothing.
		boolean bProcessed = true;
		switch (msg.what) {
		case IProgressReporter.REPORT_START: // 开始
			handleDataMessageStart(msg);
			break;
		case IProgressReporter.REPORT_PROCESS: // 处理中
			handleDataMessageProcessint(msg);
			break;
		case IProgressReporter.REPORT_END: // 结束
			handleDataMessageEnd(msg);
			break;
		case IProgressReporter.REPORT_COMPOSER_COUNTS:
		case IProgressReporter.REPORT_FAKE_PROCESS:
			break;
		case IProgressReporter.REPORT_COMPLETED: // 完成
			handleDataMessageCompleted(msg);
			break;
		case IProgressReporter.REPORT_CLOUDRESTORE_FINISH:
			handleCloudRestoreFinish(msg);
			break;
		case IProgressReporter.REPORT_CLOUDDOWNLOAD_STATUS:
			handleCloudRestoreDownloadFinish(msg);
			break;
		case IProgressReporter.REPORT_CLOUD_RESTORE_START:
			handleStartCloudLoading();
			break;
		default:
			bProcessed = false;
			break;
		}

		return bProcessed;
	}

	protected void handleCloudRestoreFinish(Message msg) {
		// 子类去处理
	}

	protected void handleStartCloudLoading() {
		// 子类去处理
	}

	protected void handleCloudRestoreDownloadFinish(Message msg) {
		// 子类去处理
	}

	/**
	 * The task id is matched against the DataType ordinal, and the maximum is reset to the entry's
	 * number on each call: ordinal 2 with number 50 and cur 10 draws 10 of 50.
	 */
	private void setCircleProgress(int type, int cur) {
		for (Data data : dataList) {
			if (data.getDataType().ordinal() == type) {
				data.getCircle().setMaxProgress(data.getNumber());
				data.getCircle().setProgress(cur);
				break;
			}
		}
	}

	private void setTotalProgress() {
		operateCircle.setMaxProgress(totalNumber);
		operateCircle.setProgress(currentTotalNumber);
	}

	/**
	 * arg2 is kept as the current task total; the task's circle restarts at 0 and the overall
	 * circle is redrawn.
	 */
	private void handleDataMessageStart(Message msg) {
		int curTask = msg.arg1;
		currentTaskTotalNumber = msg.arg2;

		setCircleProgress(curTask, 0);

		setTotalProgress();
	}

	/**
	 * arg2 is the running count within the task, not a step: messages with arg2 1, 2, 3 leave the
	 * circle at 3 while the overall count rises by 3.
	 */
	private void handleDataMessageProcessint(Message msg) {
		int curTask = msg.arg1;
		int curTaskDataCount = msg.arg2;

		currentTotalNumber++;

		setCircleProgress(curTask, curTaskDataCount);

		setTotalProgress();
	}

	/**
	 * arg2 is the result code. A non-cancel result is shown on the matching circle and the task id
	 * is recorded. A cancel deletes the backup files and shows the cancel dialog, returning before
	 * insertDataStatusItem.
	 */
	private void handleDataMessageEnd(Message msg) {
		int curTask = msg.arg1;
		int ret = msg.arg2;
		// 8195: 空间不足
		if (ret != CommDefine.OKB_TASK_CANCEL) {
			for (Data data : dataList) {
				if (data.getDataType().ordinal() == curTask) {
					data.getCircle().setResult(ret);
					break;
				}
			}

			taskList.add(curTask);
		} else {
			deleteDataBackupFile();
			showMyDialog(DIALOG_BACKUP_CANCLE);
			return;
		}

		// Only during a cloud restore does the subclass get each task's result.
		if (bCloudRestore) {
			insertDataStatusItem(curTask, ret);
		}
	}

	protected void insertDataStatusItem(int task, int ret) {
		// 给子类重载的
	}

	protected final static int DIALOG_BACKUP_CANCLE = 4;

	/**
	 * Both dialog ids share the content text and differ only in title; other ids do nothing.
	 */
	protected void showMyDialog(int id) {
		switch (id) {
		case ONEKEY_NO_SPACE:
		case DIALOG_BACKUP_CANCLE: {
			String title = null;
			String content = getString(R.string.ProcessBackCancleContent)
					.toString();
			if (id == ONEKEY_NO_SPACE) {
				title = getString(R.string.NoSpace).toString();
			} else {
				title = getString(R.string.ProcessBackCancleTitle).toString();
			}
			showDialogCancleBackup(title, content);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The confirm button and cancelling the dialog both lead to closeSelf; confirm also dismisses
	 * the dialog first.
	 */
	private void showDialogCancleBackup(String title, String content) {
		final DialogConfirm dialog = new DialogConfirm(this,
				R.layout.dialog_custom, title, content, true, true);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						closeSelf();
					}
				});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				closeSelf();

			}
		});
	}

	/**
	 * Deletes a directory under the data path, then returns to LauncherActivity; SINGLE_TOP with
	 * CLEAR_TOP reuses an existing launcher instance and finishes the activities above it, this
	 * one included.
	 */
	protected void closeSelf() {
		FileHelper.delDir(PathInfo.getDataFullPath()
				+ "hippopotomonstrosesquippedaliophobia");
		Intent in = new Intent(DataDetailActivity.this, LauncherActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	private void handleDataMessageCompleted(Message msg) {
		// Counts REPORT_COMPLETED messages; the finish step runs once, when the count reaches
		// threadCount.
		backupThreadFinishCount++;
		if (backupThreadFinishCount == this.threadCount) {

			releaseWakeLock();
			operateCircle.setText(getString(R.string.Done));
			dataMessageCompleted(taskList);
		}
	}

	/**
	 * The partial wake lock keeps the CPU running while the screen is off; subclasses must call
	 * this to take it.
	 */
	protected void init() {
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FM");
		mWakeLock.acquire();
	}

	protected void releaseWakeLock() {
		// The null check and the reset to null make a second release, e.g. completion followed by
		// onDestroy, do nothing.
		if (mWakeLock != null) {
			mWakeLock.release();
			Logging.i("PARTIAL_WAKE_LOCK release");
			mWakeLock = null;
		}
	}

	protected abstract void dataMessageCompleted(List<Integer> taskIds);

	protected abstract void deleteDataBackupFile();

	protected abstract void loadData();

	protected abstract void initOprateBottomView();

	protected abstract void initData();

	protected abstract void setSelectedTextView(boolean selected);

	protected abstract void sdcardReceiverRegister();

	@Override
	protected void onDestroy() {
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, re-registering the SD card receiver and marking this as the top
		// activity.
		sdcardReceiverRegister();
		ActivityForUnMountTCard.getInstance().setTopActivity(this);
		super.onResume();
	}

	/*
	 * 以下函数是Activity控制接口。
	 */
	// bHold = true表示activity阻止接受主界面事件，false则正常接受
	private boolean m_bHoldEvent = false;

	// 阻塞activity
	public void setHoldEventFlag() {
		m_bHoldEvent = true;
	}

	// 开启事件监听
	public void resetHoleEventFlag() {
		m_bHoldEvent = false;
	}

	/**
	 * Builds one "name result" line per entry, joined by newlines, and saves them as a single
	 * dated LogEntry. Each entry's result comes from its circle's result picture, and an unknown
	 * picture is logged as cancel. Usage statistics are recorded per entry along the way.
	 */
	protected void writeLogFile(final int processType, final int position,
			List<Data> dataList) {
		String strDate = CommonFunctions.getCurrentDate();
		StringBuffer buf = new StringBuffer();
		for (Data data : dataList) {
			String ret = null;
			if (isCancel && processType == 1) {
				ret = getString(R.string.CANCLE);
			} else {
				int retPic = data.getCircle().getResultPic();
				ret = getResultStr(retPic);
				if (ret == null) {
					ret = getString(R.string.CANCLE);
				}
			}
			if (buf.length() > 0) {
				buf.append("\n");
			}
			DataType type = data.getDataType();
			buf.append(getString(CommonFunctionsStringRes.getDataNameRes(type)))
					.append(" ").append(ret);

			writeDefEvent(processType, position, data);

		}
		LogEntry entry = new LogEntry(processType, "", position, strDate,
				buf.toString());
		LogFile.getInstance().setLogFile(entry);
		// 备份好友
		if (this instanceof FriendsDetailActivity) {
			InfoMgr.useFunc(FUNC_TYPE.LOCAL_BACKUP_FRIENDS);
		}
	}

	private void writeDefEvent(final int processType, final int position,
			final Data data) {
		// position: 2 云端, 1 本地
		if (position == 2) {
			// processType 1 records a backup and 2 a restore; any other type or position records
			// nothing.
			if (processType == 1) {
				InfoMgr.cloudBackup(data.getDataType(), data.getNumber());
			} else if (processType == 2) {
				InfoMgr.cloudRestore(data.getDataType(),
						data.getNumber());
			}
		} else if (position == 1) {
			if (processType == 1) {
				InfoMgr.localBackup(data.getDataType(),
						data.getNumber());
			} else if (processType == 2) {
				InfoMgr.localRestore(data.getDataType(),
						data.getNumber());
			}
		}

	}

	/**
	 * Maps the success and failure drawables to text; any other value gives null, which the caller
	 * logs as cancel.
	 */
	private String getResultStr(int retPic) {
		if (R.drawable.succeed == retPic) {
			return getString(R.string.BackResSuccess);
		} else if (R.drawable.failed == retPic) {
			return getString(R.string.BackResFail);
		}
		return null;
	}
}
