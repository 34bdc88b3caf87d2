/*
 * Runs the privacy backup screen: the file paths passed in the starting intent are copied on a
 * worker thread into the privacy folder, which is first wiped and recreated. Progress and the
 * final result are written into row 0 of the inherited dataMapList and pushed to the UI through
 * runOnUiThread. If the user leaves while the Background button is still visible, onStop asks
 * BackgroundRunningService to show a notification; later progress changes refresh it, and onResume
 * or onDestroy remove it. A hold flag lets callers swallow all key, touch, trackball and
 * accessibility events.
 */
package com.talletia.backup.view_blueBG;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.service.BackgroundRunningService;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.PrivacyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyProcess extends ProcessActivity implements
        ControlEventActivity
{
    /**
     * Last percent shown, kept so it can be sent with every notification request to the service.
     */
    private int percentBackground = 0;
    /**
     * True between a show_notification and a remove_notification request; while set, each progress
     * change is also sent to the service.
     */
    private boolean isNotificationShowing = false;
    
    // 需要操作的文件列表
    ArrayList<String> backupFileList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // backupFileList is assigned only in getDataFromActivity; if it is null or empty there is
        // nothing to copy, so a toast is shown and closeSelf leaves the screen.
        if ((null != backupFileList) && (backupFileList.size() >= 1)) // 有效数据
        {
            typeProcess = 2;
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setText(R.string.Background_button);
            // When started from InitBackupActivity, the Background button and its divider are
            // hidden, so in that flow onStop never moves the task into a notification.
            if(null != startActivity && startActivity.equals(InitBackupActivity.class.toString()))
            {
                updateButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            if(typeOpt==0)
            {
                learnMore.setVisibility(View.INVISIBLE);
            }
            
            // Copying runs off the UI thread; doBackup reports back to the screen only through
            // runOnUiThread.
            Thread task = new Thread()
            {
                public void run()
                {
                    doBackup(backupFileList);
                }
            };
            task.start();
        }
        else
        {
            Toast.makeText(PrivacyProcess.this, R.string.BackResNoData,
                    Toast.LENGTH_SHORT).show();
            closeSelf();
        }
    }
    
    private void doBackup(ArrayList<String> fileList)
    {
        // The size check also keeps showProgress from dividing by zero.
        if (fileList != null && fileList.size() > 0)
        {
            int totalCount = fileList.size();
            int processNum = 0;
            showProgress(totalCount, processNum);            
            
            String privacyPath = PrivacyUtil.getPrivacyDir();
            // Any previous privacy backup is deleted before copying, so the folder never mixes an
            // old backup with the new one.
            FileHelper.delDir(privacyPath);
            CommonFunctionsFile.mkSdDir(privacyPath);  
            
            for (String path : fileList)
            {
                // Progress is shown before each copy, so values shown here reach at most (N-1)/N;
                // the 100 percent state is set at the end by setDataResultStatus.
                showProgress(totalCount, processNum);
                File file = new File(path);
                // Only the file name is kept, so two sources with the same name in different
                // folders map to the same destination path.
                String dest = privacyPath + File.separator + file.getName();
                // Paths that no longer exist or are not plain files are skipped without failing
                // and are not counted in processNum.
                if (file.exists() && file.isFile())
                {
                    boolean success = FileHelper.copyFileToFile(file.getAbsolutePath(), dest);                 

                    if (!success)
                    {
                        // A failed copy stops the loop and reports failure; showFinsh is not
                        // reached, and files already copied stay in the folder.
                        showFail();
                        return;
                    }

                    processNum++;
                }

                // Cancellation is checked after each file; the partial folder is removed, and
                // showFinsh then reports the cancelled result.
                if (isCancel)
                {
                    FileHelper.delDir(privacyPath);                    
                    break;
                }
            }
            showFinsh();
        }
    }

    private void showFail()
    {
        int result = CommDefine.OKB_TASK_FAIL;
        Drawable drawable = CommonFunctions.getStatusDrawableByServiceRet(this,
                result);
        String format = CommonFunctionsStringRes.getResultString(this, result);

        setDataResultStatus(drawable, format);
    }

    private void showFinsh()
    {
        Drawable drawable;
        String format;
        if (isCancel)
        {
            // A cancelled run is shown with the failure icon but the cancel text.
            drawable = CommonFunctions.getStatusDrawableByServiceRet(this,
                    CommDefine.OKB_TASK_FAIL);
            format = CommonFunctionsStringRes.getResultString(this,
                    CommDefine.OKB_TASK_CANCEL);
        }
        else
        {
            int result = CommDefine.OKB_TASK_SUCCESS;
            drawable = CommonFunctions
                    .getStatusDrawableByServiceRet(this, result);
            format = CommonFunctionsStringRes.getResultString(this, result);
        }
        setDataResultStatus(drawable, format);
    }

    private void setDataResultStatus(final Drawable drawable, final String status)
    {
        // Called from the worker thread, so the list, adapter and progress bar are touched only on
        // the UI thread. The bar is set to 100 for success, failure and cancel alike, then the
        // finish button state is applied.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                int i = 0;
                dataMapList.get(i).put("PERCENT", status);
                dataMapList.get(i).put("STATUS", drawable);
                dataMapList.get(i).put("drawn", true);
                myAdapter.notifyDataSetChanged();
                setProgressbarPercent(100);                
                
                setFinishButton();
            }
        });
    }

    protected void setFinishButton() {
        bFinsh = true;
        // Hiding updateButton means a later onStop no longer finds the Background button visible,
        // so no notification is started once the task has ended.
        updateButton.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        super.setFinishButton();
    }
    
    private void showProgress(int totalCount, int processNum)
    {
        // Uses integer division: 3 of 8 files gives 300 / 8 = 37 percent and the text 3/8.
        // totalCount must be above zero, which the size check in doBackup guarantees.
        final int percent = processNum * 100 / totalCount;
        final String progress = processNum
                + "/" + totalCount;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                dataMapList.get(0).put("PERCENT", progress);
                myAdapter.notifyDataSetChanged();
                setProgressbarPercent(percent);
            }
        });
    }

    @Override
    protected boolean createOperationDataList()
    {
        // Builds the single row that every later progress and result update writes into at index
        // 0. It calls backupFileList.size(), so the list must already be set; the PERCENT value
        // put here is replaced a few lines below by the 0/N text.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("DATA_NAME", getString(R.string.privacyTitle));
        m.put("PERCENT", null);
        m.put("animationDrawable", false);
        m.put("STATUS", null);
        
        m.put("PERCENT", "0/" + backupFileList.size());
        m.put("drawn", false);
        dataMapList.add(m);
        return true;
    }

    @Override
    protected void setProgressbarPercent(int percent)
    {
        super.setProgressbarPercent(percent);
        percentBackground = percent;
        // While the background notification is showing, every percent change is also forwarded to
        // the service so the notification follows the copy.
        if (isNotificationShowing)
        {
            sendMsgToService("update_notification");
        }
    }

    // 向BackgroundRunningService发送请求
    private void sendMsgToService(String cmd)
    {
        Intent intentService = new Intent(this, BackgroundRunningService.class);
        intentService.setAction("action_notification_control");
        intentService.putExtra("cmd_key", cmd);
        // The service receives the command, the last percent under the key pencent, typeOpt as
        // processType, and a fixed start_service_class value of 5.
        intentService.putExtra("pencent", percentBackground);

        intentService.putExtra("processType", typeOpt);
        intentService.putExtra("start_service_class", 5);
        startService(intentService);
    }

    protected void startUpdate()
    {
        // Sending the user to the home screen stops this activity; onStop then starts the
        // background notification if the Background button is still showing.
        operateAsHome();
    }
    
    private void startBackgroundNotification()
    {
        isNotificationShowing = true;
        sendMsgToService("show_notification");
    }

    // 模拟Home操作
    private void operateAsHome()
    {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher; NEW_TASK is required because the home
        // activity starts in its own task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void setProcessActivityTitle()
    {
        setTitle(getString(R.string.privacyTitle));
    }

    /**
     * This override and the next few either do nothing or return fixed values; the copy in
     * doBackup uses no app list, data-type list or log file.
     */
    @Override
    protected void deleteDataBackupFile()
    {
    }

    @Override
    protected List<BackupAppInfo> getRestoreAppListItem()
    {
        return null;
    }
    
    @Override
    protected boolean addAppsToMapForRestore()
    {
        return true;
    }

    @Override
    protected void addAppsToMapForBackup()
    {
                
    }
    
    @Override
    protected void createDataTypeIntegerList()
    {
                
    }   
   

    @Override
    protected void getDataFromActivity()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            // The extra key is read exactly as spelled, startActiity, and must match the key the
            // caller used. typeOpt is then forced to 0, which makes onCreate hide learnMore.
            startActivity = intent.getStringExtra("startActiity");
            backupFileList = intent.getStringArrayListExtra("privacy_files");
            typeOpt = 0;
        }
    }

    @Override
    public void writeFuncInfo()
    {
    }

    @Override
    protected void closeSelf()
    {
        Intent in;
        // startActivity is compared with the Class.toString() form of InitBackupActivity, so the
        // caller must pass that same string.
        if(null != startActivity && startActivity.equals(InitBackupActivity.class.toString()))
        {
            in = new Intent(this, InitBackupActivity.class);
        }
        else
        {
            in = new Intent(this, LauncherActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target and removes the
        // activities above it, instead of stacking a new copy.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(in);
    }

    @Override
    protected void onResume()
    {

        // Returning to the screen removes any notification that was shown while it was in the
        // background.
        if (isNotificationShowing)
        {
            removeBackgroundNotification();
        }
        
        // Each time the screen comes to the front, it registers itself as the current context for
        // SD card and unmount handling.
        SDCardBroadcastReceiver.getInstance().setContext(this,
                SDCardBroadcastReceiver.Type.BackUp);
        ActivityForUnMountTCard.getInstance().setTopActivity(this);

        super.onResume();
        Logging.d("onResume");
    }
    
    private void removeBackgroundNotification()
    {
        isNotificationShowing = false;
        sendMsgToService("remove_notification");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // When isCancelToOnStop is false and the Background button is still visible with its
        // label, leaving the screen shows a progress notification while the worker thread keeps
        // copying.
        if (!isCancelToOnStop)
        {
            Logging.d("---------------------------------onStop");

            if (updateButton.getVisibility() == View.VISIBLE
                    && updateButton.getText().equals(
                            getString(R.string.Background_button)))
            {
                startBackgroundNotification();
            }
        }

    }    
    
    @Override
    protected void onDestroy()
    {
        Logging.d("---------------------------------onDestroy");

        // Removes a leftover notification so that the service does not keep showing progress for a
        // destroyed screen.
        if (isNotificationShowing)
        {
            Logging.d("---------------------------------isNotificationShowing");
            removeBackgroundNotification();
        }
                
        super.onDestroy();
    }

    @Override
    public void writeLogFile(boolean bCancled)
    {
    }

    /**
     * When true, the four dispatch methods below consume every event without delivering it,
     * freezing input until resetHoleEventFlag is called.
     */
    private boolean m_bHoldEvent = false;

    public void setHoldEventFlag()
    {
        m_bHoldEvent = true;
    }

    public void resetHoleEventFlag()
    {
        m_bHoldEvent = false;
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        else
        {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        else
        {
            return super.dispatchTrackballEvent(ev);
        }
    }
}
