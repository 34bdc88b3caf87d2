/*
 * Runs the backup screen: the user picks data types, starts a local backup, and can then upload it
 * to the cloud and/or encrypt it with the numeric lock password. A four-value step field is the
 * state machine that decides what the round operate button and the Back key do. backupData splits
 * the selection across two BackupEngine threads that share one ProgressReporter and write into
 * fullDataPath. When the base class calls dataMessageCompleted, the screen finishes, or background
 * runnables stage, zip and upload the backup or encrypt it. Those runnables read the shared
 * isCancel flag between steps and post every view change through runOnUiThread.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.activity.lock.LockPreferences;
import com.talletia.backup.activity.lock.numericPassword.PasswordPromptStore;
import com.talletia.backup.activity.lock.numericPassword.SetNumbericPasswordActivity;
import com.talletia.backup.cloudbackup.CBTransModule;
import com.talletia.backup.cloudbackup.utils.CloudZipBuilder;
import com.talletia.backup.cloudbackup.utils.CloudZipUploader;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.CommonFunctionsStringRes;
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
import com.talletia.backup.service.CBHttpTransmissionSpeedReceiver;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.backup.view_blueBG.RestoreHistoryDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup variant of the data detail screen, adding the note field, the cloud and password check
 * boxes, and the whole backup, upload and encrypt flow on top of the base class's data list and
 * circle button.
 */
public class DataDetailBackupActivity extends com.talletia.backup.activity.DataDetailActivity
{
    /**
     * Set to the activity itself in onCreate; the listeners and background runnables use it for
     * preferences, engines and toasts.
     */
    Context         context             = null;

    /**
     * Steps of the screen. STEP_BACKUP waits for the user, STEP_PROCESSING covers the local backup
     * (and encryption when no upload follows), STEP_UPLOAD covers cloud work, and STEP_FINISH
     * means the button only closes the screen.
     */
    private static final int STEP_BACKUP                        = 0;
    private static final int STEP_PROCESSING               = 1;
    private static final int STEP_FINISH                   = 2;
    private static final int STEP_UPLOAD                   = 3;
    /**
     * Read by the button listener, onBackPressed and sdcardReceiverRegister. It is written on the
     * UI thread and also from the UI runnables posted by showError and localCryptData.
     */
    private int               step                               = STEP_BACKUP;

    private LinearLayout      dataBackupStatusLayout             = null;
    private LinearLayout      positionLayout                   = null;
    TextView          positionText                     = null;
    private TextView          selectedNumView                = null;
    private TextView          totalNumView                     = null;
    private TextView          selectedSizeView               = null;
    private EditText          noteText                         = null;
    private CheckBox          cloudChecked              = null;
    private CheckBox          passwordCheckBox        = null;
    /**
     * Folder name of this backup, taken from CommonFunctions.getDefaultFileNameTxt in backupData
     * and reused in every "saved to" message.
     */
    protected String mstrName = "";
    /**
     * Filled by loadData with one item per known data type; initData turns each item into a Data
     * row.
     */
    private List<BackupDataItemInfo> backupItemList        = null;
    /**
     * Snapshot of the checked rows taken when the backup starts; cloud filtering, encryption and
     * the log writes all work from it.
     */
    private List<Data> selectedDataList    = null;
    /**
     * The first half of the selected types (rounded down) goes here and the rest into typeList2.
     * Each list feeds its own DataThread.
     */
    protected ArrayList<BackupParameter> typeList1;
    protected ArrayList<BackupParameter> typeList2;
    private Handler             mHandler;
    /**
     * One reporter wraps mHandler and is handed to both engines, so progress from both threads
     * arrives on the same handler.
     */
    private ProgressReporter    reporter;
    /**
     * Kept as fields so handleCancleClick can cancel both engines while their threads run.
     */
    private BackupEngine        backupDataEngine1;
    private BackupEngine        backupDataEngine2;
    /**
     * Folder the engines write to. It ends in "/", and cryptLocalData removes that slash before
     * encrypting.
     */
    private String              fullDataPath     = null;                                                                                                          

    /**
     * Filled by checkLocalData: types the cloud accepts go in the first list, the rest in
     * notUploadTypeList for display.
     */
    private List<DataType>      cloudUpdateDataList            = new ArrayList<DataType>();                                                                                       
    private List<DataType>      notUploadTypeList                = new ArrayList<DataType>();
    private CBTransModule                   mTransModule                        = null;
    /**
     * Registered just before the zip upload and unregistered in clearData. setSpeedBar reads its
     * byte count and percentage.
     */
    CBHttpTransmissionSpeedReceiver speedReceiver           = null;
    /**
     * Staging folder into which the cloud-supported type folders are copied before zipping.
     */
    private String                          tempDataPath                                                     = CloudZipBuilder.getBackupDirPath();
    /**
     * Zip file placed next to the staging folder: text up to the last separator plus ".zip". For
     * example "/a/tmp/cloud/" gives "/a/tmp/cloud.zip" and "/a/tmp/cloud" gives "/a/tmp.zip". A
     * path with no separator makes substring throw while the activity is being built.
     */
    String                          zipPath                       = tempDataPath.substring(0, tempDataPath.lastIndexOf(File.separator)) + ".zip";

    /**
     * Progress points added during the upload flow. UPLOAD_STEP is added once per copied type
     * folder, the 3s for the data read, list split and staging setup, and UPLOAD_CLOUD_ZIP once
     * the zip exists.
     */
    private static final int                UPLOAD_STEP                                      = 2;
    private static final int                UPLOAD_CLOUD_CREATE_TEMP   = 3;
    private static final int                UPLOAD_CLOUD_DATA_CREATE = 3;
    private static final int                UPLOAD_CLOUD_ZIP                     = 10;
    private static final int                UPLOAD_CLOUD_DATA_GET  = 3;
    private static final int                UPLOAD_CLOUD_DEL_TEMP     = 3;
    
    /**
     * Max value set on the circle during the upload; upLoadProgressCur counts toward it.
     */
    private int                upLoadProgressMax            = 100;                                                                    // 上传进度条最大值
    private int                upLoadProgressCur             = 0;
    /**
     * Part of the 100 points still left when the upload begins. setSpeedBar spreads the transfer
     * percentage over this span.
     */
    private int                percentForUpload            = 0;

    private long totalSize     = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored after super.onCreate, so anything the base onCreate triggers here (such as the
        // button listener) reads context as null until this line.
        context = this;
    }

    @Override
    protected void sdcardReceiverRegister()
    {
        // While the local backup runs, the SD card receiver is switched to BackUp mode. Any other
        // step uses Usual mode, so call this again after each step change.
        if(step == STEP_PROCESSING)
        {
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.BackUp);
        }
        else
        {   
        SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
        }    
    }

    @Override
    protected void initOprateBottomView()
    {
        noteText = (EditText) findViewById(R.id.note);
        positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
        positionText = (TextView) findViewById(R.id.position);

        dataBackupStatusLayout = (LinearLayout) findViewById(R.id.dataBackupStatus);
        // The status block (selected count, total and size) shows before the backup and is hidden
        // in backupData when the path text takes its place.
        dataBackupStatusLayout.setVisibility(View.VISIBLE);

        cloudChecked = (CheckBox) findViewById(R.id.checked1);
        passwordCheckBox = (CheckBox) findViewById(R.id.checked2);
        // Only clicks are watched. A box ticked without a saved numeric key opens the password
        // setup, and onResume unticks it if no key exists on return.
        passwordCheckBox.setOnClickListener(pwdOnClickListener);

        operateCircle.setText(getString(R.string.Backup));
        operateCircle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // STEP_UPLOAD has no case, so during an upload the button does nothing and
                    // only Back can cancel.
                    switch(step)
                    {
                    case STEP_BACKUP:
                        backupData();
                        break;
                    case STEP_FINISH:
                        closeSelf();
                        break;
                    case STEP_PROCESSING:
                        handleCancleClick();
                        break;
                    default:
                        break;
                    }
                }
            });


        // Must run after the views above are found, because it fills the count and size texts that
        // setSelectedTextView later updates.
        initSpaceTextView();
    }

    
    /**
     * Opens SetNumbericPasswordActivity when the box becomes ticked and no numeric lock key is
     * stored yet. Unticking does nothing.
     */
    View.OnClickListener pwdOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean isChecked = passwordCheckBox.isChecked();
            if(isChecked) // 勾选了
            {
                if(LockPreferences.getNumbericLockKey(context) == null)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, SetNumbericPasswordActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        if(passwordCheckBox != null)
        {
            boolean isChecked = passwordCheckBox.isChecked();
            if(isChecked) // 勾选了
            {
                // Covers a return from the password screen without a key being saved: the box is
                // cleared, so encryption never starts with a null password.
                if(LockPreferences.getNumbericLockKey(context) == null)
                {
                    passwordCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Starts a backup from the current selection: it checks that something is selected and that
     * storage is present, then switches the screen to STEP_PROCESSING and launches the engine
     * threads.
     */
    private void backupData()
    {
        selectedDataList = getSelectedDataList();
        // 没有选择数据时提示
        if(selectedDataList == null || selectedDataList.size() < 1)  
        {
            // An empty or null selection only shows a toast. The step stays STEP_BACKUP, so the
            // button can be pressed again.
            Toast.makeText(this, R.string.select_data_msg, Toast.LENGTH_SHORT).show();
        }
        else if(!CommonFunctions.sDcardJudge(context))               
        {
            // No storage card available: an alert is shown and nothing changes.
            BackupDialog.showNocardAlertDialog(context);
        }
        else                                                                                                          
        {
            // Runs before the state change so the toast about unsupported cloud types appears at
            // once. The backup itself still covers every selected type.
            cloudNotSupportDataMsg();
            
            // Set before startDataBackup, so a Cancel press on the button during setup is already
            // routed to handleCancleClick.
            step = STEP_PROCESSING;
            setDataDetailSelectEnable(false);
            operateCircle.setText(getString(R.string.Cancel));

            // 现有备份设置更改
            dataBackupStatusLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.VISIBLE);

            mstrName = CommonFunctions.getDefaultFileNameTxt();
            // The engines write to the full path, while the text shown to the user uses
            // PathInfo.getDataPath, the location label plus the same folder name.
            fullDataPath = PathInfo.getDataFullPath() + mstrName + "/";
            String info = getString(R.string.WaitingForBackup) + "\n" + getString(R.string.DataDetailsMessagePath)
                    + "\n" + getBackupPos() + PathInfo.getDataPath() + mstrName;
            positionText.setText(info);
            // Passing false updates the type pictures on the base class for the running backup.
            setDataTypePicture(false);
            startDataBackup(selectedDataList);
            // Called after step changed to STEP_PROCESSING, so the receiver switches to BackUp
            // mode.
            sdcardReceiverRegister();
        }
    }

    /**
     * When the cloud box is ticked, toasts the names of selected types the cloud list lacks,
     * joined with commas. Two such types give the notUploadCloud text followed by "A,B". Nothing
     * shows if every type is supported.
     */
    private void cloudNotSupportDataMsg()
    {
        if(cloudChecked.isChecked())
        {
            String msg= "";
            List<DataType> dtList = DataTypeList.getCloudDataTypeList();
            
            for(Data data : selectedDataList)
            {
                if(!dtList.contains(data.getDataType()))
                {
                    // A comma goes in only before the second and later names, so the list has no
                    // leading separator.
                    if(msg.length()>0)
                    {
                        msg +=",";
                    }
                    // A result of -1 means no string resource exists, and the enum name is shown
                    // instead.
                    int id = CommonFunctionsStringRes.getDataNameRes(data.getDataType());
                    if(id != -1)
                    {
                        msg += getString(id);
                    }
                    else
                    {
                        msg += data.getDataType().toString();
                    }
                }
            }
            
            if(msg.length()>=1)
            {
                msg = getString(R.string.notUploadCloud) + msg;
                
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Location label for messages: phone storage when BackupPosition says phone, external SD card
     * otherwise.
     */
    private String getBackupPos()
    {
        return (BackupPosition.isBackup2Phone() ? getString(R.string.Phone) : getString(R.string.external_sdCard));
    }

    private void initSpaceTextView()
    {
        selectedNumView = (TextView) findViewById(R.id.dataSelectedNum);
        totalNumView  = (TextView) findViewById(R.id.dataTotalNum);
        selectedSizeView = (TextView) findViewById(R.id.dataSelectedSize);

        String buffer = getString(R.string.selected_totalNum);
        // Total is the size of dataList, the whole row list, not just the enabled rows.
        buffer = String.format(buffer, dataList.size());
        totalNumView.setText(buffer);

        // Passing true skips the loop and shows a count of 0 with a size of 0, the state before
        // any row is ticked.
        setSelectedTextView(true);
    }

    /**
     * Counts only rows that are both enabled and checked, and sums their sizes. Rows of 10 and 20
     * checked plus a disabled checked row of 5 show count 2 and size 30.
     */
    @Override
    protected void setSelectedTextView(boolean initStatus)
    {
        int count = 0;
        long size = 0;
        if(!initStatus)
        {
            for(Data data : dataList)
            {
                if(data.isEnable()&&data.isCheck())
                {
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

    /**
     * 屏蔽后退键，如果备份进行中点击后退提示是否取消
     */
    @Override
    @SuppressLint("Override")
    public void onBackPressed()
    {
        // Back leaves the screen before a backup and after it finishes. During processing or
        // upload it goes through the same cancel path as the button.
        switch(step)
        {
        case STEP_BACKUP:
            super.onBackPressed();
            break;
        case STEP_PROCESSING:  
            handleCancleClick();
            break;
        case STEP_UPLOAD:   
            handleCancleClick();
            break;
        default:     
            super.onBackPressed();
            break;
        }
    }

    /**
     * 开始备份
     * @param selectedDataList 要备份的数据列表
     */
    private void startDataBackup(List<Data> selectedDataList)
    {
        // init comes from the base class and runs before the parameters are built, so whatever it
        // resets is in place before createBackupParameter adds to totalNumber.
        init();
        createBackupParameter(selectedDataList);
        // Clears the shared version info and then stores the user's note, so the version data
        // written with this backup carries this note only.
        VersionInfo3G.getInstance().clearComponent();
        VersionInfo3G.getInstance().setReMark(noteText.getText().toString());
        // Must come last: the threads read typeList1, typeList2 and fullDataPath, which are set
        // above and in backupData.
        createDataThread();
    }

    /**
     * 备份线程
     */
    class DataThread extends Thread{
        /**
         * Worker thread that runs one engine over one list of types. Exceptions are caught here
         * and reported as error -5 unless the user has cancelled.
         */
        private BackupEngine backupEngine;                                
        private ArrayList<BackupParameter> typeList;

        public DataThread(BackupEngine backupDataEngine, ArrayList<BackupParameter> typeList)
        {
            this.backupEngine = backupDataEngine;
            this.typeList = typeList;
        }

        @Override
        public void run()
        {
            try
            {
                // A null or empty list skips the engine, so the second thread ends at once when
                // only one type is selected.
                if(typeList != null && typeList.size() >= 1)
                {
                    backupEngine.startBackup(typeList);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // An exception caused by cancelling should not replace the cancel screen with an
                // error message.
                if(!isCancel)
                {
                    showError(-5);
                }
            }
        }
    }

    /**
     * Splits the selection between the two threads and adds each item's number to the inherited
     * totalNumber. Five items give thread1Num 2: indices 0 and 1 go to typeList1 and 2 to 4 go to
     * typeList2, with threadCount 2. One item goes to typeList1, typeList2 stays empty and
     * threadCount is 1.
     */
    protected void createBackupParameter(List<Data> selectedDataList)
    {
        int thread1Num;
        
        int selectedCount = selectedDataList.size();
        // Zero items also falls through here, giving threadCount 1 and two empty lists, but
        // backupData never calls this with an empty selection.
        if(selectedCount>1)
        {
            thread1Num = selectedCount/2;
            threadCount = 2;
        }
        else
        {
            thread1Num = selectedCount;
            threadCount = 1;
        }
        
        typeList1 = new ArrayList<BackupParameter>();
        typeList2 = new ArrayList<BackupParameter>();
        
        for(int i = 0; i < selectedCount; i++)
        {        
            this.totalNumber += selectedDataList.get(i).getNumber();                                                                                                                                                       
            DataType type = selectedDataList.get(i).getDataType();
            BackupParameter backupparameter = new BackupParameter(type, null);                                                                                                                                                                                                             
            // The split follows list order, so the first half of the visible rows always lands in
            // the first engine.
            if(i<thread1Num)
            {
                typeList1.add(backupparameter);
            }
            else
            {
                typeList2.add(backupparameter);
            }
        }
    }

    /**
     * Builds the handler and reporter, creates the target folder, and always starts two engine
     * threads even when the second list is empty.
     */
    private void createDataThread()
    {
        mHandler = createDataHandler();
        // Both engines report through this one handler, which comes from the base class, so
        // progress and completion handling stay in one place.
        reporter = new ProgressReporter(mHandler);

        // Made before either engine starts, so neither thread finds the folder missing.
        CommonFunctionsFile.mkSdDir(fullDataPath);
        
        backupDataEngine1 = new BackupEngine(context, reporter, fullDataPath);
        DataThread dataThread1 = new DataThread(backupDataEngine1,typeList1);
        dataThread1.start();


        // Writes to the same fullDataPath as the first engine. The two lists never share a type,
        // so each engine works with its own types.
        backupDataEngine2 = new BackupEngine(context, reporter, fullDataPath);
        DataThread dataThread2 = new DataThread(backupDataEngine2,typeList2);
        dataThread2.start();
    }

    /**
     * 处理正确备份完成，修改必要配置文件信息
     * @param taskList 各备份任务执行状态表
     */
    private void handleBkFinishModifyFiles(List<Integer> taskList)
    {
        // 修改各类Data修改时间
        setNotifyFile(taskList);

        // 修改XML日志
        setPrefsFile(taskList);

    }

    /**
     * 修改各了Data修改时间
     * @param taskList 各备份任务执行状态表
     */
    private void setNotifyFile(List<Integer> taskList)
    {
        // Marks each finished task id on the reminder first, then sends the collected bits to the
        // service in one call.
        for(Integer hasFinishBackedItem : taskList)
        {
            BackupDataUpdateReminder.getInstance().setProcessNotifyValue(hasFinishBackedItem);
        }
        BackupDataUpdateReminder.getInstance().sendBackedBitsToService();
    }

    /**
     * 迭代各类初始化XML日志
     * @param taskList 各备份任务执行状态表
     */
    private void setPrefsFile(List<Integer> taskList)
    {
        // Writes one preference entry per finished task id.
        for(Integer hasFinishBackedItem : taskList)
        {
            BackupDataUpdateReminder.getInstance().writeToPrefsFile(context, hasFinishBackedItem);
        }
    }

    /**
     * Removes the whole backup folder of this run, including its trailing-slash path.
     */
    @Override
    protected void deleteDataBackupFile()
    {
        FileHelper.delDir(fullDataPath);
    }

    /**
     * Completion hook from the base class with the finished task ids. The reminder files are
     * always updated first; then the cloud box, the password box or neither chooses the next
     * stage.
     */
    @Override
    protected void dataMessageCompleted(List<Integer> taskList)
    {
        handleBkFinishModifyFiles(taskList);
        // Cloud upload takes precedence. If the password box is also ticked, upLoadData starts the
        // encryption after staging.
        if(cloudChecked.isChecked())
        {
            step = STEP_UPLOAD;
            operateCircle.setText(getString(R.string.Cancel));
            positionText.setText(R.string.uploadingToCloud);
            // The circle turns to the upload colour and restarts from zero, before checkLocalData
            // begins adding points.
            operateCircle.setProgressColor(Color.rgb(52, 195, 255));
            setCirclProgress(0, 0);
            // Runs off the UI thread because it reads the version XML and then starts the file
            // copies and upload.
            new Thread(checkLocalData).start();
        }
        else if(passwordCheckBox.isChecked())
        {
            // The step stays STEP_PROCESSING during encryption, so Cancel and Back still call
            // handleCancleClick.
            operateCircle.setText(getString(R.string.Cancel));
            positionText.setText(R.string.inCrypt);
            setCirclProgress(0, 0);
            // Turns on the circle's round mode during encryption. showSuccess turns it off again.
            operateCircle.setRoundEnable(true);
            new Thread(localCryptData).start();
        } else {
            //通知用户备份完成。
            String info = getString(R.string.DataDetailsMessagePath) + "\n" + getBackupPos() + PathInfo.getDataPath() + mstrName;
            // Plain local backup: finishes at once with the saved location.
            setFinishView(info);
        }
    }
    
    /**
     * Common end point of every success path: it sets STEP_FINISH, shows the message, returns the
     * SD receiver to Usual mode and writes the log entry.
     */
    private void setFinishView(String info)
    {
        step = STEP_FINISH;
        positionText.setText(info);
        sdcardReceiverRegister();
        // The second argument is 2 when the cloud box is ticked and 1 otherwise.
        writeLogFile(1, cloudChecked.isChecked() ? 2 : 1, selectedDataList);
    }

    /**
     * 取消按键
     */
    private void handleCancleClick()
    {
        // Set first so every running runnable and engine thread sees the cancel at its next check.
        isCancel = true;
        // Dialog 4 is defined by the base class.
        showMyDialog(4);
        try
        {
            // Switched to Usual directly, since step is not changed here and
            // sdcardReceiverRegister would still pick BackUp mode.
            SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
            // An engine is null only when cancel comes before createDataThread has run.
            if(backupDataEngine1 != null)
            {
                backupDataEngine1.cancel();
            }
            if(backupDataEngine2 != null)
            {
                backupDataEngine2.cancel();
            }
            // Logs the cancelled run with the same arguments setFinishView uses.
            writeLogFile(1, cloudChecked.isChecked() ? 2 : 1, selectedDataList);
        }
        catch(Exception e)
        {
            // Any failure while cancelling is only logged. isCancel stays set and the dialog stays
            // open.
            Logging.e("cancel service failed");
        }
    }

    /**
     * Creates one Data row per item from loadData. Each row gets the next entry of ResArray,
     * indexed by the current size of dataList, and the screen listens to its circle.
     */
    @Override
    protected void initData()
    {
        for(BackupDataItemInfo itme : backupItemList)
        {
            // Using dataList.size() as the index gives item n the picture ResArray[n], so ResArray
            // needs at least as many entries as there are data types.
            Data data = new Data(this,itme.getDataID(),itme.getNumber(),itme.getSize(),ResArray[dataList.size()]);
            dataList.add(data);
            data.getCircle().setOnClickListener(this);
        }
    }

    /**
     * Builds one BackupDataItemInfo per data type in DataTypeList. initData reads backupItemList,
     * so this must run first.
     */
    @Override
    protected void loadData()
    {
        List<DataType> datas = DataTypeList.getDataTypeList();
        backupItemList = new ArrayList<BackupDataItemInfo>();
        for(DataType type : datas)
        {
            backupItemList.add(new BackupDataItemInfo(this,type));
        }
    }

    /**
     * Left empty on purpose: the backup screen has nothing to refresh here.
     */
    @Override
    protected void startUpdate()
    {
    }


    /**
     * First stage of the cloud flow, run on its own thread. It loads the version info of the new
     * backup and splits the selected types into supported and unsupported ones, then either starts
     * the upload or finishes.
     */
    Runnable                checkLocalData                   = new Runnable() {
                                                                     public void run()
                                                                     {
                                                                         List<DataType> localList = getLocalDataTypeList();
                                                                         List<DataType> cloudList = DataTypeList
                                                                                 .getCloudDataTypeList();
                                                                         // Reads the version XML written into the backup
                                                                         // folder, so the data staged for the cloud carries
                                                                         // the same version and note.
                                                                         VersionInfo3G.getInstance().readVerInfoFromXml(
                                                                                 fullDataPath);
                                                                         increaseProgress(UPLOAD_CLOUD_DATA_GET); 
                                                                         
                                                                         // Follows the order of the selection, and both
                                                                         // result lists keep that order.
                                                                         for(DataType dt : localList)
                                                                         {
                                                                             // Returning here skips every UI update and leaves
                                                                             // the screen as handleCancleClick set it.
                                                                             if(isCancel)
                                                                             {
                                                                                 return;
                                                                             }
                                                                             if(cloudList.contains(dt))
                                                                             {
                                                                                 cloudUpdateDataList.add(dt);
                                                                             }
                                                                             else
                                                                             {
                                                                                 notUploadTypeList.add(dt);
                                                                             }
                                                                         }
                                                                         increaseProgress(UPLOAD_CLOUD_DATA_CREATE); 

                                                                         // A cancel after the split stops before any UI
                                                                         // change or upload.
                                                                         if(!isCancel)
                                                                         {
                                                                             // The unsupported list only fills the message text.
                                                                             // The upload of the supported types still goes
                                                                             // ahead.
                                                                             if(notUploadTypeList.size() > 0)
                                                                             {
                                                                                 showNotUploadData();
                                                                             }
                                                                             // With nothing the cloud accepts, the run finishes
                                                                             // as a local backup.
                                                                             if(cloudUpdateDataList.size() > 0)
                                                                             {
                                                                                 startUpLoadData();
                                                                             }
                                                                             else
                                                                             {
                                                                                 showNoDataToUpload();
                                                                             }
                                                                         }
                                                                     };
                                                                 };

    /**
     * Returns the data types of the selection in its order. It never returns null, but it throws
     * if selectedDataList has not been set.
     */
    private List<DataType> getLocalDataTypeList()
    {
        List<DataType> list = new ArrayList<DataType>();
        
        for(Data data : selectedDataList)
        {
            list.add(data.getDataType());
        }

        return list;
    }

    /**
     * Puts one "-Name" line per unsupported type into the message text, using the string resource
     * when one exists and the enum name otherwise.
     */
    private void showNotUploadData()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                StringBuffer sb = new StringBuffer();
                for(DataType dt : notUploadTypeList)
                {
                    // Lines end with "\r\n" so each type appears on its own row.
                    sb.append("-");
                    int id = CommonFunctionsStringRes.getDataNameRes(dt);
                    sb.append(id != -1 ? getString(id) : dt.toString());
                    sb.append("\r\n");
                }
                positionText.setText(sb.toString());                
            }

        };
        // Called from a worker thread, so the text change goes through the UI thread.
        runOnUiThread(task);
    }
    
    /**
     * Fills the circle to full and finishes with the no-data text followed by the local path, so
     * the user still sees where the backup is.
     */
    void showNoDataToUpload()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                setCirclProgress(upLoadProgressMax, 100);
                String info = getString(R.string.no_data_to_upload) +
                        getString(R.string.DataDetailsMessagePath) + "\n" + getBackupPos() + PathInfo.getDataPath() + mstrName;
                setFinishView(info);
            }

        };
        runOnUiThread(task);
    }
    
    /**
     * The upload runs on another new thread, separate from the one running checkLocalData.
     */
    private void startUpLoadData()
    {
        new Thread(upLoadData).start();
    }

    /**
     * Stages, zips and uploads the cloud-supported types. It copies each type folder from the
     * local backup into tempDataPath, writes the version XML there, builds zipPath, uploads it and
     * reports the result. The finally block removes the staging folder and the zip on every path
     * inside the try.
     */
    Runnable        upLoadData     = new Runnable() {
                                                    public void run()
                                                    {
                                                        showPaking();
                                                        // Removes a staging folder or zip left from an
                                                        // earlier run before new files are written.
                                                        clearData();
                                                        
                                                        // Points for clearing the old staging data. The same
                                                        // value is added again once the new folder and XML
                                                        // exist.
                                                        increaseProgress(UPLOAD_CLOUD_CREATE_TEMP); 

                                                        // A cancel that came before this point leaves
                                                        // nothing to clean up, since clearData has just run.
                                                        if(!isCancel)
                                                        {
                                                            //创建临时文件夹，备份数据至临时文件夹
                                                            CommonFunctionsFile.mkSdDir(tempDataPath);
                                                            //生成版本信息到临时文件夹
                                                            VersionInfo3G.getInstance().writeVerInfo2Xml(tempDataPath);
                                                            increaseProgress(UPLOAD_CLOUD_CREATE_TEMP); 
                                                            //汇总数据到临时文件夹
                                                            for(DataType dt : cloudUpdateDataList)
                                                            {
                                                                // A cancel between type copies removes what has been
                                                                // copied so far.
                                                                if(isCancel)
                                                                {
                                                                    clearData();
                                                                    return;
                                                                }
                                                                // Each type keeps its own sub-folder name in the
                                                                // staging folder, the same name it has in the local
                                                                // backup.
                                                                String dir = CommonFunctions.getFolderFileByDataType(dt);
                                                                CommonFunctionsFile.mkSdDir(tempDataPath + dir);

                                                                // Each copied type adds 2 points. With four types
                                                                // the total before the zip is 3+3+3+3+8 = 20, and 30
                                                                // after UPLOAD_CLOUD_ZIP.
                                                                if(FileHelper.copyDirToDir(fullDataPath + dir, tempDataPath + dir))
                                                                {
                                                                    increaseProgress(UPLOAD_STEP); 
                                                                }
                                                                else
                                                                {
                                                                    // A failed copy shows the general error -5, deletes
                                                                    // the staging folder and stops. The local backup in
                                                                    // fullDataPath is kept.
                                                                    showError(-5);
                                                                    // 复制失败时清空临时文件夹并停止上传
                                                                    FileHelper.delDir(tempDataPath);
                                                                    return;
                                                                }
                                                            }

                                                            // Every return and exception from here on passes
                                                            // through the finally block, so the staging folder
                                                            // and the zip are always removed.
                                                            try
                                                            {
                                                                
                                                                if(isCancel)
                                                                {
                                                                    return;
                                                                }
                                                                
                                                                //压缩
                                                                if(passwordCheckBox.isChecked())
                                                                {
                                                                    // Encrypting the local backup runs in parallel with
                                                                    // zipping. It works on fullDataPath, while the zip
                                                                    // is built from the staged copy.
                                                                    new Thread(localCryptData).start();
                                                                }
                                                                // Zips only the staged folder and only the listed
                                                                // cloud types into zipPath.
                                                                CloudZipBuilder cloudZipBuilder = new CloudZipBuilder(context,
                                                                        tempDataPath, zipPath, cloudUpdateDataList, null);
                                                                cloudZipBuilder.build();
                                                                if(isCancel)
                                                                {
                                                                    return;
                                                                }

                                                                // In the four-type example the circle now stands at
                                                                // 30, so percentForUpload becomes 100 - 30 = 70.
                                                                increaseProgress(UPLOAD_CLOUD_ZIP); 
                                                                showUploading();
                                                                //上传
                                                                percentForUpload = upLoadProgressMax - upLoadProgressCur;
                                                             // 注册接收上传速度广播
                                                                speedReceiver = CBHttpTransmissionSpeedReceiver
                                                                        .registerSpeedReceiver(speedUpdater);
                                                                // A new transfer module is made for each upload;
                                                                // clearData drops the reference afterwards.
                                                                mTransModule = new CBTransModule(context);
                                                                
                                                                // A negative result is an error code, which
                                                                // showError turns into a message. Zero or more
                                                                // counts as success.
                                                                long result = new CloudZipUploader().uploadZip2Cloud(zipPath, mTransModule);

                                                                if(isCancel)
                                                                {
                                                                    return;
                                                                }
                                                                // A cancel during the upload drops the result and
                                                                // skips both the error and the success screen.
                                                                if(result < 0)
                                                                {
                                                                    showError(result);
                                                                }
                                                                else
                                                                {
                                                                    showSuccess();
                                                                }
                                                            }
                                                            catch(Exception e)
                                                            {
                                                                // Any exception in zipping or uploading is reported
                                                                // as the general error -5.
                                                                e.printStackTrace();
                                                                showError(-5);
                                                            }
                                                            finally
                                                            {
                                                                // Runs after the result screen is posted, so the zip
                                                                // and the speed receiver go away even after success.
                                                                clearData();
                                                            }
                                                        }
                                                    }
                                                };

    /**
     * Deletes the staging folder and the zip, and unregisters the speed receiver if one is
     * registered. Running it twice does no harm, because the receiver is set to null after
     * unregistering.
     */
    private void clearData()
    {
        FileHelper.delDir(tempDataPath);
        FileHelper.delFile(zipPath);
        if(speedReceiver != null)
        {
            speedReceiver.unRegisterSpeedReceiver();
            speedReceiver = null;
        }
        mTransModule = null;
    }

    /**
     * Shows the message for an error code from RestoreHistoryDataUtils in the error colour and
     * moves to STEP_FINISH, so the next button press closes the screen.
     */
    private void showError(long errorID)
    {
        // Copied into a final local so the posted runnable can use it.
        final long ID = errorID;

        Runnable task = new Runnable() {
            public void run()
            {
                positionText.setText(RestoreHistoryDataUtils.getErrResId(ID));
                positionText.setTextColor(-4508877);
                operateCircle.setText(R.string.FinishButton);
                // Set on the UI thread. Whatever background work is still running is not stopped
                // by this.
                step = STEP_FINISH;
            }

        };
        runOnUiThread(task);
    }

    /**
     * Sets the packing text on the UI thread while upLoadData stages and zips.
     */
    private void showPaking()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                positionText.setText(R.string.packing);
            }

        };
        runOnUiThread(task);
    }

    /**
     * Sets the uploading text on the UI thread once the zip is built.
     */
    private void showUploading()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                positionText.setText(R.string.uploading);
            }

        };
        runOnUiThread(task);
    }
    
    /**
     * Called for each speed update from the receiver. It moves the work to the UI thread before
     * reading the receiver's numbers.
     */
    protected void showUploadProgressbar()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                setSpeedBar();
            }

        };
        runOnUiThread(task);
    }

    /**
     * Adds points only while the count is below 100. A step that starts at 98 still adds its full
     * amount, so the displayed value can pass 100. The redraw is posted, so this is safe to call
     * from worker threads.
     */
    private void increaseProgress(int increaseProgress)
    {
        if(upLoadProgressCur < 100)
        {
            upLoadProgressCur += increaseProgress;
        }
        Runnable task = new Runnable() {
            public void run()
            {
                setCirclProgress(upLoadProgressMax, upLoadProgressCur);
            }
        };
        runOnUiThread(task);
    }
    
    /**
     * Sets the max before the current value, so the new progress is drawn against the right scale.
     */
    private void setCirclProgress(int max,int cur)
    {
        operateCircle.setMaxProgress(max);
        operateCircle.setProgress(cur);        
    }

    /**
     * Maps the transfer percentage onto the upload's remaining span, ending at 99 and leaving the
     * last point for showSuccess. With 70 points left, 50% gives 99 - 70 + 35 = 64 and 100% gives
     * 99.
     */
    protected void setSpeedBar()
    {
        // Nothing moves until the receiver has counted at least one byte, so the circle stays at
        // the post-zip value until data flows.
        if(speedReceiver != null && speedReceiver.getTotalBytes() >= 1L)
        {
            // The multiplication comes before the division, so integer maths keeps precision: 70 *
            // 33 / 100 = 23, whereas 70 * (33 / 100) would be 0.
            upLoadProgressCur =  99 - percentForUpload
                    + percentForUpload * speedReceiver.getTransmissionPercent()/100;
            Runnable task = new Runnable() {
                public void run()
                {
                    setCirclProgress(upLoadProgressMax, upLoadProgressCur);
                }
            };
            runOnUiThread(task);
        }
    }

    /**
     * Passed to the receiver at registration. Every speed callback ends in setSpeedBar on the UI
     * thread.
     */
    CBHttpTransmissionSpeedReceiver.SpeedUpdater    speedUpdater = new CBHttpTransmissionSpeedReceiver.SpeedUpdater() {
                                                                     public void updateSpeed()
                                                                     {
                                                                         showUploadProgressbar();
                                                                     }
                                                                 };
                                                                 
    /**
     * Shared success screen for the upload and for encryption-only runs: full circle, round mode
     * off, Done label, then setFinishView with the finished title.
     */
    private void showSuccess()
    {
        Runnable task = new Runnable() {
            public void run()
            {
                // Forced to exactly 100, because setSpeedBar stops at 99 and increaseProgress may
                // have overshot.
                upLoadProgressCur = 100;
                setCirclProgress(upLoadProgressMax, upLoadProgressCur);
                operateCircle.setRoundEnable(false);
                operateCircle.setText(getString(R.string.Done));
                // setFinishView runs on the UI thread here and then writes the log entry.
                setFinishView(getString(R.string.BackupFinishTitle));
            }
        };
        runOnUiThread(task);
    }                            
                                                                 

    /**
     * Encrypts the local backup folder with the stored numeric key. It returns true only when an
     * encrypted file exists, the plain folder has been removed and the run was not cancelled.
     */
    private boolean cryptLocalData()
    {
        boolean result = false;

        if(!isCancel)
        {
            String srcPath = fullDataPath;
            // Removes the single trailing separator that backupData added, so the folder path is
            // handed over without it.
            if(srcPath.endsWith(File.separator))
            {
                srcPath = srcPath.substring(0, srcPath.length() - 1);
            }
            // The key is read fresh here. onResume makes sure the password box is only ticked
            // while a key exists.
            String pwd = LockPreferences.getNumbericLockKey(context);

            // Returns the path of the encrypted file, or null on failure.
            String cryptFile = CommonFunctionsFile.encodeData(context, srcPath, pwd);
            // On failure the plain backup is kept unless the user cancelled, in which case it is
            // deleted so nothing partial stays behind.
            if(cryptFile == null)
            {
                // 加密失败
                if(isCancel)
                {
                    FileHelper.delDir(srcPath);
                }
            }
            else
            {
                // 加密成功
                FileHelper.delDir(srcPath);
                // After a cancel the encrypted result is also removed, so a cancelled run leaves
                // neither copy.
                if(isCancel)
                {
                    FileHelper.delFile(cryptFile);
                }
                else
                {
                    // Only the file name is passed to PasswordPromptStore, not the full path.
                    File file = new File(cryptFile);
                    // 写提示信息
                    PasswordPromptStore.writePrompt(file.getName());
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Runs cryptLocalData on a worker thread. It reports the outcome only when no cloud upload is
     * running, because the upload path sets the final screen itself.
     */
    Runnable       localCryptData                                   = new Runnable() {
                                                                     public void run()
                                                                     {
                                                                         boolean ret = cryptLocalData();
                                                                         // In a cloud run this thread's result is not shown;
                                                                         // a failed encryption there only decides which local
                                                                         // copy remains.
                                                                         if(!cloudChecked.isChecked())
                                                                         {
                                                                         if(ret)
                                                                         {
                                                                             showSuccess();
                                                                         }
                                                                         else
                                                                         {
                                                                             // The failure screen is posted through the text view
                                                                             // to reach the UI thread. It matches showError in
                                                                             // colour and step, but uses the BackResFail message.
                                                                             positionText.post(new Runnable() {
                                                                                
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    positionText.setText(R.string.BackResFail);
                                                                                    positionText.setTextColor(-4508877);
                                                                                    operateCircle.setText(R.string.FinishButton);
                                                                                    step = STEP_FINISH;
                                                                                }
                                                                             });
                                                                         }
                                                                         }
                                                                     }
                                                                 };

    
}
