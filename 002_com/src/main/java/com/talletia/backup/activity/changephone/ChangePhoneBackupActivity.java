/*
 * Runs a phone-to-phone transfer: the user picks data types, these are backed up into a new folder
 * under the data path, and the folder is then sent to another device while the operate circle
 * shows progress. The step field records which stage the screen is in, and the circle click, the
 * back key and sdcardReceiverRegister each read it. backupData checks the selection and storage,
 * sets up the folder path and calls startDataBackup. That method splits the types across two
 * DataThreads, which share one ProgressReporter and output folder. dataMessageCompleted records
 * the finished types, starts the send, and the listener moves the screen to its finish view.
 */
package com.talletia.backup.activity.changephone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.activity.Data;
import com.talletia.backup.activity.DataDetailActivity;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.BackupDataItemInfo;
import com.talletia.backup.data.BackupPosition;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackupEngine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.BackupDialog;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.reporter.ProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.aliveshare.util.FileSendListener;
import com.talletia.aliveshare.util.FileSendManager;
import com.talletia.aliveshare.util.TransferParams;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneBackupActivity extends DataDetailActivity {
    /**
     * The stages run in order: backup, then processing, then upload, then finish. The circle click
     * has no case for STEP_UPLOAD, so a click during sending does nothing, while the back key
     * cancels.
     */
    private static final int STEP_BACKUP = 0;
    private static final int STEP_PROCESSING = 1;
    private static final int STEP_FINISH = 2;
    private static final int STEP_UPLOAD  = 3;
 
    private Context context;
    private int step = STEP_BACKUP;
    private LinearLayout dataBackupStatusLayout = null;
    private LinearLayout positionLayout = null;
    private TextView positionText = null;
    private TextView selectedNumView = null;
    private TextView totalNumView = null;
    private TextView selectedSizeView = null;
    private ProgressReporter reporter;
    /**
     * There is one engine per DataThread, and both write to fullDataPath through the same
     * reporter, so cancelling means calling cancel on each of them.
     */
    private BackupEngine backupDataEngine1;
    private BackupEngine backupDataEngine2;
    /**
     * This is set by backupData and names the backup folder. Both fullDataPath and the path given
     * to sendDir are built from it, so both point to the same folder.
     */
    protected String mstrName = "";
    private String fullDataPath;
    private Handler mHandler;
    private List<BackupDataItemInfo> backupItemList = null;
    private List<Data> selectedDataList = null;
    /**
     * These are filled by createBackupParameter and consumed by the two DataThreads.
     */
    protected ArrayList<BackupParameter> typeList1;
    protected ArrayList<BackupParameter> typeList2;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ((TextView) findViewById(R.id.titleText))
        .setText(R.string.more_changephone);
       
    }

    @Override
    protected void sdcardReceiverRegister() {
        // While a backup runs, the receiver is registered with the BackUp type. In every other
        // stage it uses Usual. It is called again after the step changes so that the type follows
        // the stage.
        if (step == STEP_PROCESSING){
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.BackUp);
        }
        else{
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
        }
    }

    @Override
    protected void initOprateBottomView() {
        findViewById(R.id.note).setVisibility(View.GONE);
        findViewById(R.id.check1LinearLayout).setVisibility(View.GONE);
        findViewById(R.id.check2LinearLayout).setVisibility(View.GONE);
        positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
        positionText = (TextView) findViewById(R.id.position);
        positionText.setText("");
        dataBackupStatusLayout = (LinearLayout) findViewById(R.id.dataBackupStatus);
        dataBackupStatusLayout.setVisibility(View.VISIBLE);
        // The circle acts as the start, cancel and close button, depending on the step.
        operateCircle.setText(getString(R.string.changePhone));
        operateCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                case STEP_BACKUP:
                    backupData();
                    break;
                case STEP_PROCESSING:
                    handleCancleClick();
                    break;
                case STEP_FINISH:
                    closeSelf();
                    break;
                }
            }
        });
        initSpaceTextView();
    }

    private void backupData() {
        selectedDataList = getSelectedDataList();
        // With nothing selected, only a toast is shown and the step stays at STEP_BACKUP.
        if (selectedDataList == null || selectedDataList.size() < 1) {
            Toast.makeText(this, com.talletia.backup.mmi.R.string.select_data_msg, Toast.LENGTH_SHORT).show();
        } else {
            // When no card or storage is available, a dialog is shown and nothing starts.
            if (!CommonFunctions.sDcardJudge(context)) {
                BackupDialog.showNocardAlertDialog(context);
            } else {
                // The step is switched before the threads start, so any click from then on is
                // routed to cancel.
                step = STEP_PROCESSING;
                setDataDetailSelectEnable(false);
                operateCircle.setText(getString(com.talletia.backup.mmi.R.string.Cancel));
                dataBackupStatusLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.VISIBLE);
                mstrName = CommonFunctions.getDefaultFileNameTxt();
                // For a default name N, the backups go to the data full path plus "N/".
                fullDataPath = PathInfo.getDataFullPath() + mstrName + "/";
                positionText.setText(R.string.WaitingForBackup);
                setDataTypePicture(false);
                startDataBackup(selectedDataList);
                // This re-registers after the step has changed, so the receiver now uses the
                // BackUp type.
                sdcardReceiverRegister();
            }
        }
    }

    private String getBackupPos() {
        return BackupPosition.isBackup2Phone() ? getString(R.string.Phone)
                : getString(R.string.external_sdCard);
    }

    private void initSpaceTextView() {
        selectedNumView = (TextView)findViewById(R.id.dataSelectedNum);
        totalNumView = (TextView)findViewById(R.id.dataTotalNum);
        selectedSizeView = (TextView)findViewById(R.id.dataSelectedSize);
        String buffer = getString(R.string.selected_totalNum);
        buffer = String.format(buffer, dataList.size());
        totalNumView.setText(buffer);
        // Passing true skips the counting, so the selected count shows 0 and the size is the
        // string for 0. These views are hidden right below in any case.
        setSelectedTextView(true);
        selectedNumView.setVisibility(View.GONE);
        totalNumView.setVisibility(View.GONE);
        selectedSizeView.setVisibility(View.GONE);
    }

    @Override
    protected void setSelectedTextView(boolean initStatus) {
        int count = 0;    
        long size = 0;
        String str = "";
        // Only items that are both enabled and checked add to the count and size.
        if (!initStatus) {
            for (Data data : dataList) {
                if (data.isEnable() && data.isCheck()) {
                    count++;
                    size += data.getSize();
                }
            }  
        }
        selectedNumView.setText(Integer.toString(count));     
       
        str = CommonFunctions.getSizelongStr(size); 
        String buffer = getString(R.string.selected_totalSize);
        buffer = String.format(buffer, str);
        selectedSizeView.setText(buffer);
    }

    @SuppressLint("Override")
    @Override
    public void onBackPressed() {
        // Both the processing and upload stages cancel. STEP_BACKUP and STEP_FINISH close the
        // screen.
        switch (step) {
        case STEP_BACKUP:
            closeSelf();
            break;
        case STEP_PROCESSING:
            handleCancleClick();
            break;
        case STEP_UPLOAD:
            handleCancleClick();
            break;
        default:
            closeSelf();
            break;
        }
    }

    private void startDataBackup(List<Data> selectedDataList) {
        init();
        createBackupParameter(selectedDataList);
        // The component list is cleared before the remark is set on the shared VersionInfo3G
        // instance.
        VersionInfo3G.getInstance().clearComponent();
        VersionInfo3G.getInstance().setReMark(getString(R.string.more_changephone));
        createDataThread();
    }

    // Splits the selected data types between the two backup threads.
    protected void createBackupParameter(List<Data> selectedDataList) {
        // The first thread gets the lower half, rounded down. For example, with 5 types,
        // thread1Num is 2, so indices 0 and 1 go to typeList1 and 2 to 4 go to typeList2. With 1
        // type, everything goes to typeList1 and threadCount is 1.
        int selectedCount = selectedDataList.size();
        int thread1Num;
        if (selectedCount > 1) {
            thread1Num = selectedCount / 2;
            threadCount = 2;
        } else {
            thread1Num = selectedCount;
            threadCount = 1;
        }
        typeList1 = new ArrayList<BackupParameter>();
        typeList2 = new ArrayList<BackupParameter>();
        
        for (int i = 0; i < selectedCount; i++) {
            // totalNumber adds up the item numbers of every selected type. It is added to here and
            // not reset in this method.
            totalNumber += selectedDataList.get(i).getNumber();
            DataType type = selectedDataList.get(i).getDataType();
            BackupParameter backupparameter = new BackupParameter(type, null);
            if (i < thread1Num) {
                typeList1.add(backupparameter);
            } else {
                typeList2.add(backupparameter);
            }
          
        }
    }

    private void createDataThread() {
        mHandler = createDataHandler();
        reporter = new ProgressReporter(mHandler);
        // The folder is created before either engine starts writing into it.
        CommonFunctionsFile.mkSdDir(fullDataPath);
        backupDataEngine1 = new BackupEngine(context, reporter, fullDataPath);
        DataThread dataThread1 = new DataThread(backupDataEngine1, typeList1);
        dataThread1.start();
        // The second thread is started even when typeList2 is empty. Its run method then skips
        // startBackup.
        backupDataEngine2 = new BackupEngine(context, reporter, fullDataPath);
        DataThread dataThread2 = new DataThread(backupDataEngine2, typeList2);
        dataThread2.start();
    }

    /**
     * The notify bits are set and sent first, and then each finished item is written to the prefs
     * file.
     */
    private void handleBkFinishModifyFiles(List<Integer> taskList) {
        setNotifyFile(taskList);
        setPrefsFile(taskList);
    }

    private void setNotifyFile(List<Integer> taskList) {
        for (Integer hasFinishBackedItem : taskList) {
            BackupDataUpdateReminder.getInstance().setProcessNotifyValue(hasFinishBackedItem);
        }
        // The collected bits are sent once, after every item has been set.
        BackupDataUpdateReminder.getInstance().sendBackedBitsToService();
    }

    private void setPrefsFile(List<Integer> taskList) {
        for (Integer hasFinishBackedItem : taskList) {
            BackupDataUpdateReminder.getInstance().writeToPrefsFile(context, hasFinishBackedItem);
        }
    }

    @Override
    protected void deleteDataBackupFile() {
        // This removes the whole folder of the current backup.
        FileHelper.delDir(fullDataPath);
    }

    protected void dataMessageCompleted(List<Integer> taskList) {
        handleBkFinishModifyFiles(taskList);
        // Moving to STEP_UPLOAD makes the back key cancel. The progress is reset to 0 and
        // recoloured for the sending stage.
        step = STEP_UPLOAD;
        operateCircle.setText(getString(com.talletia.backup.mmi.R.string.Cancel));
        positionText.setText("正在发送");
        
        operateCircle.setProgressColor(Color.rgb(52, 195, 255) );
        operateCircle.setProgress(0);
        // This is the same folder as fullDataPath, but without the trailing slash.
        String dataPath = PathInfo.getDataFullPath()+mstrName;
    
        SelectPhoneActivity.sendDir(dataPath,dataSenderObserver);
       
    }

    private void setFinishView(String info) {
    	// STEP_FINISH makes the next click or back press close the screen. The re-registration
    	// switches the receiver to the Usual type.
    	step = STEP_FINISH;
        positionText.setText(info);
        sdcardReceiverRegister();
    }

    private void handleCancleClick() {
        // isCancel is set before the engines are cancelled. Dialog 4 is shown straight away.
        isCancel = true;
        showMyDialog(4);
        try{  
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
            // The null checks cover a cancel that comes before createDataThread has created the
            // engines.
            if (backupDataEngine1 != null) {
                backupDataEngine1.cancel();
            }
            if (backupDataEngine2 != null) {
                backupDataEngine2.cancel();
            }
        }
        catch(Exception e){
            Logging.e("cancel service failed");
        }
    }
    
    /**
     * The send callbacks post their UI work through operateCircle, so the view changes run on the
     * UI thread.
     */
    FileSendListener dataSenderObserver = new FileSendListener() {

		@Override
		public void onProgressChanged(TransferParams fileInfo, long sentSize) {
			System.out.println("callbackmsg ---- arg1:" +sentSize);
			// The percentage is computed in long arithmetic, multiplying before dividing. For
			// example, 250 bytes sent out of 1000 gives 250 * 100 / 1000 = 25.
			final long progress = sentSize * 100/fileInfo.getTransferredSize();
            operateCircle.post(new Runnable() {
				
				@Override
				public void run() {
					operateCircle.setProgress((int) progress);
				}
			});
			
			
		}

		@Override
		public void onStatusChanged(TransferParams fileInfo, final int result) {
			System.out.println("callbackmsg ---- arg1:" +result);
			operateCircle.post(new Runnable() {
				
				@Override
				public void run() {
					// Only STATUS_SUCCESS counts as sent. Any other status shows the failure text
					// and leaves the progress where it was.
					boolean sent = result == FileSendManager.STATUS_SUCCESS;
					if (sent) {
						operateCircle.setProgress(100);
					}
					operateCircle.setText(com.talletia.backup.mmi.R.string.FinishButton);
					// The finish view sets STEP_FINISH, so the circle now closes the screen.
					setFinishView(sent ? "换机完成" : getString(R.string.clouddiskprocessfailed)); 
				}
			});
			
			
		}
    	
    };
    /**
     * Each DataThread runs one engine's startBackup over its own type list, off the UI thread.
     */
    class DataThread extends Thread {
        private BackupEngine backupEngine;
        private ArrayList<BackupParameter> typeList;

        public DataThread(BackupEngine backupDataEngine, ArrayList<BackupParameter> typeList) {
            backupEngine = backupDataEngine;
            this.typeList = typeList;
        }

        @Override
        public void run() {
            try {
            	
                // A null or empty list is skipped, so with one selected type the second thread
                // ends at once.
                if (typeList != null && typeList.size() >= 1) {
                    backupEngine.startBackup(typeList);
                }
            } catch (Exception e) {
                Logging.e("Backup of selected items failed: " + e);
            }
        }
        
        
    }

    protected void startUpdate() {

    }

    @Override
    protected void initData() {
        // Each item takes the ResArray entry at the current size of dataList, so the i-th item
        // gets the i-th entry. This requires that loadData has filled backupItemList first.
        for (BackupDataItemInfo itme : backupItemList) {
            Data data = new Data(this, itme.getDataID(), itme.getNumber(), itme.getSize(), ResArray[dataList.size()]);
            dataList.add(data);
            data.getCircle().setOnClickListener(this); 
        }
    }

    @Override
    protected void loadData() {
        // One BackupDataItemInfo is built per data type, in the order of the list.
        List<DataType> datas = DataTypeList.getDataTypeList();
        backupItemList = new ArrayList<BackupDataItemInfo>();
        for(DataType type : datas){
            backupItemList.add(new BackupDataItemInfo(this, type));
        }
    }
}
