/*
 * Runs a restore of one history data type from the cloud and shows its progress. The intent's
 * "type" and "folder" extras pick the data and its source, and a worker thread runs the restore
 * through CBBackupStack. That worker reports back through a ProgressReporter whose Handler was
 * created on the main thread, so every progress message is handled on the UI thread. Handling a
 * message updates a two-row list (a download row and the data-type row), an overall percent bar
 * and the per-task results in procStatus. When the restore finishes, fails or is cancelled, the
 * activity writes a log entry and shows a result dialog that leads back to LauncherActivity.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBBackupStack;
import com.talletia.backup.cloudbackup.CBProcStatus;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.AnimationRotateMgr;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataProcessListAdapter;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.UtilThemeZte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreHistoryDataProcessActivity extends Activity implements View.OnClickListener
{
    /**
     * Type key from the intent, such as "1" or "5". It must be a key of both static maps below and
     * must parse as an int for the restore call, or setup fails with an exception.
     */
    private String mType = null;
    private String mFolder = null;
    /**
     * Backing rows for the list adapter: index 0 is always the cloud download row and has no
     * "DATA_TYPE" key, and index 1 is the data-type row built from mType.
     */
    private List<Map<String, Object>> dataMapList = new ArrayList<Map<String, Object>>();
    private DataProcessListAdapter myAdapter = null;
    private TextView mPercentTxt = null;
    private ProgressBar mProcessProgressBar = null;
    private Button mButton = null;
    /**
     * Assigned on the worker thread inside startThreadRestore, so it can still be null when the
     * user cancels very early.
     */
    private CBBackupStack mBackupContr = null;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mProDialog = null;
    /**
     * Set by handleBackupOptFailed just before it shows the error dialog, which reads it as the
     * dialog message and log text.
     */
    private String mErrResult = null;
    private ProgressReporter reporter;
    /**
     * Sum of items over all tasks, taken from REPORT_COMPOSER_COUNTS; while it stays 0, the
     * overall percent is not updated during processing.
     */
    private int totalTaskDataCount = 0;
    /**
     * Ordinal of the DataType now being processed; -1 until the first REPORT_START, so earlier
     * progress messages are ignored.
     */
    private int curTask = -1;
    private int curTaskDataCount = 0;
    private int curTaskDataIndex = 0;
    /**
     * Items finished in earlier tasks, added to the current task's index to give the overall
     * count.
     */
    private int finshTaskDataCount = 0;
    /**
     * Holds one status item per finished task, in order of completion; saveBackupRestoreLogs walks
     * it to build the result log.
     */
    private CBProcStatus procStatus = new CBProcStatus();
    /**
     * Once true, the button and the back key navigate to the launcher instead of cancelling.
     */
    private boolean bFinished = false;

    /**
     * Dialog ids taken by showResultDialog; any other id shows nothing.
     */
    private static final int DIALOG_FINISH_OK_ID = 16;
    private static final int DIALOG_FINISH_ERR_ID = 17;
    private static final int DIALOG_FINISH_CANCEL_ID = 18;
    private static final int DIALOG_FINISH_TCARD_UMMOUNT = 19;

    private static final String MAP_DATA_ANIMATION_IMAGE = "animationDrawable";

    /**
     * Maps each type key to the label shown on the data row. It must hold the same keys as
     * typeToDataTypeMap, since setListView reads both for mType.
     */
    public static final HashMap<String, Integer> typeToResMap = new HashMap<String, Integer>();
    static
    {
        typeToResMap.put("1", R.string.Sel_Contacts);
        typeToResMap.put("2", R.string.Sel_Messages);
        typeToResMap.put("5", R.string.Sel_CallHistory);
        typeToResMap.put("4", R.string.Sel_Calendar);
    }

    /**
     * Maps each type key to the DataType whose ordinal the reporter sends as the task number in
     * its messages.
     */
    public static final HashMap<String, DataType> typeToDataTypeMap = new HashMap<String, DataType>();
    static {
        typeToDataTypeMap.put("1", DataType.PHONEBOOK);
        typeToDataTypeMap.put("2", DataType.SMS);
        typeToDataTypeMap.put("5", DataType.CALLHISTORY);
        typeToDataTypeMap.put("4", DataType.CALENDAR);
    }

    /**
     * Private keys for getRestoreString; they only need to be distinct, and a key not handled
     * there yields null.
     */
    private static final int STR_TITLE = 257;
    private static final int STR_DIALOG_TITLE = 258;
    private static final int STR_DIALOG_TITLE_SUCCESS = 259;
    private static final int STR_DIALOG_TITLE_FAILED = 260;
    private static final int STR_DIALOG_PROCING = 261;
    private static final int STR_DIALOG_RESULT_OPT = 262;
    private static final int STR_DIALOG_RECVDATA = 265;
    private static final int STR_DIALOG_FAILED = 272;
    private static final int STR_BTNGO = 256;
    private static final int STR_DIALOG_CANCELED = 273;
    private static final int STR_DIALOG_CANCELED_TITLE = 274;
    private static final int STR_DIALOG_TCARD_UNMOUNT_TITLE = 275;
    private static final int STR_DIALOG_TCARD_UNMOUNT = 276;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView to take effect on the
        // window.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme)
        {
            // 设置自定义的窗口主题
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_history_data_process);
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mFolder = intent.getStringExtra("folder");

        mPercentTxt = (TextView)findViewById(R.id.PercentTxt);
        mProcessProgressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
        mButton = (Button)findViewById(R.id.button);
        mButton.setOnClickListener(this);
        // init must come before startThreadRestore because it creates the reporter the worker
        // thread passes to CBBackupStack. setListView must build both rows before any message
        // handler indexes into dataMapList.
        init();
        setListView();
        setProcessNormalPercent(0);
        initProgressBar();

        // Started last, so the views, adapter rows and reporter all exist before the first message
        // can arrive.
        startThreadRestore();
    }

    @Override
    protected void onDestroy()
    {
        // The partial wake lock taken in init is released only here, so it lasts for the
        // activity's lifetime.
        if (mWakeLock != null && mWakeLock.isHeld())
        {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Before the finish, back means cancel. After it, back returns to the launcher.
        if(bFinished)
        {
            handleFinishClick(LauncherActivity.class);
        }
        else
        {
            cancelBackup();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button:
                if(bFinished)
                {
                    handleFinishClick(LauncherActivity.class);
                }
                else
                {
                    cancelBackup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and removes
     * the activities above it, this one included.
     */
    private void handleFinishClick(Class<? extends Activity> cls)
    {
        Intent in = new Intent(this, cls);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
    }

    /**
     * 设置listViw数据源
     */
    private void setListView()
    {
        // Download row: it has no DATA_TYPE key, so the per-task lookups start their loop at index
        // 1.
        Map<String, Object> downloadMap = new HashMap<String, Object>();
        downloadMap.put("DATA_NAME", getString(R.string.CloudDownloadData));
        downloadMap.put("PERCENT", null);
        downloadMap.put("STATUS", null);
        downloadMap.put(MAP_DATA_ANIMATION_IMAGE, false);
        dataMapList.add(downloadMap);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Data row: DATA_TYPE lets setDataPercents and setDataResultStatus match reporter task
        // ordinals to this row.
        dataMap.put("DATA_TYPE", typeToDataTypeMap.get(mType));
        dataMap.put("DATA_NAME", getString(typeToResMap.get(mType)));
        dataMap.put("PERCENT", null);
        dataMap.put("STATUS", null);
        dataMap.put(MAP_DATA_ANIMATION_IMAGE, false);
        dataMapList.add(dataMap);

        myAdapter = new DataProcessListAdapter(this, R.layout.data_process_status_list, dataMapList);
        ListView listItems = (ListView)findViewById(R.id.ListViewItem);
        listItems.setAdapter(myAdapter);
        listItems.setDividerHeight(0);
        listItems.setItemsCanFocus(false);
        listItems.setSelector(R.drawable.selector);
    }

    private void initProgressBar()
    {
        mProcessProgressBar.setProgress(0);
        mProcessProgressBar.setSecondaryProgress(0);
    }

    private void init()
    {
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FM");
        mWakeLock.acquire();
        reporter = new ProgressReporter(createHandler());

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds it. init runs this
     * during onCreate, so all messages are handled on the UI thread.
     */
    private Handler createHandler()
    {
        return new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (!processMsg(msg))
                {
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Returns false only for unknown message codes, so that Handler's default handling still sees
     * them.
     */
    private boolean processMsg(Message msg)
    {
        boolean bProcessed = true;
        switch (msg.what)
        {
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
                // 总数据条数
                totalTaskDataCount = msg.arg1;
                break;
            case IProgressReporter.REPORT_COMPLETED:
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
        }

        return bProcessed;
    }

    /**
     * Resets the per-task index and shows the row as 0/count for the task named in arg1.
     */
    private void handleMessageStart(Message msg)
    {
        curTask = msg.arg1;
        curTaskDataCount = msg.arg2;
        curTaskDataIndex = 0;
        setDataPercents(curTask, 0);
    }

    /**
     * Progress is applied only when arg1 names the current task. arg2 is the number of items done
     * so far in that task.
     */
    private void handleMessageProcessint(Message msg)
    {
        if (msg.arg1 == curTask)
        {
            curTaskDataIndex = msg.arg2;
            // Overall count across tasks. For example, 30 items finished earlier plus index 5
            // gives 35.
            int count = curTaskDataIndex + finshTaskDataCount;
            setDataPercents(curTask, curTaskDataIndex);
            // The totalTaskDataCount > 0 check is what keeps setProcessPercent from dividing by
            // zero.
            if (totalTaskDataCount > 0 && count >= 0)
            {
                setProcessPercent(count);
            }
        }
    }

    /**
     * Ends a task: arg1 is the task ordinal and arg2 its result code.
     */
    private void handleMessageEnd(Message msg)
    {
        int task = msg.arg1;
        int ret = msg.arg2;
        // Added before branching, so the overall count keeps the last reported index even when the
        // task ends in cancel.
        finshTaskDataCount += curTaskDataIndex;
        // A cancel code or -4 shows the cancel dialog and records no status item for the task.
        if (CommDefine.OKB_TASK_CANCEL == ret || -4 == ret)
        {
            cancelBackupOpt();
        }
        else
        {
            String result = null;
            Drawable drawable = null;
            // Success and fail codes show only an icon on the row. Other codes show a text result
            // from getResultString and no icon.
            if (CommDefine.OKB_TASK_SUCCESS == ret || CommDefine.OKB_TASK_FAIL == ret)
            {
                drawable = CommonFunctions.getStatusDrawableByServiceRet(this, ret);
            }
            else
            {
                result = CommonFunctions.getResultString(this, ret);
            }
            setDataResultStatus(task, drawable, result);
            CBProcStatus.CB_BackupDataStatusItem statusItem;
            // A no-data result is stored as 0/0. Other results store the last reported index as
            // both current and total.
            if (CommDefine.OKB_TASK_NODATA == ret)
            {
                statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], 0, 0, ret);
            }
            else
            {
                statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], curTaskDataIndex, curTaskDataIndex, ret);
            }

            procStatus.insertDataStatusItem(statusItem);
        }
    }

    /**
     * arg1 below zero means failure; zero or above saves the logs and marks completion.
     */
    private void handleCloudRestoreFinish(Message msg)
    {
        int result = msg.arg1;
        // The bar reads 100% in both branches.
        setProcessNormalPercent(100);
        if (result < 0)
        {
            handleBackupOptFailed(result);
        }
        else
        {
            saveBackupRestoreLogs();
            ((ProgressBar)findViewById(R.id.progress)).setProgress(100);
            mButton.setText(R.string.Done);
        }
        // Set after either branch, so the next button press or back key goes to the launcher.
        bFinished = true;
    }

    /**
     * Builds one "name:status cur/total" line per finished task, with newlines only between lines.
     * For example, a successful task with 12 items gives its label, ":", its success text, "
     * 12/12". Each task's total is also reported to InfoMgr before the text is logged and sent.
     */
    private void saveBackupRestoreLogs()
    {
        int len = procStatus.getProcDbListCount();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            boolean noEndBlank = false;
            // The last item gets no trailing newline.
            if (i == len - 1)
            {
                noEndBlank = true;
            }
            CBProcStatus.CB_BackupDataStatusItem item = procStatus.getProcItemByPosition(i);
            String taskName = getString(CommonFunctions.getDataNameRes(item.getTask()));
            String status = getString(getStatusTextResId(item.getResult()));
            insertIntoLogResult(taskName, status, result, item, noEndBlank);
            // Called once per task, inside the loop.
            InfoMgr.cloudRestore(item.getTask(), item.getTotalNum());
        }
        // Logging happens after the loop, so the entry holds every task line.
        saveResultToLogs(result);
        InfoMgr.useFunc(InfoMgr.FUNC_TYPE.CLOUD_HISTORY);
        InfoMgr.send2Server();
    }

    /**
     * Any code not listed, including unknown ones, falls back to the failure text.
     */
    private int getStatusTextResId(int result)
    {
        int resId = R.string.BackResFail;
        switch (result)
        {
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

            default:
                break;
        }
        return resId;
    }

    /**
     * Appends to the shared buffer; noEndBlank suppresses the newline for the final entry.
     */
    private void insertIntoLogResult(String cbName, String status, StringBuffer result, CBProcStatus.CB_BackupDataStatusItem item,
            boolean noEndBlank)
    {
        result.append(cbName + ":");
        result.append(status + " ");
        result.append(item.getCurNum() + "/" + item.getTotalNum());
        if (!noEndBlank)
            result.append("\n");
    }

    /**
     * Writes the entry to the general log first, then clears the cloud info table and stores the
     * same entry as the new cloud info. Clearing first leaves only this entry there.
     */
    private void saveResultToLogs(StringBuffer result)
    {
        LogEntry entry = writeLogFile(result, false);
        LogFile.getInstance().clearCloudInforTableFromDB();
        LogFile.getInstance().setCloudInfoFile(entry);
    }

    private void cancelBackupOpt()
    {
        showResultDialog(DIALOG_FINISH_CANCEL_ID);
    }

    /**
     * 设置数据类型的结果状态（图标及文本描述）
     */
    private void setDataResultStatus(int curTask,  Drawable drawable, String status)
    {
        // Starts at 1 because row 0 has no DATA_TYPE, and casting its null and calling ordinal()
        // would throw.
        int indexStart = 1;
        int size = dataMapList.size();
        for (int i = indexStart; i < size; ++i)
        {
            if (((DataType)dataMapList.get(i).get("DATA_TYPE")).ordinal() == curTask)
            {
                dataMapList.get(i).put("PERCENT", status);
                dataMapList.get(i).put("STATUS", drawable);
                myAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Maps the overall item count onto 10..100, so the import stage fills the bar after the first
     * 10% taken by the download.
     */
    private void setProcessPercent(int count)
    {
        // Integer arithmetic: count 50 of total 200 gives 50*90/200 = 22, plus 10 = 32%. count
        // equal to total gives 100.
        int percent = count * 0x5a / totalTaskDataCount + 0xa;
        mPercentTxt.setText(String.valueOf(percent) + "%");
        mProcessProgressBar.setMax(100);
        mProcessProgressBar.setProgress(percent);
        mProcessProgressBar.setIndeterminate(false);
    }

    /**
     * 设置数据类型的实时比例
     * 
     * @param curTask
     *            当前正在处理的类型
     * @param curNum
     *            当前已经处理的条数
     */
    private void setDataPercents(int curTask, int curNum)
    {
        // Same index-1 start as setDataResultStatus, for the same reason.
        int indexStart = 1;
        int size = dataMapList.size();
        for (int i = indexStart; i < size; ++i)
        {
            if (((DataType)dataMapList.get(i).get("DATA_TYPE")).ordinal() == curTask)
            {
                // Shown as done/total for the current task, such as "3/40". curTaskDataCount comes
                // from the last REPORT_START.
                String percent = String.valueOf(curNum) + "/" + String.valueOf(curTaskDataCount);
                dataMapList.get(i).put("PERCENT", percent);
                myAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * arg1 of -1 marks the download row succeeded and moves on to import. Any other value marks it
     * failed and opens the failure dialog.
     */
    private void handleCloudRestoreDownloadFinish(Message msg)
    {
        int result = msg.arg1;
        int loadIndex = 0;
        boolean animationDrawable = (Boolean)dataMapList.get(loadIndex).get(MAP_DATA_ANIMATION_IMAGE);
        // The flag is true only after handleStartCloudLoading, so the rotation is stopped only if
        // it was started.
        if (animationDrawable == true)
        {
            AnimationRotateMgr.getInstance().stopRunningAnimationRotate();
        }
        int drawableID = R.drawable.failed;
        if (result == -1)
        {
            drawableID = R.drawable.succeed;
        }
        // 更新listview控件
        dataMapList.get(loadIndex).put(MAP_DATA_ANIMATION_IMAGE, false);
        dataMapList.get(loadIndex).put("PERCENT", null);
        dataMapList.get(loadIndex).put("STATUS", getResources().getDrawable(drawableID));
        myAdapter.notifyDataSetChanged();

        // Ten percent marks the end of the download stage, the base that setProcessPercent builds
        // on.
        setProcessNormalPercent(10);
        if (result != -1)
        {
            handleBackupOptFailed(result);
        }
    }

    /**
     * Closes any progress dialog still showing, stores the error text, and picks the dialog by
     * code: 7 shows the card-unmount dialog, and everything else the generic error.
     */
    private void handleBackupOptFailed(int result)
    {
        // 取消progress
        if (mProDialog != null)
        {
            mProDialog.dismiss();
        }
        // 获取错误信息
        mErrResult = getErrMsg(result);
        int iResult = result;
        if (7 == iResult || 7 == iResult)
        {
            showResultDialog(DIALOG_FINISH_TCARD_UMMOUNT);
        }
        else
        {
            showResultDialog(DIALOG_FINISH_ERR_ID);
        }
    }

    /**
     * The code is mapped to a string resource by RestoreHistoryDataUtils.getErrResId.
     */
    private String getErrMsg(long errId)
    {
        int resId = RestoreHistoryDataUtils.getErrResId(errId);
        return getString(resId);
    }

    /**
     * 显示进度条对话框
     * 
     * @param title 对话框标题
     * @param message 对话框内容
     */
    void showProgressDialog(String title, String message)
    {
        // Each call replaces mProDialog, so handleBackupOptFailed dismisses only the most recent
        // dialog.
        mProDialog = new ProgressDialog(this);
        mProDialog.setTitle(title);
        mProDialog.setMessage(message);
        mProDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProDialog.show();
        mProDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean ret = false;
                switch (keyCode)
                {
                    // Back on this dialog cancels the restore, shows a toast and closes the
                    // dialog. Returning true consumes the key.
                    case KeyEvent.KEYCODE_BACK:
                        cancelBackup();
                        Toast.makeText(RestoreHistoryDataProcessActivity.this,
                                getString(R.string.CloudBackupCanceled), Toast.LENGTH_SHORT).show();
                        mProDialog.dismiss();
                        ret = true;
                        break;
                    default:
                        break;
                }
                return ret;
            }
        });
    }

    /**
     * The cancel dialog is shown before the controller is asked to stop. The null check covers a
     * cancel that arrives before the worker thread has created the controller.
     */
    private void cancelBackup()
    {
        showResultDialog(DIALOG_FINISH_CANCEL_ID);
        if (mBackupContr != null)
        {
            mBackupContr.cancelBackup();
        }
    }

    /**
     * Picks the title and message for the id, logs the error and cancel cases, then builds the
     * dialog. An unknown id returns before any dialog is created.
     */
    private void showResultDialog(int id)
    {
        String title = null;
        String message = null;
        Log.v("TAG", "createDialog id=" + id);
        StringBuffer buffer = null;
        switch (id)
        {
            // The OK id sets no text, so a dialog with null title and message is created.
            case DIALOG_FINISH_OK_ID:
                break;

            case DIALOG_FINISH_ERR_ID:
                Log.v("TAG", "createDialog id=DIALOG_FINISH_ERR_ID");
                title = getRestoreString(STR_DIALOG_TITLE_FAILED);
                message = mErrResult;
                buffer = new StringBuffer(message);
                writeLogFile(buffer, false);
                break;
            case DIALOG_FINISH_CANCEL_ID:
                title = getRestoreString(STR_DIALOG_CANCELED_TITLE);
                message = getRestoreString(STR_DIALOG_CANCELED);
                // The buffer is still null here; writeLogFile replaces it with the cancel title
                // when its flag is true.
                writeLogFile(buffer, true);
                break;
            case DIALOG_FINISH_TCARD_UMMOUNT:
                title = getRestoreString(STR_DIALOG_TCARD_UNMOUNT_TITLE);
                message = getRestoreString(STR_DIALOG_TCARD_UNMOUNT);
                break;

            default:
                return;
        }
        createResultDialog(title, message);
    }

    /**
     * 将操作结果写入到log文件中
     * 
     * @param result
     *            传入的文件结果信息
     */
    private LogEntry writeLogFile(StringBuffer result, boolean bCancle)
    {
        // With bCancle true, the passed buffer is ignored and may be null.
        StringBuffer contents = result;
        if (bCancle)
        {
            contents = new StringBuffer(getString(R.string.ProcessRestoreCancleTitle));
        }
        // Each entry is stamped with the local time as year-month-day hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        LogEntry entry = new LogEntry(2, "", 2, date,
                contents.toString());
        LogFile.getInstance().setLogFile(entry);
        return entry;
    }

    /**
     * Resolves a private STR_ key to its localized text; an unhandled key returns null.
     */
    private String getRestoreString(int strType)
    {
        int resId;
        switch (strType)
        {
            case STR_DIALOG_TITLE:
                resId = R.string.App_Restore;
                break;
            case STR_TITLE:
                resId = R.string.App_CloudBackup;
                break;
            case STR_DIALOG_RECVDATA:
                resId = R.string.CloudBackup_RestoreInit;
                break;
            case STR_DIALOG_PROCING:
                resId = R.string.CloudBackup_Inport;
                break;
            case STR_DIALOG_RESULT_OPT:
                resId = R.string.App_Restore;
                break;
            case STR_DIALOG_FAILED:
                resId = R.string.CloudBackup_ResultFailed;
                break;
            case STR_DIALOG_TITLE_SUCCESS:
                resId = R.string.CloudBackup_RestoreSuccess;
                break;
            case STR_DIALOG_TITLE_FAILED:
                resId = R.string.CloudBackup_RestoreFailed;
                break;
            case STR_BTNGO:
                resId = R.string.Next;
                break;
            case STR_DIALOG_CANCELED:
                resId = R.string.ProcessRestoreCancleContent;
                break;

            case STR_DIALOG_CANCELED_TITLE:
                resId = R.string.ProcessRestoreCancleTitle;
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
        return getString(resId);
    }

    /**
     * The OK button, the back key and a cancel of the dialog all lead to gotoLauncherView, so
     * dismissing it in any of these ways leaves this screen.
     */
    private void createResultDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                gotoLauncherView(dialog);
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean ret = false;
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        gotoLauncherView(dialog);
                        ret = true;

                        break;
                    default:
                        break;
                }
                return ret;
            }

        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                gotoLauncherView(dialog);
            }

        });

        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing())
        {
            builder.show();
        }
    }

    /**
     * Dismisses the dialog before navigating, then opens the launcher with the same clear-top
     * flags as handleFinishClick.
     */
    private void gotoLauncherView(DialogInterface dialog)
    {
        dialog.dismiss();
        Intent intent = new Intent(RestoreHistoryDataProcessActivity.this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Sets an absolute percent, unlike setProcessPercent, which scales an item count. Used for the
     * fixed 0, 10 and 100 points.
     */
    private void setProcessNormalPercent(int count)
    {
        mPercentTxt.setText(String.valueOf(count) + "%");
        mProcessProgressBar.setMax(100);
        mProcessProgressBar.setProgress(count);
        mProcessProgressBar.setIndeterminate(false);
    }

    /**
     * 处理云端加载开始,旋转云端进度条
     */
    private void handleStartCloudLoading()
    {
        // Marks row 0 as loading with the processing icon. The flag tells
        // handleCloudRestoreDownloadFinish to stop the rotation later.
        int loadIndex = 0;
        dataMapList.get(loadIndex).put(MAP_DATA_ANIMATION_IMAGE, true);
        dataMapList.get(loadIndex).put("PERCENT", null);
        dataMapList.get(loadIndex).put("STATUS", getResources().getDrawable(R.drawable.processing_1));
        myAdapter.notifyDataSetChanged();
    }

    /**
     * The restore runs off the UI thread, and results come back only through the reporter's
     * Handler.
     */
    private void startThreadRestore()
    {
        Thread thBackUp = new Thread(){
            @Override
            public void run()
            {
                long startTime = System.currentTimeMillis();
                // Created on this thread, so the activity's mBackupContr field is null until this
                // line runs.
                mBackupContr = new CBBackupStack(RestoreHistoryDataProcessActivity.this,reporter);
                // mType is parsed here, so a non-numeric type throws on the worker thread. The
                // logged time covers only this call.
                mBackupContr.startRestoreHistoryData(Integer.parseInt(mType),mFolder);
                long endTime = System.currentTimeMillis();
                long usedTime = (endTime - startTime);
                Logging.d("Restore used time=" + usedTime);
            }
        };
        thBackUp.start();
    }

}
