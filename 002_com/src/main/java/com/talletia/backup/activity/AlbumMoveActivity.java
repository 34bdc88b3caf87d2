/*
 * Lists picture albums from internal storage and moves the selected ones to a chosen folder on the
 * external SD card, showing a state for each album and an overall circular progress. A worker
 * thread loads the album maps through AlbumMovePresenter and then posts a finish message, so
 * myHandler builds the list on the UI thread. Item clicks and select-all go to the presenter
 * first, then the bottom bar is redrawn. Pressing start marks the selected maps as waiting, and a
 * second worker runs the move with a CallBack that posts file names and percentages back to the
 * views. The bStop flag, set by a later press of the start circle, is shared between the UI and
 * that worker.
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

import com.talletia.backup.adapter.ImageTwoLineListAdapter;
import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AlbumMovePresenter;
import com.talletia.backup.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumMoveActivity extends ListActivity {

	private AlbumMovePresenter mPresenter;
	ImageTwoLineListAdapter adapter;
	/**
	 * Message code used by loadThread to tell myHandler that loading has finished.
	 */
	private final int finsh = 100;
	private Context mContext;
	private CircleProgressBar mediaMoveCircle;
	private TextView moveDirSelect;
	private TextView mediaMoveProcess;
	private TextView mediaMoveInfo;
	private TextView mediaSelectSize;
	private TextView mediaSelectCount;
	private TextView mediaTotalCount;
	private ImageView listSelectButton;
	private List<Map<String, Object>> objectlist = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> selectItemList = new ArrayList<Map<String, Object>>();
	private ArrayList<String> selectImageList = new ArrayList<String>();
	String movePath;

	/**
	 * Set on the UI thread by the start circle once a move is under way, read by the move thread,
	 * and reported to the presenter through CallBack.isCancel.
	 */
	boolean bStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme and window feature are applied before setContentView so they affect the
		// inflated layout.
		if (!CommonFunctions.getIsZTETheme()) {
			setTheme(R.style.TitleTheme);
		}
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_gallery_move_activity);

		mPresenter = new AlbumMovePresenter(this, this);
		// initView runs before onCreate returns, so the bottom views are bound before the finish
		// message can be handled on the UI thread.
		showWaitingView();
		new Thread(new loadThread()).start();
		initView();
	}

	private void showWaitingView() {
		findViewById(R.id.iv_selectAll).setVisibility(View.GONE);
		findViewById(R.id.tv_info).setVisibility(View.GONE);

		findViewById(R.id.localDataWaitIcon).setBackgroundResource(
				R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText))
				.setText(R.string.inLoading);
		((TextView) findViewById(R.id.localDataWaitTextMore))
				.setText(R.string.Waiting_Message);
	}

	private void initView() {
		mediaMoveCircle = (CircleProgressBar) findViewById(R.id.startButton);
		mediaMoveCircle.setText(R.string.move_to_sdcard);
		mediaMoveProcess = (TextView) findViewById(R.id.tv_movePath);
		mediaMoveProcess.setText(R.string.move_path);
		moveDirSelect = (TextView) findViewById(R.id.tv_selectPath);
		moveDirSelect.setText(R.string.select_path);
		mediaMoveInfo = (TextView) findViewById(R.id.tv_pathDetail);
		movePath = PathInfo.getPictureMoveSDFullPath();
		mediaMoveInfo.setText(movePath);

		mediaSelectCount = (TextView) findViewById(R.id.tv_CountSelect);
		mediaTotalCount = (TextView) findViewById(R.id.tv_CountTotal);
		mediaSelectSize = (TextView) findViewById(R.id.tv_MediaSize);
		listSelectButton = (ImageView) findViewById(R.id.iv_selectAll);
		listSelectButton.setBackgroundResource(R.drawable.z_select_all);
	}

	class loadThread implements Runnable {

		@Override
		public void run() {
			// Runs off the UI thread; objectlist is replaced here and is read by the UI only after
			// the finish message arrives.
			Message message = new Message();
			message.what = finsh;

			Logging.d("load image Runnable begin");
			mPresenter.loadImageListFromInternalSD();
			objectlist = mPresenter.getImageBucketMapList();

			Logging.d("load image Runnable end");
			myHandler.sendMessage(message);
		}
	}

	/**
	 * Created as a field on the UI thread, so its messages are handled there; if the activity is
	 * finishing, no view is touched.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			} else {
				if (msg.what == finsh) {
					Logging.d("handleMessage begin");
					super.handleMessage(msg);
					findViewById(R.id.iv_selectAll).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_info).setVisibility(View.VISIBLE);
					findViewById(R.id.localDataWaitView).setVisibility(
							View.GONE);
					setListView();
					Logging.d("handleMessage end");
				}
			}
		}
	};

	private void setListView() {
		adapter = new ImageTwoLineListAdapter(mContext, objectlist);
		setListAdapter(adapter);
		setBottomView();
	}

	/**
	 * Select-all click handler: the presenter changes the all-selected state first, then the icon,
	 * the rows and the bottom bar are redrawn from that state.
	 */
	public void checkAllController(View view) {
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

	/**
	 * The start circle is enabled only when the list is non-empty and something is selected; an
	 * empty list also disables select-all, while no selection leaves its enabled state as it was.
	 */
	private void setBottomView() {

		int selectCount = mPresenter.getItemSelectCount();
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

		// Size in MB shows a tenths digit only below 10 and only when it is non-zero: 3.47 gives h
		// 3, low 4 and "3.4"; 12.6 gives "12"; 2.04 gives "2".
		double size = mPresenter.getAlbumSelectSizeForMB();

		int h = (int) size;
		int low = 0;
		if (h < 10) {
			low = (int) ((size * 10) % 10);
		}
		if (low > 0) {
			mediaSelectSize.setText(h + "." + low);
		} else {
			mediaSelectSize.setText(String.valueOf(h));
		}

	}

	/**
	 * The row is toggled in the presenter; the select-all icon is only ever cleared here, never
	 * set.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mPresenter.handlerListItemClick(position);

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
		startActivityForResult(intent, requestCode);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// The result code from the picker, not the request code, decides whether a new path is
		// read from the "movepath" extra.
		if (resultCode == 100) {
			movePath = data.getExtras().getString("movepath");
			mediaMoveInfo.setText(movePath);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Progress 0 means no move has started, so the first press begins one. moveAlbumToSdCard sets
	 * progress to 1, so every later press, during or after the move, sets bStop and leaves the
	 * screen. With no external card inserted, only a toast is shown.
	 */
	public void onClickStart(View v) {

		if (!CommonFunctions.isInsertExternalSdcard(mContext)) {
			Toast.makeText(mContext, mContext.getText(R.string.NoCardTitle),
					Toast.LENGTH_SHORT).show();
		} else if (mediaMoveCircle.getProgress() == 0) {
			showSelectItemWaiting();
			moveAlbumToSdCard();
		} else {
			bStop = true;
			onBackPressed();
		}
	}

	/**
	 * Each selected map gets state "waiting" and ratio "0" and is collected into selectItemList,
	 * which the move thread hands to the presenter. Unselected rows become "gone" so that
	 * updateProgress skips them. List clicks are turned off.
	 */
	private void showSelectItemWaiting() {
		getListView().setClickable(false);

		for (Map<String, Object> item : objectlist) {

			if (item.get("item_selected").equals(true)) {
				item.put("imageState", "waiting");
				item.put("progessRatio", "0");
				selectItemList.add(item);
			} else {
				item.put("imageState", "gone");
			}
		}

		adapter.notifyDataSetChanged();
		updateProgress();
	}

	/**
	 * Waiting rows count as unfinished, success and failed rows as finished, and gone rows are
	 * skipped.
	 */
	private void updateProgress() {

		int notFinsh = 0;
		int total = 0;
		for (Map<?, ?> map : objectlist) {
			String itemState = map.get("imageState").toString();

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

		// Progress is set only when every item is waiting, success, failed or gone. It is the finished
		// share: 4 waiting of 10 gives 60.
		int percent = ((total - notFinsh) * 100) / total;
		mediaMoveCircle.setProgress(percent);

	}

	private void moveAlbumToSdCard() {

		mediaMoveCircle.setText(R.string.Cancel);
		// Progress 1 switches onClickStart into its cancel branch before the worker even starts.
		mediaMoveCircle.setProgress(1);
		mediaMoveProcess.setText(R.string.moving_process);
		moveDirSelect.setVisibility(View.INVISIBLE);

		new Thread(albumMoveTask).start();
	}

	private Runnable albumMoveTask = new Runnable() {
		public void run() {
			// Ten percent covers gathering the file list; the CallBack then spreads 20 to 100
			// across the files.
			setPercent(mediaMoveCircle, 10);

			mPresenter.getImageSelectedList(selectImageList);
			List<File> files = mPresenter
					.getImagePathListInAlbum(selectImageList);
			boolean result = mPresenter.startAlbumMoveProcess(movePath,
					selectItemList,
					new CallBack(20, files, mediaMoveCircle, mediaMoveInfo));

			// Once the presenter returns, the rows and the overall progress are refreshed on the
			// UI thread from the states left in the maps.
			mediaMoveCircle.post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
					updateProgress();
				}
			});

			// A cancelled move skips the finish display because the activity is already closing.
			if (!bStop) {
				setMoveMediaFinish(result);
			}
		}
	};

	/**
	 * Receives one update per file; index counts the updates and picks which file name is shown.
	 */
	class CallBack implements CallBackInterface {
		int index = 0;
		int startPercent;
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

		public void update() {
			setMsg(tv, files.get(index).getName());
			index++;

			int lastTotal = files.size();
			// With startPercent 20 and 5 files, the second update gives 80*2/5+20 = 52, and the
			// fifth gives 100.
			int percent = (100 - startPercent) * index / lastTotal
					+ startPercent;
			setPercent(progressBar, percent);
		}

		public void over() {
		}

		@Override
		public boolean isCancel() {
			return bStop;
		}

	}

	/**
	 * This helper and setMsg post to the view, so they can be called from the move thread.
	 */
	public void setPercent(final CircleProgressBar progressBar,
			final int percent) {
		progressBar.post(new Runnable() {
			public void run() {
				progressBar.setProgress(percent);
			}
		});
	}

	public void setMsg(final TextView text, final String msg) {
		text.post(new Runnable() {
			public void run() {
				text.setText(msg);
			}
		});
	}

	public void setMoveMediaFinish(final boolean success) {

		// Setting progress to 100 keeps onClickStart on its leave branch. The texts show either
		// failure or the destination path.
		mediaMoveCircle.post(new Runnable() {
			public void run() {
				mediaMoveCircle.setProgress(100);
				if (!success) {
					mediaMoveCircle.setText(R.string.BackResFail);
					mediaMoveInfo.setText(R.string.BackResFail);
				} else {
					mediaMoveCircle.setText(R.string.FinishButton);
					mediaMoveProcess.setText(R.string.album_moved_path);
					mediaMoveInfo.setText(movePath);
				}
			}
		});
	}

	public void updateUI() {
		runOnUiThread(new Runnable() {

			public void run() {
				adapter.notifyDataSetChanged();

			}
		});
	}

	public void onClickTopBarBack(View v) {
		onBackPressed();
	}

}
