/*
 * Shows the backups found on local storage as a list and lets the user open one for restore or
 * delete one or several. onCreate shows a waiting view and starts RefreshRestoreListTask, which
 * fills the shared items list off the UI thread and then posts MSG_DONE to myHandler. The handler
 * switches to the show state and calls setList, which shows either the empty view or
 * LocalDataListAdapter bound to that same list. currentState decides which top-bar button is
 * visible, whether rows react to clicks and which middle icon each row draws. Rows are deleted
 * either by DeleteDataTask, for the rows toggled in delete mode, or by DelTask, for one row from
 * its popup menu, and removed rows are dropped from items before the list is redrawn; stopFlag,
 * set when leaving the screen, makes the load and multi-delete threads stop or skip posting
 * results.
 */
package com.talletia.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.BackupFileInfo;
import com.talletia.backup.data.RestoreDataItemInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.presenter.RestoreFilesDetailPresenter;
import com.talletia.backup.utils.DataRestoreFileInfo;
import com.talletia.backup.utils.FlagLoadListThreadStop;
import com.talletia.backup.view.PopupWindowMenu;
import com.talletia.backup.view_blueBG.EnterPassWord;
import com.talletia.backup.view_blueBG.InitBackupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示本地备份数据的列表界面
 
 */
public class LocalBackupDataListActivity extends Activity {

	/**
	 * 列表状态，无数据，加载中，显示列表， 删除选择， 删除中 五种
	 
	 */
	private enum LIST_STATE {
		/**
		 * NO_DATA is set by setList for an empty list, LOADING during the first scan, SHOW after
		 * each MSG_DONE, DEL_SELECT from the delete button until OK or back, and IN_DEL_ING while
		 * DeleteDataTask runs.
		 */
		LIST_STATE_NO_DATA, LIST_STATE_LOADING, LIST_STATE_SHOW, LIST_STATE_DEL_SELECT, LIST_STATE_IN_DEL_ING,
	};

	/**
	 * Read by the item click listener, the adapter's isEnabled and every row binding, so it must
	 * be set before setList or notifyDataSetChanged redraws the rows.
	 */
	private LIST_STATE currentState; // 当前状态

	/**
	 * The adapter keeps this same list object rather than a copy, so adds and removes made here,
	 * including from worker threads, appear after the next notifyDataSetChanged.
	 */
	List<LocalDataListItem> items = new ArrayList<LocalDataListItem>(); // 列表中数据项集合

	private LocalDataListAdapter myAdapter = null; // 数据适配器

	/**
	 * 加载全部类型文件
	 */
	private int loadType = 3;

	/**
	 * 记录当前页面之前的Activity类名，方便返回时，回跳相应的页面
	 */
	private String startActivity = null;

	/* 列表视图组件 */
	private ListView listView = null;

	/* 上下文 */
	Context context = null;

	/**
	 * 加载列表时停止线程标志，含义是在加载过程中，系统自动回退到上级界面时，设置此标志，加载列表线程检测此标志，如果设置了直接退出
	 */
	FlagLoadListThreadStop stopFlag = new FlagLoadListThreadStop();

	/* 异步消息处理器 */
	@SuppressLint("HandlerLeak") private Handler myHandler = new Handler() {

		// Runs on the UI thread, the only place where worker results touch views; MSG_DONE ends
		// both the initial load and the multi-delete, so both return the screen to the show state.
		public void handleMessage(Message msg) {
			// 如果收到的消息是130828（刷新列表完毕的消息）
			// 删除文件也使用这个表示
			if (msg.what == BackupCommonUtils.MSG_DONE) {

				// 修改界面状态为显示
				currentState = LIST_STATE.LIST_STATE_SHOW;
				// 刷新列表
				setList();
			}
			// 如果消息是130827（刷新列表进度的消息）
			else if (BackupCommonUtils.MSG_WAITING == msg.what) {

				// 取得更多的信息文本内容
				String text = msg.getData().getString("detail");
				// The progress line arrives in the message bundle under "detail" and replaces the
				// smaller text of the wait view.
				TextView tvMore = (TextView) LocalBackupDataListActivity.this.findViewById(R.id.localDataWaitTextMore);
				// 设置界面上更多信息文本内容
				tvMore.setText(text);
			}
		}
	};

	/* 列表中项目点击事件监听器 */
	AdapterView.OnItemClickListener onListItemClicklistener = new AdapterView.OnItemClickListener() {

		// 当前项点击
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter already disables rows in delete mode; in that mode selection is handled
			// by each row's middle icon, so a click that still arrives here is ignored.
			if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {
				// 删除模式，列表中的点击，由列表项自己处理
				return;
			}

			// 取得当前备份文件项信息
			LocalDataListItem item = ((LocalDataListItem) parent.getItemAtPosition(position));
			BackupFileInfo backupInfo = item.getBackupInfo();

			// A plain backup whose data types could not be read has no directory info and gets a
			// toast; encrypted backups go on even without directory info.
			if ((!backupInfo.isSetPassword()) && (backupInfo.getDirInfo() == null)) {
				// 不支持的备份文件，不能查看，也不能恢复，做出提示
				Toast.makeText(context, R.string.not_support_restore_type, Toast.LENGTH_SHORT).show();
			} else {
				// 取得备份详细信息
				String strPath = backupInfo.getFilePath();
				String name = backupInfo.getFileName();
				String remark = backupInfo.getFileRemark();

				File file = new File(strPath + name);
				// An empty backup folder is ignored without any message to the user.
				if (file.isDirectory() && file.listFiles().length == 0) {
					return;
				}
				// 恢复数据列表presenter
				DataRestoreListViewPresenter presenter = new DataRestoreListViewPresenter();
				presenter.setContext(context);
				// 如果是个加密文件，则启动输入密码页面
				if (presenter.isCryptFile(name)) {
					presenter.startEnterPassWordActivity(name, remark, strPath, EnterPassWord.class);
				}
				// 非加密文件
				else {
					// 根据选择数据路径，进行文件处理
					presenter.handlerFolderFile(strPath, name, remark, DataDetailRestoreActivity.class);
				}
			}
		}
	};

	/**
	 * 当活动AACTIVITY启动时调用
	 * @param Bundle 状态
	 * @return Void 无 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置列表样式
		setContentView(R.layout.z_local_data);
		context = this;

		// 从新启动的Intent中，取得前续页面类型，与加载类型信息，
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key "startActiity" is read exactly as written; onBackPressed compares it
			// with InitBackupActivity's class string. A missing "type" extra keeps the default of
			// 3.
			startActivity = intent.getStringExtra("startActiity");
			loadType = intent.getIntExtra("type", loadType);
		}

		// 当前状态设置为加载中
		currentState = LIST_STATE.LIST_STATE_LOADING;
		// 显示加载中的动画界面
		showWaiting();
		// 启动列表刷新任务
		startLoadTask();
	}

	/**
	 * 启动列表刷新线程
	 * @param Void 空 
	 * @return Void 空 
	 */
	private void startLoadTask() {
		// The scan runs on its own thread and reaches the views only through myHandler.
		new RefreshRestoreListTask().start();
	}

	/**
	 * 启动删除数据的任务线程
	 * @param Void 空 
	 * @return Void 空 
	 */
	private void startDelTask() {
		new DeleteDataTask().start();
	}

	/**
	 * 刷新更新列表函数
	 * @param Void 空 
	 * @return Void 空 
	 */
	protected void setList() {

		// 取得ListView组件
		listView = (ListView) findViewById(R.id.localDataListView);

		// 设置顶部条，不显示全部选择-OK按钮
		findViewById(R.id.localDataTopBarOK).setVisibility(View.GONE);
		// Every empty list ends here whatever the current state, so a delete that removes the last
		// row also shows the empty view.
		if (items.size() < 1) { // 列表中无数据

			currentState = LIST_STATE.LIST_STATE_NO_DATA;
			// 隐藏列表
			listView.setVisibility(View.GONE);

			// 隐藏删除按钮
			findViewById(R.id.localDataTopBarDel).setVisibility(View.GONE);

			// 显示动画提示视图
			findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);

			// Dropping the adapter makes the next non-empty refresh create and attach a new one.
			myAdapter = null;

			// 无数据空列表提示信息界面
			findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.empty_icon);

			((TextView) findViewById(R.id.localDataWaitText)).setText(R.string.Empty);

			// 提示用户增加信息
			((TextView) findViewById(R.id.localDataWaitTextMore)).setText(R.string.OpenAutoBackup);
		} else {// 列表中有数据

			// 隐藏动画提示视图
			findViewById(R.id.localDataWaitView).setVisibility(View.GONE);

			// Delete mode reuses the existing adapter; rows redraw with toggle icons and no option
			// icon, and OK stays unclickable until updateSelectState finds a toggled row.
			if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {// 删除选择状态

				// 隐藏删除按钮
				findViewById(R.id.localDataTopBarDel).setVisibility(View.GONE);

				// 显示OK按钮
				findViewById(R.id.localDataTopBarOK).setVisibility(View.VISIBLE);
				// 不可点击
				findViewById(R.id.localDataTopBarOK).setClickable(false);

				myAdapter.notifyDataSetChanged();// 刷新列表
			} else {// 非删除模式
				// 显示删除按钮
				findViewById(R.id.localDataTopBarDel).setVisibility(View.VISIBLE);

				// 隐藏OK按钮
				findViewById(R.id.localDataTopBarOK).setVisibility(View.GONE);

				// The adapter is built once and afterwards only notified, because it reads the
				// items list directly.
				if (myAdapter == null) {
					myAdapter = new LocalDataListAdapter(context, items);
					listView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}

				// 显示列表
				listView.setVisibility(View.VISIBLE);
				// 设置列表点击监听器
				listView.setOnItemClickListener(onListItemClicklistener);
			}
		}
	}

	/**
	 * 顶部条的后退按钮点击事件响应
	 * @param View 后退按钮视图 
	 * @return Void 空 
	 */
	public void OnClickTopBarBack(View v) {
		onBackPressed();
	}

	/**
	 * 删除按钮点击事件响应
	 * @param View 删除按钮视图
	 * @return Void 空 
	 */
	public void OnClickTopBarDel(View v) {
		// 切换状态为删除选择模式
		currentState = LIST_STATE.LIST_STATE_DEL_SELECT;
		// Redrawing makes setBackupType replace each type icon with a delete toggle.
		setList();
	}

	/**
	 * 删除模式下OK按钮点击事件响应
	 * @param View OK按钮视图
	 * @return Void 空 
	 */
	public void OnClickTopBarOK(View v) {

		// 当前状态设置为删除文件中
		currentState = LIST_STATE.LIST_STATE_IN_DEL_ING;

		// Hiding OK at once means a second tap cannot start another delete thread.
		v.setVisibility(View.GONE);
		// 显示删除中...圈圈界面
		showDeleting();
		// 启动删除数据任务线程
		startDelTask();

	}

	/**
	 * 更新删除按钮状态<br>
	 * 删除模式下列表项的选择状态改变后，此方法用于确定列表中的项是否有被选择<br>
	 * 如果有，则OK按钮可以点击<br>
	 * 如果没有，则OK按钮不可以点击<br>
	 * @param Void 空 
	 * @return Void 空 
	 */
	private void updateSelectState() {
		// With three rows and only the second toggled, the loop stops at the second row with true;
		// clearing that toggle leaves every row false and OK disabled.
		boolean canBePress = false;
		for (LocalDataListItem item : items) {
			if (item.willBeDel()) {
				canBePress = true;
				break;
			}
		}

		ImageView ok = ((ImageView) findViewById(R.id.localDataTopBarOK));
		if (canBePress) {
			ok.setBackgroundResource(R.drawable.z_ok_actived);
		} else {
			ok.setBackgroundResource(R.drawable.z_ok);
		}
		ok.setClickable(canBePress);
	}

	/**
	 * 显示删除中的提示等待界面
	 * @param Void 空 
	 * @return Void 空 
	 */
	private void showDeleting() {

		// 隐藏按钮
		findViewById(R.id.localDataTopBarDel).setVisibility(View.GONE);
		findViewById(R.id.localDataTopBarOK).setVisibility(View.GONE);

		// 隐藏列表
		listView.setVisibility(View.GONE);

		// 显示等待视图
		findViewById(R.id.localDataWaitView).setVisibility(View.VISIBLE);
		// Unlike showWaiting, the list is hidden here because it may already be on screen.
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText)).setText(R.string.DialogDelSelFilesProcess);
		((TextView) findViewById(R.id.localDataWaitTextMore)).setText(R.string.Waiting_Message);
	}

	/**
	 * 显示刷新列表中的提示等待界面
	 * @param Void 空 
	 * @return Void 空 
	 */
	private void showWaiting() {
		// Runs only from onCreate before any list exists, so the list and wait view visibility are
		// left as the layout sets them.
		findViewById(R.id.localDataTopBarDel).setVisibility(View.GONE);
		findViewById(R.id.localDataTopBarOK).setVisibility(View.GONE);

		// 显示等待视图
		findViewById(R.id.localDataWaitIcon).setBackgroundResource(R.drawable.z_wait_gif);
		((TextView) findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
		((TextView) findViewById(R.id.localDataWaitTextMore)).setText(R.string.Waiting_Message);
	}

	/**
	 * Leaving delete mode does not clear the toggles: rows keep their curMidImage, so entering
	 * delete mode again shows the same rows selected. Otherwise stopFlag is set first, so a
	 * running load or multi-delete does not post MSG_DONE to a screen that is closing.
	 */
	@SuppressLint("Override")
	public void onBackPressed() {
		// 如果当前状态是删除模式
		if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {
			// 当前状态修改成显示状态。
			currentState = LIST_STATE.LIST_STATE_SHOW;
			// 刷新列表
			setList();
		}
		// 非删除模式
		else {
			// 设置加载列表线程停止标志
			stopFlag.setbStopLoadThread(true);

			// 如果开打此页面是从Activity InitBackupActivity跳转过来的，回跳也是回到此Activity
			if (startActivity != null && startActivity.equals(InitBackupActivity.class.toString())) {
				Intent in = new Intent(this, InitBackupActivity.class);

				// CLEAR_TOP with SINGLE_TOP brings an existing InitBackupActivity to the front and
				// finishes the activities above it, this one included, instead of stacking a new
				// copy.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 设置数据记事本图标列表
	 * 
	 * @param convertView 当前列表项视图
	 * @param info 当前条件下备份数据信息
	 */
	private void setNoteIcon(View convertView, BackupFileInfo info) {

		// Fourteen icon slots; all are hidden first because the row view may be recycled from
		// another backup.
		int[] ivID = { R.id.local_data_1, R.id.local_data_2, R.id.local_data_3, R.id.local_data_4, R.id.local_data_5,
				R.id.local_data_6, R.id.local_data_7, R.id.local_data_8, R.id.local_data_9, R.id.local_data_10,
				R.id.local_data_11, R.id.local_data_12, R.id.local_data_13, R.id.local_data_14 };

		// 设置不可见
		for (int i = 0; i < ivID.length; i++) {
			ImageView iv = (ImageView) convertView.findViewById(ivID[i]);
			iv.setVisibility(View.INVISIBLE);
		}

		// 是加密文件，不需要关心详细信息项
		if (!info.isSetPassword()) {
			int index = 0;
			List<RestoreDataItemInfo> datas = info.getDirInfo();
			if (datas == null) {
				return;
			}

			// Each data type of the backup takes the next slot from the left in list order, and
			// slots past the count stay hidden.
			for (RestoreDataItemInfo data : datas) {
				// 加载图标
				ImageView iv = (ImageView) convertView.findViewById(ivID[index]);
				iv.setBackgroundResource(CommonFunctions.getLocalDataNoteIconRes(data.getDataID()));

				iv.setVisibility(View.VISIBLE);

				index++;
			}
		}
	}

	/**
	 * 设置列表项的文件备注信息<br>
	 * 每个文件，可以设置个备注信息，那么恢复和查看时的列表项中，就会有显示<br>
	 * 如果是个加密文件，则显示【需要密码】提示
	 * @param convertView 当前列表项视图
	 * @param info 当前条件下备份数据信息
	 * @return Void 无
	 */
	private void setNote(View convertView, BackupFileInfo info) {

		// 取得备注信息视图
		TextView tvDay = (TextView) convertView.findViewById(R.id.localDataListItemNote);

		// 加密文件，显示需要密码
		if (info.isSetPassword()) {
			tvDay.setText(R.string.TipPass);
		}
		// 非加密文件，显示备注信息
		else {
			String note = "";
			if (info.getFileRemark() != null) {
				note = info.getFileRemark();

				// A remark of 12 or more characters is cut to its first 10 plus an ellipsis, so a
				// 12-character remark shows 10 characters and "…", while an 11-character remark is
				// shown whole.
				if (note.length() > 11) {
					note = note.substring(0, 10);
					note = note + "\u2026";
				}
			}
			tvDay.setText(note);
		}
	}

	/**
	 * 设置列表项的时间信息<br>
	 * @param convertView 当前列表项视图
	 * @param info 当前条件下备份数据信息
	 * @return Void 无
	 */
	private void setViewDate(View convertView, BackupFileInfo info) {

		String fileName = info.getFileName();

		// The file name is tried first as a 14-digit timestamp; any other name falls back to the
		// last-modified string.
		boolean ok = setDateByFileName(convertView, fileName);
		if (!ok) {
			setDateByModifyTime(convertView, info.getLastModifyDate());
		}
	}

	/**
	 * 通过最后修改时间来设置列表项的时间信息
	 * @param convertView 当前列表项视图
	 * @param lastModifyDate 最后修改时间
	 * @return Void 无
	 */
	private void setDateByModifyTime(View convertView, String lastModifyDate) {
		// Keeps characters 0–7 and the pairs at 9–10, 12–13 and 15–16, dropping the separators at
		// 8, 11 and 14 to build the same 14-digit form; the input must be at least 17 characters
		// long.
		String str = lastModifyDate.substring(0, 8);

		str = str + lastModifyDate.substring(9, 11);
		str = str + lastModifyDate.substring(12, 14);
		str = str + lastModifyDate.substring(15, 17);

		setDateByFileName(convertView, str);
	}

	/**
	 * 通过文件的名字来设置列表项的时间信息
	 * @param convertView 当前列表项视图
	 * @param time 最后修改时间
	 * @return boolean 
	 */
	private boolean setDateByFileName(View convertView, String time) {

		// 14位数字
		if (time.length() != 14) {
			// Only the length is checked here; a non-digit character makes Integer.valueOf throw,
			// and the catch below turns that into false.
			return false;
		}

		try {
			String y = time.substring(0, 4);
			String m = time.substring(4, 6);
			String d = time.substring(6, 8);

			String hh = time.substring(8, 10);
			String mm = time.substring(10, 12);
			String ss = time.substring(12, 14);

			int year = Integer.valueOf(y);
			int month = Integer.valueOf(m);
			int day = Integer.valueOf(d);

			int hour = Integer.valueOf(hh);
			int minute = Integer.valueOf(mm);
			int second = Integer.valueOf(ss);

			System.out.println("year:" + year + ",month:" + month + ",day:" + day + ",hour:" + hour + ",minute:"
					+ minute + ",second:" + second);

			// A month outside 1–12 gives null, so a name with "13" in positions 4–5 returns false
			// and the caller falls back to the modify time.
			String monthStr = getMonthStr(month);
			if (monthStr != null) {

				TextView tvDay = (TextView) convertView.findViewById(R.id.localDataListItemDay);
				// The day is shown as a parsed number, so "07" appears as "7", while the time
				// keeps its leading zeros because it uses the raw substrings.
				tvDay.setText(day + "");

				TextView tvMonth = (TextView) convertView.findViewById(R.id.localDataListItemMonth);
				tvMonth.setText(monthStr);

				TextView hhmmss = (TextView) convertView.findViewById(R.id.localDataListItemHHMMSS);
				StringBuffer sb = new StringBuffer();

				sb.append(hh).append(":").append(mm).append(":").append(ss);
				hhmmss.setText(sb.toString());

				return true;
			}
		}

		catch (Exception e) {
		}
		return false;
	}

	/**
	 * 通过月份的数字取得对应的月份名称
	 * @param int 输入月份的数字
	 * @return String 对应的名字 
	 */
	public String getMonthStr(int month) {

		if (month < 1 || month > 12) {
			return null;
		}

		int[] months = { R.string.January, R.string.February, R.string.March, R.string.April, R.string.May,
				R.string.June, R.string.July, R.string.August, R.string.September, R.string.October, R.string.November,
				R.string.December };

		// Month 3 maps to months[2], the March string.
		return getString((months[month - 1]));
	}

	/**
	 * 下拉框按钮点击的响应
	 * @param View 下拉框按钮视图
	 * @param LocalDataListItem 当前点击项
	 * @return Void 空 
	 */
	public void showPopup(View v, final LocalDataListItem item) {

		// The menu has a single Delete entry, and the clicked entry's tag carries its string id.
		List<Integer> options = new ArrayList<Integer>();
		options.add(R.string.DeleteMenu);

		PopupWindowMenu menu = new PopupWindowMenu(this, options, new View.OnClickListener() {

			public void onClick(View v) {
				Integer stringID = (Integer) v.getTag();
				if (stringID == R.string.DeleteMenu) {
					// 弹出提示
					String msg = String.format(getString(R.string.filewouldbedeleted), item.getBackupInfo()
							.getFileName());
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

					// 启动删除线程，执行删除任务，删除成功后在适配器的列表中移除当前项
					DelTask task = new DelTask(item.getBackupInfo().getFilePath() + File.separator
							+ item.getBackupInfo().getFileName());
					task.item = item;
					task.start();
				}
			}
		});

		menu.createPopupWindow();
		menu.showOperationPopupWindow(v, 5, -8, 0);

	}

	/**
	 * 不同类型备份文件的删除线程实现
	 */
	class DelTask extends Thread {
		/**
		 * Set by the constructor; item is assigned by the caller before start and is the row
		 * removed on success.
		 */
		String path;
		LocalDataListItem item;

		public DelTask(String path) {
			this.path = path;
		}

		public void run() {
			File file = new File(path);
			boolean ret;

			// A folder backup is removed as a whole with delDir, and a single file with delFile.
			if (file.isDirectory()) {
				ret = FileHelper.delDir(path);
			} else {
				ret = FileHelper.delFile(path);
			}

			String resultStr;
			if (ret) {
				resultStr = file.getName() + " " + getString(R.string.files_deleted);
			} else {
				resultStr = file.getName() + " " + getString(R.string.BackResFail);
			}

			final String s = resultStr;

			// The toast and the list change are posted with runOnUiThread because run executes on
			// the worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
					if (ret) {
						// 在适配器的列表中，移除当前项
						items.remove(item);
						if (items.size() < 1) {// 移除当前项后，列表中没有数据了
							// 为该空列表做出提示
							setList();
						} else {// 列表中还有数据
								// 刷新列表即可
							myAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	/**
	 * 列表项，同时响应列表项中图标按钮的点击事件
	 */
	private class LocalDataListItem implements View.OnClickListener {
		private BackupFileInfo backupInfo;

		/**
		 * Holds both the middle icon to draw and the delete selection; z_mid_del_selected means
		 * the row is chosen for deletion.
		 */
		private int curMidImage = R.drawable.z_backup_type_normal;

		public LocalDataListItem(BackupFileInfo info) {
			backupInfo = info;
		}

		/**
		 * 校验该文件是否可删除，仅限于删除模式<br>
		 * 删除模式下点击中间图标按钮时，切换该项的选择状态<br>
		 * 所以这个方法，用于判断当前列表项是否是选择状态
		 * @param Void 空 
		 * @return boolean 是否被选择删除
		 */
		public boolean willBeDel() {
			return curMidImage == R.drawable.z_mid_del_selected;
		}

		/**
		 * Writes date, remark, data-type icons, middle icon and option icon onto the given view,
		 * which may be recycled from another row.
		 */
		public View getView(View convertView) {

			// 设置时间
			setViewDate(convertView, backupInfo);
			// 设置备注
			setNote(convertView, backupInfo);
			// 设置数据记事本图标列表
			setNoteIcon(convertView, backupInfo);

			setBackupType(convertView, backupInfo);

			setOption(convertView);

			return convertView;
		}

		private void setOption(View convertView) {
			ImageView option = (ImageView) convertView.findViewById(R.id.localDataListItemOptionIcon);
			// In delete mode the option icon is hidden, so the single-row popup cannot run during
			// a multi-selection.
			if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {
				option.setVisibility(View.GONE);
			} else {
				option.setVisibility(View.VISIBLE);
				option.setOnClickListener(this);
			}
		}

		public BackupFileInfo getBackupInfo() {
			return backupInfo;
		}

		public void onClick(View v) {

			switch (v.getId()) {
			// 中间图标点击
			case R.id.localDataListItemMidIcom:

				if (curMidImage == R.drawable.z_mid_del) {// 当前为普通状态

					// 修改当前图标为选择删除状态
					curMidImage = R.drawable.z_mid_del_selected;
					// 设置视图
					v.setBackgroundResource(curMidImage);
					// 更新删除按钮状态
					updateSelectState();
					// The break keeps the second test below from flipping the icon straight back.
					break;
				}
				if (curMidImage == R.drawable.z_mid_del_selected) {// 当前为选择删除状态

					// 修改当前图标为普通状态
					curMidImage = R.drawable.z_mid_del;
					// 设置视图
					v.setBackgroundResource(curMidImage);
					// 更新删除按钮状态
					updateSelectState();
				}
				break;
			// The row is the listener for both of its icons, and the view id tells them apart.
			case R.id.localDataListItemOptionIcon:
				showPopup(v, this);
				break;
			default:
				break;
			}
		}

		/**
		 * 设置文件类型的图标
		 * 
		 * @param convertView 列表项视图
		 * @param backupInfo 备份文件信息
		 * @return Void 空
		 */
		private void setBackupType(View convertView, BackupFileInfo backupInfo) {
			int resID = R.drawable.z_backup_type_normal;
			ImageView iv = (ImageView) convertView.findViewById(R.id.localDataListItemMidIcom);
			// The listener is cleared on every bind because a recycled view may still carry
			// another row's toggle listener from delete mode.
			iv.setOnClickListener(null);
			iv.setClickable(false);

			if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {

				// A row entering delete mode starts unselected, but a row already toggled keeps
				// its selection across redraws.
				if (curMidImage == R.drawable.z_mid_del || curMidImage == R.drawable.z_mid_del_selected) {
				} else {
					curMidImage = R.drawable.z_mid_del;
				}

				// 设置删除模式下的图标
				iv.setBackgroundResource(curMidImage);

				iv.setOnClickListener(this);
			}
			// 文件加密
			else if (backupInfo.isSetPassword()) {
				iv.setBackgroundResource(R.drawable.z_backup_type_password);
			}

			else {
				// Types 1, 2 and 3 pick the auto, friends and change-phone icons; any other value
				// keeps the normal icon.
				switch (backupInfo.getBackupType()) {
				case 1:
					resID = R.drawable.z_backup_type_auto;
					break;
				case 2:
					resID = R.drawable.z_backup_type_friends;
					break;
				case 3:
					resID = R.drawable.z_backup_type_change_phone;
					break;
				}

				iv.setBackgroundResource(resID);
			}
		}

	}

	/**
	 * 刷新列表的任务线程类
	 */
	private class RefreshRestoreListTask extends Thread {

		public void run() {

			// Removes this folder under the data path before the scan.
			FileHelper.delDir(PathInfo.getDataFullPath() + "hippopotomonstrosesquippedaliophobia");

			DataRestoreFileInfo drfi = DataRestoreFileInfo.getInstance();

			// loadType comes from the "type" extra and defaults to 3.
			List<BackupFileInfo> mFiles = drfi.getFileInfoFromPath(context, loadType);

			LocalDataListItem item;
			items.clear();

			for (BackupFileInfo info : mFiles) {
				// The data types of each plain backup, read from its folder, give its row icons.
				if (!info.isSetPassword()) {
					info.setDirInfo(new RestoreFilesDetailPresenter().getRestoreApps(context, info.getFileName(), info.getFilePath()));
				}
				item = new LocalDataListItem(info);
				items.add(item);
			}

			// If the user has already left, no MSG_DONE is posted, so setList never runs for a
			// closing screen.
			if (!stopFlag.isbStopLoadThread()) {
				Message message = new Message();
				message.what = BackupCommonUtils.MSG_DONE;

				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 通过删除线程，删除选择的列表项
	 */
	private class DeleteDataTask extends Thread {

		public void run() {

			// Successful deletes are collected and removed after the loop, because removing from
			// items inside the for-each would throw ConcurrentModificationException.
			List<LocalDataListItem> deleted = new ArrayList<LocalDataListItem>();

			for (LocalDataListItem item : items) {
				if (!item.willBeDel())
					continue;

				// Checked before each file, so leaving the screen stops the remaining deletes;
				// files already deleted stay gone, but items is left unchanged.
				if (stopFlag.isbStopLoadThread()) {
					return;
				}

				String path = item.getBackupInfo().getFilePath() + File.separator + item.getBackupInfo().getFileName();

				File file = new File(path);
				boolean ret;

				if (file.isDirectory()) {
					ret = FileHelper.delDir(path);
				} else {
					ret = FileHelper.delFile(path);
				}

				String str;
				if (ret) {
					deleted.add(item);
					str = file.getName() + " " + context.getString(R.string.BackResSuccess);
				} else {
					// A file that fails stays in items and keeps its selection.
					str = file.getName() + " " + context.getString(R.string.BackResFail);
				}

				CommonFunctions.sendDetailMsg(context, myHandler, str);
			}

			if (stopFlag.isbStopLoadThread()) {
				return;
			} else {
				// After MSG_DONE the handler sets the show state, so the screen leaves delete mode
				// with only the failed rows left.
				for (LocalDataListItem delItem : deleted) {
					items.remove(delItem);
				}

				Message message = new Message();
				message.what = BackupCommonUtils.MSG_DONE;

				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 列表的ADAPTER
	 */
	private class LocalDataListAdapter extends BaseAdapter {

		/**
		 * The activity's items list itself, not a copy.
		 */
		private List<LocalDataListItem> listData = null;

		private LayoutInflater mInflater;

		public LocalDataListAdapter(Context context, List<LocalDataListItem> items) {

			mInflater = LayoutInflater.from(context);

			listData = items;
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				// New views are inflated without a parent; a recycled convertView is reused as it
				// is and fully rebound by the row.
				view = mInflater.inflate(R.layout.z_local_data_list_item, null);
			} else {
				view = convertView;
			}

			return listData.get(position).getView(view);
		}

		/**
		 * 在选择删除模式下，列表项不使能
		 * 
		 * @param position 选择的项的位置
		 * @return boolean 是否使能
		 */
		@Override
		public boolean isEnabled(int position) {
			// Disabling rows in delete mode stops list item clicks, while the middle icon still
			// receives its own clicks.
			if (currentState == LIST_STATE.LIST_STATE_DEL_SELECT) {
				return false;
			}
			return true;
		}
	}
}
