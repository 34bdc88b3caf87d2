/*
 * Shows the contents of one backup as a checkable list built from RestoreFilesDetailPresenter's
 * data list, and lets the user restore, share or delete. Row clicks and select-all are handed to
 * the presenter, and then the custom title and options menu are refreshed from the presenter's
 * state. Restore, from the menu or the bound next listener, asks the presenter to start Process
 * when at least one row is selected. Share sends the presenter's contact file as a vCard. Deletion
 * runs the confirm dialog, then RestoreThread, then mHandler, and reopens the restore view so the
 * list refreshes. A hold flag blocks input and dialog buttons.
 */
package com.talletia.backup.view_blueBG;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.RestoreFilesDetailPresenter;
import com.talletia.backup.presenter.SDCardBroadcastReceiver;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.List;
import java.util.Map;

public class RestoreFilesDetail extends ListActivity implements ControlEventActivity
{
	/**
	 * Dialog ids for onCreateDialog: 1 is the delete confirmation, 2 the progress spinner and 3
	 * the restore prompt. DIALOG_RESTORE_PROMPT and DIALOG_DELETING both equal 2, so both names
	 * refer to the spinner.
	 */
	protected final int DIALOG_DELETE_FILE = 1;
	private static final int DIALOG_RESTORE_PROMPT = 2;
	private RestoreFilesDetailPresenter mPresenter;
	private List<Map<String, Object>> resultMapList = null;
	private TwoLineContainsPicAdapter adapter = null;
	private Context currentContext;
	private ListActivityTitle title;
	private String name;
	// handler传递过来的消息
	private final int MSG_DELFILEFINISH = 1;//自定义的int值，用于接下来的Message对象的what值
	private final int DIALOG_DELETING = 2;
	private final int DIALOG_RESORE_FILE = 3;
	private boolean m_bHoldEvent = false;
	
	/**
	 * markAllClick reports the new state, and the title's select-all image is set to its negation.
	 * setSelectAllImage uses the same mapping, where false shows the selected icon.
	 */
	View.OnClickListener selectListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			boolean bRet = mPresenter.markAllClick(adapter);
			//refresh title info
			title.setSelectAllImage(!bRet);
			String spaceInfo = mPresenter.getTitleString();
			title.setSelectTextView(spaceInfo);
		}

	};
	View.OnClickListener nextItemListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// With nothing selected, only a toast is shown.
			if (mPresenter.getSelectCount() <= 0)
			{
				Toast.makeText(RestoreFilesDetail.this, R.string.HistoryDataTypeContent, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The hold flag is passed along so the presenter can decide whether to act, and
				// Process is the activity it starts.
				mPresenter.handleNextButtonClick(m_bHoldEvent,Process.class);
			}
		}

	};
	
	View.OnClickListener shareItemListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{			
			share();
		}

	};

	/**
	 * ListItem点击事件
	 */
	private AdapterView.OnItemClickListener checkListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// After the presenter toggles the row, the title text and select-all image are
			// recomputed. The menu is invalidated so onPrepareOptionsMenu rebinds it, because the
			// share item depends on the selection.
			mPresenter.handlerItemClick(adapter,position,true);
            String spaceInfo = mPresenter.getTitleString();
			title.setSelectTextView(spaceInfo);
			boolean isSelectedAll = mPresenter.isMarkAll();
			title.setSelectAllImage(isSelectedAll);
			invalidateOptionsMenu();
		}
		
	};

	/**
	 * handler实现
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// MSG_DELFILEFINISH is the only message handled. The handler is created with the
			// activity, so it runs on the main thread, where dialogs and activity starts are
			// allowed.
			switch(msg.what)
			{
				case MSG_DELFILEFINISH:
					// 注销进度对话框
					removeDialog(DIALOG_RESTORE_PROMPT);
					//刷新源文件列表
					//模拟用户操作，再次进入历史数据界面,以实现刷新功能
					Intent in = new Intent(RestoreFilesDetail.this,
                            ApplicationConfig.getInstance().getDataRestoreViewByChooseMode());
					// CLEAR_TOP brings back the restore view that ApplicationConfig selects and
					// closes this screen above it, which shows the list again with fresh contents.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public RestoreFilesDetail()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView for it to apply.
		boolean supportZteTheme = UtilThemeZte
				.supportZTETheme(RestoreFilesDetail.this);
		if (!supportZteTheme) {
			setTheme(R.style.TitleTheme);
		}	
		super.onCreate(savedInstanceState);
		mPresenter = new RestoreFilesDetailPresenter();
		mPresenter.setContext(this, this);
		currentContext = this;
		setContentView(R.layout.list_layout);
		
		setListView();
		// The row count is read after setListView. If the presenter returned no data, no adapter
		// is set and the count passed on is 0.
		mPresenter.setListViewCount(getListView().getCount());
		setCustomTitle();
	}

	private void setCustomTitle()
	{
		// The title is built after the presenter knows the row count, so its text and select-all
		// image match the list.
		title = new ListActivityTitle(this, this, selectListener);
		title.setInfoTextViewVisibility();
		String spaceInfo = mPresenter.getTitleString();
		title.setSelectTextView(spaceInfo);
		boolean isSelectedAll = mPresenter.isMarkAll();
		title.setSelectAllImage(isSelectedAll);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				gotoPrevious();
				break;
			case R.id.next:
			case R.id.menu_restore:
				// Same guard as nextItemListener: a toast when nothing is selected, otherwise the
				// presenter starts Process.
				if (mPresenter.getSelectCount() <= 0)
				{
					Toast
							.makeText(
									this,
									R.string.HistoryDataTypeContent,
									Toast.LENGTH_SHORT).show();
				}
				else
				{
					mPresenter.handleNextButtonClick(m_bHoldEvent,Process.class);
				}
				break;
			case R.id.selectAll:
				// Unlike the title button, the menu path only changes the item icon and leaves the
				// title text as it was.
				boolean bRet = mPresenter.markAllClick(adapter);
                setSelectAllImage(item, bRet);
				break;
			case R.id.menu_previous:
				gotoPrevious();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void setSelectAllImage(MenuItem item, boolean bRet) {
		if(!bRet)
		{
			item.setIcon(R.drawable.ic_markall_selected);
		}
		else
		{
			item.setIcon(R.drawable.ic_markall);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.option_restore, menu);
		return true;
	}

	/**
	 * 绑定选项菜单的菜单项
	 * @param menu 选项菜单
	 * @return true
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// This runs on every invalidateOptionsMenu call. Share stays visible only when
		// selected-contacts backup is enabled in the config and the presenter reports contacts.
		MenuItem item = menu.findItem(R.id.menu_restore);
		mPresenter.bindMenuItemAction(this, item, nextItemListener, R.string.App_Restore, R.drawable.ic_menu_restore);

		MenuItem itemShare = menu.findItem(R.id.menu_share);
		if (ApplicationConfig.getInstance().isSelContactsBakEnabled() && mPresenter.hasContacts())
			mPresenter.bindMenuItemAction(this, itemShare, shareItemListener, R.string.share_title, R.drawable.ic_menu_share);
		else
			itemShare.setVisible(false);
        return true;
    }
	
	/**
	 * 设置分享的显示内容
	 */
	private void share() {    
        // Sends the presenter's contact file as a file Uri with the vCard MIME type, through a
        // chooser titled with the share title followed by the contacts label.
        Intent intent = new Intent(Intent.ACTION_SEND);    
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.share_title));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mPresenter.getContactFile()));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title) + " "+ getString(R.string.Sel_Contacts)));  
	}	

	/**
	 * 设置列表
	 */
	private void setListView()
	{
		// When the presenter returns null, no adapter or click listener is installed.
		resultMapList = mPresenter.getDataList();
		if(resultMapList!=null)
		{
			adapter = new TwoLineContainsPicAdapter(this,R.layout.icon_twoline_checkbox, resultMapList,
					1);
			setListAdapter(adapter);
			ListView listView = getListView();
			listView.setOnItemClickListener(checkListener);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		super.onCreateDialog(id);
		AlertDialog dialogConfirm;
		switch (id)
		{
			case 1:
				//提示是否删除文件的对话框
				String buffer = this.getString(R.string.filewouldbedeleted).toString();
				buffer = String.format(buffer, name);
				//构建一个dialog框
				dialogConfirm = new AlertDialog.Builder(this)
						.setTitle(R.string.DialogDelFileTitle).setMessage(buffer)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// While events are held, OK does nothing. Otherwise the spinner
								// opens before the thread starts, and the confirmation dialog is
								// then removed.
								if(!m_bHoldEvent)
								{
									showDialog(DIALOG_RESTORE_PROMPT);
		
									RestoreThread bkThread = new RestoreThread();
									bkThread.start();
									removeDialog(DIALOG_DELETE_FILE);
								}
							}
						})
						.setNegativeButton(R.string.CANCLE, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if(!m_bHoldEvent)
								{
									removeDialog(DIALOG_DELETE_FILE);
								}
							}
						})
						.create();
				return dialogConfirm;
			case 2:
				// An indeterminate spinner, because the recursive delete reports no progress.
				ProgressDialog dialog = new ProgressDialog(this);

				dialog.setTitle(R.string.DialogDelSelFilesTitle);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.DialogDelSelFilesProcess));
				dialog.setIndeterminate(true);

				return dialog;
			case 3:
				// Both buttons start Process. The retain button first removes dialog id 2.
				dialogConfirm = new AlertDialog.Builder(this)
						.setTitle(R.string.RestoreDataMsgTitle).setMessage(R.string.ProcessRestoreContent)
						.setPositiveButton(R.string.RestoreCover, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{		
								if(!m_bHoldEvent)
								{
									mPresenter.startProcessActivity(Process.class);
								}
							}
						})
						.setNegativeButton(R.string.RestoreRetain, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if(!m_bHoldEvent)
								{
									removeDialog(DIALOG_RESTORE_PROMPT);
									mPresenter.startProcessActivity(Process.class);
								}
							}
						})
						.create();
				return dialogConfirm;
		}
		return null;
	}

	/**
	 * Deletes off the main thread and reports back through mHandler, since only the main thread
	 * may close the spinner and start the next activity.
	 */
	class RestoreThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// A true result, a false result or an exception all post MSG_DELFILEFINISH, so the
				// spinner is always closed and the list refreshed.
				boolean bResult = CommonFunctions.deleteDirRecursion(name);

				if (bResult)
				{		
					//删除都文件或目录成功，发送成功删除消息到handle中处理
					mHandler.sendEmptyMessage(MSG_DELFILEFINISH);
				}
				else
				{
					mHandler.sendEmptyMessage(MSG_DELFILEFINISH);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_DELFILEFINISH);
			}
		}
	}
	@Override
	protected void onResume()
	{
		// Registers with the SD card receiver as an ordinary screen and marks itself as the top
		// activity before the base resume.
		SDCardBroadcastReceiver.getInstance().setContext(this, SDCardBroadcastReceiver.Type.Usual);
		ActivityForUnMountTCard.getInstance().setTopActivity(this);
		super.onResume();
		
	}
	
	//返回数据恢复界面
	private void gotoPrevious()
	{
		// Uses the same restore view and CLEAR_TOP flag as the post-delete refresh, so going back
		// also closes this screen.
		Intent intent = new Intent();
	    intent.setClass(currentContext,  ApplicationConfig.getInstance().getDataRestoreViewByChooseMode());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void setHoldEventFlag() {
		m_bHoldEvent = true;
	}

	@Override
	public void resetHoleEventFlag() {
		m_bHoldEvent = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		// While held, the event is reported as consumed and never reaches the views. The next
		// three overrides do the same for their event types.
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchPopulateAccessibilityEvent(event);
		}
		return bRet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchTouchEvent(ev);
		}
		return bRet;
		}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		boolean bRet = false;
		if( m_bHoldEvent)
		{
			bRet = true;
		}
		else
		{
			bRet =  super.dispatchTrackballEvent(ev);
		}
		return bRet;
	}
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
    }
	
}
