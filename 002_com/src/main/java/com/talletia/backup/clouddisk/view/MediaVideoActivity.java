/*
 * Screen for picking videos to back up. It shows a waiting view, loads the video list through a
 * MediaPresenter on a background thread, and keeps that view up for at least one second. It then
 * posts back to the UI thread to attach a grid adapter, enable the backup button and refresh the
 * title. Item taps, select-all and the backup button are all passed on to the presenter, and the
 * grid is redrawn after each change.
 */
package com.talletia.backup.clouddisk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talletia.backup.adapter.MediaGridAdapter;
import com.talletia.backup.clouddisk.presenter.MediaPresenter;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaVideoActivity extends Activity
{
    /**
     * Created in onCreate with media type 2 and stopped in onDestroy.
     */
    private MediaPresenter mPresenter;
    private MediaGridAdapter adapter;
    /**
     * Replaced by the loading thread with the presenter's video list before the adapter is built
     * from it.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private GridView gridView;
    
    /**
     * Attached to the start button only after loading ends, so it cannot fire before the list
     * exists.
     */
    View.OnClickListener nextItemListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mPresenter.handlerBackupClick(0);
        }
    };
    
    /**
     * The presenter changes the marks, and notifyDataSetChanged makes the grid redraw them.
     */
    View.OnClickListener selectListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mPresenter.handlerMarkAllClick();
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Calls the superclass back handling directly through backToPreviousActivity.
     */
    View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        // The theme and the no-title feature have to be set before the content view is inflated.
        if (!CommonFunctions.getIsZTETheme()) {
            setTheme(R.style.TitleTheme);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        
        // media type 2: video
        mPresenter = new MediaPresenter(this, this, 2);
        showWaiting();
        initGridView();

        mPresenter.iniCustomTitle(selectListener);
        // Loading runs off the UI thread so the waiting view stays responsive.
        new Thread(new loadThread()).start();
    }
    
    @Override
    protected void onDestroy()
    {
        // Tells the presenter to stop, since the loading thread may still be running.
        mPresenter.stopLoad();
        super.onDestroy();
    }
    
    public void onClickTopBarBack(View v)
    {
        this.onBackPressed();
    }

    private void showWaiting()
    {
        // Select-all stays hidden until loading finishes.
        findViewById(R.id.selectAll).setVisibility(View.GONE);
        findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
        ((TextView)(findViewById(R.id.localDataWaitText))).setText(R.string.inLoading);
        ((TextView)(findViewById(R.id.localDataWaitTextMore))).setText(R.string.Waiting_Message);
    }

    private void initGridView()
    {
        gridView = (GridView) findViewById(R.id.gridView);
        // Taps need items, and items exist only after setMediaGridAdapter runs, so adapter is set
        // by the time this fires.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                mPresenter.handlerListItemClick(arg2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void backToPreviousActivity()
    {
        super.onBackPressed();
    }
    
    private void setMediaGridAdapter()
    {
        // Runs on the UI thread through gridView.post, and swaps the waiting view for the grid.
        findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
        
        adapter = new MediaGridAdapter(this, list);
        gridView.setAdapter(adapter);

        CircleProgressBar cp = (CircleProgressBar) findViewById(R.id.start_btn);
        cp.setOnClickListener(nextItemListener);
        cp.setEnable(true);
        cp.setText(R.string.Backup);
    }

    /**
     * Example: a load that takes 300 ms is followed by a 700 ms sleep, while a load of 1500 ms
     * gets no extra wait.
     */
    class loadThread implements Runnable
    {
        public void run()
        {
            long start = System.currentTimeMillis();  
            Logging.d("load image Runnable begin");
            mPresenter.loadVideo();
            
            long dif = System.currentTimeMillis()- start;
            // display loading view at least for 1 second no matter data size
            if (dif < 1000)
            {
                try
                {
                    Thread.sleep(1000 - dif);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // Assigned on this thread and read by the posted runnable, which runs after this
            // assignment.
            list = mPresenter.getVideoMapList();
            Logging.d("load image Runnable end");
            // Views may only be changed on the UI thread, so the adapter and title work is posted
            // there.
            gridView.post(new Runnable()
            {
                public void run()
                {
                    setMediaGridAdapter();
                    mPresenter.setCustomTitle();
                }
            });
        }
    }
}
