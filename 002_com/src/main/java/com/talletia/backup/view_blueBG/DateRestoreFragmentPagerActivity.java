/*
 * Shows a spinner while a background thread loads two data sets through DataLoadMgr, then builds a
 * two-page ViewPager holding BackupGridFragment and AutoBackupGridFragment. The load thread
 * reports progress text and completion to myHandler, which updates the dialog or builds the tabs
 * on the main thread. If the activity has saved its state before loading finishes, tab creation
 * waits until onResume. Cancelling the dialog sets the shared stop flag, so the thread skips any
 * remaining load and never sends the done message. While the hold flag is set, key, touch,
 * trackball and accessibility events are swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.TabsAdapter;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.FlagLoadListThreadStop;

public class DateRestoreFragmentPagerActivity extends FragmentActivity implements ControlEventActivity,
        View.OnClickListener
{
    private ViewPager mViewPager;

    private TabsAdapter mTabsAdapter = null;

    /**
     * Shared by the UI thread, which sets it from the dialog's cancel listener, and the load
     * thread, which polls it; nothing here resets it.
     */
    private FlagLoadListThreadStop flagThreadStop = new FlagLoadListThreadStop();

    /**
     * True between onSaveInstanceState and the next onResume; while true, setTabs is postponed.
     */
    private boolean bPressHome = false;
    /**
     * Records that MSG_DONE arrived, so onResume can build the tabs if that message came while
     * bPressHome was set.
     */
    private boolean bLoadFinsh = false;

    /**
     * Created during field initialisation on the UI thread, so it uses the main looper and
     * handleMessage runs where the dialog and views may be touched.
     */
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 130828: loading finished
            if (BackupCommonUtils.MSG_DONE == msg.what)
            {
                bLoadFinsh = true;

                if (!bPressHome)
                {
                    // When state has already been saved, tab creation is left to onResume, which
                    // checks bLoadFinsh.
                    setTabs();
                }
            }
            // 130827: loading progress detail
            else if (BackupCommonUtils.MSG_WAITING == msg.what)
            {
                String text = msg.getData().getString("detail");
                dialog.setMessage(text);
            }
        }
    };

    ProgressDialog dialog = null;

    private boolean m_bHoldEvent = false;

    private boolean bRestarting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme and window feature are applied before super.onCreate and setContentView,
        // because they do not take effect once the content view exists.
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_datarestore);
        mViewPager = (ViewPager) findViewById(R.id.vPages);

        LinearLayout title = (LinearLayout) findViewById(R.id.backIcon);
        title.setOnClickListener(this);

        // systemLanguage is static, so it keeps the language recorded by an earlier instance; the
        // first creation only records it.
        if (CommonFunctions.systemLanguage == null)
        {
            CommonFunctions.systemLanguage = CommonFunctions.getSystemLanguage();
        }
        else
        {
            // If the language changed since it was recorded, the activity relaunches itself so
            // resources are reloaded; bRestarting keeps onDestroy from clearing DataLoadMgr.
            if (!CommonFunctions.systemLanguage.equals(CommonFunctions.getSystemLanguage()))
            {
                CommonFunctions.systemLanguage = CommonFunctions.getSystemLanguage();
                bRestarting = true;
                this.finish();
                Intent intent = new Intent();
                intent.setClass(this, DateRestoreFragmentPagerActivity.class);
                startActivity(intent);
                // Returning here means the finishing instance never starts a load or shows the
                // dialog.
                return;
            }
        }
        refreshList();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)

    {
        bPressHome = true;

        // The superclass saves state only once tabs exist.
        if (mTabsAdapter != null)
        {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume()

    {
        super.onResume();
        
        if (bPressHome)
        {
            bPressHome = false;

            // Builds tabs only when loading finished while backgrounded and no adapter was created
            // yet.
            if (bLoadFinsh && (mTabsAdapter == null))
            {
                setTabs();
            }
        }

    }

    private void setTabs()

    {

        try
        {
            // dialog may be null here; the resulting exception is caught and logged.
            dialog.dismiss();

        }
        catch (Exception e)
        {
            Logging.e(e.getMessage());
        }
        dialog = null;

        try
        {

            LinearLayout layoutTab = (LinearLayout) findViewById(R.id.Tab);

            // Page order matters: index 0 is BackupGridFragment and 1 is AutoBackupGridFragment,
            // matching clickUserPagerIndex and clickSystemPagerIndex.
            mTabsAdapter = new TabsAdapter(this, mViewPager, layoutTab);
            mTabsAdapter.addTab(BackupGridFragment.class, null);

            mTabsAdapter.addTab(AutoBackupGridFragment.class, null);

            mTabsAdapter.notifyDataSetChanged();

        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

    }

    public void onClick(View v)
    {
        onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // A language restart keeps the loaded data for the relaunched instance.
        if (!bRestarting)
        {
            DataLoadMgr.clear();
        }

        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    public void clickUserPagerIndex(View v)
    {
        mViewPager.setCurrentItem(0);
    }

    public void clickSystemPagerIndex(View v)
    {
        mViewPager.setCurrentItem(1);
    }

    private void refreshList()

    {
        showWaitDiag();

        // Reset before starting, so onResume cannot build tabs from a previous load's completion.
        bLoadFinsh = false;

        Thread loadTask = new Thread()
        {
            public void run()
            {
                try
                {
                    DataLoadMgr.clear();
                    // 0: local backups, 1: automatic backups
                    DataLoadMgr.loadData(DateRestoreFragmentPagerActivity.this, myHandler,
                            0, flagThreadStop);

                    // Checked between loads, so cancelling during load 0 skips load 1.
                    if (!flagThreadStop.isbStopLoadThread())
                    {
                        DataLoadMgr.loadData(DateRestoreFragmentPagerActivity.this, myHandler,
                                1, flagThreadStop);
                    }

                }
                catch (Exception e)
                {

                    e.printStackTrace();
                }

                // After a cancel no MSG_DONE is sent, so setTabs never runs for an abandoned load.
                if (!flagThreadStop.isbStopLoadThread())
                {
                    Message message = new Message();
                    message.what = BackupCommonUtils.MSG_DONE;
                    myHandler.sendMessage(message);
                }
            }
        };
        loadTask.start();

    }

    private void showWaitDiag()
    {
        // An existing dialog is reused, so repeated calls show a single spinner.
        if (null == dialog)
        {
            try
            {
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                // Outside touches do not dismiss it, but the back key still cancels and runs
                // onCancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface arg0)

                    {
                        // The flag is set before leaving so the load thread stops at its next
                        // check.
                        flagThreadStop.setbStopLoadThread(true);
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.show();
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }
        }
    }

    @SuppressLint("Override")
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void setHoldEventFlag()
    {
        m_bHoldEvent = true;
    }

    @Override
    public void resetHoleEventFlag()
    {
        m_bHoldEvent = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true reports the event as handled without passing it to any view while events
        // are held.
        return m_bHoldEvent ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        return m_bHoldEvent ? true : super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        return m_bHoldEvent ? true : super.dispatchTrackballEvent(ev);
    }

}
