/*
 * Shows the device's audio list for backup. onCreate shows a waiting view, creates a
 * MediaPresenter with type 1 and starts a thread that loads the list. When loading ends, the UI
 * thread builds the adapter, attaches the click handlers and sets up the title with its select-all
 * handler. The presenter holds the selection state: each listener asks it to change, then
 * refreshes the adapter.
 */
package com.talletia.backup.clouddisk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.clouddisk.presenter.MediaPresenter;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.view.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaAudioActivity extends Activity {
	 private MediaPresenter mPresenter;
	 private TwoLineContainsPicAdapter adapter;
	 private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	 /**
	  * adapter stays null until setListView runs. This listener reaches the title only after that,
	  * so it never sees a null adapter.
	  */
	 View.OnClickListener selectListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	mPresenter.handlerMarkAllClick();
		        	adapter.notifyDataSetChanged();
		        }
	 };
	
	 View.OnClickListener nextItemListener = new View.OnClickListener() {
		        public void onClick(View v) {
		            mPresenter.handlerBackupClick(0);
		        }
	 };
	
	 /**
	  * Attached in setListView, after adapter exists.
	  */
	 AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	mPresenter.handlerListItemClick(position);
	        	adapter.notifyDataSetChanged();
	        }
	 };
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 if (!CommonFunctions.getIsZTETheme()) {
			 setTheme(R.style.TitleTheme);
		 }
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.z_music_backup_activity);		
		 showWaiting();
		 // Created before the thread starts, because the thread calls it right away.
		 mPresenter = new MediaPresenter(this, MediaAudioActivity.this, 1);
		 new Thread(new loadThread()).start(); //启动查询线程
	 }
	

	 @Override
	 protected void onDestroy() {
		// Stops the presenter's loading, since the thread may still be running when the activity
		// goes away.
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

	 private void setListView() {
			findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
			adapter = new TwoLineContainsPicAdapter(
					MediaAudioActivity.this, R.layout.icon_twoline_checkbox,
					list, 5);
			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listener);
			CircleProgressBar cp = (CircleProgressBar) findViewById(R.id.start_btn);
			cp.setOnClickListener(nextItemListener);
			cp.setEnable(true);
			cp.setText(R.string.Backup);
	 } 
	
	 class loadThread implements Runnable { //加载线程
			@Override
			public void run() {
				Logging.d("load image Runnable begin");
				mPresenter.loadAudioList();
				// list is replaced here on the worker thread. It is read only by setListView,
				// which runs after this assignment through runOnUiThread.
				list = mPresenter.getAudioMapList();
				Logging.d("load image Runnable end");
				runOnUiThread(new Runnable(){
				public void run() {
					setListView();
					mPresenter.iniCustomTitle(selectListener);
					mPresenter.setCustomTitle();
				}
				});
			}
	 }
}
