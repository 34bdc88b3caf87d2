/*
 * Shows a selectable list of apps and runs one of four jobs on the chosen ones, depending on the
 * caller's extras: local backup, cloud backup, local install or cloud install. LoadThread fills
 * the shared row list through a presenter and posts MSG_DONE, and the handler then shows the list
 * or the empty view. The start button then walks a state machine from idle to working to over.
 * Worker threads or the cloud restore engine write each row's "appState" and post UI refreshes.
 * Completion or cancellation writes a log entry built from those row states.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talletia.backup.application.ApkRestoreManager;
import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenExpiredException;
import com.talletia.backup.cloudbackup.backupinfo.exception.TokenInvalidException;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.clouddisk.baidu.BaiduCloudDiskActivity;
import com.talletia.backup.clouddisk.controller.CloudDisk;
import com.talletia.backup.clouddisk.controller.ComposerBackupApps;
import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.clouddisk.controller.EngineRestoreFromDisk;
import com.talletia.backup.clouddisk.controller.MediaReporter;
import com.talletia.backup.clouddisk.controller.WorkingThreadStatus;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.clouddisk.imageloader.CloudDiskRestorePresenter;
import com.talletia.backup.clouddisk.receiver.NetStateBroadcastReceive;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppPresenter;
import com.talletia.backup.presenter.AppsBackupActivityPresenter;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.presenter.BackupDialog;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.view.CircleProgressBar;
import com.talletia.backup.view.PopupWindowMenu;
import com.talletia.backup.view_blueBG.BackupToCloudDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each row in mapList is a map whose keys include "itemCheck", "appState", "apkDir", "appInfo",
 * "appName" and "reason". During work, appState takes the values waiting, success, failed and
 * gone.
 */
public class LocalBackupAppListActivity extends Activity
{
	// 1 = backup, 3 = local install, 5 = cloud backup, 7 = cloud install
	private int operateType = 3;
	
	/**
	 * Set by LoadThread. When true, local install runs RestoreTask through ApkRestoreManager.
	 * Otherwise the presenter's installer flow is used, continued from onResume.
	 */
	private boolean hasRoot = false;

	/**
	 * Replaced wholesale by LoadThread and DeleteDataTask. Rows are read and updated both by
	 * worker threads and by the UI thread.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	ListView listView; // 列表
	
	TwoLineContainsPicAdapter adapter;
	
	private AppPresenter mPresenter;

	/**
	 * In IDLE the user can select rows and start. In WORKING the start button cancels. In OVER it
	 * leaves the screen. Worker loops poll this state to notice a cancel.
	 */
	private enum CUR_STATE 
	{
		STATE_IDLE,
		STATE_WORKING,
		STATE_OVER;
		private CUR_STATE()
		{
		}
	};

	/**
	 * Read by RestoreTask, BackupTask and BackAppComposer.isCancel, so setting it away from
	 * WORKING stops them at their next check.
	 */
	CUR_STATE state = CUR_STATE.STATE_IDLE;
	/**
	 * Created for cloud restore and cloud backup and registered with the network receiver.
	 * stopWorking ends it, and CloudRestoreTask clears it once the engine returns.
	 */
	private WorkingThreadStatus threadStatus = null;
	private MediaReporter reporter;
	private EngineRestoreFromDisk restoreEngine;

	Context context;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// What codes 0, 1 and 2 carry the per-item start, the per-item end and the completion
			// of cloud restore. MSG_WAITING carries a detail string under "detail". MSG_DONE
			// follows loading or deleting.
			switch (msg.what)
			{
			case 0:
				handleAppMessageStart(msg);
				break;
			case 1:
				handleAppMessageEnd(msg);
				break;
			case 2:
				handleAppMessageCompleted(msg);
				break;
			case BackupCommonUtils.MSG_WAITING:
				String itemInfo = msg.getData().getString("detail");
	            TextView textView = (TextView)findViewById(R.id.localDataWaitTextMore);
	            textView.setText(itemInfo);
				break;
			case BackupCommonUtils.MSG_DONE:
				// An empty list after loading or deleting shows the placeholder instead of the
				// list.
				if(mapList.size() > 0)
				{
					setListView();
				}
				else
				{
					showNoData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_local_app);
		context = this;
		// Must run before the presenter is chosen, because operateType picks both the presenter
		// and the title.
		getDataFromActivity();

		listView = (ListView) findViewById(R.id.localAppListView);

		startCircle = (CircleProgressBar)findViewById(R.id.startButton);
		TextView title = (TextView)findViewById(R.id.localAppTopTitle);
		
		// Type 7 gets the cloud-disk presenter and type 3 the local restore presenter. Every other
		// type gets the backup presenter.
		if(operateType == 7)
		{
			mPresenter = new CloudDiskRestorePresenter();
			title.setText(R.string.cloudApps);
		}
		else if(operateType == 3)
		{
			mPresenter = new AppsListRestoreActivityPresenter();
			title.setText(R.string.localApps);
		}
		else
		{
			mPresenter = new AppsBackupActivityPresenter();
			title.setText(R.string.localApps);
		}
		
		mPresenter.setContext(context);

		// The waiting screen stays until LoadThread posts MSG_DONE.
		showWaiting();
		new LoadThread().start();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return from the package installer offers the next chosen apk; after the last one
		// the results go to the history.
		if(operateType == 3)((AppsListRestoreActivityPresenter)mPresenter).handlerNextRestoreForInstall(LauncherActivity.class, true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// adapter is null when no list was ever shown or showNoData cleared it.
		if(adapter != null)adapter.stopImageLoader();
	}

	/**
	 * Maps the OptType and isCloud extras to operateType. OptType 6 means backup and any other
	 * value means install, while isCloud picks the cloud variant. For example, OptType 6 without
	 * cloud gives 1, and OptType 0 with cloud gives 7. Without extras the default 3 stays.
	 */
	private void getDataFromActivity()
	{
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			int optType = bundle.getInt("OptType");
			if(bundle.getBoolean("isCloud"))
			{
				if(optType == 6)
				{
					operateType = 5;
				}
				else
				{
					operateType = 7;
				}
			}
			else
			{
				if(optType == 6)
				{
					operateType = 1;
				}
				else
				{
					operateType = 3;
				} 
			}
		}
	}

	public void OnClickTopBarBack(View v)
	{
		onBackPressed();
	}

	public void OnClickTopBarSort(View v)
	{
		showSortPopupMenu(v);
	}

	public void OnClickTopBarAll(View v)
	{
		mPresenter.handlerMarkAll();
		// Refreshes the count, the size and the select-all icon after the presenter toggles every
		// row.
		setTitle();
	}//OnClickTopBarAll
	
	private CircleProgressBar startCircle;
	/*
	 * onClickStart
	 */
	public void onClickStart(View v)
	{		
		// One button plays three roles chosen by state: idle starts, working cancels, and over
		// goes back.
		if (state == CUR_STATE.STATE_IDLE)
		{
			// Only local backup checks the card, free space and the cloud checkbox before
			// starting. Restore types start directly.
			if(operateType == 1)
			{
				if(CommonFunctions.sDcardJudge(context)==false)
				{
					BackupDialog.showNocardAlertDialog(context);	
					return ;
				}
				AppsBackupActivityPresenter p = (AppsBackupActivityPresenter)mPresenter;
				if(p.noFreeSpace())
				{
					BackupDialog.showNoSpaceSelection(context, false);	
					return ;
				}
				CheckBox box = (CheckBox)findViewById(R.id.checkBox);
				boolean isCloud = box.isChecked();
				// Cloud backup first passes the account and network checks. The work then starts
				// from onActivityResult rather than here.
				if(isCloud)
				{
					checkCloud();
					return ;
				}
			}
			startWorking();
		}
		else if (state == CUR_STATE.STATE_OVER)
		{
			onBackPressed();
		}
		else if (state == CUR_STATE.STATE_WORKING)
		{
			stopWorking();
			// stopWorking does not recompute progress, so the ring is filled directly.
			startCircle.setProgress(100);
		}
	}

	private void checkCloud()
	{
		// Without a token the auth environment is prepared and nothing starts. With a token, any
		// network status other than -1 shows a confirmation first, and -1 goes straight to the
		// cloud disk login.
		if(CBZteAccountStatus.getInstance().getToken() == null)
		{
			CommonFunctions.prepareAuthEnvir(context, true);
		}
		else
		{
			Integer netStatus = CommonFunctions.getNetworkConnectivityStatus();
			if(-1 != netStatus)
			{
				showCloudBackupAttention(netStatus);
			}
			else
			{
				loginBaiduCloud();
			}
		}
	}
	
	private void loginBaiduCloud()
	{
		Intent intent = new Intent();
		intent.setClass(context, BaiduCloudDiskActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("OptType", 6);
		intent.putExtras(bundle);
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			// Result code 20 starts the backup. Any other result closes this screen.
			if(resultCode == 20)
			{
				startWorking();
			}
			else
			{
				finish();
			}
		}
	}
	
	/**
	 * Confirming with status 0 only closes the dialog, and any other status goes on to the cloud
	 * disk login. Cancel and back dismiss without starting anything.
	 */
	public void showCloudBackupAttention(Integer netStatus)
	{
		
		String str = new BackupToCloudDialog().getDialogInfoString(this, 6, netStatus);

		final DialogConfirm dialog = new DialogConfirm(context, R.layout.dialog_custom, context.getString(R.string.Account_mgr_Attention), str ,true, false);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if(netStatus.intValue() == 0)dialog.dismiss();
				else loginBaiduCloud();
			}
		});
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
	}
	
	/*
	 * startWorking
	 */
	private void startWorking()
	{
		// Sorting, select-all, the cloud checkbox and delete are hidden or disabled, so the
		// selection cannot change while work runs.
		findViewById(R.id.localDataTopSort).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.GONE);
		findViewById(R.id.localDataTopAll).setVisibility(View.GONE);
		findViewById(R.id.checkBox).setClickable(false);
		if (findViewById(R.id.deleteButton).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.deleteButton).setVisibility(View.INVISIBLE);
		}
		if(operateType == 7)
		{
			startCloudRestoreTask();
		}
		else if(operateType == 3)
		{
			// With hasRoot the apks are restored inside RestoreTask. Otherwise the presenter hands
			// them to the installer and the screen is marked done at once. Further installs are
			// offered each time onResume runs.
			if(hasRoot)
			{
				startRestoreTask();
			}
			else
			{
				((AppsListRestoreActivityPresenter)mPresenter).setmRestoreMethord(0);
				mPresenter.handlerRestoreAppsInstall();
				state = CUR_STATE.STATE_OVER;
				startCircle.setText(this.getString(R.string.Done));
			}
		}
		else if(operateType == 1)
		{
			startBackupTask();
		}
	}
	
	private void startBackupTask()
	{
		// State becomes WORKING before the thread starts, so BackupTask's checks and the
		// composer's isCancel see the job as running.
		state = CUR_STATE.STATE_WORKING;
		startCircle.setText(this.getString(R.string.Cancel));
		
		CheckBox box = (CheckBox)findViewById(R.id.checkBox);
		boolean isCloud = box.isChecked();
		box.setClickable(false);
		// Marks the chosen rows waiting. BackupTask processes only rows in that state.
		showSelectItemWaiting();

		new BackupTask(isCloud).start();
	}
	
	private void stopWorking()
	{
		if(threadStatus != null)
		{
			// Ending the status object signals the cloud engine or the cloud disk. Local threads
			// notice the cancel through state instead.
			threadStatus.end();
		}
		state = CUR_STATE.STATE_OVER;
		// The log is written while unfinished rows are still waiting, so they are recorded as
		// cancelled before the loop below turns them gone.
		writeLogFile();
		for (Map<String, Object> map : mapList)
		{
			if (map.get("appState").toString().endsWith("waiting"))
			{
				map.put("appState", "gone");
			}
		}
		adapter.notifyDataSetChanged();
		startCircle.setText(this.getString(R.string.Done));
	}
	
	private void startCloudRestoreTask()
	{
		state = CUR_STATE.STATE_WORKING;
		startCircle.setText(this.getString(R.string.Cancel));
		
		showSelectItemWaiting();
		threadStatus = new WorkingThreadStatus();
		// Registered before the thread starts. handleAppMessageCompleted unregisters it.
		NetStateBroadcastReceive.getInstance().register(this, NetStateBroadcastReceive.NetStateType.MEDIA_TYPE, threadStatus);
		new CloudRestoreTask().start();
	}
	
	private void startRestoreTask()
	{
		state = CUR_STATE.STATE_WORKING;
		startCircle.setText(this.getString(R.string.Cancel));
		
		showSelectItemWaiting();
		new RestoreTask().start();
	}
	
	/**
	 * Rows whose itemCheck is true become waiting and all others gone, so workers and the progress
	 * count see only the chosen rows. For example, 3 chosen out of 10 gives a progress of 0 out of
	 * 3.
	 */
	private void showSelectItemWaiting()
	{
		listView.setClickable(false);
		for(Map<String, Object> i : mapList)
		{
			if(i.get("itemCheck").equals(true))
			{
				i.put("appState", "waiting");
			}
			else
			{
				i.put("appState", "gone");
			}
		}
		adapter.notifyDataSetChanged();
		updateProgress();
	}
	
	/*
	 * onClickDelete
	 */
	public void onClickDelete(View v)
	{
		// Runs off the UI thread. DeleteDataTask replaces mapList and posts MSG_DONE, which
		// rebuilds the list or shows the empty view.
		showDeleting();
		new DeleteDataTask().start();
	}
	
	/*
	 * onBackPressed
	 */
	@Override
	@SuppressLint("Override")
	public void onBackPressed()
	{
		// Stops any loading still running in the presenter before leaving.
		mPresenter.stopLoad();
		super.onBackPressed();
	}

	/**
	 * Index of the item the engine reported as started. End messages carrying any other index are
	 * ignored.
	 */
	int curTask = -1;
	
	private void handleAppMessageStart(Message msg)
	{
		if(msg.obj != null)
		{
			// obj carries the index as an Integer. A message without it keeps the previous index.
			curTask = (Integer)msg.obj;
		}
	}
	
	private void handleAppMessageEnd(Message msg)
	{
		// arg1 is the finished item's index and arg2 its result code.
		if (msg.arg1 != curTask)
		{
			return;
		}
		int index = 0;
		Map<String, Object> curApk = null;
		// curTask counts the chosen rows, as the engine does, not list positions. With rows [gone,
		// success, waiting], curTask 1 selects the third row. The scan stops if the work is no
		// longer running.
		for (Map<String, Object> map : mapList)
		{
			if(state != CUR_STATE.STATE_WORKING)return;
			if (map.get("appState").toString().equals("gone"))
			{
				continue;
			}
			if (index == curTask)
			{
				curApk = map;
				break;
			}
			index++;
		}

		int ret = msg.arg2;
		// Both success and no-data mark the row success. Any other code marks it failed.
		if (ret != CommDefine.OKB_TASK_SUCCESS && ret != CommDefine.OKB_TASK_NODATA)
		{
			curApk.put("appState", "failed");
		}
		else
		{
			curApk.put("appState", "success");
		}
		adapter.notifyDataSetChanged();
		updateProgress();
	}
	
	private void handleAppMessageCompleted(Message msg)
	{
		// Unregisters the network receiver, re-enables the button as Done, and logs the results.
		NetStateBroadcastReceive.getInstance().unregister();
		state = CUR_STATE.STATE_OVER;
		startCircle.setEnable(true);
		startCircle.setText(this.getString(R.string.Done));
		updateProgress();
		writeLogFile();
	}

	private void showDeleting()
	{
		// Shows the same waiting layout as showWaiting, but with the deletion text.
		findViewById(R.id.localDataTopSort).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.GONE);
		findViewById(R.id.localDataTopAll).setVisibility(View.GONE);
		findViewById(R.id.localAppBottomView).setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView)findViewById(R.id.localDataWaitText)).setText(R.string.DialogDelSelFilesProcess);
		
		TextView textView = (TextView)findViewById(R.id.localDataWaitTextMore);
		textView.setText(R.string.Waiting_Message);
	}
	
	private void showWaiting()
	{
		findViewById(R.id.localDataTopSort).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.GONE);
		findViewById(R.id.localDataTopAll).setVisibility(View.GONE);
		findViewById(R.id.localAppBottomView).setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView)findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
		
		TextView textView = (TextView)findViewById(R.id.localDataWaitTextMore);
		textView.setText(R.string.Waiting_Message);
	}
	
	protected void showNoData()
	{
		findViewById(R.id.localDataTopSort).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.GONE);
		findViewById(R.id.localDataTopAll).setVisibility(View.GONE);
		findViewById(R.id.localAppBottomView).setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
		// With adapter null, onDestroy skips stopping the image loader.
		adapter = null;
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.empty_icon);
		((TextView)findViewById(R.id.localDataWaitText)).setText(R.string.BackResNoData);
		
		TextView textView = (TextView)findViewById(R.id.localDataWaitTextMore);
		textView.setVisibility(View.INVISIBLE);
	}

	private AdapterView.OnItemClickListener mcheckItemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{

			// Selection changes only while idle. Taps during or after work are ignored.
			if(state != CUR_STATE.STATE_IDLE)return;
			mPresenter.handlerItemClick(position);
			
			adapter.notifyDataSetChanged();
			setTitle();
		}
	};//mcheckItemListener
	
	PopupMenu popup = null;
	protected void setListView()
	{
		// The fourth argument is 4 for both restore types and 2 for backup. The cloud restore
		// adapter also receives the handler and the presenter's cloud disk.
		if(operateType == 7)
		{
			adapter = new TwoLineContainsPicAdapter(
					context, R.layout.icon_twoline_checkbox, mapList, 4, myHandler, mPresenter.getCloudDisk());
		}
		else if(operateType == 3)
		{
			adapter = new TwoLineContainsPicAdapter(
					context, R.layout.icon_twoline_checkbox, mapList, 4);
		}
		else if(operateType == 1)
		{
			adapter = new TwoLineContainsPicAdapter(
					context, R.layout.icon_twoline_checkbox, mapList, 2);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mcheckItemListener);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The presenter is given the activity only after the adapter is set.
		mPresenter.setActivity(this);
		
		findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
		findViewById(R.id.localDataTopSort).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataTopSortBottom).setVisibility(View.VISIBLE);
		findViewById(R.id.localDataTopAll).setVisibility(View.VISIBLE);
		findViewById(R.id.localAppBottomView).setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		
		setTitle();
	}

	public void showSortPopupMenu(View v)
	{
		List<Integer> options = new ArrayList<Integer>();
		options.add(R.string.sortappby0);
		options.add(R.string.sortappby1);
		options.add(R.string.sortappby2);
		options.add(R.string.sortappby3);
		
		PopupWindowMenu menu = new PopupWindowMenu(this, options, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each menu entry's tag is its string id, mapped here to a sort choice from 0 to
				// 3. The chosen text then replaces the sort label.
				Integer stringID = (Integer)v.getTag();
				
				int choice = 0;
				switch(stringID)
				{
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
				}
				mPresenter.createSortSingleChoice(choice, adapter);
				TextView tv = (TextView) findViewById(R.id.localDataTopSort);
				tv.setText(stringID.intValue());
			}
		});	
		menu.createPopupWindow();
		menu.showOperationPopupWindow(this.findViewById(R.id.localDataTopSortBottom));
	}

	private void setTitle()
	{
		// Refreshes the bottom bar. The start label depends on the type, and start and delete are
		// enabled only with at least one selection. Delete shows only for local install, and the
		// cloud checkbox only for types other than 3 and 7.
		int selectCount = mPresenter.getSelectCount();
		
		startCircle = (CircleProgressBar)findViewById(R.id.startButton);
		if(operateType == 1)
		{
			startCircle.setText(R.string.startBackup);
		}
		else
		{
			startCircle.setText(R.string.startRestore);
		}
		CircleProgressBar delCircle = (CircleProgressBar)findViewById(R.id.deleteButton);
		if (selectCount > 0)
		{
			startCircle.setEnable(true);
			delCircle.setEnable(true);
		}
		else
		{
			startCircle.setEnable(false);
			delCircle.setEnable(false);
		}
		
		CheckBox box = null;
		if(operateType == 3)
		{
			delCircle.setVisibility(View.VISIBLE);
			delCircle.setText(R.string.DeleteMenu);
			findViewById(R.id.cloudAppView).setVisibility(View.GONE);
		}
		else
		{
			delCircle.setVisibility(View.GONE);
			if(operateType != 7)
			{
				findViewById(R.id.cloudAppView).setVisibility(View.VISIBLE);
				box = (CheckBox)findViewById(R.id.checkBox);
				box.setClickable(true);
			}
			else 
			{
				findViewById(R.id.cloudAppView).setVisibility(View.GONE);
			}
		}
		
		TextView tv = (TextView)findViewById(R.id.selectedNum);
		tv.setText("" + selectCount);

		int total = mapList.size();
		TextView totalText = (TextView) findViewById(R.id.totalNum);
		totalText.setText("/" + total);

		// The selected size in megabytes gets one truncated decimal, only below 10 and only when
		// that decimal is nonzero. For example, 3.47 gives h 3 and low 4, shown as "3.4M". 3.02
		// shows "3M", and 12.8 shows "12M".
		double size = mPresenter.getSelectSize();
		int h = (int) size;
		int low = 0;
		if (h < 10)
		{
			low = ((int) (size * 10)) % 10;
		}
		TextView tvSize = (TextView) findViewById(R.id.selectedSize);
		if (low > 0)
		{
			
			tvSize.setText(h + "." + low + "M");
		}
		else
		{
			tvSize.setText(h + "M");
		}
		
    
		boolean bMarkAll = mPresenter.isMarkAll();
		ImageView ivAll = (ImageView) findViewById(R.id.localDataTopAll);
		if (bMarkAll)
		{
			ivAll.setBackgroundResource(R.drawable.z_selected_all);
			
		}
		else
		{
			ivAll.setBackgroundResource(R.drawable.z_select_all);
		}
	}
	
	class LoadThread extends Thread
	{
		@Override
		public void run()
		{
			// Sets mapList and hasRoot before posting MSG_DONE, so the UI reads them only after
			// the handler receives that message.
			mPresenter.setListView(listView);
			long time = System.currentTimeMillis();
			mapList = mPresenter.loadAppsList(myHandler, false);
			mPresenter.defaultSort();
			// Checked after loading. Start needs the list that MSG_DONE shows, so hasRoot is ready
			// by any start click.
			hasRoot = CommonFunctions.isBSocket6939IsListen();
			
			Logging.d("load restore app time :" + (System.currentTimeMillis() - time));
			Message msg = new Message();
			msg.what = BackupCommonUtils.MSG_DONE;
			myHandler.sendMessage(msg);
		}
	}
	
	private class DeleteDataTask extends Thread
	{
		@Override
		public void run()
		{
			mapList = mPresenter.deleteApps(myHandler);
			Message msg = new Message();
			msg.what = BackupCommonUtils.MSG_DONE;
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Restores each waiting row's apk from its apkDir path in list order. State is checked before
	 * and after each restore, so a cancel stops at the next item. Refreshes are posted to the UI
	 * thread through startCircle.
	 */
	private class RestoreTask extends Thread
	{
		@Override
		public void run()
		{
			for(final Map<String, Object> item : mapList)
			{
				if(state != CUR_STATE.STATE_WORKING)return;
				if(item.get("appState").toString().equals("waiting") == false)
				{
					continue;
				}
				
				BackupAppInfo apkItem = new BackupAppInfo();
				apkItem.setApkName(item.get("apkDir").toString());
				apkItem.setAppname(item.get("apkDir").toString());
				apkItem.setSameVersionCode(false);

				int ret = ApkRestoreManager.getInstance().restoreApp(apkItem);
				if(state != CUR_STATE.STATE_WORKING)return;
				if(CommDefine.OKB_TASK_SUCCESS == ret)
				{
					item.put("appState", "success");
				}
				else
				{
					item.put("appState", "failed");
				}
				startCircle.post(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.notifyDataSetChanged();
						updateProgress();
					}
				});				
			}
			// Reached only when the loop was not cancelled. Marks the job OVER and writes the log
			// on the UI thread.
			state = CUR_STATE.STATE_OVER;
			startCircle.post(new Runnable()
			{
				@Override
				public void run()
				{
					startCircle.setText(LocalBackupAppListActivity.this.getString(R.string.Done));
					updateProgress();
					writeLogFile();
				}
			});	
		}
	}
	
	/**
	 * Collects the checked cloud apps and hands them to the restore engine. The engine runs on
	 * this thread and reports through a MediaReporter built on myHandler. threadStatus is cleared
	 * only after startRestore returns.
	 */
	private class CloudRestoreTask extends Thread
	{
		@Override
		public void run()
		{
			int count = listView.getCount();
			ArrayList<CloudDiskApp> restoreAppList = new ArrayList<CloudDiskApp>();
			((CloudDiskRestorePresenter)mPresenter).collectCheckedApps(count, restoreAppList);
			
			reporter = new MediaReporter(myHandler);
			restoreEngine = new EngineRestoreFromDisk(reporter, threadStatus);
	        restoreEngine.startRestore(new BackupParameter(3, restoreAppList));
			threadStatus = null;
		}
	}
	
	/**
	 * Backs up each waiting row with a local composer into PathInfo's folder, then uploads it when
	 * bCloud is set. State is checked only after each backup returns. The composer's isCancel
	 * exposes a cancel during the backup itself.
	 */
	private class BackupTask extends Thread
	{
		boolean bCloud = false;
		public BackupTask(boolean cloud)
		{
			bCloud = cloud;
		}
		@Override
		public void run()
		{
			CloudDisk cloudDisk = null;
			if(bCloud)
			{
				// A null cloudDisk makes every later local success count as an upload failure,
				// because backupApp2Cloud returns false for it.
				cloudDisk = initCloudDisk();
			}
			
			for(final Map<String, Object> item : mapList)
			{
				if(item.get("appState").toString().equals("waiting") == false)
				{
					continue;
				}
				
				BackupAppInfo apkItem = (BackupAppInfo)item.get("appInfo");
				
				BackAppComposer composer = new BackAppComposer(context);
				composer.setOutPath(PathInfo.getFolderPath());
				AppsAction.getInstance().applicationsBackup(apkItem, composer);
				// The backup result code comes back as the composer's attachment.
				int ret = (Integer)composer.getAttached();
				
				if(state != CUR_STATE.STATE_WORKING)
				{
					// The receiver is unregistered only when the cloud disk was set up, since
					// initCloudDisk registers it only then.
					if(cloudDisk != null)
					{
						NetStateBroadcastReceive.getInstance().unregister();
					}
					
					return;
				}
				if(CommDefine.OKB_TASK_SUCCESS == ret)
				{
					// Without cloud backup this always returns true. With it, a failed upload
					// turns a local success into failed, with an upload-failure reason.
					if(backupApp2Cloud(cloudDisk, apkItem))
					{
						item.put("appState", "success");
					}
					else
					{
						item.put("appState", "failed");
						item.put("reason", LocalBackupAppListActivity.this.getString(R.string.UploadFailed));
					}
				}
				else
				{
					item.put("appState", "failed");
				}
				startCircle.post(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.notifyDataSetChanged();
						updateProgress();
					}
				});				
			}
			if(cloudDisk != null)
			{
				NetStateBroadcastReceive.getInstance().unregister();
			}
			state = CUR_STATE.STATE_OVER;
			startCircle.post(new Runnable()
			{
				@Override
				public void run()
				{
					startCircle.setText(LocalBackupAppListActivity.this.getString(R.string.Done));
					updateProgress();
					writeLogFile();
				}
			});	
		}
		
		/**
		 * Stages the apk, the optional tar and the icon in a fresh temporary directory, then
		 * uploads that directory. A copy failure removes the directory and returns false. Token
		 * exceptions are printed and also give false.
		 */
		private boolean backupApp2Cloud(CloudDisk cloudDisk, BackupAppInfo apkItem)
		{
			if(!bCloud)return true;
			
			if(cloudDisk == null)return false;
			
			String srcApk = PathInfo.getAppFullPath() + apkItem.getPackageName() + ".apk";
			String srcTar = PathInfo.getAppFullPath() + apkItem.getPackageName() + ".tar";
			
			String tempDir = DiskFilePath.getUploadAppTmpDir();
			
			// Cleared first so files of the previous app are not uploaded with this one.
			FileHelper.delDir(tempDir);
    		CommonFunctionsFile.mkSdDir(tempDir);
			
			String dstName = tempDir + apkItem.getPackageName();
			String destApk = dstName + ".apk";
			String destTar = dstName + ".tar";
			
			// copy APK
			if(!FileHelper.copyFileToFile(srcApk, destApk))
			{
				FileHelper.delDir(tempDir);
				return false;
			}
			
			// copy TAR (there is none when the app's data was not backed up, as without root)
			if(new File(srcTar).exists() && !FileHelper.copyFileToFile(srcTar, destTar))
			{
				FileHelper.delDir(tempDir);
				return false;
			}
			
			// create Icon
			Drawable icon = ApkRestoreManager.getInstance().getAppIcon(apkItem.getPackageName());
			if(icon != null)
			{
				ApkRestoreManager.getInstance().saveIcon(context, icon, tempDir, apkItem.getPackageName());
			}
			
			try
			{
				ComposerBackupApps cloudComposer = new ComposerBackupApps(cloudDisk, null, new BackupParameter(3, null));
				int res = cloudComposer.uploadApp(tempDir, apkItem);
				return res == CommDefine.OKB_TASK_SUCCESS;
			}
			catch (TokenInvalidException e)
			{
				e.printStackTrace();
			}
			catch (TokenExpiredException e)
			{
				e.printStackTrace();
			}
			
			return false;
		}
	}
	
	/**
	 * Creates and starts a status object shared with the cloud disk, initialises the client and
	 * creates the upload folder for type 3. Token errors go to procTokenExpired. Any exception
	 * returns null, and the network receiver is registered only on success.
	 */
	private CloudDisk initCloudDisk()
	{
		threadStatus = new WorkingThreadStatus();
		CloudDisk cloudDisk = new CloudDisk(threadStatus);
        threadStatus.Start();
        try
		{
			cloudDisk.initBaiduPcsClient();
			DiskFilePath diskPath = new DiskFilePath();
	        String fileDir = diskPath.getUploadMediaFileDir(3);
	        cloudDisk.mkdir(fileDir);
		}
		catch (TokenExpiredException | TokenInvalidException e)
		{
			cloudDisk.procTokenExpired();
			cloudDisk = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cloudDisk = null;
		}
        
        if(null != cloudDisk)NetStateBroadcastReceive.getInstance().register(this, NetStateBroadcastReceive.NetStateType.MEDIA_TYPE, threadStatus);
        return cloudDisk;
	}
	
	/**
	 * Percent of chosen rows that are finished, with gone rows left out. For example, 2 success, 1
	 * failed and 1 waiting give total 4 and notFinsh 1, so (4-1)*100/4 is 75.
	 */
	void updateProgress()
	{
		int prg = 0;
		int notFinsh = 0;
		int total = 0;
		for(Map map:mapList)
		{
			String itemState = map.get("appState").toString();
			if(itemState != null)
			{
				if(itemState.equals("waiting"))
				{
					notFinsh++;
					total++;
				}
				else if(itemState.equals("success"))
				{
					total++;
				}
				else if(itemState.equals("failed"))
				{
					total++;
				}
			}
		}
		prg = (total - notFinsh) * 100 / total;
		
		startCircle.setProgress(prg);
	}
	
	private void writeLogFile()
	{
		int processType = 1;
		int position = 1;
		
		// Type 7 logs as process 4 position 2 and type 3 as process 4 position 1. Other types log
		// as process 3, with position 2 when the cloud box is checked and 1 otherwise.
		if(operateType == 7)
		{
			processType = 4;
			position = 2;
		}
		else if(operateType == 3)
		{
			processType = 4;
			position = 1;
		}
		else
		{
			processType = 3;
			CheckBox cloudBox = (CheckBox)findViewById(R.id.checkBox);
			if(cloudBox.isChecked())
			{
				position = 2;
			}
		}
		
		// Each row with a result adds "name result" on its own line. Gone rows give null and are
		// skipped.
		String strDate = CommonFunctions.getCurrentDate();
		StringBuffer buf = new StringBuffer();
		for(Map<String, Object> app : mapList)
		{
			String ret = getResultStr(app);
			if(ret == null)continue;
			if(buf.length() > 0)
			{
				buf.append("\n");
			}
			
			buf.append(app.get("appName").toString() + " " + ret);
				
		}
		LogFile.getInstance().setLogFile(new LogEntry(processType, "", position, strDate,buf.toString()));
	}
	
	/**
	 * Waiting rows are written with the CANCLE string. This is why stopWorking logs before turning
	 * them gone.
	 */
	private String getResultStr(Map<String, Object> app)
	{
		String state = app.get("appState").toString();
		if(state.equals("failed"))
		{
			return getString(R.string.BackResFail);
		}
		
		if(state.equals("success"))
		{
			return getString(R.string.BackResSuccess);
		}

		if(state.equals("waiting"))
		{
			return getString(R.string.CANCLE);
		}
		
		return null;
	}
	
	/**
	 * Minimal composer passed to AppsAction. init succeeds, compose does nothing, and the folder
	 * is "App". isCancel turns true once state leaves WORKING, so a running backup that asks it
	 * sees the cancel.
	 */
	private class BackAppComposer extends Composer
	{

		public BackAppComposer(Context context)
		{
			super(context);
		}

		@Override
		public boolean init()
		{
			return true;
		}

		@Override
		public int compose()
		{
			return 0;
		}

		@Override
		public String getFolderDir()
		{
			return "App";
		}
		
		@Override
		public synchronized boolean isCancel()
		{
			return state != CUR_STATE.STATE_WORKING;
		}
	}
}
