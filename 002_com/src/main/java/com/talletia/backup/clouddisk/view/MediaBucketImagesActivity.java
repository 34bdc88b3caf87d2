/*
 * Shows image buckets in a grid for backup. onCreate reads optType from the intent, shows a
 * waiting view, wires the grid and select-all handlers, then starts a thread that loads images
 * through a MediaPresenter created with type 0. After loading, the grid adapter and the backup
 * button are set up on the UI thread. optType goes to both loadImage and handlerBackupClick, so
 * one value drives both what is loaded and what is backed up.
 */
package com.talletia.backup.clouddisk.view;

import android.app.Activity;
import android.content.Intent;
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

import java.util.List;
import java.util.Map;

public class MediaBucketImagesActivity extends Activity {
       private MediaPresenter mPresenter;
       private GridView gridView;
       private List<Map<String, Object>> list;
       private MediaGridAdapter adapter;
	   /**
	    * Filled from the optType extra; 0 when that extra is absent.
	    */
	   private int optType = 0;
	
	   View.OnClickListener nextItemListener = new View.OnClickListener() {
		        public void onClick(View v) {
		             mPresenter.handlerBackupClick(optType);
		        }
	 };
	
	 View.OnClickListener selectListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	mPresenter.handlerMarkAllClick();
		        	adapter.notifyDataSetChanged();
		        }
	 };

       @Override
       public void onCreate(Bundle savedInstanceState) {
    	   if (!CommonFunctions.getIsZTETheme()) {
    		   setTheme(R.style.TitleTheme);
    	   }
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           super.onCreate(savedInstanceState);
           setContentView(R.layout.media_image_layout);
           // Created before the title setup and the load thread, both of which call it.
           mPresenter = new MediaPresenter(this, MediaBucketImagesActivity.this, 0);
           optType = getDataFromActivity();
           showWaiting();
           initGridView();
           mPresenter.iniCustomTitle(selectListener);
           new Thread(new loadThread()).start(); //启动查询线程
        }
	
	   @Override
	   protected void onDestroy() {
		   mPresenter.stopLoad();
		   super.onDestroy();
	   }
	
	   public void onClickTopBarBack(View v) {
		   onBackPressed();
	   }
	   
	   private void showWaiting(){
	      	findViewById(R.id.selectAll).setVisibility(View.GONE);
	      	findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
	    	((TextView)findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
	    	((TextView)findViewById(R.id.localDataWaitTextMore)).setText(R.string.Waiting_Message);
	   }
	
	   private int getDataFromActivity(){
	    	Intent intent = getIntent();
	    	Bundle bundle = intent.getExtras();
	    	if(bundle!=null){
	    		// getInt gives 0 for a missing key, so having no extras and lacking the key both
	    		// yield 0.
	    		return bundle.getInt("optType");
	    	}
	    	return 0;
	    }
	
	   private void initGridView() {
	       gridView = (GridView) findViewById(R.id.gridView);
	       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	// The grid has no adapter, and so no items, until setMediaGridAdapter runs, so
	            	// adapter is already set whenever this fires.
	            	mPresenter.handlerListItemClick(position);
	           		adapter.notifyDataSetChanged();
	            }
	       });
	   }
	
	   private void setMediaGridAdapter() {
		   findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
		   adapter = new MediaGridAdapter(this, list);
		   gridView.setAdapter(adapter);
		   gridView.setVisibility(View.VISIBLE);
		   CircleProgressBar cp = (CircleProgressBar) findViewById(R.id.start_btn);
		   cp.setOnClickListener(nextItemListener);
		   cp.setEnable(true);
		   cp.setText(R.string.Backup);
	   }
	
	   class loadThread implements Runnable { //加载线程
		 	@Override
			public void run() {
				Logging.d("load image Runnable begin");
				// Keeps the waiting view up for at least one second: a load taking 300 ms sleeps
				// another 700 ms, while one taking 1500 ms does not sleep.
				long minShowTime = 1000;//最短加载时间（毫秒）
				long timeBeginQuery = System.currentTimeMillis();//开始异步查询的时间
				mPresenter.loadImage(optType);
				long timeLoadUsed = System.currentTimeMillis() - timeBeginQuery;
				if (timeLoadUsed < minShowTime) {
					try {
						Thread.sleep(minShowTime - timeLoadUsed);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				list = mPresenter.getImageBucketMapList();
				Logging.d("load image Runnable end");
				// post moves the adapter setup onto the UI thread, where views may be changed.
				// list is assigned just before, so the posted code sees the loaded data.
				gridView.post(new Runnable(){
					public void run() {
						setMediaGridAdapter();
						mPresenter.setCustomTitle();
					}
				});
			} 
	   }
}
