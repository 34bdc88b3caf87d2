/*
 * Android list screen that shows the backed-up apps that can be restored. The user checks apps,
 * then restores or deletes them. onCreate shows a waiting dialog and starts myThread. myThread
 * fills mapList through the presenter and posts a finsh message to myHandler. myHandler then binds
 * the adapter and listeners, picks the restore method and refreshes the title and menu. Deleting
 * follows a confirmation dialog and runs RestoreFileDeletedThread. That thread signals mHandler,
 * which starts myThread again to reload the list. While m_bHoldEvent is set, key, touch, trackball
 * and accessibility dispatch is swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsListRestoreActivity extends ListActivity implements ControlEventActivity{
	public static final int PROCESSRESTORE = 2;
	/**
	 * Progress dialog shown while apps are deleted. It is dismissed by the finsh handling in
	 * myHandler once the reload after the delete completes.
	 */
	private ProgressDialog deletingDialog = null;
	private ListActivityTitle title;
	private ListView listView = null;
	private TextView empty;
	private TwoLineContainsPicAdapter adapter;
	// 0: restore through the installer, 1: restore through pm install
	private int mRestoreMethord = 1;
	private ProgressDialog dialog = null;
	private Context currentContext = null;
	/**
	 * Message code that myThread sends to myHandler when the list has finished loading.
	 */
	private final int finsh = 100;
	/**
	 * Reassigned by every load. Each row map carries at least "apkDir" and "appName", which the
	 * long-click share reads. Its size decides whether delete and restore appear in the menu.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String,Object>>();
	private AppsListRestoreActivityPresenter mPresenter = new AppsListRestoreActivityPresenter();
    /**
     * The apk file to share.
     */
	private File apkFile = null;
	/**
	 * Runs on the thread that created the activity, which is the UI thread. It builds a new
	 * adapter on every load, so a reload after a delete rebinds the list to the new mapList.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == finsh) {
				adapter = new TwoLineContainsPicAdapter(currentContext,
						R.layout.icon_twoline_checkbox, mapList, 4);
				setListAdapter(adapter);
				listView.setOnItemClickListener(mcheckItemListener);
		        // Sharing an apk by long click is only wired up when the debug config is on.
		        if(ApplicationConfig.getInstance().isDubeg())
				{
		        	listView.setOnItemLongClickListener(mItemLongClickListener);
				}
		        // Do not dismiss the dialog once the activity is finishing.
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}
				// Stays non-null after the first delete, so later loads dismiss it again. Calling
				// dismiss on a dialog that is not showing has no effect.
				if (deletingDialog != null) {
					deletingDialog.dismiss();
				}
				super.handleMessage(msg);
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// Runs after the adapter is set. It chooses the restore method, attaches the empty
				// view, and updates the title and the toast.
				AppsListRestoreActivity.this.setRestoreDetailDescription();
				mPresenter.setActivity(AppsListRestoreActivity.this);
				// Makes onPrepareOptionsMenu run again with the new mapList size, which shows or
				// removes the delete and restore items.
				invalidateOptionsMenu();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or it is not applied.
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if (!supportZteTheme){
			setTheme(R.style.TitleTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		currentContext = this;
		// The presenter needs the context before showWaitingDialog is called in
		// LoadAppsRestoresList.
		mPresenter.setContext(currentContext);
		title = new ListActivityTitle(this, this, selectListener);
		title.setInfoTextViewVisibility();
		LoadAppsRestoresList();
	}

	/**
	 * The waiting dialog stays up until myHandler dismisses it after myThread posts finsh.
	 */
	private void LoadAppsRestoresList() {
		dialog = mPresenter.showWaitingDialog();
		new Thread(new myThread()).start();
	}

	/**
	 * Shows its warning under the same socket check that switches the restore method to the
	 * installer.
	 */
	private void setToast() {
		if (!CommonFunctions.isBSocket6939IsListen()) {
			Toast.makeText(currentContext,
					getString(R.string.AppCannotRestoreData),
					Toast.LENGTH_LONG).show();
		}
	}

	private void setRestoreDetailDescription() {
		// mRestoreMethord is only ever set to 0 in this class. Once the check fails, later reloads
		// keep using the installer even if the socket listens again.
		if (!CommonFunctions.isBSocket6939IsListen()) {
			mRestoreMethord = 0;
		}
		mPresenter.setmRestoreMethord(mRestoreMethord);
		this.getEmptyView();
		mPresenter.setOtherView();
		this.setCustomTitle();
		this.setToast();
	}

	private void setCustomTitle() {
		String spaceInfo = mPresenter.getTitleString();
		title.setSelectTextView(spaceInfo);
		boolean bMarkAll =  mPresenter.isMarkAll();
		title.setSelectAllImage(bMarkAll);
	}
	/**
	 * Click handler for the select-all control in the title. It toggles all marks through the
	 * presenter, then redraws the count text and the select-all image.
	 */
	View.OnClickListener selectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPresenter.handlerMarkAll(true);
			setCustomTitle();
		}
	};
	/**
	 * Activity on layout logical handle or data handle such as click event , show the dialog, etc
	 * If the event has been executed, then the event may be hold.
	 * It is necessary for some business logic. So need a flag to hold the event when the event has been executed. 
	 */	
	private boolean m_bHoldEvent = false;
	/**
	 * If the event has been executed, then the event may be hold.
	 * It is necessary for some business logic. 
	  */
	@Override
	public void setHoldEventFlag(){ 
		m_bHoldEvent = true;
	}
	/**
	 * If the event has been hold, then the event may be reset.
	 * It is necessary for some business logic. 
	 */
	@Override
	public void resetHoleEventFlag(){ 
		m_bHoldEvent = false;
	}
	
	private void getEmptyView() {
		empty = (TextView) findViewById(R.id.backup_empty);
		mPresenter.setLayoutView(empty);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// An empty list removes both items from the menu instead of hiding them. The next
		// invalidateOptionsMenu after a non-empty load finds them again because
		// onCreateOptionsMenu inflated them.
		if (mapList != null && mapList.size() > 0) {
			MenuItem deleteItem = menu.findItem(R.id.menu_delete);
			// The item gets a custom action view. Taps on it go to deleteItemListener or
			// restoreItemListener, which repeat the menu_delete and menu_restore cases below.
			bindMenuItemAction(this, deleteItem, deleteItemListener,R.drawable.ic_menu_delete_holo_dark, R.string.Log_deleteLogTitle);
		
			MenuItem restoreItem = menu.findItem(R.id.menu_restore);
			bindMenuItemAction(this, restoreItem, restoreItemListener,R.drawable.ic_menu_restore, R.string.App_Restore);
		} else {
			menu.removeItem(R.id.menu_delete);
			menu.removeItem(R.id.menu_restore);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void bindMenuItemAction(Context context, MenuItem item,
			View.OnClickListener listener, int drawableIds,	int resIds) {
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		
		View view = inflater.inflate(R.layout.option_menu_style, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		icon.setImageResource(drawableIds);
		TextView text = (TextView) view.findViewById(R.id.title);
		text.setText(resIds);
		view.setOnClickListener(listener);
		item.setActionView(view);
		item.setVisible(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.option_restore_delete, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			backToPreviousActivity();

			break;
		}
		case R.id.selectAll: {
			// The icon is set from the negation of handlerMarkAll's return value.
			boolean bRet = mPresenter.handlerMarkAll(true);
			setSelectAllImage(item, !bRet);
			break;
		}
		case R.id.menu_previous: {
			backToPreviousActivity();

			break;
		}
		case R.id.menu_restore: {
			if (mPresenter.getSelectCount() <= 0) {
				Toast.makeText(AppsListRestoreActivity.this, R.string.select_app_msg, Toast.LENGTH_SHORT).show();
			} else {
				// 0 restores through the installer. 1 restores through pm install, with AppProcess
				// passed to the presenter. Any other value does nothing.
				if (mRestoreMethord == 0) {
					mPresenter.handlerRestoreAppsInstall();
				} else if (mRestoreMethord == 1) {
					mPresenter.handlerRestoreAppsPmInstall(AppProcess.class);
				}
			}
			break;
		}
		case R.id.menu_delete: {
			if(mPresenter.getSelectCount() <= 0)
			{
				mPresenter.showNoSelectedApp(m_bHoldEvent);
			}
			else
			{
				mPresenter.showDeleteAppsDialog(m_bHoldEvent, deleteAppsListener);
			}
			break;
		}
		default:{
			flag = super.onContextItemSelected(item);
			break;}
		}
		return flag;
	}

	private void setSelectAllImage(MenuItem item, boolean bRet) {
		if (bRet) {
			item.setIcon(R.drawable.ic_markall_selected);
		} else {
			item.setIcon(R.drawable.ic_markall);
		}

	}
	
	View.OnClickListener deleteItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mPresenter.getSelectCount() <= 0){
				mPresenter.showNoSelectedApp(m_bHoldEvent);
			}
			else{
				mPresenter.showDeleteAppsDialog(m_bHoldEvent, deleteAppsListener);
			}
			
		}
	};

	View.OnClickListener restoreItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (mPresenter.getSelectCount() <= 0){
				Toast.makeText(AppsListRestoreActivity.this, R.string.select_app_msg, Toast.LENGTH_SHORT).show();
			}
			else if (mRestoreMethord == 0) {
				mPresenter.handlerRestoreAppsInstall();
			} else if (mRestoreMethord == 1) {
				mPresenter.handlerRestoreAppsPmInstall(AppProcess.class);
			}
		}
	};

	/**
	 * Item click event of the app list.
	 **/	
	private AdapterView.OnItemClickListener mcheckItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// The presenter toggles the mark at this position. notifyDataSetChanged redraws the
			// checkboxes, and the title picks up the new selected count.
			mPresenter.handlerItemClick(position, true);
			adapter.notifyDataSetChanged();
			setCustomTitle();
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The path and name come from the clicked row's map. The share uses a file URI built
			// from that path.
			String apkDir = (String) mapList.get(position).get("apkDir");
			String apkName = (String) mapList.get(position).get("appName");
			apkFile = new File(apkDir);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_title));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkFile));
			startActivity(Intent.createChooser(intent, getString(R.string.share_title) + " " + apkName));
			// Returning true consumes the long click. This listener is only attached
			// when the debug config is on.
			return true;
		}
	};

	private DialogInterface.OnClickListener deleteAppsListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			// While events are held, the confirmation is ignored and the dialog stays open.
			if (m_bHoldEvent) return;
			dialog.dismiss();
			deletingDialog = mPresenter.showAppDeletingDialog();
			RestoreFileDeletedThread thread = new RestoreFileDeletedThread();
			thread.start();
		}
	};
	/**
	 * Any message from the delete thread lands here. It shows the toast and reloads the list. The
	 * reload's finsh message then dismisses deletingDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			Toast.makeText(currentContext, getString(R.string.files_deleted), Toast.LENGTH_LONG).show();
			new Thread(new myThread()).start();
			super.handleMessage(msg);
		}
	};

	class RestoreFileDeletedThread extends Thread {
		public void run() {
			try {
				mPresenter.deleteApps();
				// This is sent when deleteApps returns, and also after an exception has been
				// printed, so the reload runs and the deleting dialog is dismissed.
				mHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	class myThread implements Runnable {
		public void run() {
			Message message = new Message();
			message.what = finsh;

			// listView is first assigned here. myHandler dereferences it, so it relies on this run
			// having completed before finsh is handled.
			listView = getListView();
			mPresenter.setListView(listView);
			
			long startTime = System.currentTimeMillis();
			// The load time is logged in milliseconds.
			mapList = mPresenter.loadAppsList();
			Logging.d("load restore app time :" + (System.currentTimeMillis() - startTime));

			// Posted only after mapList has been replaced, so the handler binds the new list.
			myHandler.sendMessage(message);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, while the list may
		// still be loading on the worker thread.
		mPresenter.setSDCardBroadcastReceiver(this);
		mPresenter.handlerNextRestoreForInstall(LauncherActivity.class, true);
	}

	@Override
	protected void onDestroy() {
		// The waiting dialog is dismissed if showing, so it is not left attached to the destroyed
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void backToPreviousActivity() {
		// Behaves exactly like the system back key. It is used by both the home and the previous
		// menu entries.
		super.onBackPressed();
	}

	/**
	 * deal key event.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the key event without delivering it. The flag changes only
		// through setHoldEventFlag and resetHoleEventFlag.
		if (m_bHoldEvent) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// While held, accessibility population is reported as handled without the default content.
		if (m_bHoldEvent) {
			return true;
		} else {
			return super.dispatchPopulateAccessibilityEvent(event);
		}
	}
	/**
	 * deal touch event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While held, touches are consumed, so list clicks and menu action views get nothing.
		if (m_bHoldEvent) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	/**
	 * deal track ball event.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		// Trackball events are swallowed under the same flag as keys and touches.
		if (m_bHoldEvent) {
			return true;
		} else {
			return super.dispatchTrackballEvent(ev);
		}
	}
}
