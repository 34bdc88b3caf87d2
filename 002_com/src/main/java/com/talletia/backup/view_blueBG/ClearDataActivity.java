/*
 * Hosts the storage-clearing screen: a title bar, a storage summary, and a two-page pager whose
 * page 0 is ClearDataLocalFragment and page 1 is ClearAppLocalFragment. onCreate shows a wait
 * dialog and starts a thread that reloads data and apps into DataLoadMgr. Progress and completion
 * come back through myHandler, and the tabs are built only after MSG_DONE, so the fragments find
 * the lists already loaded. Tab building is deferred while instance state has been saved and is
 * completed in onResume. The page change republishes the selection strings held by the
 * ClearDataPresenter singleton, and while the hold flag is set, input events are swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ClearDataPresenter;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.TabsAdapter;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.FlagLoadListThreadStop;

public class ClearDataActivity extends FragmentActivity implements ControlEventActivity {
    
    ProgressDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无蓝色背景的主题修改
        if (!CommonFunctions.getIsZTETheme()) {
            this.setTheme(R.style.TitleTheme);
        }
        // requestWindowFeature must run before setContentView, and the theme is likewise chosen
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_layout);

        setCustomTitle();
        setTabView();
        setStorageStatus();
        // Starts the background load; the pager stays empty until myHandler receives MSG_DONE.
        refreshList();
    }
    
    /**
     * bPressHome is true between onSaveInstanceState and the next onResume; bLoadFinsh becomes
     * true once MSG_DONE arrives.
     */
    private boolean bPressHome = false;
    private boolean bLoadFinsh = false;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        bPressHome = true;
        // The superclass is skipped until the tabs exist, so no fragment state is saved before the
        // pager has been set up.
        if(mTabsAdapter != null)
           super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (bPressHome) {
            bPressHome = false;
            // Completes the tab building that myHandler skipped because state had been saved when
            // the load finished; the null check stops a second set of tabs.
            if (bLoadFinsh && mTabsAdapter == null) {
                setTabs();

            }
        }

    }
    
    
    private void setTabs(){
        // The dismiss is guarded so that a missing or detached dialog is only logged, and the
        // field is cleared afterwards.
        try{
            dialog.dismiss();
        }catch(Exception e)
        {
            Logging.e(e.getMessage());
        }
        dialog = null;
        
        try {
            LinearLayout layoutTab = (LinearLayout) findViewById(R.id.Tab);
            mViewPager = (ViewPager) findViewById(R.id.vPages);
            mTabsAdapter = new ClearDataTabsAdapter(this, mViewPager, layoutTab);
            // Tab order fixes the page indices: 0 is local data and 1 is local apps, matching
            // clickUserPagerIndex, clickSystemPagerIndex and onPageSelected.
            mTabsAdapter.addTab(ClearDataLocalFragment.class, null);
            mTabsAdapter.addTab(ClearAppLocalFragment.class, null);

            mTabsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public so that ClearAppLocalFragment can refresh the figures after a deletion. Total and
     * available space come from the SD card, and the third figure is the size of the backup files.
     */
    public void setStorageStatus() {
        long backupSpace = CommonFunctionsFile.getSdCardTotalLongSpace();
        long availableSpace = CommonFunctionsFile.getSdCardAvailLongSpace();
        // 恢复文件的大小
        long backupFileSpace = CommonFunctionsFile.getBackupFileSpace();
        // The two helpers take their arguments in different orders: setSpaceBar receives the
        // backup-file size first and the total last, while setStorageTextView receives the total
        // first and the backup-file size last.
        setSpaceBar(backupFileSpace, availableSpace, backupSpace);
        setStorageTextView(backupSpace, availableSpace, backupFileSpace);

    }

    
    /**
     * Here backupSpace is the card total, shown in GB, and sdCardSpace is the backup-file size,
     * shown through getUnitMB.
     */
    private void setStorageTextView(long backupSpace, long availableSpace, long sdCardSpace) {
        TextView backup = (TextView) findViewById(R.id.storage_backuped);
        String tempStr = CommonFunctions.getUnitMB(sdCardSpace);
        String tmp = getString(R.string.storage_backuped);
        tmp = String.format(tmp, tempStr);
        backup.setText(tmp);

        TextView available = (TextView) findViewById(R.id.storage_available);
        tempStr = CommonFunctions.getUnitMB(availableSpace);
        tmp = getString(R.string.storage_available);
        tmp = String.format(tmp, tempStr);
        available.setText(tmp);

        TextView total = (TextView) findViewById(R.id.storage_total);
        // Bytes become gigabytes through three divisions by 1024; 8589934592 bytes gives 8.0.
        double temd = ((double) backupSpace / 1024 / 1024 / 1024);
        tmp = getString(R.string.storage_total);
        tmp = String.format(tmp, CommonFunctions.formatDouble(temd));
        total.setText(tmp);
    }

    /**
     * Here backupSpace is the backup-file size and sdCardSpace is the card total. With a bar
     * maximum of 100, a 1000-byte card, 250 bytes of backups and 400 available, primary progress
     * is 25 and secondary is 100 - 40 = 60, so the secondary band shows the used share.
     */
    private void setSpaceBar(long backupSpace, long availableSpace, long sdCardSpace) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        int proBarMax = progressBar.getMax();

        int primProgress = 0;
        int sedProgress = 0;

        // With a zero total, the primary progress stays 0 and the secondary fills the whole bar.
        if (sdCardSpace > 0) {
            // proBarMax is widened to long before the multiplication, so the product does not
            // overflow int on large cards; both results are then capped at the maximum.
            primProgress = (int) (proBarMax * (backupSpace) / sdCardSpace);
            sedProgress = (int) (proBarMax * (availableSpace) / sdCardSpace);

            primProgress = Math.min(proBarMax, primProgress);
            sedProgress = Math.min(proBarMax, sedProgress);

        }
        progressBar.setProgress(primProgress);
        progressBar.setSecondaryProgress(proBarMax - sedProgress);
    }

    private TextView dataTab;
    private TextView appTab;

    private void setTabView() {
        // Kept so that the tab adapter can switch their backgrounds when the page changes.
        dataTab = (TextView) findViewById(R.id.local_data);
        appTab = (TextView) findViewById(R.id.local_app);
    }

    private ListActivityTitle title;

    /**
     * set custom title
     */
    private void setCustomTitle() {
        LinearLayout linearHostTop = (LinearLayout) this.findViewById(R.id.topView);

        title = new ListActivityTitle(this, linearHostTop, null, backListener);

        title.setSelectTextView(getString(R.string.clear_storage_local));
        title.setMarkAllLinearlayoutVisibilityGone();

        // The singleton receives this activity and the title before either fragment publishes a
        // selection string.
        ClearDataPresenter.getInstance().setContext(this);
        ClearDataPresenter.getInstance().setListActivityTitle(title);

    }

    private ViewPager mViewPager;
    private ClearDataTabsAdapter mTabsAdapter = null;

    public void clickUserPagerIndex(View v) {
        // Page 0 is the local data tab.
        mViewPager.setCurrentItem(0);
    }

    public void clickSystemPagerIndex(View v) {
        // Page 1 is the local apps tab.
        mViewPager.setCurrentItem(1);
    }

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            backToPreviousActivity();
        }

    };

    private void backToPreviousActivity() {
        this.onBackPressed();
    }

    public class ClearDataTabsAdapter extends TabsAdapter {

        public ClearDataTabsAdapter(FragmentActivity activity, ViewPager pager,
                LinearLayout layoutTab) {
            super(activity, pager, layoutTab);
        }

        @Override
        public void onPageSelected(int position) {
            // Each page's last selection string is read back from the singleton and republished,
            // so the title matches the visible page; an unknown position publishes an empty
            // string.
            String selectedNumStr = "";
            switch (position) {
            case 0:
                selectedNumStr = ClearDataPresenter.getInstance().getLocalDataNum();
                setSelected(dataTab);
                setUnSelected(appTab);
                break;
            case 1:
                selectedNumStr = ClearDataPresenter.getInstance().getLocalAppNum();
                setSelected(appTab);
                setUnSelected(dataTab);

                break;
            default:
                break;
            }
            ClearDataPresenter.getInstance().setSelectedNumString(selectedNumStr);

        }

        private void setSelected(TextView tab) {
            tab.setBackgroundResource(R.drawable.tab_selected);
        }

        private void setUnSelected(TextView text) {
            text.setBackgroundResource(R.drawable.tab_normal_background);
        }

    }

    @Override
    public void onDestroy() {
        // bDestroyed makes myHandler ignore messages already in flight, and the stop flag asks the
        // load thread to end. Pending messages are removed before DataLoadMgr's lists are cleared.
        bDestroyed = true;
        flagThreadStop.setbStopLoadThread(true);
        myHandler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        DataLoadMgr.clear();
        super.onDestroy();
    }

    /**
     * Shared with the load thread and the wait dialog's cancel listener; this class only ever sets
     * it to true.
     */
    private FlagLoadListThreadStop flagThreadStop = new FlagLoadListThreadStop();

    private boolean bDestroyed = false;

    private void refreshList() {
        
        showWaitDiag();
        // Cleared so that onResume does not build tabs from a load that is still running.
        bLoadFinsh = false;
        Thread loadTask = new Thread(){
            @Override
            public void run() {
                try {
                    // The lists are cleared before loading so that they hold only this load's
                    // results.
                    DataLoadMgr.clear();
                    DataLoadMgr.loadData(ClearDataActivity.this, myHandler, 3,
                            flagThreadStop);
                    DataLoadMgr.loadApps(ClearDataActivity.this, myHandler, flagThreadStop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // MSG_DONE is sent even when loading threw, so the wait dialog does not stay open
                // after a failed load.
                Message message = new Message();
                message.what = BackupCommonUtils.MSG_DONE;
                myHandler.sendMessage(message);       
            }
        }; 
        loadTask.start();
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // After onDestroy, no views or dialogs are touched, since they are being torn down.
            if (bDestroyed) {
                return;
            }
            if (BackupCommonUtils.MSG_DONE == msg.what) {
                    bLoadFinsh = true;
                if (!bPressHome) {
                    setTabs();
                }
            } else if (BackupCommonUtils.MSG_WAITING == msg.what) {
                // MSG_WAITING carries progress text under the "detail" key, which is shown in the
                // wait dialog.
                String str = msg.getData().getString("detail");
                dialog.setMessage(str);
            }

        }
    };

    private void showWaitDiag() {
            
            // Only one wait dialog is created; a call made while it exists does nothing.
            if (dialog == null) {
                try {
                    dialog = new ProgressDialog(this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(this.getString(R.string.Waiting_Message).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // Cancelling the dialog, for example with the back key, stops the load
                            // thread and leaves the screen.
                            flagThreadStop.setbStopLoadThread(true);
                            ClearDataActivity.this.onBackPressed();
                            
                        }
                        
                    });
                    dialog.show();
                } catch (Exception e) {
                    Logging.e(e.getMessage());
                }
            }
    }

    @SuppressLint("Override")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Set and reset through ControlEventActivity; while it is true, the dispatch overrides below
     * consume key, touch, trackball and accessibility events without passing them on.
     */
    private boolean  m_bHoldEvent = false;
    
    @Override
    public void setHoldEventFlag() {
        m_bHoldEvent = true;
        
    }


    @Override
    public void resetHoleEventFlag() {
        m_bHoldEvent = false;
        
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true reports the event as handled, so no view receives it.
        return m_bHoldEvent ? true : super.dispatchKeyEvent(event);
    }



    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return m_bHoldEvent ? true : super.dispatchPopulateAccessibilityEvent(event);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return m_bHoldEvent ? true : super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return m_bHoldEvent ? true : super.dispatchTrackballEvent(ev);
    }



}
