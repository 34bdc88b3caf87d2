/*
 * Presents the data types held in one backup, either a local backup folder or the signed-in cloud
 * account, and restores the ones the user selects. The bCloudRestore flag picks the branch
 * everywhere: local mode reads items through RestoreFilesDetailPresenter and runs two
 * RestoreEngine threads, while cloud mode fetches item info with CloudDataInfoWaiter and restores
 * through CBBackupStack on one background thread. The step field drives a three-state machine
 * (select, processing, finished) that decides what the round button and Back do. Both restore
 * paths report through one ProgressReporter over a Handler created here, and the overridden hooks
 * turn its results into screen text and dialogs.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBBackupStack;
import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.CloudConstants;
import com.talletia.backup.cloudbackup.CBProcStatus;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.utils.CloudDataInfoWaiter;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.BackupPosition;
import com.talletia.backup.data.RestoreDataItemInfo;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.restore.RestoreEngine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.RestoreFilesDetailPresenter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.DefaultSmsUtil;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.backup.view_blueBG.RestoreHistoryDataUtils;

import java.util.ArrayList;
import java.util.List;

public class DataDetailRestoreActivity extends DataDetailActivity {
    /**
     * Filled by loadData in local mode only, then turned into Data entries by initData.
     */
    private List<RestoreDataItemInfo> localDataList = null;
    /**
     * Filled by loadData in cloud mode only; each entry becomes one Data entry in initData.
     */
    private List<BackUpDataInfo> cloudDataList = null;

    /**
     * Local mode runs two engines at once, each over its own half of the selected types; both stay
     * null in cloud mode.
     */
    private RestoreEngine restoreDataEngine1;
    private RestoreEngine restoreDataEngine2;

    /**
     * typeList1 feeds restoreDataEngine1 and typeList2 feeds restoreDataEngine2; they are built
     * together in startLocalDataRestore.
     */
    private ArrayList<BackupParameter> typeList1;
    private ArrayList<BackupParameter> typeList2;

    private LinearLayout selectedStatus = null;
    private TextView selectedNumView = null;
    private TextView totalNumView = null;
    private TextView selectedSizeView = null;

    private LinearLayout positionLayout = null;
    TextView positionText = null;
    private Handler mHandler;
    private ProgressReporter reporter;

    private RestoreFilesDetailPresenter presenter = null;

    private final static int STEP_RESTORE = 0;
    private final static int STEP_PROCESSING = 1;
    private final static int STEP_FINISH = 2;
    /**
     * Current state of the screen; every change is followed by sdcardReceiverRegister so the SD
     * card receiver type matches it.
     */
    private int step = STEP_RESTORE;
    /**
     * Absolute folder of the local backup, taken from the presenter when restore starts and given
     * to both engines as their path.
     */
    private String fullDataPath = "";

    /**
     * Snapshot of the user's choice taken when restore starts, used later to split work, build the
     * cloud type list and write the log.
     */
    private List<Data> selectedDataList = null;

    private final static int DWONLOAD_FINISH = 11;
    /**
     * Cloud restore controller; it is assigned inside the cloud restore thread, so until then
     * handleCancleClick finds it null and skips it.
     */
    private CBBackupStack mBackupContr = null;
    Context context = null;

    /**
     * Collects one status item per finished data type through insertDataStatusItem, read back by
     * saveBackupRestoreLogs.
     */
    private CBProcStatus procStatus = new CBProcStatus();

    /**
     * Set to DWONLOAD_FINISH once the cloud download stage reports its result.
     */
    private int downloadStatus = 0;

    private static final int DIALOG_FINISH_ERR_ID = 17;

    private static final int DIALOG_FINISH_OK_ID = 16;

    private static final int DIALOG_FINISH_TCARD_UMMOUNT = 19;

    private static final int DIALOG_FINISH_CANCEL_ID = 18;

    /**
     * When set, replaces the presenter's name in the backup path shown to the user; only
     * getDataFromActivity assigns it.
     */
    String realName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        TextView title = (TextView) findViewById(R.id.titleText);
        // The title reflects the source of the backup, cloud or local, from the flag set before
        // this point.
        if (bCloudRestore) {
            title.setText(R.string.cloudData);
        } else {
            title.setText(R.string.localData);
        }
    }

    @Override
    protected void sdcardReceiverRegister() {
        // While a restore is running the receiver gets the Restore type; in the select and
        // finished steps it gets the Usual type.
        if (step == STEP_PROCESSING) {
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Restore);
        } else {
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
        }

    }

    @Override
    protected void initOprateBottomView() {
        positionLayout = (LinearLayout)findViewById(R.id.positionLayout);
        positionText = (TextView) findViewById(R.id.position);
        selectedStatus = (LinearLayout) findViewById(R.id.selectedStatus);
        selectedStatus.setVisibility(View.VISIBLE);
        operateCircle.setText(getString(R.string.App_Restore));
        // One button serves all three steps: it starts a restore, then cancels it, then closes the
        // screen.
        operateCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (step) {
                    case STEP_RESTORE:
                        restoreData();
                        break;
                    case STEP_PROCESSING:
                        handleCancleClick();
                        break;
                    case STEP_FINISH:
                        closeSelf();
                        break;
                    default:
                        break;
                }

            }

        });
        initSpaceTextView();
    }

    /**
     * Needs at least one selected item; with none it only shows a toast and the step stays at
     * select.
     */
    private void restoreData() {
        selectedDataList = getSelectedDataList();
        if (selectedDataList != null && selectedDataList.size() >= 1) {
            // The step is changed before sdcardReceiverRegister runs, so the receiver is switched
            // to the Restore type.
            step = STEP_PROCESSING;
            setDataDetailSelectEnable(false);
            operateCircle.setText(getString(R.string.Cancel));
            positionLayout.setVisibility(View.VISIBLE);
            selectedStatus.setVisibility(View.GONE);

            setDataTypePicture(false);
            sdcardReceiverRegister();

            if (bCloudRestore) {
                startCloudDataRestore();
            } else {

                fullDataPath = presenter.getAbsolutePath();
                // For an encrypted backup realName holds the name with its extension, so the path
                // line shows that file name instead of the presenter's name.
                String s = realName != null ? realName : (presenter.getName());

                positionText.setText(getString(R.string.DataDetailsMessagePath) + "\n"
                        + getBackupPos() + PathInfo.getDataPath() + s);

                startLocalDataRestore(selectedDataList);
            }
        } else {
            Toast.makeText(this, R.string.HistoryDataTypeContent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Names the storage the backup path is on, for the path line shown during a local restore.
     */
    private String getBackupPos() {
        if (BackupPosition.isBackup2Phone()) {
            return getString(R.string.Phone);
        }

        return getString(R.string.external_sdCard);
    }

    private void initSpaceTextView() {
        selectedNumView = (TextView) findViewById(R.id.selectedNum);
        totalNumView = (TextView) findViewById(R.id.totalNum);
        selectedSizeView = (TextView) findViewById(R.id.selectedSize);

        String buffer = getString(R.string.selected_totalNum);
        // The total count is the number of Data entries built by initData, shown once and not
        // updated later.
        buffer = String.format(buffer, dataList.size());
        totalNumView.setText(buffer);

        setSelectedTextView(true);
    }

    @Override
    protected void setSelectedTextView(boolean initStatus) {
        int count = 0;
        long size = 0;
        if (!initStatus) {
            for (Data data : dataList) {
                if (data.isEnable() && data.isCheck()) {
                    count++;
                    size += data.getSize();
                }
            }
        }
        selectedNumView.setText(Integer.toString(count));

        String str = CommonFunctions.getSizelongStr(size);
        String buffer = getString(R.string.selected_totalSize);
        buffer = String.format(buffer, str);
        selectedSizeView.setText(buffer);
    }

    @Override
    @SuppressLint("Override")
    public void onBackPressed() {
        // During a restore Back cancels the work instead of leaving the screen; in the other steps
        // it behaves as usual.
        switch (step) {
            case STEP_RESTORE:
                super.onBackPressed();
                break;
            case STEP_PROCESSING:
                isCancel = true;
                handleCancleClick();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Splits the selected types between the two engines and sums their item counts into
     * totalNumber for progress.
     */
    private void startLocalDataRestore(List<Data> selectedDataList) {

        init();
        int selectedCount = selectedDataList.size();
        // Split the selected types between two restore threads
        int thread1Num = selectedCount;
        // With 5 types thread1Num is 2, so indices 0 and 1 go to typeList1 and 2 to 4 go to
        // typeList2; with 1 type thread1Num stays 1 and typeList2 stays empty.
        if (selectedCount > 1) {
            thread1Num = selectedCount / 2;
            threadCount = 2;
        } else {
            threadCount = 1;
        }

        typeList1 = new ArrayList<BackupParameter>();
        typeList2 = new ArrayList<BackupParameter>();

        for (int i = 0; i < selectedCount; i++) {
            totalNumber += selectedDataList.get(i).getNumber();
            DataType type = selectedDataList.get(i).getDataType();
            BackupParameter backupparameter = new BackupParameter(type, null);
            // Both lists get the same backup folder; only the list a type lands in differs.
            if (i < thread1Num) {
                backupparameter.setPath(fullDataPath);
                typeList1.add(backupparameter);
            } else {
                backupparameter.setPath(fullDataPath);
                typeList2.add(backupparameter);
            }
        }

        VersionInfo3G.getInstance().clearComponent();
        createDataThread();
    }

    /**
     * Both engines share one ProgressReporter, so progress from both threads reaches the same
     * Handler.
     */
    private void createDataThread() {
        mHandler = createDataHandler();
        reporter = new ProgressReporter(mHandler);
        CommonFunctionsFile.mkSdDir(fullDataPath);

        restoreDataEngine1 = new RestoreEngine(this, reporter,
                fullDataPath);
        DataThread dataThread1 = new DataThread(restoreDataEngine1, typeList1);
        dataThread1.start();

        restoreDataEngine2 = new RestoreEngine(this, reporter,
                fullDataPath);
        // The second thread starts even when typeList2 is empty; DataThread.run then returns
        // without calling the engine.
        DataThread dataThread2 = new DataThread(restoreDataEngine2, typeList2);
        dataThread2.start();
    }

    /**
     * Marks the restore as cancelled, then asks every engine or controller that exists to stop and
     * writes the log entry.
     */
    private void handleCancleClick() {
        isCancel = true;
        showMyDialog(4);
        try {
            // Switches the receiver back to the Usual type before stopping the work, though step
            // itself is left unchanged here.
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
            if (restoreDataEngine1 != null) {
                restoreDataEngine1.cancel();
            }
            if (restoreDataEngine2 != null) {
                restoreDataEngine2.cancel();
            }
            if (mBackupContr != null) {
                mBackupContr.cancelBackup();
            }
            // The second argument is 2 for a cloud restore and 1 for a local one, the same values
            // used in dataMessageCompleted.
            writeLogFile(2, bCloudRestore ? 2 : 1,
                    selectedDataList);
        } catch (Exception e) {
            Logging.e("cancel service failed");
        }
    }

    @Override
    protected void deleteDataBackupFile() {
    }

    @Override
    protected void dataMessageCompleted(List<Integer> taskList) {
        step = STEP_FINISH;
        sdcardReceiverRegister();

        writeLogFile(2, bCloudRestore ? 2 : 1,
                selectedDataList);

    }

    @Override
    protected void initData() {
        if (bCloudRestore) {
            for (BackUpDataInfo restoreInfo : cloudDataList) {
                DataType type = CloudConstants.fromTypeCode(restoreInfo.getType());
                int num = restoreInfo.getNum();
                // The shown item count for settings is fixed at 2 and for favorites at 1, whatever
                // count the cloud reports.
                if(type == DataType.SETTINGS) {
                    num = 2;
                } else if(type == DataType.FAVORITES) {
                    num = 1;
                }
                long size = restoreInfo.getSize();
                Data data = new Data(this, type, num, size, ResArray[dataList.size()]);
                dataList.add(data);
                data.getCircle().setOnClickListener(this);
            }
        } else {
            for (RestoreDataItemInfo restoreInfo : localDataList) {
                int num = restoreInfo.getNumber();
                // Local settings are likewise shown with a fixed count of 2; other local types
                // keep their stored count.
                if(restoreInfo.getDataID() == DataType.SETTINGS) {
                    num = 2;
                }
                Data data = new Data(this, restoreInfo.getDataID(),
                        num,
                        restoreInfo.getSize(), ResArray[dataList.size()]);
                dataList.add(data);
                data.getCircle().setOnClickListener(this);
            }
        }

    }

    @Override
    protected void loadData() {

        if (bCloudRestore) {
            // The cloud list is filled in place by the waiter using the account token.
            String token = CBZteAccountStatus.getInstance().getToken();
            cloudDataList = new ArrayList<BackUpDataInfo>();
            CloudDataInfoWaiter waiter = new CloudDataInfoWaiter(cloudDataList);
            boolean bRet = waiter.getCloudDataInfo(token);
            // No message is shown when loading was stopped or succeeded; only a failed, unstopped
            // load shows the toast.
            if (stopFlag.isbStopLoadThread() || bRet){
                
            } else {
                // The toast is posted with runOnUiThread so it shows on the UI thread whichever
                // thread calls loadData.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DataDetailRestoreActivity.this,
                                R.string.CloudBackup_RestoreFailed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else {
            presenter = new RestoreFilesDetailPresenter();
            presenter.setContext(this, this);

            // The presenter's name and path choose which backup folder is read.
            localDataList = presenter.getRestoreApps(BackupApplication.getContext(),
                    presenter.getName(), presenter.getPath());
        }

    }

    @Override
    protected void startUpdate() {
    }

    @Override
    protected void getDataFromActivity() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getInt("OptType") == CBCommonDefInterface.OPT_TYPE_RESTORE) {
            bCloudRestore = true;
        }

        // A crypt extra equal to a fixed value marks an encrypted backup, and the shown file name
        // gets the ".zip.crypt" ending.
        String crypt = bundle != null ? bundle.getString("crypt") : null;
        if (crypt != null && crypt.equals("hippopotomonstrosesquippedaliophobia")) {
            // bundle is not null here, since crypt can only be non-null when the bundle exists.
            realName = bundle.getString("name") + ".zip.crypt";
        }
    }

    /**
     * Sums the selected item counts into totalNumber, then wires a new Handler and reporter before
     * starting the cloud restore thread.
     */
    private void startCloudDataRestore() {
        int selectedCount = selectedDataList.size();
        for (int i = 0; i < selectedCount; i++) {
            totalNumber += selectedDataList.get(i).getNumber();
        }

        mHandler = createDataHandler();
        reporter = new ProgressReporter(mHandler);
        startThreadCloudRestore();
    }

    private void startThreadCloudRestore() {
        // The restore runs off the UI thread; the time it takes is only logged.
        Thread thBackUp = new Thread() {
            public void run() {
                long startTime = System.currentTimeMillis();

                mBackupContr = new CBBackupStack(context, reporter);
                mBackupContr.startRestore(getLocalDataTypeList());

                long endTime = System.currentTimeMillis();
                long usedTime = endTime - startTime;
                Logging.d("Restore used time=" + usedTime);
                DefaultSmsUtil.checkResetDefaultSms(null);
            }
        };
        thBackUp.start();

    }

    /**
     * Converts the selected Data entries into their DataType values, keeping the user's order, for
     * CBBackupStack.startRestore.
     */
    private List<DataType> getLocalDataTypeList() {
        List<DataType> list = new ArrayList<DataType>();
        for (Data data : selectedDataList) {
            list.add(data.getDataType());
        }
        return list;
    }

    @Override
    protected void handleCloudRestoreFinish(Message msg) {
        releaseWakeLock();
        operateCircle.setText(getString(R.string.Done));
        step = STEP_FINISH;
        sdcardReceiverRegister();
        int result = msg.arg1;
        if (result < 0) {
            positionText.setText(R.string.CloudBackup_RestoreFailed);
            handleBackupOptFailed(result);
        } else {
            positionText.setText(R.string.RestoreFinishTitle);

            saveBackupRestoreLogs();
        }
    }

    /**
     * Builds one text line per status item as "name:status cur/total", with a newline after each
     * line except the last.
     */
    private void saveBackupRestoreLogs() {
        int len = procStatus.getProcDbListCount();

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < len; i++) {
            boolean noEndBlank = false;
            // Only the last item skips the trailing newline; with 3 items, items 0 and 1 end with
            // one and item 2 does not.
            if (i == (len - 1)) {
                noEndBlank = true;
            }

            CBProcStatus.CB_BackupDataStatusItem item = procStatus.getProcItemByPosition(i);
            String taskName = context.getString(CommonFunctionsStringRes.getDataNameRes(item.getTask()));
            String status = CommonFunctionsStringRes.getResultString(context, item.getResult());

            insertIntoLogResult(taskName, status, result, item, noEndBlank);
            
            // Each type's total is recorded with InfoMgr, and everything is sent once after the
            // loop.
            InfoMgr.cloudRestore(item.getTask(), item.getTotalNum());
        }
        InfoMgr.send2Server();
        saveResultToLogs(result);
    }

    private void saveResultToLogs(StringBuffer result) {
    }

    private void insertIntoLogResult(String cbName, String status, StringBuffer result,
            CBProcStatus.CB_BackupDataStatusItem item, boolean noEndBlank) {
        result.append(cbName + ":");
        result.append(status + " ");
        result.append(item.getCurNum() + "/" + item.getTotalNum());

        if (!noEndBlank) {
            result.append("\n");
        }
    }

    @Override
    protected void insertDataStatusItem(int task, int ret) {

        CBProcStatus.CB_BackupDataStatusItem statusItem = null;
        if (ret != CommDefine.OKB_TASK_NODATA) {
            int total = 0;
            for (Data data : dataList) {
                if (data.getDataType().ordinal() == task) {
                    total = data.getNumber();
                    break;
                }
            }
            // On any result other than no-data, current and total counts are both set to the full
            // count, so a type with 10 items is recorded as 10/10.
            statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], total,
                    total, ret);
        } else {
            // A type with no data is recorded as 0/0.
            statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], 0, 0,
                    ret);
        }

        procStatus.insertDataStatusItem(statusItem);
    }

    @Override
    protected void handleStartCloudLoading() {
        positionText.setText(R.string.CloudBackup_RestoreInit);

        drawWaiting();
    }

    /**
     * Zero maximum and zero progress with the round mode on show a waiting animation instead of a
     * percentage.
     */
    private void drawWaiting() {
        operateCircle.setMaxProgress(0);
        operateCircle.setProgress(0);
        operateCircle.setRoundEnable(true);
    }

    /**
     * Resets the round button and shows the background-restore text, posted with runOnUiThread so
     * it works from any thread.
     */
    private void downLoadFinish() {
        Runnable task = new Runnable() {
            public void run() {
                operateCircle.setMaxProgress(0);
                operateCircle.setProgress(0);
                operateCircle.setRoundEnable(false);
                operateCircle.setProgressColor(Color.rgb(255, 76, 76));
                positionText.setText(R.string.Background_restore);
            }
        };
        runOnUiThread(task);

    }

    @Override
    protected void handleCloudRestoreDownloadFinish(Message msg) {

        int result = msg.arg1;
        downloadStatus = DWONLOAD_FINISH;
        downLoadFinish();
        // If this runs on the UI thread, runOnUiThread has already run the task above, so the text
        // set here replaces it.
        if (result == -1) {
            positionText.setText(R.string.startRestore);
        } else {
            handleBackupOptFailed(result);
        }

    }

    private void handleBackupOptFailed(int result) {
        // The dialog message comes from the error code through RestoreHistoryDataUtils.
        String mErrResult = getString(RestoreHistoryDataUtils.getErrResId(result));
        Log.d("KF", "---------------------------------");
        int stopReason = result;
        // Code 7 shows the card-unmounted dialog; every other code shows the general failure
        // dialog.
        if (7 == stopReason || 7 == stopReason) {
            Log.d("KF", "---------------------------------1");
            showResultDialog(DIALOG_FINISH_TCARD_UMMOUNT, mErrResult);
        } else {
            Log.d("KF", "---------------------------------2");
            showResultDialog(DIALOG_FINISH_ERR_ID, mErrResult);
        }
    }

    /**
     * An unknown id returns without a dialog; the OK id still builds one, with null title and
     * message.
     */
    private void showResultDialog(int id, String mErrResult) {
        String title = null;
        String message = null;

        Log.v("TAG", "createDialog id=" + id);
        switch (id) {
            case DIALOG_FINISH_OK_ID:

                break;
            case DIALOG_FINISH_ERR_ID:
                Log.v("TAG", "createDialog id=DIALOG_FINISH_ERR_ID");
                title = getString(R.string.CloudBackup_RestoreFailed);
                message = mErrResult;
                StringBuffer sb = new StringBuffer(message);
                break;
            case DIALOG_FINISH_CANCEL_ID:
                title = getString(R.string.ProcessRestoreCancleTitle);
                message = getString(R.string.ProcessRestoreCancleContent);
                break;
            case DIALOG_FINISH_TCARD_UMMOUNT:
                // The card-unmounted dialog uses the same string for its title and message.
                title = getString(R.string.NoCardTitle);
                message = getString(R.string.NoCardTitle);
                break;
            default:
                return;
        }
        createResultDialog(title, message);
    }

    /**
     * The confirm button, the Back key and cancelling the dialog all lead to gotoLauncherView.
     */
    private void createResultDialog(String title, String message) {
        final DialogConfirm dialog = new DialogConfirm(this, R.layout.dialog_custom, title, message,
                true, true);
        View retryOk = dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm);
        retryOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                gotoLauncherView();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bRet = true;
                // Back is consumed after going to the launcher; returning false for other keys
                // lets the dialog handle them normally.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    gotoLauncherView();
                }  else {
                    bRet = false;
                }
                return bRet;
            }

        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                gotoLauncherView();
            }
            
        });
    }

    private void gotoLauncherView() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // If LauncherActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // this one included, and SINGLE_TOP reuses the existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs one engine over one type list. Exceptions from the engine show the failure dialog.
     */
    class DataThread extends Thread {
        /**
         * Each thread owns one engine and the list of types that engine restores.
         */
        private RestoreEngine engine;
        private ArrayList<BackupParameter> typeList;

        public DataThread(RestoreEngine engine, ArrayList<BackupParameter> typeList) {
            this.engine = engine;
            this.typeList = typeList;
        }

        /**
         * An empty or null list skips the engine, which is the case for the second thread when
         * only one type is selected.
         */
        public void run() {
            try {
                if (typeList != null && typeList.size() >= 1) {
                    engine.startRestore(typeList);
                }
            } catch (Exception e) {
                Logging.e("restore failed");
                // The failure dialog is posted to the UI thread, since this code runs on the
                // worker thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showResultDialog(DIALOG_FINISH_ERR_ID,
                                getString(R.string.CloudBackup_RestoreFailed));
                    }
                });
            }
        }
    };

}
