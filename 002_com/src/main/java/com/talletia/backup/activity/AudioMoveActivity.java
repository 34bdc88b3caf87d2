/*
 * Lists audio files from internal storage, lets the user check some, and moves the checked ones to
 * a destination path, which can be changed through a path picker. onCreate shows a waiting view
 * and starts loadThread, which loads the list through AudioMovePresenter on a worker thread and
 * then signals myHandler to build the list on the UI thread. Row and select-all clicks change
 * selection in the presenter, then refresh the adapter and the bottom counters. Starting a move
 * marks each row's "fileState" and runs musicMoveTask on a worker thread. CallBack reports
 * per-file progress through posts to the UI thread, and the volatile bStop flag, set from the UI,
 * lets the worker see a cancel.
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
import com.talletia.backup.presenter.AudioMovePresenter;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioMoveActivity extends ListActivity {

	private Context mContext;
	private List<Map<String, Object>> objectlist=new ArrayList<Map<String, Object>>();
	MediaFileTwoLineListAdapter adapter;
	
	private TextView mediaCountSelect;
	private TextView mediaCountTotal;
	private TextView mediaSelectSize;
	private ImageView listSelectButton;
	private CircleProgressBar mediaMoveCircle;
	private TextView mediaMoveProcess;
	private TextView mediaMoveInfo;
	private TextView moveDirSelect;
	String movePath;
	/**
	 * Message code loadThread sends when loading ends; myHandler ignores any other code.
	 */
	private final int finsh = 100;
	private AudioMovePresenter mPresenter;

	/**
	 * Rows that were checked when the move started, filled by showSelectItemWaiting and handed to
	 * the presenter with the file list.
	 */
	private List<Map<String, Object>> selectItemList = new ArrayList<Map<String, Object>>();

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		mContext=this;

		// The theme and the no-title window feature must be applied before super.onCreate and
		// setContentView, or Android ignores them; TitleTheme is applied only when the
		// CommonFunctions theme check returns false.
		if (!CommonFunctions.getIsZTETheme()) {
			setTheme(R.style.TitleTheme);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_music_move_activity);
		mPresenter = new AudioMovePresenter(this, this);
		showWaitingView();
		// initView can run after the thread starts because myHandler is bound to the main thread,
		// so the finish message cannot be handled until onCreate has returned and the views are
		// looked up.
		new Thread(new loadThread()).start();
		initView();
	}
	
	private void showWaitingView() {
		findViewById(R.id.iv_selectAll).setVisibility(View.GONE);
		(findViewById(R.id.localDataWaitIcon)).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView)findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
		((TextView)findViewById(R.id.localDataWaitTextMore)).setText(R.string.Waiting_Message);
	}
	
	/**
	 * Runs on the worker thread: it has the presenter load the audio list, replaces objectlist
	 * with the result, then posts the finish message.
	 */
	class loadThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			message.what = finsh;
			Logging.d("load image Runnable begin");
			mPresenter.loadAudioListFromInternalSD();
			objectlist = mPresenter.getAudioMapList();
			Logging.d("load image Runnable end");
			myHandler.sendMessage(message);
		}
		
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A finishing activity gets no view updates from a late load.
			if(isFinishing())return ;
			if (msg.what == finsh) {
				Logging.d("handleMessage begin");
				super.handleMessage(msg);
				findViewById(R.id.iv_selectAll).setVisibility(View.VISIBLE);
				findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
				setListView();
				Logging.d("handleMessage end");
			}
		}
	};
	
	private void initView()
	{
		mediaMoveCircle = (CircleProgressBar) findViewById(R.id.startButton);
		mediaMoveCircle.setText(R.string.move_to_sdcard);
		mediaMoveProcess = (TextView) findViewById(R.id.tv_movePath);
		mediaMoveProcess.setText(R.string.move_path);
		moveDirSelect = (TextView) findViewById(R.id.tv_selectPath);
		moveDirSelect.setText(R.string.select_path);
		mediaMoveInfo = (TextView) findViewById(R.id.tv_pathDetail);
		movePath = PathInfo.getAudioMoveSDFullPath();
		mediaMoveInfo.setText(movePath);
		mediaCountSelect = (TextView) findViewById(R.id.tv_CountSelect);
		mediaCountTotal = (TextView) findViewById(R.id.tv_CountTotal);
		mediaSelectSize = (TextView) findViewById(R.id.tv_MediaSize);
		listSelectButton = (ImageView) findViewById(R.id.iv_selectAll);
		listSelectButton.setBackgroundResource(R.drawable.z_select_all);
	}
	
	private void setListView() {

		// The adapter wraps objectlist itself, so state changes made to its maps later show up
		// after notifyDataSetChanged.
		adapter = new MediaFileTwoLineListAdapter(AudioMoveActivity.this,
				R.layout.icon_twoline_checkbox, objectlist, 5);

		setListAdapter(adapter);
		setBottomView();
	}
	
	public void checkAllController(View view) {
		// The presenter toggles select-all first, and the icon then follows whatever isSelectedAll
		// reports afterwards.
		mPresenter.handlerMarkAllClick();
		boolean bMarkAll = mPresenter.isSelectedAll();

		if (bMarkAll) {
			listSelectButton.setBackgroundResource(R.drawable.z_selected_all);
		} else {
			listSelectButton.setBackgroundResource(R.drawable.z_select_all);
		}
		adapter.notifyDataSetChanged();

		setBottomView();
	}
	
	private void setBottomView() {
		// Recomputes the selected count, the total and the selected size; the start button is
		// enabled only while at least one row is selected, and select-all is disabled when the
		// list is empty.
		int selectCount = mPresenter.getSelectCount();

		if (objectlist == null || objectlist.size() == 0) {

			mediaMoveCircle.setEnable(false);
			listSelectButton.setEnabled(false);
		} else {

			if (selectCount == 0) {
				mediaMoveCircle.setEnable(false);
			}
			else {

				mediaMoveCircle.setEnable(true);
				listSelectButton.setEnabled(true);
			}
		}
		mediaCountSelect.setText(String.valueOf(selectCount));
		mediaCountTotal.setText("/" + objectlist.size());
		double size = mPresenter.getAudioSelectSize();
		// one decimal place only for sizes below 10
		int h = (int) size;
		int low = 0;
		// Examples: size 3.47 gives h 3 and low (int)34.7 % 10 = 4, shown as "3.4"; 5.04 gives low
		// 0, shown as "5"; 12.9 keeps low 0, shown as "12".
		if (h < 10) {
			low = (int) (size * 10) % 10;
		}
		if (low > 0) {
			mediaSelectSize.setText(new StringBuilder().append(h).append(".")
					.append(low).toString());
		} else {
			mediaSelectSize.setText(String.valueOf(h));
		}

	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mPresenter.handlerListItemClick(position);

		// Here the icon is only reset to "select all" when not everything is selected; it is never
		// switched to the selected state on a row click.
		boolean bMarkAll = mPresenter.isSelectedAll();

		if (!bMarkAll) {
			listSelectButton.setBackgroundResource(R.drawable.z_select_all);
		}

		adapter.notifyDataSetChanged();

		setBottomView();
	}
	
	public void selectMoveDir(View v) {
		int requestCode = 100;
		Intent intent = new Intent();
		intent.setClass(mContext, MediaMovePathSelectActivity.class);
		// MediaMovePathSelectActivity is expected to answer with result code 100 and a "movepath"
		// extra, which onActivityResult reads.
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result code leaves movePath and the shown path unchanged.
		if (resultCode == 100) {
			movePath = data.getExtras().getString("movepath");
			mediaMoveInfo.setText(movePath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClickStart(View v) {
		if (!CommonFunctions.isInsertExternalSdcard(mContext)) { // no sdcard
			Toast.makeText(mContext, mContext.getText(R.string.NoCardTitle),
					Toast.LENGTH_SHORT).show();
		} else {
			// Progress 0 means no move has started; moveMusicToSdCard sets it to 1, so any later
			// press while moving or after finishing takes the cancel/back branch.
			if (mediaMoveCircle.getProgress()==0) {
				// Rows must be marked and selectItemList filled before the move task starts, since
				// the task passes selectItemList to the presenter.
				showSelectItemWaiting();
				moveMusicToSdCard();
			} else {//result page
				// Setting bStop makes CallBack.isCancel report true to the presenter and stops
				// musicMoveTask from showing the finish state.
				bStop = true;
				onBackPressed();
			}
		}
	}

	private void moveMusicToSdCard() {
		mediaMoveCircle.setText(R.string.Cancel);
		mediaMoveCircle.setProgress(1);
		mediaMoveProcess.setText(R.string.moving_process);

		moveDirSelect.setVisibility(View.INVISIBLE);
		listSelectButton.setVisibility(View.GONE);
		new Thread(musicMoveTask).start();
	}

	private void showSelectItemWaiting() {

		this.getListView().setClickable(false);
		// Checked rows become "waiting" with ratio "0", and unchecked rows become "gone" so
		// updateProgress skips them.
		for (Map map : objectlist) {
			if (map.get("itemCheck").equals(true)) {
				map.put("fileState", "waiting");
				map.put("progessRatio", "0");
				selectItemList.add(map);
			} else {
				map.put("fileState", "gone");
			}
		}
		adapter.notifyDataSetChanged();
		updateProgress();
	}

	/**
	 * Percent of rows in state "success" or "failed" among rows that took part. Example: 4 rows, 1
	 * still waiting gives 75. Rows in state "gone" are skipped. Any other state ends the method
	 * without changing the progress.
	 */
	void updateProgress() {
		int notFinsh = 0;
		int total = 0;
		for (Map map : objectlist) {
			String itemState = map.get("fileState").toString();
			if (itemState == null) {
				continue;
			} else if (itemState.equals("waiting")) {
				notFinsh++;
				total++;
			} else if (itemState.equals("success")) {
				total++;
			} else if (itemState.equals("failed")) {
				total++;
			} else if (itemState.equals("gone")) {
				continue;
			} else {
				return;
			}
		}

		// Integer division truncates, e.g. 3 rows taking part with 1 done gives 100 / 3 = 33.
		int percent = (total - notFinsh) * 100 / total;
		mediaMoveCircle.setProgress(percent);
	}
	
	/**
	 * Both setters post to the view's queue so the worker thread can call them; the change happens
	 * later on the UI thread.
	 */
	public void setPercent(final CircleProgressBar progressBar, final int percent) {

		progressBar.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
			}
		});
	}

	public void setMsg(final TextView tv, final String msg) {
		tv.post(new Runnable() {
			@Override
			public void run() {
				tv.setText(msg);
			}
		});
	}

	/**
	 * Setting progress to 100 keeps onClickStart on its back branch, and movePath is shown only on
	 * success.
	 */
	public void setMoveMediaFinish(final boolean success) {
		mediaMoveCircle.post(new Runnable() {
			@Override
			public void run() {
				mediaMoveCircle.setProgress(100);

				if (!success) {
					mediaMoveCircle.setText(R.string.BackResFail);
					mediaMoveInfo.setText(R.string.BackResFail);
				} else {
					mediaMoveCircle.setText(R.string.FinishButton);
					mediaMoveProcess.setText(R.string.music_moved_path);
					mediaMoveInfo.setText(movePath);
				}
			}
		});
	}
	
	public void onClickTopBarBack(View v) {
		super.onBackPressed();
	}

	/**
	 * Volatile so the worker thread sees the write made on the UI thread.
	 */
	volatile boolean bStop = false;
	private Runnable musicMoveTask = new Runnable() {
		
		@Override
		public void run() {
			// Shows 10% before the files are collected; CallBack then maps per-file progress onto
			// 20 to 100.
			setPercent(mediaMoveCircle, 10);
			List<File> files = mPresenter.getSelectedFilePathList();
			boolean result=mPresenter.startMediaMoveProcess(movePath, files, selectItemList, new CallBack(20, files, mediaMoveCircle, mediaMoveInfo));
			// Posted to the same view as setMoveMediaFinish, so it runs first: the rows are
			// refreshed and progress is recomputed from their final states, then the finish post
			// sets 100.
			mediaMoveCircle.post(new Runnable() {
		
		        public void run() {
		        	adapter.notifyDataSetChanged();
		        	updateProgress();
		        }
		    });
			if(!bStop)setMoveMediaFinish(result);
		}
	};

	/**
	 * Turns per-file updates from the presenter into a percent between startPercent and 100, and
	 * shows the name of the file just handled.
	 */
	class CallBack implements CallBackInterface {

		int index = 0;

		int startPercent;

		List<File> files;

		CircleProgressBar progressBar;
		
		TextView tv;
		
		public CallBack(int startPercent, List<File> files,
				CircleProgressBar circle,TextView info) {
			this.startPercent = startPercent;
			this.files = files;
			this.progressBar = circle;
			this.tv = info;
		}

		@Override
		public void update() {
			// The file name is read at the current index before it is incremented, so the n-th
			// update shows files.get(n-1).
			setMsg(tv, files.get(index).getName());
			index++;
			int lastTotal = files.size();
			int percent = 100 - startPercent;
			// Example: startPercent 20 and 4 files, so after the first update 1 * 80 / 4 + 20 =
			// 40, and after the fourth 4 * 80 / 4 + 20 = 100.
			percent = index * percent / lastTotal + startPercent;
			setPercent(progressBar, percent);
		}

		@Override
		public boolean isCancel() {
			return bStop;
		}

		@Override
		public void over() {

		}
	}
	
	/**
	 * Lets code on another thread refresh the list, since notifyDataSetChanged must run on the UI
	 * thread.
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
