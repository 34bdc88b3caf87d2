/*
 * Drives the screen that shows a cloud backup or restore while it runs, and turns the work's
 * progress messages into list rows, a progress bar, a percent label, result dialogs and log
 * entries. The activity first calls setContext, then getDataFromLastActivity and setDataListView,
 * and only then startOpt, since the message handlers read dataMapList and myAdapter. startOpt
 * takes a partial wake lock and starts a worker thread running CBBackupStack, which reports
 * through a ProgressReporter whose Handler runs processMsg. Per-task start, progress and end
 * messages update the matching rows and the overall counters, and a finish message releases the
 * wake lock, shows the summary or an error dialog, and writes the logs. Lifecycle hooks show or
 * remove a background notification through BackgroundRunningService while the screen is hidden.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBBackupStack;
import com.talletia.backup.cloudbackup.CBProcStatus;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.AnimationRotateMgr;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.TypeConvertClass;
import com.talletia.backup.view_blueBG.RestoreHistoryDataUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all state for one backup or restore run. mOptType picks the mode, with 1 meaning backup
 * and every other value taking the restore paths.
 */
public class CBProcessViewPresenter {
	public static final String DBTYPE_LIST = "AppList";
	public static final String MAP_DATA_ANIMATION_IMAGE = "animationDrawable";
	/**
	 * Public message codes for callers. The dispatch in processMsg does not handle them.
	 */
	public static final int MSG_BACKUPFINISH = 0x5000;
	public static final int MSG_BACKUPPROCESSINT = 0x5001;
	
	/**
	 * Dialog ids passed to showResultDialog. Any other id makes it return without showing a
	 * dialog.
	 */
	private static final int DIALOG_FINISH_OK_ID = 16;
	private static final int DIALOG_FINISH_ERR_ID = 17;
	private static final int DIALOG_FINISH_CANCEL_ID = 18;
	private static final int DIALOG_FINISH_TCARD_UMMOUNT = 19;
	/**
	 * Keys for getStringData, mapped per mode to string resources. They are not resource ids
	 * themselves.
	 */
	private static final int STR_BTNGO = 0x100;

	private static final int STR_TITLE = 0x101;
	private static final int STR_DIALOG_TITLE = 0x102;
	private static final int STR_DIALOG_TITLE_SUCCESS = 0x103;
	private static final int STR_DIALOG_TITLE_FAILED = 0x104;
	private static final int STR_DIALOG_PROCING = 0x105;

	private static final int STR_DIALOG_RESULT_OPT = 0x106;
	private static final int STR_DIALOG_BACKUPINIT = 0x107;
	private static final int STR_DIALOG_SENDDATA = 0x108;
	private static final int STR_DIALOG_RECVDATA = 0x109;
	private static final int STR_DIALOG_FAILED = 0x110;
	private static final int STR_DIALOG_CANCELED = 0x111;
	private static final int STR_DIALOG_CANCELED_TITLE = 0x112;
	private static final int STR_DIALOG_TCARD_UNMOUNT_TITLE = 0x113;
	private static final int STR_DIALOG_TCARD_UNMOUNT = 0x114;

	public static final int STATUS_OK = 0;
	public static final int STATUS_ERR = 1;
	
	private static final String TAG = "CBProcessViewPresenter";

	/**
	 * Holder for the views that the activity hands over in setContext. mPromptTv is replaced by
	 * initPromptTextView.
	 */
	public static class ProcViews {
		public Button updateButton;
		public Button btnCancel;
		public TextView mWait;
		public TextView mPromptTv;
		public ProgressBar mProgressBar;
		public TextView mPercentTxt;
		public ImageView line;
	}

	private Context context = null;
	private Activity activity = null;
	private int mOptType = 1;
	/**
	 * One map per list row, with keys DATA_TYPE, DATA_NAME, PERCENT, STATUS and
	 * MAP_DATA_ANIMATION_IMAGE. For backup, the last row is the upload row. For restore, row 0 is
	 * the download row. Neither extra row has a DATA_TYPE.
	 */
	private List<Map<String, Object>> dataMapList = null;
	private DataProcessListAdapter myAdapter = null;
	private ProcViews mProcViews = null;
	/**
	 * Bytes moved, which getNetworkFlow formats. resetProcStatus zeroes it at start, and a
	 * non-negative finish result overwrites it.
	 */
	private long mDataSize = 0;
	private CBBackupStack mBackupContr = null;
	private ProgressDialog mProDialog = null;
	private String mErrResult = null;
	private boolean bImageUI40 = false;
	private Class<? extends Activity> clsLauncher = null;
	private ArrayList<Integer> dbIntList;
	private ArrayList<DataType> mDbTypeList;
	
	
	/**
	 * Item count for all tasks, set by REPORT_COMPOSER_COUNTS. While it is 0,
	 * handleMessageProcessint does not update the bar.
	 */
	private int totalTaskDataCount = 0;
	/**
	 * Ordinal of the DataType being processed. It stays -1 until the first REPORT_START, so
	 * progress messages before then are ignored.
	 */
	private int curTask = -1;
	private int curTaskDataCount = 0;
	private int curTaskDataIndex = 0;
	/**
	 * Sum of the last progress index of every ended task. Adding it to the current index gives a
	 * running count across all tasks.
	 */
	private int finshTaskDataCount = 0;
	
	private ProgressReporter reporter;
	private boolean bFinished = false;
	PowerManager.WakeLock mWakeLock;
	/**
	 * Collects one status item per ended non-cancelled task. saveBackupRestoreLogs reads these
	 * items in order.
	 */
	CBProcStatus procStatus = new CBProcStatus();
	/**
	 * Counts tasks that ended with success or no-data. It is shown in the tempForTest view on
	 * finish.
	 */
	private int successNum = 0;
	
	/**
	 * Ordinals of ended non-cancelled tasks. After a backup, these feed the notify values and the
	 * prefs file.
	 */
	private List<Integer> taskList = new ArrayList<Integer>();
	
	// tag for sending progress percent to background service
	public int percentBackground = 0;
	// tag for backup canceled, so onStop shows no background notification
	private boolean isCancelToOnStop = false;
	// tag for background notification shown for 2_3
	private boolean isNotificationShowing = false;
	
	public CBProcessViewPresenter() {
	}

	/**
	 * Must be called before any other method, since almost all of them use context, activity or
	 * mProcViews.
	 */
	public void setContext(Context ctx, Activity act, ProcViews views) {
		context = ctx;
		activity = act;
		mProcViews = views;
	}
	
	public void setbImageUI40(boolean bImageUI40) {
		this.bImageUI40 = bImageUI40;
	}

	public int getmOptType() {
		return mOptType;
	}
	
	public void setNextActivity(Class<? extends Activity> cls) {
		clsLauncher = cls;
	}
	
	/**
	 * get type(backup and restore) and datas which they are choosed in last
	 * activity
	 */
	public boolean getDataFromLastActivity() {
		// check the backup or restore.
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		if (null == bundle) {
			Logging.e("bundle null");
			return false;
		} else{
			mOptType = bundle.getInt("OptType");
			dbIntList = bundle.getIntegerArrayList(DBTYPE_LIST);
			mDbTypeList = TypeConvertClass.getInstance().
					converIntArrayToEnumArray(dbIntList);
			return true;
		}
	}

	/**
	 * Looks up the prompt view, stores it in mProcViews, and picks the backup or restore prompt
	 * text from mOptType.
	 */
	public void initPromptTextView() {
		mProcViews.mPromptTv = (TextView) activity.findViewById(R.id.PromptTxt);
		if (1 == mOptType) {
			mProcViews.mPromptTv.setText(R.string.CloudBackupPrompt);
		} else {
			mProcViews.mPromptTv.setText(R.string.CloudRestorePrompt);
		}
	}
	
	/**
	 * Shows or hides the view with GONE, so a hidden view takes no layout space, and returns it
	 * for the caller to keep.
	 */
	public TextView initTextView(int viewID, boolean bShow) {
		TextView tv = (TextView) activity.findViewById(viewID);
		if (bShow) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		return tv;
	}

	/**
	 * dismiss the progress dialog and show the error result dialog
	 * @param result
	 */
	private void handleBackupOptFailed(int result) {
		// The progress dialog exists only if showProgressDialog ran, so the null check covers runs
		// without one.
		if (mProDialog != null) {
			mProDialog.dismiss();
		}
		mErrResult = getErrMsg(result);
		Log.d("KF", "---------------------------------");
		int iResult = result;
		// Result code 7 gets the card-unmount dialog, and every other code gets the error dialog,
		// which shows mErrResult.
		if (7 != iResult && 7 != iResult) {
			Log.d("KF", "---------------------------------2");
			showResultDialog(DIALOG_FINISH_ERR_ID);
		} else {
			Log.d("KF", "---------------------------------1");
			showResultDialog(DIALOG_FINISH_TCARD_UMMOUNT);
		}
	}

	/**
	 * handle finish click
	 */
	public void handleFinishClick(Class<? extends Activity> cls) {
		// CLEAR_TOP with SINGLE_TOP brings back an existing instance of cls and drops the
		// activities above it, rather than stacking a new one.
		Intent in = new Intent(context, cls);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(in);
	}
	
	/**
	 * get network flow while backup or restore
	 */
	private String getNetworkFlow() {
		String sizeUnit = null;
		double data;
		// Sizes above 1 MiB are shown in MB and everything else in KB, with up to two decimals.
		// For example, 3,145,728 bytes gives "3MB" and 1,536 bytes gives "1.5KB". Exactly
		// 1,048,576 is not above the limit, so it gives "1024KB".
		if (mDataSize > 1024.0 * 1024.0) {
			data = (mDataSize / 1024.0) / 1024.0;
			sizeUnit = "MB";
		} else {
			data = mDataSize / 1024.0;
			sizeUnit = "KB";
		}
		DecimalFormat df = new DecimalFormat("##########.##");
		return df.format(data) + sizeUnit;
	}

	/**
	 * save backup or restore text results to the log
	 */
	private void saveBackupRestoreLogs() {
		// Builds one text line per status item in insertion order and reports each item's total to
		// InfoMgr, per mode. It calls send2Server once after the loop and then stores the text as
		// both a log entry and the cloud info record.
		StringBuffer result = new StringBuffer();
		int len = procStatus.getProcDbListCount();
		for (int i = 0; i < len; i++) {
			boolean noEndBlank = false;
			// The last line gets no trailing newline, so the log text does not end with an empty
			// line.
			if (i == len-1)
				noEndBlank = true;
			CBProcStatus.CB_BackupDataStatusItem item = procStatus
					.getProcItemByPosition(i);
			String taskName = context.getString(CommonFunctions
					.getDataNameRes(item.getTask()));
			String status = context.getString(getStatusTextResId(item
					.getResult()));
			insertIntoLogResult(taskName, status, result, item,noEndBlank);
			if (mOptType == 1) {
				InfoMgr.cloudBackup(item.getTask(), item.getTotalNum());
			}else if (mOptType == 2) {
				InfoMgr.cloudRestore(item.getTask(), item.getTotalNum());
			}
		}
		InfoMgr.send2Server();
		saveResultToLogs(result);
	}

	/**
	 * write result to logs
	 * @param result
	 */
	private void saveResultToLogs(StringBuffer result) {
		LogEntry entry = writeLogFile(result, false);
		// The cloud info table is cleared before the new entry is set, so only the latest run's
		// summary is kept there.
		LogFile.getInstance().clearCloudInforTableFromDB();
		LogFile.getInstance().setCloudInfoFile(entry);
	}
	
	/**
	 * write information into log file.
	 * @param result
	 * @return
	 */
	private LogEntry writeLogFile(StringBuffer result, boolean bCancle) {

		// On cancel, the passed buffer is ignored and replaced by the mode's cancel title. That is
		// why showResultDialog can pass null for the cancel case.
		if (bCancle) {
			if (1 == mOptType) {
				result = new StringBuffer(context
						.getString(R.string.LogProcessBackCancleTitle));
			} else {
				result = new StringBuffer(context
						.getString(R.string.ProcessRestoreCancleTitle));
			}
		}

		// Timestamps the entry in local time, for example "2015-03-07 14:05:09". The type is 1 for
		// backup and 2 for every other mode.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		int type;
		if (mOptType == 1)
			type = 1;
		else
			type = 2;
		LogEntry entry = new LogEntry(type, "", 2,
				date, result.toString());
		LogFile.getInstance().setLogFile(entry);
		return entry;
	}
	
	/**
	 * append one item's result line to the log text
	 */
	private void insertIntoLogResult(String cbName, String status,
			StringBuffer result, CBProcStatus.CB_BackupDataStatusItem item,boolean noEndBlank) {
		// Appends "name:status cur/total", for example "name:status 12/12". A newline follows
		// unless this is the last item.
		result.append((cbName + ":"));
		result.append((status + " "));
		result.append(item.getCurNum() + "/" + item.getTotalNum());
		if (!noEndBlank)
			result.append("\n");
	}

	/**
	 * update backup percent progress
	 */
	private void setProcessPercent(int count) {
		// Backup maps the running count onto 0–90% and restore onto 10–100%. The first 10% of a
		// restore is the download, which handleCloudRestoreDownloadFinish marks. With integer
		// division, for a total of 200 and a count of 50, backup shows 4500/200 = 22% and restore
		// shows 32%. The bar itself uses the raw count against the total.
		if (1 == mOptType) {
			mProcViews.mPercentTxt.setText(String
					.valueOf((90 * count) / totalTaskDataCount) + "%");
			Logging.d("=========" + String.valueOf((90 * count) / totalTaskDataCount) + "%");
			percentBackground = (90 * count) / totalTaskDataCount;
		} else {
			mProcViews.mPercentTxt.setText(String
					.valueOf((90 * count) / totalTaskDataCount + 10) + "%");
			Logging.d("=========" + String.valueOf((90 * count) / totalTaskDataCount + 10) + "%");
			percentBackground = (90 * count) / totalTaskDataCount + 10;
		}
		mProcViews.mProgressBar.setMax(totalTaskDataCount);
		mProcViews.mProgressBar.setProgress(count);
		mProcViews.mProgressBar.setIndeterminate(false);
		// send backup percent to NotificationService
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()
				&& isNotificationShowing) {
			sendMsgToService("update_notification");
		}
	}

	/**
	 * update restore or download percent progress
	 * @param count
	 * @param totlal
	 */
	private void setProcessNormalPercent(int count, int totlal) {
		// The percent is computed against totlal, but percentBackground gets count. The callers
		// here pass a total of 100, so the two are the same number.
		mProcViews.mPercentTxt.setText(String.valueOf((100 * count) / totlal) + "%");
		mProcViews.mProgressBar.setMax(totlal);
		mProcViews.mProgressBar.setProgress(count);
		mProcViews.mProgressBar.setIndeterminate(false);
		// send backup percent to NotificationService
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			percentBackground = count;
			if (isNotificationShowing)
				sendMsgToService("update_notification");
		}
	}
	
	/**
	 * while SDCard Removed or ejected received, presenter will handle
	 */
	public void setSDCardBroadcastReceiver() {
		// Both modes register the receiver with the Cloud type. Any other mode registers nothing.
		if (mOptType == 1) {
			SDCardBroadcastReceiver.getInstance().setContext(context,
					SDCardBroadcastReceiver.Type.Cloud);
		}else if (2 == mOptType) {
			SDCardBroadcastReceiver.getInstance().setContext(context,
					SDCardBroadcastReceiver.Type.Cloud);
		}
	}
	
	/**
	 * reset the progress bar to indeterminate mode
	 */
	private void setProgressBarInderminate() {
		// Max 0 plus indeterminate mode gives a spinning bar until the first determinate update
		// sets a real max.
		percentBackground = 0;
		mProcViews.mProgressBar.setProgress(0);
		mProcViews.mProgressBar.setSecondaryProgress(0);
		mProcViews.mProgressBar.setMax(0);
		mProcViews.mProgressBar.setIndeterminate(true);
	}

	/**
	 * get result string ID by result status code
	 * 
	 * @param result
	 * @return
	 */
	private int getStatusTextResId(int result) {
		// Codes not listed fall back to the failure text.
		int resId = R.string.BackResFail;
		switch (result) {
		case CommDefine.OKB_TASK_SUCCESS:
			resId = R.string.BackResSuccess;
			break;
		case CommDefine.OKB_TASK_FAIL:
			resId = R.string.BackResFail;
			break;
		case CommDefine.OKB_TASK_CANCEL:
			resId = R.string.Cancel;
			break;
		case CommDefine.OKB_TASK_DBFULL:
			resId = R.string.BackResDbFull;
			break;
		case CommDefine.OKB_TASK_NODATA:
			resId = R.string.BackResNoData;
			break;
		}
		return resId;
	}

	/**
	 * dispatch progress messages sent by the reporter
	 */
	private boolean processMsg(Message msg) {
		// Returns false for unknown codes, so the Handler passes them to its default handling.
		// REPORT_COMPLETED is consumed with no action. Both REPORT_ZIPPED in backup and
		// REPORT_CLOUD_RESTORE_START in restore start the loading state of the cloud row.
		boolean bProcessed = true;
		switch (msg.what) {
		case IProgressReporter.REPORT_START:
			handleMessageStart(msg);
			break;
		case IProgressReporter.REPORT_PROCESS:
			handleMessageProcessint(msg);
			break;
		case IProgressReporter.REPORT_END:
			handleMessageEnd(msg);
			break;
		case IProgressReporter.REPORT_COMPOSER_COUNTS:
			totalTaskDataCount = msg.arg1;
			break;
		case IProgressReporter.REPORT_COMPLETED:
			break;
		case IProgressReporter.REPORT_ZIPPED:
			handleStartCloudLoading();
			break;
		case IProgressReporter.REPORT_CLOUDBACKUP_FINISH:
			handleCloudBackupFinish(msg);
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
	
	/**
	 * handle the task start message
	 * @param msg
	 */
	private void handleMessageStart(Message msg) {
		// arg1 is the task's DataType ordinal and arg2 its item count. The row shows "0/count"
		// right away.
		curTask = msg.arg1;
		curTaskDataCount = msg.arg2;
		curTaskDataIndex = 0;
		setDataPercents(curTask, 0);
	}
	
	/**
	 * handle data percents
	 * @param curTask
	 * @param curNum
	 */
	private void setDataPercents(int curTask,int curNum) {
		// The range skips the row without DATA_TYPE. For backup it stops before the last, upload
		// row. For restore it starts after row 0, the download row. Reading DATA_TYPE from that
		// row would fail on the cast result. Only the first row with the matching ordinal is
		// updated.
		int indexStart = 0;
		int size = 0;
		if (1 == mOptType) {
			indexStart = 0;
			size = dataMapList.size() - 1;
		}else {
			indexStart = 1;
			size = dataMapList.size();
		}
		for (int i = indexStart; i < size; i++) {
			if (((DataType) dataMapList.get(i).get("DATA_TYPE")).ordinal() == curTask) {
				String percent = String.valueOf(curNum) + "/"
						+ String.valueOf(curTaskDataCount);
				dataMapList.get(i).put("PERCENT", percent);
				myAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * handle the task progress message
	 * @param msg
	 */
	private void handleMessageProcessint(Message msg) {
		// Progress for any task other than the current one is dropped. arg2 is the index within
		// the task, and finshTaskDataCount turns it into the overall count.
		if (msg.arg1 == curTask) {
			curTaskDataIndex = msg.arg2;
			int count = curTaskDataIndex + finshTaskDataCount;
			setDataPercents(curTask, curTaskDataIndex);
	
			if (totalTaskDataCount > 0 && count >= 0) {
				setProcessPercent(count);
			}
		}
	}
	
	/**
	 * handle the task end message
	 * @param msg
	 */
	private void handleMessageEnd(Message msg) {
		int task = msg.arg1;
		int ret = msg.arg2;
		// The current task's last index is added before the branch, so later tasks continue the
		// overall count even after a cancel.
		finshTaskDataCount += curTaskDataIndex;
		// Cancel and code -4 both end in the cancel dialog. Such tasks are not added to taskList
		// or procStatus.
		if (ret == CommDefine.OKB_TASK_CANCEL
				|| ret == -4) {
			cancelBackupOpt();
		} else {
			String result = null;
			Drawable drawable = null;
			if (ret == CommDefine.OKB_TASK_SUCCESS
					|| ret == CommDefine.OKB_TASK_FAIL) {
				drawable = CommonFunctions.getStatusDrawableByServiceRet(context,
						ret);
			} else {
				result = CommonFunctions.getResultString(context, ret);
			}
			if (ret == CommDefine.OKB_TASK_SUCCESS
					|| ret == CommDefine.OKB_TASK_NODATA)
				successNum++;
			setDataResultStatus(task, drawable, result);
			taskList.add(task);
			CBProcStatus.CB_BackupDataStatusItem statusItem;
			// A no-data task is recorded as 0/0. Any other result is recorded as curTaskDataIndex
			// for both the current and total counts.
			if (ret == CommDefine.OKB_TASK_NODATA) {
				statusItem = new CBProcStatus.CB_BackupDataStatusItem(
						DataType.values()[task], 0, 0, ret);
			} else {
				statusItem = new CBProcStatus.CB_BackupDataStatusItem(
						DataType.values()[task], curTaskDataIndex,
						curTaskDataIndex, ret);
			}
			procStatus.insertDataStatusItem(statusItem);
		}
	}
	
	/**
	 * update notify and prefs files after backup
	 */
	private void handleBkFinishModifyFiles() {
		// Runs only for backup and only when backup notify is enabled in the config.
		if (ApplicationConfig.getInstance().isBackupNotify() && 1 == mOptType ) {
			setNotifyFile();
			setPrefsFile();
		}
	}
	
	/**
	 * set notify values of finished tasks and send them to the service
	 */
	private void setNotifyFile() {
		// Each finished task is marked only when the restore-app service option is on. The bits
		// are sent to the service either way.
		for (Integer hasFinishBackedItem : taskList) {
			if (ApplicationConfig.getInstance().isOpenRestoreAppService()) {
				BackupDataUpdateReminder.getInstance().setProcessNotifyValue(
						hasFinishBackedItem);
			}
		}
		BackupDataUpdateReminder.getInstance().sendBackedBitsToService();
	}
	
	/**
	 * set prefs file
	 */
	private void setPrefsFile() {
		for (Integer hasFinishBackedItem : taskList) {
			BackupDataUpdateReminder.getInstance().writeToPrefsFile(context,
					hasFinishBackedItem);
		}
	}
	
	/**
	 * show the loading state of the cloud upload or download item
	 */
	private void handleStartCloudLoading() {
		// The cloud row is the last row for backup and row 0 otherwise. The flag set here is what
		// later tells the finish handlers to stop the rotation animation.
		int loadIndex = 0;
		if (1 == mOptType) {
			loadIndex = dataMapList.size() - 1;
		}
		dataMapList.get(loadIndex).put(MAP_DATA_ANIMATION_IMAGE, true);
		dataMapList.get(loadIndex).put("PERCENT", null);
		dataMapList.get(loadIndex).put("STATUS",
				context.getResources().getDrawable(R.drawable.processing_1));
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * handle the end of the cloud backup; a negative result is an error
	 * @param msg
	 */
	private void handleCloudBackupFinish(Message msg) {
		// The wake lock is released first, so it is freed whether the backup succeeded or failed.
		releaseWakeLock();
		handleBkFinishModifyFiles();
		int result = msg.arg1;
		// Updates the upload row before the bar is set to 100% and before the branch.
		updateTransStatus(result);
		setProcessNormalPercent(100, 100);
		// A negative arg1 is an error code for handleBackupOptFailed. Otherwise arg1 is the byte
		// count shown as data used.
		if (result < 0) {
			handleBackupOptFailed(result);
		} else {
			mDataSize = msg.arg1;
			setFinishLayoutDisplay();
			saveBackupRestoreLogs();
		}
		bFinished = true;
	}
	
	/**
	 * Same flow as the backup finish, but it does not touch the cloud row or the notify and prefs
	 * files, since row 0 was already settled by the download status message.
	 */
	private void handleCloudRestoreFinish(Message msg) {
		releaseWakeLock();
		int result = msg.arg1;
		setProcessNormalPercent(100, 100);
		if (result < 0) {
			handleBackupOptFailed(result);
		} else {
			mDataSize = msg.arg1;
			setFinishLayoutDisplay();
			saveBackupRestoreLogs();
		}
		bFinished = true;
	}
	
	/**
	 * Reads the last row, which is the upload row in backup mode. Every row is created with a
	 * false flag, so the Boolean cast has a value. The row is shown as succeeded for -1 or any
	 * positive result, and as failed for 0 or any other negative.
	 */
	private void updateTransStatus(int result) {
		int loadIndex = dataMapList.size() - 1;
		if ((Boolean) dataMapList.get(loadIndex).get(MAP_DATA_ANIMATION_IMAGE)) {
			AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
		}
		int drawableID = R.drawable.failed;
		if (result == -1 || result > 0) {
			drawableID = R.drawable.succeed;
		}
		dataMapList.get(loadIndex).put(MAP_DATA_ANIMATION_IMAGE, false);
		dataMapList.get(loadIndex).put("PERCENT", null);
		dataMapList.get(loadIndex).put("STATUS",
				context.getResources().getDrawable(drawableID));
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * handle the end of the cloud download; -1 means success
	 * 
	 * @param msg
	 */
	private void handleCloudRestoreDownloadFinish(Message msg) {
		// Row 0 is the download row in restore mode. The bar is set to 10%, matching the offset
		// that setProcessPercent adds for restore. Only -1 counts as success. Any other code marks
		// the row failed and opens the failure dialog.
		int result = msg.arg1;
		int loadIndex = 0;
		if ((Boolean) dataMapList.get(loadIndex).get(MAP_DATA_ANIMATION_IMAGE)) {
			AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
		}
		int drawableID = R.drawable.failed;
		if (result == -1) {
			drawableID = R.drawable.succeed;
		}

		dataMapList.get(loadIndex).put(MAP_DATA_ANIMATION_IMAGE, false);
		dataMapList.get(loadIndex).put("PERCENT", null);
		dataMapList.get(loadIndex).put("STATUS",
				context.getResources().getDrawable(drawableID));
		myAdapter.notifyDataSetChanged();
		setProcessNormalPercent(10, 100);
		if (result != -1) {
			handleBackupOptFailed(result);
		}
	}
	
	/**
	 * set layout display after finish backup or restore
	 */
	private void setFinishLayoutDisplay() {
		// Shows the success count, the data used from getNetworkFlow and a mode-specific finish
		// title, then relabels the cancel button as the finish button.
		TextView testView = (TextView) activity.findViewById(R.id.tempForTest);
		testView.setText("Success:" + successNum);
		String stDataSize = getNetworkFlow();
		if (1 == mOptType) {
			mProcViews.mWait.setText(R.string.BackupFinishTitle);
			mProcViews.mPromptTv.setText(context
					.getString(R.string.cloud_data_used)
					.toString()
					+ " "
					+ stDataSize);
		} else {
			mProcViews.mWait.setText(R.string.RestoreFinishTitle);
			// After a restore, the prompt adds the reboot notice when the settings data type was
			// among the rows.
			boolean bReboot = needReboot();
			if (bReboot) {
				mProcViews.mPromptTv.setText(context
						.getString(R.string.rebootContent)
						.toString()
						+ "\n"
						+ context.getString(R.string.cloud_data_used)
								.toString()
						+ " "
						+ stDataSize);
			} else {
				mProcViews.mPromptTv.setText(context
						.getString(R.string.cloud_data_used)
						.toString()
						+ " "
						+ stDataSize);
			}
		}
		mProcViews.btnCancel.setText(R.string.FinishButton);
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			// In background-running mode, the button that sends the run to the background has no
			// use once the run is finished.
			mProcViews.updateButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * whether need to reboot
	 * @return
	 */
	private boolean needReboot() {
		// Matches rows by their display name against the settings label. Every row has DATA_NAME,
		// so the equals call always has a receiver.
		boolean bReboot = false;
		if (dataMapList != null && dataMapList.size() > 0) {
			for (int i = 0; i < dataMapList.size(); i++) {
				if (true == dataMapList
						.get(i)
						.get("DATA_NAME")
						.equals(context.getString(R.string.Sel_Settings))) {
					bReboot = true;
					break;
				}
			}
		}
		return bReboot;
	}
	
	/**
	 * set the result text and status drawable of a data item
	 * @param curTask
	 * @param drawable
	 * @param status
	 */
	private void setDataResultStatus(int curTask, Drawable drawable,
			String status) {
		// Uses the same row range as setDataPercents. PERCENT takes the result text and STATUS the
		// drawable, and either may be null depending on the result code.
		int indexStart = 0;
		int size = 0;
		if (1 == mOptType) {
			indexStart = 0;
			size = dataMapList.size() - 1;
		}else {
			indexStart = 1;
			size = dataMapList.size();
		}
		for (int i = indexStart; i < size; i++) {
			if (((DataType) dataMapList.get(i).get("DATA_TYPE")).ordinal() == curTask) {
				dataMapList.get(i).put("PERCENT", status);
				dataMapList.get(i).put("STATUS", drawable);
				myAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that calls init. Messages posted
	 * from the worker thread therefore run processMsg on that thread, which must be the one that
	 * may touch the views.
	 */
	private Handler createHandler() {
		return (new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!processMsg(msg)) {
					super.handleMessage(msg);
				}
			}
		});
	}
	
	public boolean isbFinished() {
		return bFinished;
	}
	
	private void init() {
		// The partial wake lock keeps the CPU running while the screen is off during the run. It
		// is released by a finish handler or by handlerOnDestroy.
		PowerManager mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FM");
        mWakeLock.acquire();
        reporter = new ProgressReporter(createHandler());
	}
	
	/**
	 *wake lock for partial
	 */
	public void releaseWakeLock() {
	     // Nulling the field makes later calls do nothing, so a finish message followed by
	     // onDestroy releases the lock only once.
	     if (mWakeLock != null) {
	            mWakeLock.release();
	            Logging.d("PARTIAL_WAKE_LOCK release");
	            mWakeLock = null;
	     }
	}
	
	public void startOpt() {
		// init must run first so that the reporter and its Handler exist before the worker thread
		// uses them.
		init();
		if (mOptType == 1) {
			startThreadBackup();
		} else {
			startThreadRestore();
		}
	}
	
	private void startThreadBackup() {
		resetProcStatus();
		Thread thBackUp = new Thread() {
			@Override
			public void run() {
				Log.v(TAG, "mBackupContr.startBackUp");
				long startTime = System.currentTimeMillis();
				// mBackupContr is created on the worker thread, so cancelBackup may find it null
				// if the thread has not started yet. startBackup is called on this thread and the
				// timing log runs after it returns.
				mBackupContr = new CBBackupStack(context, reporter);
				mBackupContr.startBackup(mDbTypeList);
				long endTime = System.currentTimeMillis();
				long usedTime = endTime - startTime;
				Log.v(TAG, "Backup used time=" + usedTime);
			}
		};
		thBackUp.start();
	}
	
	/**
	 * get error message by ret
	 * 
	 * @param ret
	 * @return
	 */
	private String getErrMsg(long ret) {
		// Maps the numeric result through RestoreHistoryDataUtils to a string resource for the
		// error dialog.
		int resId = RestoreHistoryDataUtils.getErrResId(ret);
		return context.getString(resId);
	}
	
	private void resetProcStatus() {
		mDataSize = 0;
	}
	
	/**
	 * show the result dialog for the given dialog id
	 * @param id
	 */
	private void showResultDialog(int id) {
		String title = null;
		String message = null;
		Log.v("TAG", "createDialog id=" + id);
		switch (id) {
		case DIALOG_FINISH_OK_ID:
			break;
		// The error dialog also writes its message to the log. The cancel case writes the mode's
		// cancel title instead. The card-unmount case writes no log.
		case DIALOG_FINISH_ERR_ID:
			Log.v("TAG", "createDialog id=DIALOG_FINISH_ERR_ID");
			title = getStringData(mOptType, STR_DIALOG_TITLE_FAILED);
			message = mErrResult;
			StringBuffer buffer = new StringBuffer(message);
			writeLogFile(buffer,false);
			break;
		case DIALOG_FINISH_CANCEL_ID:
			title = getStringData(mOptType, STR_DIALOG_CANCELED_TITLE);
			message = getStringData(mOptType, STR_DIALOG_CANCELED);
			buffer = null;
			writeLogFile(buffer,true);
			break;
		case DIALOG_FINISH_TCARD_UMMOUNT:
			title = getStringData(mOptType, STR_DIALOG_TCARD_UNMOUNT_TITLE);
			message = getStringData(mOptType, STR_DIALOG_TCARD_UNMOUNT);
			break;
		default:
			return;
		}
		createResultDialog(title, message);
	}
	
	/**
	 * create operation result dialog
	 * @param title
	 * @param message
	 */
	private void createResultDialog(String title,
			String message) {
		// OK, the back key and cancel all lead to clsLauncher with clear-top, so every way of
		// closing the dialog leaves this screen. The dialog is skipped if the activity is already
		// finishing, since showing it then would fail.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						gotoLauncherView(dialog);
					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					gotoLauncherView(dialog);
					handled = true;
					break;
				default:
					handled = false;
				}
				return handled;
			}

		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent in = new Intent(context,
						clsLauncher);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(in);
			}
		});
		if (!activity.isFinishing())
			builder.show();
	}

	/**
	 * go to Launcher view
	 * @param dialog
	 */
	private void gotoLauncherView(DialogInterface dialog) {
		dialog.dismiss();
		Intent intent = new Intent(context, clsLauncher);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * get the backup or restore string for the given string type
	 * @param optType
	 * @param strType
	 * @return
	 */
	private String getStringData(int optType, int strType) {
		// Modes other than 1 and 2, and keys a mode does not map, give null.
		switch (optType) {
		case 1:
			return getBackupString(strType);
		case 2:
			return getRestoreString(strType);
		}
		return null;
	}

	private String getRestoreString(int strType) {
		int resId = 0;
		switch (strType) {
		case STR_DIALOG_TITLE:
			resId = R.string.App_Restore;
			break;
		case STR_DIALOG_FAILED:
			resId = R.string.CloudBackup_ResultFailed;
			break;
		case STR_DIALOG_CANCELED_TITLE:
			resId = R.string.ProcessRestoreCancleTitle;
			break;
		case STR_DIALOG_CANCELED:
			resId = R.string.ProcessRestoreCancleContent;
			break;
		case STR_DIALOG_TITLE_FAILED:
			resId = R.string.CloudBackup_RestoreFailed;
			break;
		case STR_DIALOG_PROCING:
			resId = R.string.CloudBackup_Inport;
			break;
		case STR_DIALOG_TITLE_SUCCESS:
			resId = R.string.CloudBackup_RestoreSuccess;
			break;
		case STR_DIALOG_RECVDATA:
			resId = R.string.CloudBackup_RestoreInit;
			break;

		case STR_BTNGO:
			resId = R.string.Next;
			break;
		case STR_DIALOG_RESULT_OPT:
			resId = R.string.App_Restore;
			break;
		case STR_TITLE:
			resId = R.string.App_CloudBackup;
			break;
		case STR_DIALOG_TCARD_UNMOUNT_TITLE:
			resId = R.string.NoCardTitle;
			break;
		case STR_DIALOG_TCARD_UNMOUNT:
			resId = R.string.Tcard_remove_when_cloud_restore;
			break;
		default:
			return null;
		}
		return context.getString(resId);
	}

	private String getBackupString(int strType) {
		int resId = 0;
		switch (strType) {
		case STR_DIALOG_TITLE:
			resId = R.string.App_Backup;
			break;
		case STR_DIALOG_FAILED:
			resId = R.string.CloudBackup_ResultFailed;
			break;
		case STR_DIALOG_CANCELED_TITLE:
			resId = R.string.ProcessBackCancleTitle;
			break;
		case STR_DIALOG_CANCELED:
			resId = R.string.ProcessBackCancleContent;
			break;
		case STR_DIALOG_TITLE_FAILED:
			resId = R.string.CloudBackup_BackupFailed;
			break;
		case STR_DIALOG_PROCING:
			resId = R.string.CloudBackup_Export;
			break;
		case STR_DIALOG_TITLE_SUCCESS:
			resId = R.string.CloudBackup_BackupSuccess;
			break;
		case STR_DIALOG_BACKUPINIT:
			resId = R.string.CloudBackup_BackupInit;
			break;
		case STR_DIALOG_SENDDATA:
			resId = R.string.CloudBackup_Syncing;
			break;
		case STR_BTNGO:
			resId = R.string.Next;
			break;
		case STR_DIALOG_RESULT_OPT:
			resId = R.string.App_Backup;
			break;
		case STR_TITLE:
			resId = R.string.App_CloudBackup;
			break;
		case STR_DIALOG_RECVDATA:
			resId = R.string.CloudBackup_RestoreInit;
			break;
		case STR_DIALOG_TCARD_UNMOUNT_TITLE:
			resId = R.string.NoCardTitle;
			break;
		case STR_DIALOG_TCARD_UNMOUNT:
			resId = R.string.Tcard_remove_when_cloud_backup;
			break;
		default:
			return null;
		}
		return context.getString(resId);
	}
	
	private void startThreadRestore() {
		// The image UI shows a plain "0%" at start. The older UI spins the bar until the first
		// determinate update.
		if (bImageUI40) {
			mProcViews.mPercentTxt.setText("0%");
		} else {
			setProgressBarInderminate();
		}
		resetProcStatus();
		Thread thBackUp = new Thread() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				mBackupContr = new CBBackupStack(context, reporter);
				mBackupContr.startRestore(mDbTypeList);
				long endTime = System.currentTimeMillis();
				long usedTime = endTime - startTime;
				Logging.d("Restore used time=" + usedTime);
			}
		};
		thBackUp.start();
	}
	
	/**
	 * show processing dialog
	 * @param title
	 * @param message
	 */
	void showProgressDialog(String title, String message) {
		Log.v(TAG, "showProgressDialog");
		// With the spinner dialog, the back key cancels the run and its cancel dialog, shows a
		// toast, and closes this dialog.
		mProDialog = new ProgressDialog(context);
		mProDialog.setTitle(title);
		mProDialog.setMessage(message);
		mProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProDialog.show();
		mProDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					cancelBackup();
					Toast.makeText(context,
							context.getString(R.string.CloudBackupCanceled),
							Toast.LENGTH_SHORT).show();
					mProDialog.dismiss();
					handled = true;
					break;
				default:
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * set processing dialog
	 * @param title
	 * @param msg
	 * @param value
	 * @param count
	 */
	void setProgressDialog(String title, String msg, int value, int count) {
		// Does nothing when no dialog was shown. A count of 0 leaves out the "(value/count)"
		// suffix.
		if (mProDialog != null) {
			if (count != 0) {
				msg = msg + "(" + value + "/" + count + ")";
			}

			mProDialog.setTitle(title);
			mProDialog.setMessage(msg);
		}
	}
	
	/**
	 * cancel backup
	 */
	public void cancelBackup() {
		// The flag stops handleOnStop from showing the background notification after the user has
		// cancelled. The cancel dialog and its log entry come before the controller is told to
		// stop.
		isCancelToOnStop = true;
		showResultDialog(DIALOG_FINISH_CANCEL_ID);
		if (mBackupContr != null)
			mBackupContr.cancelBackup();
	}
	
	/**
	 * cancel backup opertion
	 */
	private void cancelBackupOpt() {
		// Runs when a task reports a cancel result. It only shows the dialog, since the work has
		// already stopped.
		showResultDialog(DIALOG_FINISH_CANCEL_ID);
	}

	
	/**
	 * build the data item list and bind it to the list view
	 */
	public void setDataListView() {
		// Does nothing when getDataFromLastActivity set no type list, which leaves dataMapList and
		// myAdapter null. Restore gets a download row at the top, backup an upload row at the
		// bottom, and there is one row per selected type in between.
		if (mDbTypeList != null) {
			int count = mDbTypeList.size();

			dataMapList = new ArrayList<Map<String, Object>>();
			if (2 == mOptType) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DATA_NAME",
						context.getString(R.string.CloudDownloadData));
				map.put("PERCENT", null);
				map.put("STATUS", null);
				map.put(MAP_DATA_ANIMATION_IMAGE, false);
				dataMapList.add(map);
			}

			for (int i = 0; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DATA_TYPE", mDbTypeList.get(i));
				map.put("DATA_NAME", context.getString(CommonFunctions
						.getDataNameRes(mDbTypeList.get(i))));
				map.put("PERCENT", null);
				map.put("STATUS", null);
				map.put(MAP_DATA_ANIMATION_IMAGE, false);
				dataMapList.add(map);
			}

			if (1 == mOptType) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("DATA_NAME",
						context.getString(R.string.CloudUploadData));
				map.put("PERCENT", null);
				map.put("STATUS", null);
				map.put(MAP_DATA_ANIMATION_IMAGE, false);
				dataMapList.add(map);
			}

			myAdapter = new DataProcessListAdapter(context,
					R.layout.data_process_status_list, dataMapList);
			ListView listItems = (ListView) activity
					.findViewById(R.id.ListViewItem);
			listItems.setAdapter(myAdapter);
			listItems.setDividerHeight(0);
			listItems.setItemsCanFocus(false);
			listItems.setSelector(R.drawable.selector);
		}
	}
	
	/**
	 * send message to BackgroundRunningService by cmd
	 * @param cmd
	 */
	public void sendMsgToService(String cmd) {
		// processType is 0 for backup and 1 for restore. The extras carry the command, the current
		// percentBackground and the fixed class code.
		int typeOpt = getmOptType() - 1;
		Intent intent = new Intent(context, BackgroundRunningService.class);
		intent.setAction("action_notification_control");
		intent.putExtra("cmd_key", cmd);
		intent.putExtra("pencent",
				percentBackground);
		intent.putExtra("processType",
				typeOpt);
		intent.putExtra("start_service_class",
				2);
		context.startService(intent);
	}
	
	/**
	 * The notification is shown only when background running is enabled, the run was not
	 * cancelled, and the button is visible with its background label. After finish, that button is
	 * hidden in background-running mode, so no notification appears then.
	 */
	public void handleOnStop() {
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()
				&& !isCancelToOnStop) {
			Logging.d("---------------------------------onStop");
			if (mProcViews.updateButton.getVisibility() == View.VISIBLE
					&& mProcViews.updateButton.getText().equals(
							context.getString(R.string.Background_button))) {
				startBackgroundNotification();
			}
		}
	}
	
	/**
	 * start background notification
	 */
	private void startBackgroundNotification() {
		isNotificationShowing = true;
		sendMsgToService("show_notification");
	}
	
	/**
	 * remove background notification
	 */
	private void removeBackgroundNotification() {
		isNotificationShowing = false;
		sendMsgToService("remove_notification");
	}
	
	/**
	 * handle event resume
	 */
	public void handlerOnResume() {
		// Coming back to the screen removes the notification and registers the card receiver
		// again.
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()
				&& isNotificationShowing) {
			removeBackgroundNotification();
		}
		setSDCardBroadcastReceiver();
	}
	
	public void handlerOnDestroy() {
		// Frees the wake lock in case the run never reported a finish, and removes any
		// notification still showing.
		releaseWakeLock();
		if (ApplicationConfig.getInstance().isBackgroundRunning2_3()) {
			Logging.d("---------------------------------onDestroy");
			if (isNotificationShowing) {
				Logging.d("---------------------------------isNotificationShowing");
				removeBackgroundNotification();
			}
		}
	}
}
