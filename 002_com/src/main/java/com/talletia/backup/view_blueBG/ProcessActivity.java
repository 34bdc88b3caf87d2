/*
 * Runs a backup or restore screen: subclasses supply the chosen data types, paths and app lists,
 * and this base class builds one list row per item, runs an engine on a worker thread, and turns
 * the engine's progress messages into row states, a percentage bar and a final log entry.
 * startThreadRun picks the data or the app thread by typeProcess. When the data pass completes and
 * appCount is nonzero, the completion handler starts the app thread. The engines report through a
 * ProgressReporter wrapping a Handler, so row and view updates run on the thread that created the
 * Handler. Once isCancel is set, both handlers drop every later message.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.AnimationRotateMgr;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.engine.restore.RestoreEngine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataProcessListAdapter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类为抽象基类，主要用于处理数据的备份与恢复。其中typeOpt用于区分是备份和恢复操作；typeProcess区分是应用进度还是数据进度；mBackupCancleListener和mUpdateListener两个本地类，主要是处理页面按钮的点击。
 * backupDataEngine和backupAppEngine用于备份；restoreDataEngine和restoreAppEngine用于恢复
 */
public abstract class ProcessActivity extends Activity {

    private String LOG_TAG = "ProcessActivity";
    // Wake lock used to control power manager.
    private PowerManager.WakeLock mWakeLock;
    // Handle the back event
    boolean isCancel; // true-back was handled, will not handle for now.

    /**
     * Values of typeOpt. They choose the engine call, the waiting texts, the cancel dialog texts
     * and which finish layout is shown.
     */
    protected static final int BACKUP_OPT = 0; // Backup operation.
    protected static final int RESTORE_OPT = 1; // Restore operation.
    /**
     * Dialog id shown when a data type ends as cancelled or the user cancels, built in
     * onCreateDialog and removed when OK is pressed.
     */
    private static final int DIALOG_BACKUP_CANCLE = 4; // Cancel dialog on
    // ProcessActivity.

    protected TextView mPrompt; // Display "备份已完成" text on ProgressBar
    // interface.
    protected TextView mWait; // Display " 备份进行中，请等待" text .
    /**
     * Filled by setProgressBarView in onCreate; setProgressbarPercent writes the same value to
     * both the primary and the secondary progress.
     */
    private ProgressBar mProgressBar = null;
    /**
     * Row list bound to myAdapter; it scrolls to each row as that row gets its result.
     */
    private ListView listItems;
    /**
     * Looked up in setTextView, so setProgressbarPercent only works after onCreate succeeded.
     */
    private TextView mPercentTxt;

    /**
     * 信息显示List，动画加载时使用
     */
    protected List<Map<String, Object>> dataMapList = null;
    /**
     * 操作类型
     */
    protected int typeOpt = 0; // Operation type
    /**
     * 区分类型
     */
    protected int typeProcess = 0; // Operation Processed types

    /**
     * "Complete
     * button":point to
     * yes,click implement
     * "exit",point to no,then
     * return mainBackup page.
     */
    protected Button mBackupCancleButton;

    /**
     * Clicks go to the subclass's startUpdate; at finish it is hidden if its label is the
     * background-button text.
     */
    protected Button updateButton;

    protected View line; // divider beside updateButton

    protected View learnMore;

    // The screen that started this one, as its Class.toString().
    protected String startActivity = null;

    // the operation has been completed,then return true.
    protected boolean bFinsh = false;
    /**
     * 数据类型列表
     */
    protected ArrayList<DataType> mDataList;
    /**
     * App list handed unchanged to the app backup engine in startBackupApps.
     */
    protected ArrayList<BackupAppInfo> backupApkinfo;
    /**
     * 整型数据类型列表
     */
    protected ArrayList<Integer> mIntAppList = new ArrayList<Integer>();

    /**
     * The data and app engines for both directions; handleCancleClick cancels whichever of the
     * four is non-null.
     */
    protected BackupEngine backupDataEngine = null; // BackupdataEngine
    private BackupEngine backupAppEngine = null; // BackupAppsEngine
    private RestoreEngine restoreDataEngine = null; // RestoredataEngine
    private RestoreEngine restoreAppEngine = null; // RestoreAppsEngine

    /**
     * Target of both data engines. backupFinish deletes it recursively when every data row ended
     * with no data.
     */
    protected String fullDataPath = ""; // Fullpath of the data to backup.
    /**
     * Target of both app engines.
     */
    protected String fullAppsPath = ""; // FullPath of the app to backup.
    /**
     * Written as the LogEntry name, and appended to the data path shown when a data backup
     * finishes.
     */
    protected String mstrName = ""; // Set the name to backup.
    /**
     * Passed as the first LogEntry argument in writeLogFile; this class never sets it.
     */
    protected int processType;

    /**
     * Ordinal of the DataType the data engine is working on. It stays -1 until the first start
     * message, and process messages for any other type are ignored.
     */
    private int curTask = -1; // Current data type.
    /**
     * Items done in the current type, taken from the latest process message.
     */
    private int curTaskDataIndex = 0; // Current data count.
    /**
     * Item total for the current type from its start message; below 1 it is treated as unknown.
     */
    private int curTaskDataCount = 0; // Current Total data count.
    /**
     * Grows by curTaskDataIndex at each end message, so finished plus current gives the overall
     * item index.
     */
    private int finshTaskDataCount = 0; // Count of data items finished so far.

    /**
     * Rebuilt with a new Handler each time a thread is created, so data and app messages reach
     * different handlers.
     */
    protected ProgressReporter reporter; // Report implementation

    /**
     * Number of app rows at the tail of dataMapList. Rows from size minus appCount onwards are
     * treated as apps for progress, animation and logging.
     */
    protected int appCount = 0;
    /**
     * Total item count over all data types from REPORT_COMPOSER_COUNTS; zero or less disables
     * per-item percentages.
     */
    private int dataCount = 0;

    // DataProcessListAdapter is a dataList Adapter.
    DataProcessListAdapter myAdapter = null;
    /**
     * Result strings: one per recorded data type, then one per app progress message, in arrival
     * order.
     */
    private List<String> mfinishRes = new ArrayList<String>();
    /**
     * Data names already recorded; it prevents a type from being logged twice and is searched for
     * the settings row by needReboot.
     */
    private List<String> mAppNameList = new ArrayList<String>();
    /**
     * Per data type count text such as "12/30", "12" or " ", kept index-aligned with mAppNameList.
     */
    private List<String> mfinishNum = new ArrayList<String>();
    /**
     * Data types ending in success or no data plus apps reporting success or no data; it is shown
     * at finish.
     */
    protected int successNum = 0;
    /**
     * Data types that ended with no data; compared with the data row count in backupFinish.
     */
    private int noDataNum = 0;

    /**
     * Set when the user cancels; this class only writes it.
     */
    protected boolean isCancelToOnStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the layout inflates with
        // it.
        boolean flag = UtilThemeZte.supportZTETheme(this);
        if (!flag) {
            setTheme(R.style.TitleTheme);
        }
        // Kept for setPrefsFile, which runs later from the handler.
        context = this;
        super.onCreate(savedInstanceState);

        // The views looked up below come from this layout, so it must be set before the list and
        // buttons are created.
        setContentView(R.layout.t4_dataprogress);

        // initialize the setting data.
        getDataFromActivity();

        // Get all the types of Data to backup/restore.
        createDataTypeIntegerList();

        // create the Maplist.
        if (!createDataTypeMapList()) {
            // An empty list or a failed app-restore setup ends the screen here; the buttons, bar
            // and texts are never wired.
            finish();
            initCreateSuccess = false;
        } else {
            // The button, bar and text views are bound only on this path, and
            // setProgressbarPercent needs mPercentTxt and mProgressBar.
            setButtonView();
            setProcessBarView();
            setTextView();
            initCreateSuccess = true;
        }
    }

    // 通用函数
    // 启动数据或应用的处理线程
    protected void startThreadRun() {

        // Called by subclasses to begin work; it needs onCreate to have succeeded, because init
        // writes to the progress views.
        Log.i(LOG_TAG, "begin startThreadRun");
        // Takes the wake lock and resets the bar before any thread can post messages.
        init();

        // A data run chains into the app run when it completes; an app run covers only the app
        // rows.
        if (typeProcess == ProcessActivity.DATA_PROCESS) {
            createDataThread();
        } else {
            createAppThread();
        }
    }

    /**
     * The wake lock acquired here is held until releaseWakeLock runs at completion or in
     * onDestroy.
     */
    private void init() {
        // Hold PARTIAL_WAKE_LOCK to keep the CPU running while the
        // backup is running.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FM");
        mWakeLock.acquire();

        // Initialize the global variables.
        bFinsh = false;
        // Touches views, so init must run on the UI thread.
        setProgressbarPercent(0);
    }

    private void createDataThread() {
        // The reporter must exist before the thread starts, because the engines are constructed
        // with it.
        reporter = new ProgressReporter(createDataHandler());
        DataThread dataThread = new DataThread();
        dataThread.start();
    }

    /**
     * Runs the blocking engine call off the UI thread; results come back only as reporter
     * messages.
     */
    class DataThread extends Thread {
        @Override
        public void run() {
            try {
                if (typeOpt == BACKUP_OPT) {
                    startBackupData();
                } else if (typeOpt == RESTORE_OPT) {
                    startRestoreData();
                }
            } catch (Exception ex) {
                Log.d("LOG_TAG", " typeOpt is " + typeOpt + "Exception");
                // The engine did not report completion, so it is reported here: unreported rows
                // then show as failed, the wake lock is released and the finish layout is shown.
                reporter.postMsgAllComposerCompleted();
            }
        }
    }

    /**
     * Also called from handleDataMessageCompleted. It swaps in a reporter on the app handler, so
     * app messages are parsed by processAppMsg.
     */
    private void createAppThread() {
        reporter = new ProgressReporter(createAppHandler());
        AppThread appThread = new AppThread();
        appThread.start();
    }

    /**
     * Unlike DataThread it has no catch, so an exception from an app engine ends the thread
     * without a completion message.
     */
    class AppThread extends Thread {
        @Override
        public void run() {
            if (typeOpt == BACKUP_OPT) {
                startBackupApps();

            } else if (typeOpt == RESTORE_OPT) {
                startRestoreApps();
            }
        }
    }

    // Updates the percent text and the progress bar.
    protected void setProgressbarPercent(int percent) {
        // For example 37 becomes "37%".
        mPercentTxt.setText(String.valueOf(percent + "%"));
        mProgressBar.setProgress(percent);
        mProgressBar.setSecondaryProgress(percent);
    }

    /**
     * Set text view, 设置文本框的信息其中分为备份和恢复两个模式；包括百分比，正在备份...
     */
    private void setTextView() {
        mPrompt = (TextView) findViewById(R.id.PromptTxt);
        mWait = (TextView) findViewById(R.id.WaitTxt);
        mPercentTxt = (TextView) findViewById(R.id.PercentTxt);
        // Any other typeOpt leaves both texts as the layout defines them.
        if (typeOpt == BACKUP_OPT) {
            mWait.setText(R.string.WaitingForBackup);
            mPrompt.setText(R.string.ProcessBack);
        } else if (typeOpt == RESTORE_OPT) {
            mWait.setText(R.string.WaitingForRestore);
            mPrompt.setText(R.string.ProcessRestore);
        }

    }

    /**
     * 设置进度显示条
     */
    private void setProcessBarView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);
        // Determinate mode, so setProgress values from 0 to 100 are drawn.
        mProgressBar.setIndeterminate(false);
    }

    // 设置按钮的点击事件：取消备份、更新

    private void setButtonView() {
        mBackupCancleButton = (Button) findViewById(R.id.BackupCancleButton);
        // Cancels while running and, after finishing, closes the screen or starts another backup.
        mBackupCancleButton.setOnClickListener(mBackupCancleListener);
        updateButton = (Button) findViewById(R.id.update);
        updateButton.setOnClickListener(mUpdateListener);
        line = findViewById(R.id.line);
        learnMore = findViewById(R.id.more);

    }

    /**
     * 此列表将会存储所有要处理的数据，以备份和恢复为例 包括联系人、短信、彩信、通话记录、手机相册数据、文档数据、应用、系统数据
     *
     * @return result：初始化是否成功，成功返回true；不成功false
     */
    private boolean createDataTypeMapList() {
        // Both lists are rebuilt here; createOperationDataList and the subclass app hooks fill
        // them.
        mDataList = new ArrayList<DataType>();
        dataMapList = new ArrayList<Map<String, Object>>();

        boolean result = false;

        boolean initSucc = createOperationDataList();
        if (!initSucc) {
            Logging.d("init failed!");
            result = false;
        } else {
            // The adapter keeps dataMapList itself, so later map edits show after
            // notifyDataSetChanged.
            myAdapter = new DataProcessListAdapter(this,
                    R.layout.data_process_status_list, dataMapList);
            listItems = (ListView) findViewById(R.id.ListViewItem);
            listItems.setAdapter(myAdapter);
            listItems.setDividerHeight(0);
            listItems.setItemsCanFocus(false);
            listItems.setSelector(R.drawable.selector);
            // make sure the return value is correct.
            if (dataMapList != null && dataMapList.size() >= 1) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 创建操作数据的列表
     *
     * @return
     */
    protected boolean createOperationDataList() {
        // mIntAppList holds DataType ordinals in display order. A non-app type adds one row, while
        // the APPS entry is handed to the subclass to add its app rows.
        for (int index = 0; index < mIntAppList.size(); index++) {
            DataType dataType = DataType.values()[mIntAppList.get(index)];
            // 如果不是应用的信息，就直接添加到对应的列表中去
            if (dataType != DataType.APPS) {
                addDatatoMap(dataType);
            } else {
                if (typeOpt == BACKUP_OPT) {
                    addAppsToMapForBackup();
                } else {
                    // A failed app-restore setup stops the loop and fails creation; rows already
                    // added are not removed.
                    boolean bInitSuccess = addAppsToMapForRestore();
                    if (!bInitSuccess) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 将数据类型及其名称、进度和状态作为一个Map加入列表
     *
     * @param dataType 数据类型
     */
    private void addDatatoMap(DataType dataType) {
        // mDataList receives only the types added here, and it is the list the data engines get.
        mDataList.add(dataType);
        Map<String, Object> map = new HashMap<String, Object>();
        // Row keys: DATA_TYPE matches progress messages by ordinal, PERCENT holds count or error
        // text, STATUS the result icon, animationDrawable marks a spinning row.
        map.put("DATA_TYPE", dataType);
        map.put("DATA_NAME", getString(CommonFunctions.getDataNameRes(dataType)));
        map.put("PERCENT", null);
        map.put("STATUS", null);
        map.put("animationDrawable", false);
        // False until a result is set; drawItemResultIfException then marks the row failed, and
        // the log writes it as "失败".
        map.put("drawn", false);
        dataMapList.add(map);
    }

    /**
     * 给子类使用，供外部子类扩充使用
     */
    protected void backupAgain() {
    }

    /**
     * Subclass hook that ends the screen; it is reached from the dialog, back key and finish
     * button.
     */
    protected abstract void closeSelf();

    /**
     * 获取需要备份数据的类型
     */
    protected abstract void createDataTypeIntegerList();

    /**
     * 将启动方传入的相关数据保存到类中
     */
    protected abstract void getDataFromActivity();

    /**
     * Returning false aborts onCreate through createOperationDataList.
     */
    protected abstract boolean addAppsToMapForRestore();

    protected abstract void addAppsToMapForBackup();

    /**
     * 为子类提供重设title的功能
     */
    protected abstract void setProcessActivityTitle();

    /**
     * One parameter per data type with no app list; the version component info is cleared before
     * the engine is built.
     */
    protected void startBackupData() {
        ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();
        for (DataType type : mDataList) {
            BackupParameter bp = new BackupParameter(type, null);
            typeList.add(bp);
        }
        VersionInfo3G.getInstance().clearComponent();

        backupDataEngine = new BackupEngine(this, reporter, fullDataPath);
        backupDataEngine.startBackup(typeList);
    }

    /**
     * Same as the backup path, but each parameter also carries the source path.
     */
    void startRestoreData() {
        ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();
        for (DataType type : mDataList) {
            BackupParameter bp = new BackupParameter(type, null);
            bp.setPath(fullDataPath);
            typeList.add(bp);
        }

        restoreDataEngine = new RestoreEngine(this, reporter, fullDataPath);
        restoreDataEngine.startRestore(typeList);
    }

	/**
     * 创建处理数据进度消息的Handler，取消后不再处理消息
     */
	private Handler createDataHandler() {
		// The Handler binds to the looper of the thread that calls this, which is where
		// handleMessage runs.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After cancel, late messages from the stopping engine are discarded so they
				// cannot redraw rows or finish the layout.
				if (!isCancel) {
					boolean bProcessed = processDataMsg(msg);

					if (!bProcessed) {

						// Only messages processDataMsg did not recognize reach the default
						// handling.
						super.handleMessage(msg);
					}

				}
			}
		};
	}
	
    
    /**
     * Values of typeProcess: a data run (which may chain into apps) or an app-only run.
     */
    static final protected int DATA_PROCESS = 0;
    static final protected int APPS_PROCESS = 1;


    /**
     * Task id from the app start message; process messages with another id are ignored.
     */
    private int curAppTask = -1; // Current data type.
    /**
     * Total from the app start message; only checked for being non-negative before the percent is
     * computed.
     */
    private int totalAppNumber = -1; // Current Total data count.
    private int curAppNumber = 0; // Current data count.


    /**
     * Data types ended so far, used for the restore percent when no item total was reported.
     */
    private int curTaskCount = 0; // hasfinshed total count, use to count
    // percent.
    private List<Integer> taskList = new ArrayList<Integer>();
    /**
     * Dialog id that onCreateDialog builds with the no-space title; this class never shows it.
     */
    protected static final int ONEKEY_NO_SPACE = 5;

	/**
     * 处理数据进度的消息，更新进度、百分比和各项状态
     *
     * @param msg
     * @return blProcessed：是否接受处理了
     */
	boolean processDataMsg(Message msg) {

		// Returns false for unknown message codes so the Handler falls back to its default
		// handling.
		boolean blProcessed = true;
		switch (msg.what) {
	
		case IProgressReporter.REPORT_START:
			handleDataMessageStart(msg);
			break;
		case IProgressReporter.REPORT_PROCESS:
				handleDataMessageProcessint(msg);			
			break;
		case IProgressReporter.REPORT_END:
			handleDataMessageEnd(msg);
			break;
		case IProgressReporter.REPORT_COMPOSER_COUNTS:
			// Only the total is kept; per-type progress then scales against it.
			dataCount = msg.arg1;
			break;
		case IProgressReporter.REPORT_COMPLETED:
			handleDataMessageCompleted(msg);
			break;
		default:
			blProcessed = false;
			break;
		}
		return blProcessed;
	}
	


	/**
	 * 某一数据类型开始处理，记录当前类型和总数并重置进度
	 */
    private void handleDataMessageStart(Message msg) {
        // arg1 is the type ordinal and arg2 its item total; the row shows "0/total" at once.
        curTask = msg.arg1;
        curTaskDataCount = msg.arg2;
        curTaskDataIndex = 0;
        setDataPercents(curTask, 0);
    }

	/**
	 * 设置数据更新的百分比
	 * 
	 * @param curTask：当前数据类型
	 * @param curNum：当前完成数目
	 */
	private void setDataPercents(int curTask, int curNum) {
		String percent;
		// Updates the first row whose type ordinal equals curTask. With 3 done of 20 the text is
		// "3/20"; with a total below 1 it is just "3".
		for (int i = 0; i < dataMapList.size(); i++) {
			int type = ((DataType) dataMapList.get(i).get("DATA_TYPE")).ordinal();
			if (type == curTask) {
				percent = String.valueOf(curNum) + "/"
						+ String.valueOf(curTaskDataCount);
				if (curTaskDataCount < 1) {
					percent = String.valueOf(curNum);
				}
				dataMapList.get(i).put("PERCENT", percent);
				
				myAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 更新当前数据类型的处理进度
	 * 
	 * @param msg：进度消息
	 */
	private void handleDataMessageProcessint(Message msg) {
		int index = 0;

		// arg2 is the items done within the current type.
		if (msg.arg1 == curTask) {
			curTaskDataIndex = msg.arg2;
			Log.d("KF----------------", "-------------#" + curTask + " "
					+ finshTaskDataCount + " " + curTaskDataIndex);
			// Example: 40 items finished in earlier types plus 10 now gives 50; with dataCount 200
			// and dataPencent 100 the bar shows 25.
			index = curTaskDataIndex + finshTaskDataCount;
			setDataPercents(curTask, curTaskDataIndex);
			if ((dataCount > 0) && (index >= 0)) {
				// Multiplying before dividing keeps integer precision; the result is truncated.
				int percent = dataPencent * index / dataCount;

				setProgressbarPercent(percent);
			}
		}
	}

	protected int subSDPathStrStartPos = 8;
	protected int subStrStartPos = 4;
	/**
	 * Scale of the data share of the bar, used as the multiplier in the percent formulas.
	 */
	protected int dataPencent = 100;

    protected String tCardUpdateFileName = null;
    protected boolean eraseInternalExtra = false;
    protected String tCardUpdateProject = null;
    /**
     * Written by onCreate: true only when the list was built and the views were bound.
     */
    protected boolean initCreateSuccess = false;

    // Callback for the thread, handle the returned data message.

    // 一些操作的回调，以一条消息的形式展示给主线程。通过类型、结果、id

	private void handleDataMessageEnd(Message msg) {
		// arg1 is the type ordinal and arg2 the engine result code.
		int task = msg.arg1;
		int ret = msg.arg2;

		// Added before the result is checked, so a cancelled type also counts its items.
		finshTaskDataCount += curTaskDataIndex;
		Log.d("KF----------------", "-------------$" + task + " "
				+ finshTaskDataCount + " " + curTaskDataIndex);
		// A cancelled type gets no row result and is not added to taskList; the cancel dialog
		// closes the screen.
		if (ret == CommDefine.OKB_TASK_CANCEL) {
			deleteDataBackupFile();
			showDialog(DIALOG_BACKUP_CANCLE);			
		} else {

			setDataForActivity(task, ret);
			String error = null;
			Drawable errorblueimg = null;
			// Success and failure are shown as an icon. Any other code, such as no data, shows as
			// text in PERCENT with no icon.
			if (ret == CommDefine.OKB_TASK_SUCCESS
					|| ret == CommDefine.OKB_TASK_FAIL) {
				errorblueimg = CommonFunctions.getStatusDrawableByServiceRet(
						this, ret);
			} else {
				error = CommonFunctions.getResultString(this, ret);
			}

			setDataResultStatus(task, errorblueimg, error);
			// Types that ended without cancel; used afterwards for the update notification and
			// preference file.
			taskList.add(task);
		}
		// Data restores without an item total advance by ended types. For example, 2 ended out of
		// 5 rows gives 2*100/5 = 40; app rows count in the divisor.
		if ( (typeOpt == RESTORE_OPT && typeProcess == DATA_PROCESS && dataCount <= 0)) {
				curTaskCount++;
				int percent = curTaskCount * dataPencent / (dataMapList.size());
				setProgressbarPercent(percent);
		}
	}

    /**
     * 设置备份完成后刷通知栏
     */
	private void handleBkFinishModifyFiles() {
		// Runs only when backup notification is enabled and typeProcess is 0 (DATA_PROCESS);
		// setNotifyFile additionally needs the restore-app service to be enabled.
		if (ApplicationConfig.getInstance().isBackupNotify() && typeProcess == 0) {
			if (ApplicationConfig.getInstance().isOpenRestoreAppService()) {
				setNotifyFile();
			}
			setPrefsFile();
		}
	}


    /**
     * 设置已完成备份项的通知值，并发送给服务
     */
	private void setNotifyFile() {

        // Each ended type is flagged first, then the combined value is sent once.
        for (Integer hasFinishBackedItem : taskList) {
            BackupDataUpdateReminder.getInstance()
                    .setProcessNotifyValue(hasFinishBackedItem);
        }
		BackupDataUpdateReminder.getInstance().sendBackedBitsToService();		
	}
	
	
    /**
     * 将已完成备份项写入配置文件
     */
	private void setPrefsFile() {
		for (Integer hasFinishBackedItem : taskList) {
			BackupDataUpdateReminder.getInstance().writeToPrefsFile(context,hasFinishBackedItem);				
		}
	}
	
	private Context context = null;

    /**
     * 设置某一数据类型处理结束后的显示状态
     *
     * @param task
     * @param img
     * @param status
     */
	private void setDataResultStatus(int task, Drawable img, String status) {
		// Applies to the first row of that type; it is marked drawn and the list scrolls to it.
		int type;
		for (int i = 0; i < dataMapList.size(); i++) {
			type = ((DataType) dataMapList.get(i).get("DATA_TYPE")).ordinal();			
			if (type == task) {
				dataMapList.get(i).put("PERCENT", status);
				dataMapList.get(i).put("STATUS", img);
				dataMapList.get(i).put("drawn", true);
				myAdapter.notifyDataSetChanged();
				listItems.setSelection(i);
				break;
			}
		}
	}

    /**
     * 记录某一数据类型的处理结果，用于日志
     *
     * @param task
     * @param ret
     */
    private void setDataForActivity(int task, int ret) {		
		// No data counts as success for the summary, and also in noDataNum.
		if (ret == CommDefine.OKB_TASK_SUCCESS) {
			successNum++;
		} else if (ret == CommDefine.OKB_TASK_NODATA) {
			successNum++;
			noDataNum++;
		}
		String result;
		result = CommonFunctions.getResultString(this, ret);
		DataType[] dataTypes = DataType
				.values();
		String dataName = getString(CommonFunctions
				.getDataNameRes(dataTypes[task]));
		boolean flag = true;
		// 以数据名称判断是否已记录
		if (mAppNameList.size() != 0) {
			if (mAppNameList.contains(dataName)) {
				flag = false;
			}
		}
		if (flag) {
			mfinishRes.add(result);
			mAppNameList.add(dataName);
			// Example: 12 of 30 gives "12/30", 12 with no total gives "12", and any non-success
			// result stores " ".
			if (CommDefine.OKB_TASK_SUCCESS == ret) {
				if (curTaskDataCount == 0) {
					mfinishNum.add(String.valueOf(curTaskDataIndex));
				} else {
					mfinishNum.add(String.valueOf(curTaskDataIndex) + "/"
							+ String.valueOf(curTaskDataCount));
				}

			} else {
				mfinishNum.add(" ");
			}
		}
	}

    /**
     * 删除备份文件
     */
    protected void deleteDataBackupFile() {
    }

    /**
     * 数据处理完成后的收尾工作，有应用时继续处理应用
     */
	private void handleDataMessageCompleted(Message msg) {
		// Notification and preference updates run before either branch, so they follow the data
		// pass even when apps follow.
		handleBkFinishModifyFiles();

		// With no app rows the run ends here; otherwise the app thread starts and its completion
		// message ends the run.
		if (appCount == 0) {
			setProgressbarPercent(100);
			drawItemResultIfException();
			releaseWakeLock();
			setFinishLayout();
		} else {
			createAppThread();
		}
	}


    /**
     * One APPS parameter carries the whole app list.
     */
    void startBackupApps() {
        ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();
        BackupParameter bp = new BackupParameter(DataType.APPS, backupApkinfo);
        typeList.add(bp);

        backupAppEngine = new BackupEngine(this, reporter, fullAppsPath);
        backupAppEngine.startBackup(typeList);
    }

    void startRestoreApps() {
        ArrayList<BackupParameter> typeList = new ArrayList<BackupParameter>();

        List<BackupAppInfo> readyForRestoreApps = getRestoreAppListItem();
        // With a null list from the subclass, no engine is started.
        if (readyForRestoreApps != null) {
            BackupParameter bp = new BackupParameter(DataType.APPS,
                    readyForRestoreApps);
            typeList.add(bp);

            restoreAppEngine = new RestoreEngine(this, reporter, fullAppsPath);
            restoreAppEngine.startRestore(typeList);
        }

    }

    private Handler createAppHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Same cancel rule as the data handler.
                if (!isCancel) {
                    boolean bProcessed = processAppMsg(msg);

                    if (!bProcessed) {
                        super.handleMessage(msg);
                    }
                }
            }
        };
    }

    /**
     * 应用相关结果信息的处理，与数据分开处理。
     */
	boolean processAppMsg(Message msg) {
		boolean bProcessed = true;

		switch (msg.what) {
		case IProgressReporter.REPORT_START:
			handleAppMessageStart(msg);
			break;
		case IProgressReporter.REPORT_PROCESS:
				handleAppMessageProcessint(msg);
			break;
		case IProgressReporter.REPORT_COMPOSER_COUNTS:
			// App percentages use appCount, so the reported total is ignored.
			break;
		case IProgressReporter.REPORT_END:
			// An existing-item result needs nothing; a cancelled one only triggers the delete
			// hook.
			if (msg.arg2 == CommDefine.OKB_TASK_EXIST) {
				break;
			}
			if (msg.arg2 == CommDefine.OKB_TASK_CANCEL) {
				deleteDataBackupFile();
			}
			break;
		case IProgressReporter.REPORT_COMPLETED:
			handleAppMessageCompleted(msg);
			break;
		default:
			bProcessed = false;
			break;
		}
		return bProcessed;

	}

	/**
	 * The first app row starts spinning. For example, 7 rows with 3 apps spins row 4.
	 */
	private void handleAppMessageStart(Message msg) {
			curAppTask = msg.arg1;
			totalAppNumber = msg.arg2;
			int appInitIndex = dataMapList.size() - appCount;			
			initAnimation(appInitIndex);
	}

    // Initialize the data for the animation displays.

    private void initAnimation(int index) {

        // Marks the row as animating so stopAnimation and stopProcessWaitingImage know to stop the
        // shared rotation.
        dataMapList.get(index).put("animationDrawable", true);
        dataMapList.get(index).put("STATUS",
                getResources().getDrawable(R.drawable.processing_1));
        myAdapter.notifyDataSetChanged();
    }

	/**
	 * Rows that never got a result are drawn as failed before the finish layout.
	 */
	private void drawItemResultIfException() {
		for (Map<String, Object> listViewItemData : dataMapList) {
			boolean isDrawn = (Boolean) listViewItemData.get("drawn");
			if (!isDrawn) {
				listViewItemData.put("STATUS", getResources().getDrawable(
						R.drawable.failed));
			}
		}
		myAdapter.notifyDataSetChanged();
	}

    /**
     * App percent = curAppNumber*appPencent/appCount + appOffset; subclasses can map apps onto
     * part of the bar this way.
     */
    protected int appPencent = 100;
    protected int appOffset = 0;

	private void handleAppMessageProcessint(Message msg) {

		if (msg.arg1 == curAppTask) {
			curAppNumber = msg.arg2;
			// obj carries the per-app result code as an Integer.
			int curRet = ((Integer) msg.obj).intValue();
		

			if (   (curRet == CommDefine.OKB_TASK_SUCCESS ||curRet == CommDefine.OKB_TASK_NODATA)) {
				successNum++;
			}			
			
			// Row after the app just finished. For example, 7 rows, appCount 3 and curAppNumber 1
			// give row 5, so row 4 gets its result and row 5 starts spinning.
			int curNum = dataMapList.size() - appCount + curAppNumber;
			processSetMapList(curNum, curRet);
			listItems.setSelection(curNum);
			// Example: 2 of 4 apps with appPencent 100 and appOffset 0 gives 50.
			if ((curAppNumber > 0) && (totalAppNumber >= 0)) {
				int percent = (curAppNumber * appPencent) / appCount + appOffset;

				setProgressbarPercent(percent);
			}
			// Appended in arrival order; buildAppLogStr reads these entries back from the tail.
			String status = CommonFunctions.getResultString(this, curRet);
			mfinishRes.add(status);
		}

	}

    // Map数据操作方法
    private void processSetMapList(int curIndex, int curNum) {

        // curNum here is the result code. The previous row gets it, and a next row is animated
        // only if one exists.
        stopAnimation(curIndex - 1, curNum);
        if (curIndex < dataMapList.size()) {
            initAnimation(curIndex);
        }

    }

    private void stopAnimation(int preIndex, int processRet) {
        // One shared rotation is stopped; the row's flag is cleared in setListResult.
        if ((Boolean) dataMapList.get(preIndex).get("animationDrawable")) {
            AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
        }
        setListResult(preIndex, processRet);
        myAdapter.notifyDataSetChanged();

    }

    private void setListResult(int preIndex, int processRet) {
        Drawable errorblueimg = CommonFunctions
                .getStatusDrawableByServiceRet(this, processRet);
        dataMapList.get(preIndex).put("STATUS", errorblueimg);
        dataMapList.get(preIndex).put("animationDrawable", false);
        dataMapList.get(preIndex).put("drawn", true);
    }

    /**
     * 应用处理结束的清理工作，进度完成，状态的显示
     */
	private void handleAppMessageCompleted(Message msg) {

		setProgressbarPercent(100);
		drawItemResultIfException();
		releaseWakeLock();
		setFinishLayout();
	}

    /**
     * Clearing the field makes later calls, such as the one in onDestroy, do nothing.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            Log.i(LOG_TAG, "PARTIAL_WAKE_LOCK release");
            mWakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    // when over,change the exit button's words.
    // and TextView's words.
    private void setFinishLayout() {
        // Shows the success count in the layout's tempForTest view.
        final TextView testView = (TextView) findViewById(R.id.tempForTest);
        testView.setText("Success:" + successNum);

        SDCardBroadcastReceiver.getInstance().setType(
                SDCardBroadcastReceiver.Type.Usual);
        // A finished run logs every row, unlike the cancel log.
        writeLogFile(false);
        bFinsh = true;
        if ((updateButton.getText()
                .equals(getString(R.string.Background_button)))) {
            updateButton.setVisibility(View.GONE);
        }

        if (typeOpt == BACKUP_OPT) {

            backupFinish();
        } else {
            restoreFinish();
        }
    }

    /**
     * 写入备份/恢复日志
     */
	public void writeLogFile(boolean bCancled) {
		// The entry holds processType, the name, a fixed 1, the date and the text built from the
		// rows.
		String strDate = CommonFunctions.getCurrentDate();
		StringBuffer buf = buildLogStr(bCancled);
		LogEntry entry = new LogEntry(processType, mstrName,
				1, strDate, buf.toString());

		LogFile.getInstance().setLogFile(entry);
	}

	public void writeFuncInfo() {
	}
	
    /**
     * Records the app count as one APPS total in the direction of the run.
     */
    private void writeAppsInfo() {
        if (appCount > 0) {
            if (typeOpt == RESTORE_OPT) {
                InfoMgr.localRestore(DataType.APPS, appCount);
            } else {
                InfoMgr.localBackup(DataType.APPS, appCount);
            }
        }
    }

    /**
     * for record headinfo
     *
     * @param i index of the data type
     */
    private void writeDataInfo(int i) {
        // Row i is matched with mfinishNum and mIntAppList by index. Only text before "/" is
        // parsed, so "12" or " " records 0, and any exception is printed and skipped.
        try {
            String data = mfinishNum.get(i);
            int count = 0;
            int index = data.indexOf("/");
            DataType dt = DataType.values()[mIntAppList.get(i)];
            if (index > 0) {
                String countStr = data.substring(0, index);
                count = Integer.valueOf(countStr);
            }
            if (typeOpt == RESTORE_OPT) {
                InfoMgr.localRestore(dt, count);
            } else {
                InfoMgr.localBackup(dt, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled run logs as many rows as results so far; a finished run logs every row. The
     * first rows up to size minus appCount are data and the rest apps.
     */
    private StringBuffer buildLogStr(boolean bCancled) {
        int num;
        if (bCancled)
            num = mfinishRes.size();
        else
            num = dataMapList.size();
        StringBuffer buf = new StringBuffer();

        if (bCancled) {
            // cancle for restore
            if (typeOpt == RESTORE_OPT) {
                buf.append(getString(R.string.ProcessRestoreCancleTitle));
            } else {
                // cancle for backup
                buf.append(getString(R.string.LogProcessBackCancleTitle));
            }
            if (num > 0) {
                buf.append("\n");
            }
        }
        int dataTypeNum = dataMapList.size() - appCount;
        for (int i = 0; i < num; i++) {

            if (i < dataTypeNum) {
                buildDataLogStr(buf, i);
                writeDataInfo(i);
            } else {
                buildAppLogStr(buf, i);
            }

            // Rows are separated by newlines without a trailing one.
            if (i != num - 1)
                buf.append("\n");
        }
        // Totals are recorded after the loop, once per log write.
        writeAppsInfo();
        writeFuncInfo();
        return buf;
    }

    /**
     * Drawn data rows use the name, result and count recorded in setDataForActivity at the same
     * index.
     */
    private void buildDataLogStr(StringBuffer buf, int indexOfdataMapList) {
        boolean isDrawn = (Boolean) dataMapList.get(indexOfdataMapList).get(
                "drawn");

        if (isDrawn) {
            buf.append(mAppNameList.get(indexOfdataMapList) + " "
                    + mfinishRes.get(indexOfdataMapList) + " "
                    + mfinishNum.get(indexOfdataMapList));
        } else {
            buf.append(dataMapList.get(indexOfdataMapList).get("DATA_NAME")
                    + " 失败");
        }
    }

    /**
     * When no data counts were recorded, the app's result is found from the tail of mfinishRes.
     * For example, 3 results, 5 rows and row 3 give 3-(5-3)=1; a negative index leaves the row
     * out.
     */
    private void buildAppLogStr(StringBuffer buf, int indexOfdataMapList) {
        int indexOfmfinishRes = indexOfdataMapList;
        if (mfinishNum == null || mfinishNum.size() == 0) {
            indexOfmfinishRes = mfinishRes.size()
                    - (dataMapList.size() - indexOfdataMapList);
        }
        if (indexOfmfinishRes >= 0) {
            boolean isDrawn = (Boolean) dataMapList.get(indexOfdataMapList)
                    .get("drawn");

            if (isDrawn) {
                buf.append(dataMapList.get(indexOfdataMapList).get("DATA_NAME")
                        + " " + mfinishRes.get(indexOfmfinishRes));
            } else {
                buf.append(dataMapList.get(indexOfdataMapList).get("DATA_NAME")
                        + " 失败");
            }
        }
    }

    // While Settings was restored successfully, the phone needs a restart
    // to let the settings take effect.
    private boolean needReboot(List<String> finishRes, List<String> appNameList) {
        // True when the settings row was recorded with the success text.
        boolean bReboot = false;
        if (appNameList != null && appNameList.size() > 0) {
            for (int i = 0; i < appNameList.size(); i++) {
                if (true == appNameList.get(i).equals(
                        getString(R.string.Sel_Settings))) {
                    if (true == finishRes.get(i).equals(
                            getString(R.string.BackResSuccess).toString())) {
                        bReboot = true;
                        break;
                    }
                }
            }
        }

        return bReboot;

    }

    // The last interface of restore layout design, to display some related
    // settings and information
    private void restoreFinish() {
        mWait.setText(R.string.RestoreFinishTitle);
        mPrompt.setText("");

        boolean bReboot = needReboot(mfinishRes, mAppNameList);
        if (bReboot == true) {
            mPrompt.setText(R.string.rebootContent);
        }
        // For app runs the success and fail counts replace the prompt; fails are rows minus
        // successNum.
        if (typeProcess == ProcessActivity.APPS_PROCESS) {
            mPrompt.setText(getString(R.string.BackResSuccess) + ": "
                    + successNum + " " + getString(R.string.BackResFail) + ": "
                    + (dataMapList.size() - successNum));
        }

        mBackupCancleButton.setText(R.string.FinishButton);
    }

    /** The first button now closes the screen. */
    protected void setFinishButton() {
        mBackupCancleButton.setText(R.string.FinishButton);
    }

	protected void backupFinish() {
		mWait.setText(R.string.BackupFinishTitle);
		mPrompt.setText("");
		String path;
		// Data runs show the data path plus mstrName; app runs show only the app path.
		if (typeProcess == ProcessActivity.DATA_PROCESS) {
			path = PathInfo.getDataPath();
		} else {
			path = PathInfo.getAppPath();
		}
		if (typeProcess == ProcessActivity.DATA_PROCESS) {
			path += mstrName;
		}

		mPrompt.setText(getString(R.string.DataDetailsMessagePath)
				+ getString(R.string.external_sdCard) + path);

		mBackupCancleButton.setText(R.string.FinishButton);
		// When every data row ended with no data, the data folder is removed. For example, 3 data
		// rows with 3 no-data results.
		if (noDataNum == dataMapList.size() - appCount) {
			CommonFunctions.deleteDirRecursion(fullDataPath);
		}
		return;
	}

    @Override
    protected Dialog onCreateDialog(int id) {

        String strTitle = null;
        String strMessage = null;

        Dialog retDialog = null;
        switch (id) {
            case DIALOG_BACKUP_CANCLE: // show cancle dialog
                // Any other typeOpt leaves the title and message null.
                if (typeOpt == BACKUP_OPT) {
                    strTitle = getString(R.string.ProcessBackCancleTitle)
                            .toString();
                    strMessage = getString(R.string.ProcessBackCancleContent)
                            .toString();
                } else if (typeOpt == RESTORE_OPT) {
                    strTitle = getString(R.string.ProcessRestoreCancleTitle)
                            .toString();
                    strMessage = getString(R.string.ProcessRestoreCancleContent)
                            .toString();
                }
                retDialog = showDialogCancleBackup(strTitle, strMessage);
              
                break;
            case ONEKEY_NO_SPACE:
                strTitle = getString(R.string.NoSpace)
                        .toString();
                strMessage = getString(
                        R.string.ProcessBackCancleContent).toString();
                
                retDialog = showDialogCancleBackup(strTitle, strMessage);
               
                break;

        }
        return retDialog;
    }

    /**
     * OK removes the cancel dialog id and closes the screen; cancelling the dialog also closes it.
     */
    private Dialog showDialogCancleBackup(String title, String msg) {
        return new AlertDialog.Builder(ProcessActivity.this)
                /* 设置对话框的标题 */
                .setTitle(title)
                /* 设置对话框要显示的一个String消息 */
                .setMessage(msg)
                /* 设置Positive按键 */
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                removeDialog(DIALOG_BACKUP_CANCLE); 
                                closeSelf();
                            }
                        })
                /* 注册一个取消的事件 */
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closeSelf();
                    }
                })
                /* 创建对话框 */
                .create();
    }

    // BACK: if the operation hasn't been completed, cancel backup/restore;
    // otherwise close the page.
    @Override
    public void onBackPressed() {

        // Set first so handlers ignore messages while the dialog and engine cancellation run.
        setCancel();

        if (bFinsh) {
            closeSelf();
        } else {
            stopProcessWaitingImage();
            handleCancleClick();
        }

    }

    void stopProcessWaitingImage() {

        // Calls the shared stop once for each row still flagged as animating.
        if (dataMapList != null && dataMapList.size() > 0) {
            for (int i = 0; i < dataMapList.size(); i++) {
                boolean isShowImage = (Boolean) dataMapList.get(i).get(
                        "animationDrawable");

                if (isShowImage) {
                    AnimationRotateMgr.getInstance().stopRunningAnimationRotate();

                }

            }

        }
    }

    /**
     * The dialog is shown before the engines are cancelled and the cancel log is written; an
     * exception in that sequence is only logged.
     */
    protected void handleCancleClick() {

        isCancelToOnStop = true;
        
        showDialog(DIALOG_BACKUP_CANCLE);
       
       
        try {
            SDCardBroadcastReceiver.getInstance().setContext(
                    this, SDCardBroadcastReceiver.Type.Usual);
            if (backupDataEngine != null)
                backupDataEngine.cancel();
            if (backupAppEngine != null)
                backupAppEngine.cancel();
            if (restoreDataEngine != null)
                restoreDataEngine.cancel();
            if (restoreAppEngine != null)
                restoreAppEngine.cancel();

            writeLogFile(true);
        } catch (Exception e) {
            Log.e(LOG_TAG, "cancel service failed");
        }

    }

    void setCancel() {
        isCancel = true;
    }

    /**
     * While running it cancels like the back key. After finishing, a button labelled backup_again
     * calls backupAgain, and any other label closes the screen.
     */
    private View.OnClickListener mBackupCancleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handle the back event
            setCancel();

            if (bFinsh == false) {
                stopProcessWaitingImage();
                handleCancleClick();

            } else {
                if ((mBackupCancleButton.getText()
                        .equals(getString(R.string.backup_again)))) {
                    backupAgain();
                } else {
                    closeSelf();
                }
            }

        }

    };

    /**
     * Subclass action for the update button.
     */
    protected abstract void startUpdate();

    /**
     * 获取用户需要恢复的应用列表
     *
     * @return
     */
    protected abstract List<BackupAppInfo> getRestoreAppListItem();

    /**
     * Forwards update button clicks to startUpdate.
     */
    private View.OnClickListener mUpdateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startUpdate();
        }

    };

}
