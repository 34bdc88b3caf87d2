/*
 * Lists friend backup files found by a background scan and lets the user open one to restore it.
 * refreshList shows a cancellable spinner and starts a thread that clears DataLoadMgr, loads type
 * 2 data, and copies the result into m_listData and the presenter. The thread then posts MSG_DONE
 * to myHandler, which dismisses the spinner, shows the empty view when no rows exist, and installs
 * the adapter. flagThreadStop is shared with the loader and is set on cancel and in onDestroy.
 * While the ControlEventActivity hold flag is set, the dispatch overrides swallow key, touch,
 * trackball and accessibility events.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.presenter.RestoreListAdapter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.FlagLoadListThreadStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactFriendRestoreActivity extends ListActivity implements ControlEventActivity, View.OnClickListener
{
    ViewPager mViewPager;
    /**
     * Passed to DataLoadMgr.loadData; setting it to true asks the running load to stop.
     */
    private FlagLoadListThreadStop flagThreadStop = new FlagLoadListThreadStop();
    private RestoreListAdapter adapter = null;// 文件列表的Adapter
    /**
     * Filled on the loader thread and read in handleMessage after MSG_DONE; the adapter is built
     * on this same list object.
     */
    private List<Map<String, Object>> m_listData = new ArrayList<Map<String, Object>>();// 文件列表数据的List

    private Context context = null;
    /**
     * Gets its context in onCreate and the loaded DATA after the scan; list clicks are handed to
     * it.
     */
    private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread and
     * may touch views and the dialog.
     */
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 130828：数据加载结束
            if (BackupCommonUtils.MSG_DONE == msg.what)
            {
                dialog.dismiss();
                // The empty view is shown for zero rows, but the adapter is still installed below.
                if ((m_listData == null) || (m_listData.size() <= 0))
                {
                    LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.restore_empty);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter = new RestoreListAdapter(context, R.layout.data_restore_list_item, m_listData, 1);
                setListAdapter(adapter);
            }
            // 130827：更新等待框的提示信息
            else if (BackupCommonUtils.MSG_WAITING == msg.what)
            {
                // MSG_WAITING messages carry their progress text in the data bundle under the key
                // "detail".
                String detail = msg.getData().getString("detail");
                dialog.setMessage(detail);
            }
        }
    };

    ProgressDialog dialog = null;
    /**
     * Set by setHoldEventFlag and cleared by resetHoleEventFlag; checked by every dispatch
     * override below.
     */
    private boolean m_bHoldEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 设置应用的主题
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        
        // 去掉系统标题栏，使用自定义标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_friends_restore_layout);
        // Kept so the handler can build the adapter with this activity as its context.
        context = this;
        mPresenter.setContext(context);
        initTitle();
        refreshList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //注册一个用于SD卡状态的变化的广播事件监听器
        SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.Restore);
        ActivityForUnMountTCard.getInstance().setTopActivity(this);
    }

    private void initTitle()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.titleLayout);
        layout.setVisibility(View.VISIBLE);

        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.backIcon);
        leftLayout.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.account_name);
        tv.setText(R.string.friendTitleInfo);
    }

    @Override
    public void onClick(View view)
    {
        // Only the back icon in initTitle registers this listener, so any click means go back.
        this.onBackPressed();
    }

    // 销毁时清空已加载的数据
    @Override
    public void onDestroy()
    {
        // The loader thread is told to stop and loaded file data is released when the screen is destroyed.
        flagThreadStop.setbStopLoadThread(true);
        // The stop flag is set before the shared loader data is cleared, so a load still running
        // is asked to end first.
        DataLoadMgr.clear();
        super.onDestroy();
    }

    /**
     * 扫描sd卡取出备份文件
     */
    private void refreshList()
    {
        // The spinner is shown on the main thread before the loader thread starts.
        showWaitDiag();
        Thread loadTask = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // 文件管理器清零
                    DataLoadMgr.clear();

                    // 加载文件数据（类型2）
                    DataLoadMgr.loadData(ContactFriendRestoreActivity.this, myHandler, 2, flagThreadStop);

                    // 获取文件数据
                    DataLoadMgr.DATA data = DataLoadMgr.getlistDataByType(2);
                    // If no data is returned, m_listData keeps its contents, which is empty on the
                    // first load, so the empty view appears.
                    if (data != null)
                    {
                        // 取出文件数据List中复制文件数据
                        m_listData.clear();
                        m_listData.addAll(data.mData);
                        mPresenter.setData(data);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // MSG_DONE is posted even after an exception, so the spinner is always dismissed
                // and the list is set.
                Message message = new Message();
                message.what = BackupCommonUtils.MSG_DONE;

                myHandler.sendMessage(message);
            }

        };
        loadTask.start();
    }

    private void showWaitDiag()
    {
        // The dialog is built only once; later calls do nothing while the field is non-null.
        if (null == dialog)
        {
            try
            {
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(this.getString(R.string.Waiting_Message).toString());
                // A touch outside does not close the dialog; cancelling it, for example with the
                // back key, runs onCancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface arg0)
                        {
                            /**
                             * 点击取消后终止相关线程
                             */
                            flagThreadStop.setbStopLoadThread(true);
                            // After stopping the loader, the screen is left as if back had been
                            // pressed.
                            ContactFriendRestoreActivity.this.onBackPressed();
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

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The presenter resolves the row from its DATA by position and is given both follow-up
        // screens; which one opens is decided there.
        mPresenter.sdCardRestoreDetail(l, position, RestoreFilesDetail.class, EnterPassWord.class);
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
        if (m_bHoldEvent)
        {
            // Returning true reports the event as handled, so it never reaches the window's views
            // while the hold is on.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        if (m_bHoldEvent)
        {
            return true;
        }
        return super.dispatchTrackballEvent(ev);
    }

}
