/*
 * Restores data onto this phone from either a local backup folder or the cloud; the OptType extra
 * read in getDataFromActivity decides which. loadData fetches the available items (cloud info
 * through an account token, or local items through a RestoreFilesDetailPresenter), and initData
 * turns each item into a Data circle. The operate circle then drives a three-step state machine:
 * restore, processing (the button cancels), and finish (the button closes). A local restore splits
 * the selected types across two RestoreEngine threads that share one ProgressReporter, while a
 * cloud restore runs a CBBackupStack on one background thread. The handler callbacks overridden
 * here update the circle, record per-type results in procStatus and show result dialogs that lead
 * back to the launcher.
 */
package com.talletia.backup.activity.changephone;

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

import com.talletia.backup.activity.Data;
import com.talletia.backup.activity.DataDetailActivity;
import com.talletia.backup.activity.LauncherActivity;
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

public class ChangePhoneRestoreActivity extends DataDetailActivity {
	
	 /**
	  * Values of step. STEP_RESTORE waits for the user to pick types, STEP_PROCESSING means a
	  * restore is running, and STEP_FINISH means it has ended; both the operate-circle click and
	  * the back key branch on it.
	  */
	 private static final int STEP_RESTORE = 0;
	    private static final int STEP_PROCESSING = 1;
	    private static final int STEP_FINISH = 2;
	 	/**
	 	 * One reporter is shared by both local engines, or by the cloud stack, and posts progress
	 	 * to mHandler.
	 	 */
	 	ProgressReporter reporter;
	    /**
	     * Each engine restores its own share of the selected types on its own DataThread; both are
	     * kept so handleCancleClick can cancel them.
	     */
	    private RestoreEngine restoreDataEngine1;
	    private RestoreEngine restoreDataEngine2;
	    private Handler mHandler;
	    /**
	     * Per-thread work lists built in startLocalDataRestore; typeList1 takes the first half of
	     * the selection, rounded down, when more than one item is selected.
	     */
	    private ArrayList<BackupParameter> typeList1;
	    private ArrayList<BackupParameter> typeList2;
	    /**
	     * loadData fills only one of these two lists, depending on bCloudRestore.
	     */
	    private List<RestoreDataItemInfo> localDataList = null;
	    private List<BackUpDataInfo> cloudDataList = null;

	    private LinearLayout selectedStatus = null;
	    private TextView selectedNumView = null;
	    private TextView totalNumView = null;
	    private TextView selectedSizeView = null;
	    private LinearLayout positionLayout = null;
	    TextView positionText = null;
	    private RestoreFilesDetailPresenter presenter = null;
	    private int step = STEP_RESTORE;
	    /**
	     * Local backup folder, taken from the presenter when a local restore starts;
	     * createDataThread creates it if needed and hands it to both engines.
	     */
	    private String fullDataPath = "";
	    private List<Data> selectedDataList = null;
	    /**
	     * Assigned inside the cloud restore thread, so it stays null until that thread runs; the
	     * cancel path checks for null before using it.
	     */
	    private CBBackupStack mBackupContr = null;
	    Context context = null;
	    /**
	     * Per-type result rows added by insertDataStatusItem and read back in order by
	     * saveBackupRestoreLogs.
	     */
	    private CBProcStatus procStatus = new CBProcStatus();
	    private static final int DWONLOAD_FINISH = 11;
	    /**
	     * Polled by the waiting thread, which stops spinning once handleCloudRestoreDownloadFinish
	     * sets it to DWONLOAD_FINISH.
	     */
	    private int downloadStatus = 0;
	    /**
	     * Set only when the crypt extra matches in getDataFromActivity, otherwise it stays null.
	     */
	    String realName = null; // 加密备份文件名
	    /**
	     * Dialog ids understood by showResultDialog; any other id makes it return without a
	     * dialog.
	     */
	    private static final int DIALOG_FINISH_OK_ID = 16;
	    private static final int DIALOG_FINISH_ERR_ID = 17;
	    private static final int DIALOG_FINISH_CANCEL_ID = 18;
	   
	  
	    /**
	     * Start angle of the waiting arc, advanced 3 degrees per frame and wrapped to 0 once it
	     * passes 360.
	     */
	    private int waitingCircleBeginArc = 0;
	    private static final int DIALOG_FINISH_TCARD_UMMOUNT = 19;
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Kept as a field so the cloud restore thread can build its CBBackupStack and the log
	        // builder can resolve strings.
	        context = this;

	        TextView title = (TextView) findViewById(R.id.titleText);

	        title.setText(R.string.more_changephone);
	    }

		/**
		 * Chooses the SD-card receiver mode from step: Restore mode while processing, so card
		 * mount changes during a restore get the restore prompt, and Usual mode otherwise. It is
		 * called again after every change of step.
		 */
		@Override
		protected void sdcardReceiverRegister() {

			if (step == STEP_PROCESSING) {
	            // 恢复过程中，sd卡卸载或安装时提示框
	            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Restore);
	        } else
	            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);

		}

		/**
		 * Hides both check rows, shows the selection status and wires the operate circle, whose
		 * click meaning depends on the current step.
		 */
		@Override
	    protected void initOprateBottomView() {
	        findViewById(R.id.check1LinearLayout).setVisibility(View.GONE);
	        findViewById(R.id.check2LinearLayout).setVisibility(View.GONE);

	        positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
	        positionText = (TextView) findViewById(R.id.position);
	        selectedStatus = (LinearLayout) findViewById(R.id.selectedStatus);
	        selectedStatus.setVisibility(View.VISIBLE);


	        operateCircle.setText(getString(R.string.App_Restore));
	        
	        operateCircle.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

	                // The same button starts a restore, cancels a running one, or closes the
	                // screen once the restore is finished.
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
	        // Uses the current size of dataList for the total text, and runs only after
	        // selectedStatus and the other views have been looked up.
	        initSpaceTextView();
	    }
	    /**
	     * Starts a restore of the checked items; with nothing selected it only shows a toast and
	     * stays in STEP_RESTORE. Otherwise it locks selection, turns the button into Cancel, hides
	     * the selection status, then branches to a cloud or a local restore.
	     */
	    private void restoreData() {
	        selectedDataList = this.getSelectedDataList();
	        if (selectedDataList == null || selectedDataList.size() < 1) {
	            Toast.makeText(this, R.string.HistoryDataTypeContent, Toast.LENGTH_SHORT).show();
	            return;
	        }
	        step = STEP_PROCESSING;

	        setDataDetailSelectEnable(false);
	        operateCircle.setText(getString(R.string.Cancel));
	        positionLayout.setVisibility(View.VISIBLE);
	        selectedStatus.setVisibility(View.GONE);
	        setDataTypePicture(false);
	        // step is already STEP_PROCESSING at this point, so the receiver is switched to
	        // Restore mode; calling this before the step change would leave it in Usual mode.
	        sdcardReceiverRegister();
	       
	        if (bCloudRestore) {
	            startCloudDataRestore();
	        } else {
	        	  // The source folder is read from the presenter only here, so createDataThread
	        	  // and both engines use the path chosen at restore time.
	        	  fullDataPath = presenter.getAbsolutePath();
	              positionText.setText(R.string.WaitingForRestore);

	            startLocalDataRestore(selectedDataList);
	        }
	    }

	    /**
	     * Returns the phone label when BackupPosition.isBackup2Phone is true, and the
	     * external-card label otherwise.
	     */
	    private String getBackupPos() {
	        String posStr = "";
	        if (BackupPosition.isBackup2Phone()) {
	            posStr = getString(R.string.Phone);
	        } else {
	            posStr = getString(R.string.external_sdCard);
	        }
	        return posStr;
	    }

	   

	    /**
	     * Writes the total count from dataList and resets the selected count and size to zero
	     * through setSelectedTextView(true), then hides all three views, so the texts are set but
	     * not shown.
	     */
	    private void initSpaceTextView() {
	        selectedNumView = (TextView) findViewById(R.id.selectedNum);
	        totalNumView = (TextView) findViewById(R.id.totalNum);
	        selectedSizeView = (TextView) findViewById(R.id.selectedSize);

	        String buffer = this.getString(R.string.selected_totalNum);
	        buffer = String.format(buffer, this.dataList.size());
	        totalNumView.setText(buffer);

	        setSelectedTextView(true);
	        selectedNumView.setVisibility(View.GONE);
	        totalNumView.setVisibility(View.GONE);
	        selectedSizeView.setVisibility(View.GONE);
	    }

	    /**
	     * With initStatus true the loop is skipped, so the views show 0 and a zero size. Otherwise
	     * it counts only items that are both enabled and checked, and sums their sizes; for
	     * example, three such items of sizes 100, 200 and 300 give a count of 3 and a size of 600,
	     * which is passed to getSizelongStr.
	     */
	    @Override
	    protected void setSelectedTextView(boolean initStatus) {
	        int selectedNumber = 0;
	        long totalSize = 0;
	        if (!initStatus) {
	        for (Data data : this.dataList) {
	            if (data.isEnable() && data.isCheck()) {
	                selectedNumber++;
	                totalSize += data.getSize();
	            }
	        }
	        }
	        selectedNumView.setText(Integer.toString(selectedNumber));

	        String str = CommonFunctions.getSizelongStr(totalSize);
	        String buffer = this.getString(R.string.selected_totalSize);
	        buffer = String.format(buffer, str);
	        selectedSizeView.setText(buffer);
	    }

	    /**
	     * Back closes the screen before or after a restore, but during processing it takes the
	     * same cancel path as the button.
	     */
	    @SuppressLint("Override")
	    @Override
	    public void onBackPressed() {
	        switch (step) {

	        case STEP_RESTORE:
	            closeSelf();
	            break;
	        case STEP_PROCESSING:
	            this.isCancel = true;
	            handleCancleClick();
	            break;
	        default:
	            closeSelf();
	            break;
	        }
	    }


	    /**
	     * Adds each selected item's count to totalNumber and splits the types between two lists.
	     * With one item, threadCount is 1 and thread1Num is 1, so everything goes to typeList1.
	     * With more items, the first half rounded down goes to list 1; for example, 5 selected
	     * gives thread1Num 2, indices 0–1 in typeList1 and indices 2–4 in typeList2.
	     */
	    private void startLocalDataRestore(List<Data> selectedDataList) {
	        init();

	        // 定义两个线程，每个线程只处理一半应用
	        int selectedCount = selectedDataList.size();
	        int thread1Num = selectedCount;
	        if (selectedCount > 1) {
	            thread1Num = selectedCount / 2;
	            threadCount = 2;
	        } else
	            threadCount = 1;

	        typeList1 = new ArrayList<BackupParameter>();
	        typeList2 = new ArrayList<BackupParameter>();

	        for (int i = 0; i < selectedCount; i++) {
	        	// Adds to the inherited running total rather than replacing it, so totalNumber
	        	// ends as its value on entry plus every selected item's count.
	        	int	totalNumber =this.totalNumber;
	        	this.totalNumber = totalNumber + selectedDataList.get(i).getNumber();
	            DataType type = selectedDataList.get(i).getDataType();
	            // Each parameter starts with a null second argument and gets the shared backup
	            // folder as its path, whichever list it joins.
	            BackupParameter backupparameter = new BackupParameter(type, null);
	            if (i < thread1Num) {
	            	backupparameter.setPath(fullDataPath);
	                typeList1.add(backupparameter);
	            } else {
	            	backupparameter.setPath(fullDataPath);
	            
	                typeList2.add(backupparameter);
	            }

	        }

	        // 清空组件缓存
	        VersionInfo3G.getInstance().clearComponent();

	        // Runs last, after both lists and fullDataPath are set, because the threads start as
	        // soon as they are created.
	        createDataThread();
	    }

	    /**
	     * Builds one handler and one reporter for both engines, makes sure the folder exists, and
	     * always starts two threads. A DataThread with an empty list returns at once, which covers
	     * the single-item case.
	     */
	    private void createDataThread() {

	        mHandler = createDataHandler();
	        reporter = new ProgressReporter(mHandler);
	        CommonFunctionsFile.mkSdDir(fullDataPath);
	        restoreDataEngine1 = new RestoreEngine(this, reporter, fullDataPath);

	        DataThread dataThread1 = new DataThread(restoreDataEngine1, typeList1);
	        dataThread1.start();

	        restoreDataEngine2 = new RestoreEngine(this, reporter, fullDataPath);
	        DataThread dataThread2 = new DataThread(restoreDataEngine2, typeList2);
	        dataThread2.start();
	    }

	    /**
	     * Marks the activity cancelled, shows dialog 4, puts the SD receiver back to Usual mode
	     * and cancels whichever restorers exist. It then writes a log entry with 2 as the first
	     * argument and 2 for a cloud restore or 1 for a local one. Any exception from these calls
	     * is only logged, so the cancel dialog stays shown.
	     */
	    private void handleCancleClick() {
	        this.isCancel = true;
	        showMyDialog(4);
	        try {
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
	            writeLogFile(2, bCloudRestore ? 2 : 1, this.selectedDataList);
	        } catch (Exception e) {
	            Logging.e("cancel service failed");
	        }
	    }

	    /**
	     * Runs one engine over its list on a worker thread. A null or empty list does nothing, and
	     * any exception from startRestore simply ends the thread.
	     */
	    class DataThread extends Thread {

	        private RestoreEngine RestoreEngine;

	        private ArrayList<BackupParameter> typeList;

	        public DataThread(RestoreEngine RestoreEngine, ArrayList<BackupParameter> typeList) {
	            this.RestoreEngine = RestoreEngine;
	            this.typeList = typeList;
	        }

	        @Override
	        public void run() {
	            try {
	                if (typeList == null || typeList.size() < 1) {
	                    return;
	                }
	                
	                RestoreEngine.startRestore(typeList);
	               

	            } catch (Exception e) {

	            }
	        }
	    }





		@Override
		protected void deleteDataBackupFile() {
			
		}

		/**
		 * On completion, moves to STEP_FINISH, returns the SD receiver to Usual mode and logs with
		 * the same code scheme as cancel; the success list is not read here.
		 */
		@Override
		protected void dataMessageCompleted(List<Integer> success) {
			step = STEP_FINISH;
		
	        sdcardReceiverRegister();
	        
		   writeLogFile(2, bCloudRestore ? 2 : 1,  this.selectedDataList);
		}

		/**
		 * Builds one Data circle per loaded item and registers this activity as its click
		 * listener. ResArray is indexed by the current size of dataList, so each circle gets the
		 * next resource in order. Display counts are overridden: settings always show 2, and
		 * favorites show 1 for cloud items only.
		 */
		@Override
		protected void initData() {
			   if (bCloudRestore) {
		            for (BackUpDataInfo restoreInfo : cloudDataList) {

		                // Cloud items carry a type code that has to be mapped to a DataType before
		                // use.
		                DataType type = CloudConstants.fromTypeCode(restoreInfo.getType());
		                int num = restoreInfo.getNum();

		                if (type == DataType.SETTINGS) {
		                    num = 2;
		                } else if (type == DataType.FAVORITES) {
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

		                if (restoreInfo.getDataID() == DataType.SETTINGS) {
		                    num = 2;
		                }

		                Data data = new Data(this, restoreInfo.getDataID(), num, restoreInfo.getSize(),
		                        ResArray[dataList.size()]);
		                dataList.add(data);
		                data.getCircle().setOnClickListener(this);

		            }
		        }
		}

		/**
		 * Fetches the restorable items. For a cloud restore, a CloudDataInfoWaiter fills
		 * cloudDataList using the account token, and the method returns early if loading was
		 * stopped or the fetch failed. For a local restore, it creates the presenter, which
		 * restoreData later needs for the path, and asks it for the restorable items under its
		 * name and path.
		 */
		@Override
		protected void loadData() {
			 if (bCloudRestore) {
			        
		            String token = CBZteAccountStatus.getInstance().getToken();
		            cloudDataList = new ArrayList<BackUpDataInfo>();

		            CloudDataInfoWaiter waiter = new CloudDataInfoWaiter(cloudDataList);
		            boolean bRet = waiter.getCloudDataInfo(token);

		            if (this.stopFlag.isbStopLoadThread()) {
		                return;
		            }

		            if (!bRet) {
		                return;
		            }
		        } 
		        else {

		            presenter = new RestoreFilesDetailPresenter();
		            presenter.setContext(this, this);
		            
		            localDataList = presenter.getRestoreApps(BackupApplication.getContext(), presenter.getName(), presenter.getPath());

		        }
		}

		@Override
		protected void startUpdate() {
			
		}

		/**
		 * Reads the launch extras. An OptType equal to OPT_TYPE_RESTORE selects a cloud restore;
		 * any other value, or no extras at all, leaves bCloudRestore unchanged. realName becomes
		 * the name extra plus ".zip.crypt" only when the crypt extra equals a fixed marker string.
		 */
		@Override
		protected void getDataFromActivity() {
			  Intent intent = getIntent();
		        Bundle bundle = intent.getExtras();
		        if (bundle != null) {
		            int optType = bundle.getInt("OptType");
		            if (optType == CBCommonDefInterface.OPT_TYPE_RESTORE) {
		                bCloudRestore = true;
		            }
		        }

		        // The null check is repeated because the first block does not return when extras
		        // are missing.
		        String crypt = bundle != null ? bundle.getString("crypt") : null;
		        if (crypt != null && crypt.equals("hippopotomonstrosesquippedaliophobia")) {
		            realName = bundle.getString("name") + ".zip.crypt";
		        }

		}

		  /**
		   * Adds every selected item's count to totalNumber, then creates the handler and reporter
		   * before starting the worker thread, whose CBBackupStack reports through that reporter.
		   */
		  private void startCloudDataRestore() {
		        int selectedCount = selectedDataList.size();
		      
		        for (int i = 0; i < selectedCount; i++) {
		        	int	totalNumber =this.totalNumber;
		        	this.totalNumber = totalNumber + selectedDataList.get(i).getNumber();
		        }

		        mHandler = createDataHandler();
		        reporter = new ProgressReporter(mHandler);

		        startThreadCloudRestore();
		    }

		    /**
		     * Runs the cloud restore on a new thread. It builds the CBBackupStack there, passes
		     * the selected types, logs the elapsed milliseconds, then calls
		     * DefaultSmsUtil.checkResetDefaultSms with null.
		     */
		    private void startThreadCloudRestore() {
		        Thread thBackUp = new Thread() {
		            @Override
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
		     * Maps the selection to DataTypes in selection order; an empty selection gives an
		     * empty list.
		     */
		    private List<DataType> getLocalDataTypeList() {
		        List<DataType> typeList = new ArrayList<DataType>();
		        for (Data data : selectedDataList) {
		            typeList.add(data.getDataType());
		        }

		        return typeList;
		    }
		    
		    /**
		     * Releases the wake lock, shows Done and moves to STEP_FINISH. A msg.arg1 below 0
		     * shows the failure text and the error dialog; 0 or above shows the finish text and
		     * builds the per-type log from procStatus.
		     */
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
		     * Walks procStatus in order and builds one "name:status cur/total" line per type. It
		     * reports each type's total to InfoMgr, then calls send2Server once after the loop;
		     * for example, two rows give "A:s 3/3\nB:s 0/0".
		     */
		    private void saveBackupRestoreLogs() {
		        int len = procStatus.getProcDbListCount();
		        StringBuffer result = new StringBuffer();
		        String cbName = "";
		        String status = "";

		        for (int i = 0; i < len; i++) {
		            boolean noEndBlank = false;
		            // Only the last entry skips the newline, so the text has no trailing line
		            // break; with len 0 the buffer stays empty.
		            if (i == len - 1) {
		                noEndBlank = true;
		            }

		            CBProcStatus.CB_BackupDataStatusItem item = procStatus.getProcItemByPosition(i);

		            cbName = context.getString(CommonFunctionsStringRes.getDataNameRes(item.getTask()));
		            status = CommonFunctionsStringRes.getResultString(context, item.getResult());
		            insertIntoLogResult(cbName, status, result, item, noEndBlank);
		            InfoMgr.cloudRestore(item.getTask(), item.getTotalNum());
		        }

		        InfoMgr.send2Server();

		        saveResultToLogs(result);
		    }

		    /**
		     * Appends one entry in the form "name:status cur/total", followed by a newline unless
		     * noEndBlank is set.
		     */
		    private void insertIntoLogResult(String cbName, String status, StringBuffer result,
		            CBProcStatus.CB_BackupDataStatusItem item, boolean noEndBlank) {
		        result.append(cbName + ":");
		        result.append(status + " ");
		        result.append(item.getCurNum() + "/" + item.getTotalNum());

		        if (!noEndBlank) {
		            result.append("\n");
		        }
		    }

		    private void saveResultToLogs(StringBuffer result) {
		    }
		    
		    /**
		     * Records one type's result, where task must be a valid DataType ordinal. The count
		     * comes from the first dataList entry of that type, or 0 if there is none, and is used
		     * as both current and total; a NODATA result always records 0/0. For example, a type
		     * whose Data holds 40 items with a non-NODATA ret gives a 40/40 row.
		     */
		    @Override
		    protected void insertDataStatusItem(int task, int ret) {
		        CBProcStatus.CB_BackupDataStatusItem statusItem;

		        if (ret != CommDefine.OKB_TASK_NODATA) {
		            int total = 0;
		            for (Data data : dataList) {
		                if (data.getDataType().ordinal() == task) {
		                    total = data.getNumber();
		                    break;
		                }
		            }

		            statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], total, total, ret);
		        } else {
		            statusItem = new CBProcStatus.CB_BackupDataStatusItem(DataType.values()[task], 0, 0, ret);
		        }

		        procStatus.insertDataStatusItem(statusItem);

		    }
		    
		    /**
		     * Shows the init text and starts the spinner thread, which runs until the
		     * download-finish message sets downloadStatus.
		     */
		    @Override
		    protected void handleStartCloudLoading() {
		        positionText.setText(R.string.CloudBackup_RestoreInit);
		        waitingDownloadData();
		    }

		    /**
		     * Polls downloadStatus every 50 ms and posts one spinner frame per poll, about 20
		     * frames a second. Once the flag is set it posts the final circle reset; an interrupt
		     * is printed and polling goes on.
		     */
		    private void waitingDownloadData() {
		        Thread waitingDownload = new Thread() {
		            @Override
		            public void run() {
		                while (downloadStatus != DWONLOAD_FINISH) {
		                    drawWaiting();
		                    try {
		                        sleep(50);
		                    } catch (InterruptedException e) {
		                        e.printStackTrace();
		                    }
		                }
		                downLoadFinish();
		            }
		        };
		        waitingDownload.start();
		    }

		    /**
		     * Posts one frame to the UI thread, so waitingCircleBeginArc is only changed there.
		     * For example, from 358 the arc is drawn at 358, then becomes 361, which is over 360,
		     * so it resets to 0.
		     */
		    private void drawWaiting() {
		        Runnable task = new Runnable() {
		            @Override
		            public void run() {
		                operateCircle.setRoundEnable(true);
		                operateCircle.setBeginArc(waitingCircleBeginArc);
		                waitingCircleBeginArc += 3;
		                if (waitingCircleBeginArc > 360) {
		                    waitingCircleBeginArc = 0;
		                }
		            }
		        };
		        runOnUiThread(task);
		    }
		    
		    /**
		     * On the UI thread, clears the progress, stops the spinning arc, sets the progress
		     * colour to rgb(255, 76, 76) and shows the background-restore text.
		     */
		    private void downLoadFinish() {
		        Runnable task = new Runnable() {
		            @Override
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

		    /**
		     * Sets the flag that stops the spinner thread first, whatever the outcome. An arg1 of
		     * -1 shows the start-restore text; any other value goes to the failure dialog.
		     */
		    @Override
		    protected void handleCloudRestoreDownloadFinish(Message msg) {

		        int result = msg.arg1;

		        downloadStatus = DWONLOAD_FINISH;

		        if (result == -1) {
		            positionText.setText(R.string.startRestore);
		        } else {
		            handleBackupOptFailed(result);
		        }
		    }

		    /**
		     * Maps the result code to an error string. A code of 7 selects the card-unmounted
		     * dialog, and every other code gets the generic failure dialog.
		     */
		    private void handleBackupOptFailed(int result) {
		        String mErrResult = getString(RestoreHistoryDataUtils.getErrResId(result));
		        int id = DIALOG_FINISH_ERR_ID;
		        Log.d("KF", "---------------------------------");
		        int iResult = result;

		        if (7 == iResult || 7 == iResult) {
		            Log.d("KF", "---------------------------------1");
		            id = DIALOG_FINISH_TCARD_UMMOUNT;
		            showResultDialog(id, mErrResult);
					
		        } else {
		            Log.d("KF", "---------------------------------2");
		            showResultDialog(id, mErrResult);
		        }
		    }

		    /**
		     * Picks the title and message by id. The error id uses the mapped error text, the
		     * card-unmounted id uses the no-card title for both, and the cancel id uses the cancel
		     * strings. The OK id leaves both null but still creates a dialog, while an unknown id
		     * returns without one.
		     */
		    private void showResultDialog(int id, String mErrResult) {

		        String title = null;
		        String message = null;
		        Log.v("TAG", "createDialog id=" + id);
		        switch (id) {

		        case DIALOG_FINISH_ERR_ID:
		            Log.v("TAG", "createDialog id=DIALOG_FINISH_ERR_ID");
		            title = this.getString(R.string.CloudBackup_RestoreFailed);
		            message = mErrResult;
		            new StringBuffer(message);
		            break;
		        case DIALOG_FINISH_OK_ID:
		            break;
		        case DIALOG_FINISH_TCARD_UMMOUNT:
		            title = this.getString(R.string.NoCardTitle);
		            message = this.getString(R.string.NoCardTitle);
		            break;
		        case DIALOG_FINISH_CANCEL_ID:
		            title = this.getString(R.string.ProcessRestoreCancleTitle);
		            message = this.getString(R.string.ProcessRestoreCancleContent);
		            break;

		        default:
		            return;
		        }
		        createResultDialog(title, message);

		    }
		    
		    /**
		     * Every way out of the dialog (the confirm button, the back key or a cancel) leads to
		     * gotoLauncherView.
		     */
		    private void createResultDialog(String strTitle, String strMsg) {
		    final DialogConfirm dialog = new DialogConfirm(this, R.layout.dialog_custom, strTitle, strMsg, true, true) ;
			dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener()
		        { 
		          @Override
		          public void onClick(View arg0)
		          {
		            dialog.dismiss(); 
		            gotoLauncherView();
		          }
		        }); 
			// Returning true for the back key marks it as handled, so the dialog's default back
			// handling does not also run.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		        {

		          @Override
		          public boolean onKey(DialogInterface pdialog, int keyCode, KeyEvent event)
		          {
		            boolean flag = false; 
		            if (keyCode == KeyEvent.KEYCODE_BACK)
		            {
		              gotoLauncherView();
		              flag = true;
		            }
		            return flag;
		          }
		        }); 
		      dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		        {

		          @Override
		          public void onCancel(DialogInterface dialog)
		          {
		            gotoLauncherView();
		          }
		        });
		    }
		    
		    /**
		     * With CLEAR_TOP and SINGLE_TOP, a launcher activity already in the task is brought to
		     * the front and the activities above it, this one included, are finished instead of a
		     * new launcher being stacked.
		     */
		    private void gotoLauncherView() {
		        Intent intent = new Intent(ChangePhoneRestoreActivity.this, LauncherActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        ChangePhoneRestoreActivity.this.startActivity(intent);

		        return;
		    }
		}
