/*
 * Lists videos for selection and moves the checked ones to a chosen destination folder on external
 * storage, showing progress on a circular button. On create, loadThread has the presenter load the
 * video list and stores the presenter's map list in objectlist. It then sends message 100 to
 * myHandler, which hides the waiting view and attaches the adapter. Selection state is kept by the
 * presenter, while clicks here only refresh the icons, counts and size. Start marks items, then
 * runs the presenter's move on a worker thread; CallBack posts progress and file names back to the
 * views, and the shared bStop flag lets Cancel stop it through isCancel.
 */
package com.talletia.backup.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.adapter.MediaFileTwoLineListAdapter;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.VideoMovePresenter;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoMoveActivity extends ListActivity {
	private VideoMovePresenter mPresenter;
	private Context mContext;
	
	private ImageView listSelectButton;
	private TextView mediaSelectCount,mediaTotalCount,mediaSelectSize;
	private TextView mediaMoveInfo;
	private TextView mediaMoveProcess;	
	private TextView moveDirSelect;
	private CircleProgressBar mediaMoveCircle;	
	MediaFileTwoLineListAdapter adapter;	
	String movePath;	
	/**
	 * Message code that loadThread sends and myHandler matches to signal that the video list is
	 * ready.
	 */
	private final int finsh = 100;	
	/**
	 * Replaced by loadThread with the presenter's list; each map carries the keys itemCheck,
	 * fileState and progessRatio used below.
	 */
	private List<Map<String, Object>> objectlist = new ArrayList<Map<String, Object>>();
	/**
	 * Filled with the checked items when a move starts and handed to the presenter together with
	 * the file list.
	 */
	private List<Map<String, Object>> selectItemList = new ArrayList<Map<String, Object>>();
	
	boolean bStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The theme and the no-title feature are set before super.onCreate and setContentView so
		// that they take effect.
		if (!CommonFunctions.getIsZTETheme()) {
	        setTheme(R.style.TitleTheme);
        }
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_video_move_activity);
		
		mPresenter = new VideoMovePresenter(this,this);
		
		showWaitingView();
		
		// The handler runs on the main looper, so its message is handled only after onCreate
		// returns; initView's views therefore exist by the time setListView uses them.
		new Thread(new loadThread()).start();
		
		initView();
	}
	
	private void showWaitingView(){
		// Select-all stays hidden until the list is loaded; myHandler shows it again.
		findViewById(R.id.iv_selectAll).setVisibility(View.GONE);
		
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
		((TextView) findViewById(R.id.localDataWaitTextMore)).setText(R.string.Waiting_Message);
	}
	
	private void initView(){
		mediaMoveCircle = (CircleProgressBar) findViewById(R.id.startButton);
		mediaMoveCircle.setText(R.string.move_to_sdcard);
		
		mediaMoveProcess = (TextView) findViewById(R.id.tv_movePath);
		mediaMoveProcess.setText(R.string.move_path);
		
		moveDirSelect = (TextView) findViewById(R.id.tv_selectPath);
		moveDirSelect.setText(R.string.select_path);
		
		mediaMoveInfo = (TextView) findViewById(R.id.tv_pathDetail);
		movePath = PathInfo.getVideoMoveSDFullPath();	
		mediaMoveInfo.setText(movePath);
		
		
		mediaSelectCount = (TextView) findViewById(R.id.tv_CountSelect);
		mediaTotalCount = (TextView) findViewById(R.id.tv_CountTotal);
		mediaSelectSize = (TextView) findViewById(R.id.tv_MediaSize);
		
		listSelectButton = (ImageView) findViewById(R.id.iv_selectAll);
		listSelectButton.setBackgroundResource(R.drawable.z_select_all);
	}
	
	private void setListView() {		
		adapter = new MediaFileTwoLineListAdapter(this, R.layout.icon_twoline_checkbox, objectlist, 5);
		setListAdapter(adapter);		
		setBottomView();
	}

	// Toggle selection of all items
	public void checkAllController(View view) {
		mPresenter.handlerMarkAllClick();
		boolean bMarkAll = mPresenter.isSelectedAll();
		
		if(bMarkAll){
			listSelectButton.setBackgroundResource(R.drawable.z_selected_all);
		}
		else{
			listSelectButton.setBackgroundResource(R.drawable.z_select_all);
		}
		
		adapter.notifyDataSetChanged();
		setBottomView();
	}
	
	// update the bottom view status
	private void setBottomView() {
		int selectCount = mPresenter.getSelectCount();
		// An empty list disables both controls, while zero selected disables only the start
		// circle, so select-all remains usable.
		if (objectlist == null || objectlist.size() == 0) {
			mediaMoveCircle.setEnable(false);
			listSelectButton.setEnabled(false);
		} else if (selectCount == 0) {
			mediaMoveCircle.setEnable(false);
		} else {
			mediaMoveCircle.setEnable(true);
			listSelectButton.setEnabled(true);
		}

		mediaSelectCount.setText(String.valueOf(selectCount));
		mediaTotalCount.setText("/" + objectlist.size());
		
		double size = mPresenter.getVideoSelectSize();
		// Sizes below 10 keep one truncated decimal digit: 3.47 gives 3 and (int)34.7 % 10 = 4, so
		// "3.4"; 12.8 shows "12"; 5.03 has digit 0 and shows "5".
		int MediaSize = (int)size;
		int MediaMantissa = 0; 
		if(MediaSize < 10)
		{
			MediaMantissa = (int)(size*10)%10;
		}
		if(MediaMantissa > 0)
		{
			mediaSelectSize.setText(new StringBuilder(String.valueOf(MediaSize)).append(".").append(MediaMantissa).toString());
		}
		else
		{
			mediaSelectSize.setText(String.valueOf(MediaSize));
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// toggle the selection of the clicked item
		mPresenter.handlerListItemClick(position);
		// Only clears the select-all icon here; the filled icon is set only by checkAllController.
		boolean bMarkAll = mPresenter.isSelectedAll();
		
		if(!bMarkAll){
			listSelectButton.setBackgroundResource(R.drawable.z_select_all);
		}
		
		adapter.notifyDataSetChanged();
		setBottomView();
	}
		
	public void selectMoveDir(View v){
		Intent intent = new Intent();
		intent.setClass(mContext, MediaMovePathSelectActivity.class);
		// Request code 100; the picker's result arrives in onActivityResult.
		startActivityForResult(intent,100);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code, not the request code, is compared with 100, and the chosen path is read
		// from the "movepath" extra.
		if(resultCode == 100){			
			movePath = data.getExtras().getString("movepath");
			mediaMoveInfo.setText(movePath);		
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}

	public void onClickStart(View v) {
		if (!CommonFunctions.isInsertExternalSdcard(mContext)) {
			Toast.makeText(mContext, mContext.getText(R.string.NoCardTitle),
					Toast.LENGTH_SHORT).show();
		} else {
			// Progress 0 means idle; moveMusicToSdCard sets it to 1, so a second click takes the
			// cancel branch, sets bStop and leaves the screen.
			if (mediaMoveCircle.getProgress() == 0) {
				showSelectItemWaiting();
				moveMusicToSdCard();
			} else {
				bStop = true;
				onBackPressed();
			}
		}
	}
	
	private Runnable musicMoveTask = new Runnable() {
		@Override
		public void run() {

			// Runs on a worker thread, so view updates go through posted runnables; 10 marks the
			// start and CallBack fills 20 to 100.
			setPercent(mediaMoveCircle, 10);

			List<File> files = mPresenter.getSelectedFilePathList();
			// Blocks until the move ends; the presenter invokes CallBack as it works through the
			// files.
			boolean result = mPresenter.startMediaMoveProcess(movePath,files,selectItemList,new CallBack(20, files, mediaMoveCircle, mediaMoveInfo));

			// Refreshes item states and recomputes the circle from them on the UI thread.
			mediaMoveCircle.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					updateProgress();
				}
			});
			// After a cancel the finish state is not shown.
			if (!bStop)
				setMoveMediaFinish(result);
		}
	};
	
	/**
	 * Maps the count of processed files onto the range from startPercent to 100, using the file
	 * list it was given.
	 */
	class CallBack implements CallBackInterface {
		int startPercent;
		int index = 0;
		List<File> files;
		CircleProgressBar progressBar;
		TextView tv;

		public CallBack(int startPercent, List<File> files,
				CircleProgressBar circle, TextView info) {
			this.startPercent = startPercent;
			this.files = files;
			this.progressBar = circle;
			this.tv = info;
		}

		@Override
		public void update() {

			// Shows the name at the current index before advancing, so each update call consumes
			// one file.
			setMsg(tv, files.get(index).getName());
			index++;
			int lastTotal = files.size() - 0;
			int percent = 100 - startPercent;
			// With startPercent 20 and 4 files, the first update gives 1*80/4+20 = 40 and the
			// fourth gives 100.
			percent = (index * percent) / lastTotal + startPercent;
			setPercent(progressBar, percent);
		}

		@Override
		public void over() {
		}

		@Override
		public boolean isCancel() {
			return bStop;
		}
	}
	
	private void moveMusicToSdCard() {
		mediaMoveCircle.setText(R.string.Cancel);
		// A nonzero progress marks the move as running for onClickStart.
		mediaMoveCircle.setProgress(1);
		mediaMoveProcess.setText(R.string.moving_process);
		moveDirSelect.setVisibility(View.INVISIBLE);
		listSelectButton.setVisibility(View.GONE);
		new Thread(musicMoveTask).start();
	}
	
	private void showSelectItemWaiting(){
		// Blocks list clicks so the selection cannot change during the move.
		getListView().setClickable(false);
		
		for(Map<String, Object> item : objectlist){
			// Checked items become "waiting" with ratio "0" and are collected; unchecked ones are
			// marked "gone".
			if(item.get("itemCheck").equals(true)){	
				item.put("fileState", "waiting");
				item.put("progessRatio", "0");
				
				selectItemList.add(item);
				continue;
			}
			
			item.put("fileState", "gone");
		}
		
		adapter.notifyDataSetChanged();
		updateProgress();
	}
	
	/**
	 * Sets the circle to the share of selected items that are no longer waiting; "gone" items are
	 * skipped, and any other state returns without updating.
	 */
	void updateProgress(){
		int waitingItemCount = 0;
		int totalItemCount = 0;
		
		for(Map<String, Object> item : objectlist){
			String itemState = item.get("fileState").toString();
			
			if(itemState == null){
				continue;
			}
			else if(itemState.equals("waiting")){
				waitingItemCount = waitingItemCount + 1;
				totalItemCount = totalItemCount + 1;
				continue;
			}
			else if(itemState.equals("success")){
				totalItemCount = totalItemCount + 1;
				continue;
			}
			else if(itemState.equals("failed")){
				totalItemCount = totalItemCount + 1;				
				continue;
			}
			else if(itemState.equals("gone")){
				continue;
			}
			else {
				return;
			}
		}
		
		// With 5 selected and 2 still waiting, (5-2)*100/5 = 60.
		int percent = (totalItemCount - waitingItemCount) * 100 / totalItemCount;
		mediaMoveCircle.setProgress(percent);		
	}
	
	/**
	 * Posts to the view's thread, so it can be called from worker threads such as CallBack.
	 */
	public void setPercent(final CircleProgressBar progressBar,final int percent) {
		progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);				
			}
		});
	}

	public void setMsg(final TextView text, final String msg) {
		text.post(new Runnable() {
			@Override
			public void run() {
				text.setText(msg);
			}
		});
	}
	
	/**
	 * Forces 100 so the circle leaves its running state; failure shows the fail text in two
	 * places, while success shows the finish label and the destination path.
	 */
	public void setMoveMediaFinish(final boolean bSuccess) {
		mediaMoveCircle.post(new Runnable() {
			@Override
			public void run() {
				mediaMoveCircle.setProgress(100);
				if (!bSuccess) {
					mediaMoveCircle.setText(R.string.BackResFail);
					mediaMoveInfo.setText(R.string.BackResFail);

				} else {
					mediaMoveCircle.setText(R.string.FinishButton);
					mediaMoveProcess.setText(R.string.video_moved_path);
					mediaMoveInfo.setText(movePath);					
				}
			}
		});
	}
	
	public void onClickTopBarBack(View v) {	
		// Leaves through super.onBackPressed without setting bStop.
		super.onBackPressed();
	}	
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) { 
			// Drops the message if the screen is closing, so no adapter is attached to a finished
			// activity.
			if(VideoMoveActivity.this.isFinishing()){
				return;
			}
			
			switch (msg.what) 
			{
				case finsh:
					Logging.d("handleMessage begin");
					super.handleMessage(msg);
					// Reveals select-all, hides the waiting view and builds the adapter from the
					// loaded list.
					VideoMoveActivity.this.findViewById(R.id.iv_selectAll).setVisibility(View.VISIBLE);
					VideoMoveActivity.this.findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
					setListView();	
					Logging.d("handleMessage end");
					break;	
			}	
		}			
	};
	
	class loadThread implements Runnable {
		public void run() {
			Message message = new Message();  
            message.what = finsh; 
            
            Logging.d("load image Runnable begin");        
            
            // Runs off the main thread; objectlist is assigned before the message is sent, so the
            // handler sees the loaded list.
            mPresenter.loadVideoListFromInternalSD(); 
            objectlist = mPresenter.getVideoMapList(); 
            Logging.d("load image Runnable end");
            myHandler.sendMessage(message); 
		}
	}
	
	/**
	 * Lets other threads request a list refresh, which runs on the UI thread.
	 */
	public void updateUI(){
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();				
			}
		});		
	}
}
