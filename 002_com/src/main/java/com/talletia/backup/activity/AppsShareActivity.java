/*
 * Lists installed apps as checkable rows and shares the APK files of the checked ones through the
 * system chooser. A worker thread asks AppsListRestoreActivityPresenter to load and sort the app
 * maps, puts the presenter's backup-and-restore map first when there is one, then signals
 * myHandler, which builds the list on the UI thread. While loading, MSG_WAITING messages update
 * the waiting text. Row clicks, select-all and sort choices go to the presenter, and setTitle
 * redraws counts, size and button states from it.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.view.CircleProgressBar;
import com.talletia.backup.view.PopupWindowMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsShareActivity extends Activity {
	
	/**
	 * Message code telling myHandler that the app list is loaded.
	 */
	private final int finsh = 100;
	private AppsListRestoreActivityPresenter mPresenter;
	private Context context = null;
	ListView listView;
	
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	TwoLineContainsPicAdapter adapter;
	private CircleProgressBar startCircle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_local_app);
		context = this;
		listView = (ListView) this.findViewById(R.id.localAppListView);
		startCircle = (CircleProgressBar) this.findViewById(R.id.startButton);
		TextView title = (TextView) findViewById(R.id.localAppTopTitle);
		title.setText(R.string.settings_function_app_share);
		
		mPresenter = new AppsListRestoreActivityPresenter();
		mPresenter.setContext(context);
		showWaiting();
		new Thread(new myThread()).start();
	}
	
	class myThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			message.what = finsh;
			// Runs off the UI thread. myHandler is handed to the presenter, and the backup map is
			// inserted after defaultSort, so it stays at index 0.
			mPresenter.setListView(listView);
			long startTime = System.currentTimeMillis();
			mapList = mPresenter.loadAppsList(myHandler, false);
			mPresenter.defaultSort();
			Map<String, Object> backupMap = mPresenter
					.getBackupAndRestoreMap();
			if (backupMap != null) {
				mapList.add(0, backupMap);
			}
			Logging.d("load restore app time :"
					+ (System.currentTimeMillis() - startTime));
			myHandler.sendMessage(message);
		}
	}
	
	private void showWaiting() {

		findViewById(R.id.localDataTopSort).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.GONE);
		findViewById(R.id.localDataTopAll).setVisibility(View.GONE);
		findViewById(R.id.localAppBottomView).setVisibility(View.GONE);
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(
				R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText))
				.setText(R.string.inLoading);
		((TextView) findViewById(R.id.localDataWaitTextMore))
				.setText(R.string.Waiting_Message);
	}
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The finish code builds the list; MSG_WAITING carries progress text under the
			// "detail" key of its data bundle.
			if (msg.what == finsh){
				setListView();
			} else if(BackupCommonUtils.MSG_WAITING == msg.what){
				String text = msg.getData().getString("detail");
				TextView tvMore = (TextView) findViewById(R.id.localDataWaitTextMore);
				tvMore.setText(text);
			}
			
		}
	};
	
	protected void setListView() {
		adapter = new TwoLineContainsPicAdapter(context,
				R.layout.icon_twoline_checkbox,
				mapList, 4);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mcheckItemListener);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mPresenter.setActivity(this);
		// The waiting view is swapped for the sort bar, select-all and bottom bar only after the
		// adapter is set.
		findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSort).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataTopAll).setVisibility(View.VISIBLE);
		findViewById(R.id.localAppBottomView).setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		setTitle();
	}
	
	/**
	 * Recomputes the bottom bar from the presenter on every call. Both circles are enabled only
	 * with at least one selection, the delete circle is always hidden, and the total counts every
	 * map, including the backup entry.
	 */
	private void setTitle() {
		int selectCount = mPresenter.getSelectCount();
		startCircle = (CircleProgressBar) findViewById(R.id.startButton);
		startCircle.setText(R.string.share_title);
		CircleProgressBar delCircle = (CircleProgressBar) findViewById(R.id.deleteButton);
		if (selectCount > 0) {
			startCircle.setEnable(true);
			delCircle.setEnable(true);
		} else {
			startCircle.setEnable(false);
			delCircle.setEnable(false);
		}		
		delCircle.setVisibility(View.GONE);
		delCircle.setText(R.string.DeleteMenu);
		findViewById(R.id.cloudAppView).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.selectedNum);
		tv.setText(selectCount + "");
		int total = mapList.size();	
		TextView totalText = (TextView) findViewById(R.id.totalNum);
		totalText.setText("/" + total);		

		// A tenths digit is shown only below 10 and only when it is non-zero: 0.25 gives "0.2M",
		// 0.04 gives "0M", and 15.7 gives "15M".
		double size = mPresenter.getSelectSize();		
		int h = (int) (size);
		int low = 0;
		if (h < 10) {
			low = (int) ((size * 10) % 10);
		}
		TextView tvSize = (TextView) findViewById(R.id.selectedSize);
		if (low > 0) {
			tvSize.setText(h + "." + low + "M");
		} else {
			tvSize.setText(h + "M");
		}

		boolean bMarkAll = mPresenter.isMarkAll();
		ImageView ivAll = (ImageView) findViewById(R.id.localDataTopAll);
		if (bMarkAll) {
			ivAll.setBackgroundResource(R.drawable.z_selected_all);
		} else {
			ivAll.setBackgroundResource(R.drawable.z_select_all);
		}
	}
	
	private AdapterView.OnItemClickListener mcheckItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The presenter toggles the row first, so the adapter and the counts read the new
			// state.
			mPresenter.handlerItemClick(position);
			adapter.notifyDataSetChanged();
			setTitle();
		}
	};
	
	public void OnClickTopBarBack(View v) {
		onBackPressed();
	}

	public void OnClickTopBarSort(View v) {
		showSortPopupMenu(v);
	}

	public void OnClickTopBarAll(View v) {
		mPresenter.handlerMarkAll();
		setTitle();
	}
	
	@Override
	@SuppressLint("Override")
	public void onBackPressed() {
		// The presenter is told to stop loading before the activity finishes.
		mPresenter.stopLoad();
		super.onBackPressed();
	}
	
	private void showSortPopupMenu(View v) {
		List<Integer> options = new ArrayList<Integer>();
		options.add(R.string.sortappby0);
		options.add(R.string.sortappby1);
		options.add(R.string.sortappby2);
		options.add(R.string.sortappby3);

		PopupWindowMenu menu = new PopupWindowMenu(this, options,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked option's tag is its string resource. It maps to sort choice
						// 0 to 3 and also becomes the sort label text; an unknown tag falls back
						// to choice 0.
						Integer stringID = (Integer) v.getTag();
						int choice = 0;
						switch (stringID) {
						case R.string.sortappby0:
							choice = 0;
							break;
						case R.string.sortappby1:
							choice = 1;
							break;
						case R.string.sortappby2:
							choice = 2;
							break;
						case R.string.sortappby3:
							choice = 3;
							break;
						default:
							break;
						}
						mPresenter.createSortSingleChoice(choice, adapter);
						TextView tv = (TextView) findViewById(R.id.localDataTopSort);
						tv.setText(stringID.intValue());
					}
				});
		menu.createPopupWindow();
		menu.showOperationPopupWindow(findViewById(R.id.localDataTopSortBottom));

	}
	/**
	 * Nothing is sent for a null or empty list. One file goes as a single EXTRA_STREAM with
	 * ACTION_SEND, several go as a list with ACTION_SEND_MULTIPLE, and all are typed as APK. The
	 * chooser title is the share title, a space and apkName.
	 */
	private void startSendAction(String apkName, ArrayList<Uri> uris) {
		if (uris == null || uris.size() <1) {
			return;
		}
		boolean multiple = uris.size() > 1;
		Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType("application/vnd.android.package-archive");

		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		if(!multiple){
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		else{
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(intent,
				getString(R.string.share_title) + " " + apkName));
	}
	
	public void onClickStart(View v) {

		// Collects a file URI from the "apkDir" of each map whose "itemCheck" is true, in list
		// order; with no selection only a toast is shown.
		if (mPresenter.getSelectCount() > 0) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for(int k = 0; k<mapList.size(); k++){
				if (mapList.get(k).get("itemCheck").equals(true)) {
					String apkDir = (String) mapList.get(k).get("apkDir");
					uris.add(Uri.fromFile(new File(apkDir)));
				}
			}
			
			startSendAction("",uris);
		} else {
			Toast.makeText(this, R.string.select_app_msg,
					Toast.LENGTH_SHORT).show();
		}

	}
}
