/*
 * Shows the installed apps as a checkable list so the user can pick which ones to back up, then
 * hands the selection to AppProcess through the presenter. onCreate shows a waiting dialog and
 * starts a worker thread that loads the list. The worker posts message 100 to myHandler, which
 * builds the adapter on the main thread, dismisses the dialog and refreshes the empty view, title
 * and menu. Item clicks, select-all and Next all go to AppsListBackupActivityPresenter. The
 * activity then re-reads the space info, selection text and mark-all state from it to redraw the
 * title. While the hold flag is set, every input dispatch is swallowed.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppsListBackupActivityPresenter;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsListBackupActivity extends ListActivity  implements ControlEventActivity  {	
	private final String LogString = "Backup App";
	
	private ListActivityTitle title;	
	/**
	 * Replaced as a whole by the worker thread and read on the main thread only after the finish
	 * message arrives.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private TwoLineContainsPicAdapter adapter;	
	private TextView mEmpty;
	AppsListBackupActivityPresenter mPresenter = new AppsListBackupActivityPresenter();
		
	ProgressDialog dialog = null; 
	Context currentContext = null;
	
	/**
	 * Message code shared by myThread and myHandler to signal that loading has finished.
	 */
	final int finsh = 100;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The fallback theme must be applied before super.onCreate for it to take effect.
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme) {
            setTheme(R.style.TitleTheme);
        }

		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.list_layout);  
	    currentContext = this;	
	    mPresenter.setContext(currentContext);
	    dialog = mPresenter.showWaitingDialog(this);	    	    
	    // Loading runs off the main thread. myHandler is bound to the main looper, so its message
	    // cannot be handled before onCreate returns, which means title is already built by then.
	    new Thread(new myThread()).start();	    
	    title = new ListActivityTitle(this, this, selectListener);
	    
	    Log.d(LogString, "AppsListBackupActivity onCreate end");
	}
	
	View.OnClickListener selectListener = new View.OnClickListener() { 
	    @Override 
	    public void onClick(View v) { 
	        // The header's select-all control toggles marking on the whole list and then redraws
	        // the title from the presenter's new state.
	        mPresenter.handlerMarkAllClick(getListView(),true);
			setCustomTitle();
	    } 
	};
	
	private void setCustomTitle()
	{			
		
		// Set the subTitle just like the binding menu item title 
		String subTitle = mPresenter.getSpaceInfo();
		title.setInfoTextView(subTitle);
		
		// Set the select info of the title
		String spaceInfo = mPresenter.getTitleSelectString();
		title.setSelectTextView(spaceInfo);
		
		// Set the select all icon
		boolean bMarkAll = mPresenter.isMarkAll();
		title.setSelectAllImage(bMarkAll);
	}
	@Override
	protected void onResume() {
		mPresenter.setSDCardBroadcastReceiver(this);
		// The space sub-title is re-read on each resume, so space changes made elsewhere show up
		// when the user returns.
		if(title != null){
			// Set the subTitle just like the binding menu item title 
			String subTitle = mPresenter.getSpaceInfo();
			title.setInfoTextView(subTitle);
		}
		super.onResume();
	}
	
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){		
			// Once the activity is finishing, the load result is ignored and no views are touched.
			if(AppsListBackupActivity.this.isFinishing())
				return;
		    if(msg.what == finsh){
		    	Log.d(LogString, "AppsListBackupActivity handleMessage begin");
		    	// The order matters. The adapter is set first, mEmpty is looked up before
		    	// setViewVisible uses it, the count is taken after the adapter exists, and
		    	// invalidateOptionsMenu re-runs onPrepareOptionsMenu now that the list is filled.
		    	setListView();
				dialog.dismiss();
				super.handleMessage(msg);
				Log.d(LogString, "AppsListBackupActivity handleMessage end");
				getTextViewById();	
				setViewVisible();	
				setToast();
				setCustomTitle();
				mPresenter.setListViewCount(getListView().getCount());
				invalidateOptionsMenu();
		    }
		}
    };
    private void getTextViewById()
    {
    	mEmpty = (TextView) findViewById(R.id.backup_empty);
    }
    
    private void setListView()
    {    	
    	adapter = new TwoLineContainsPicAdapter(this,
	    				R.layout.icon_twoline_checkbox, list,2);		
		setListAdapter(adapter);		
		ListView listView = getListView();
		listView.setOnItemClickListener(mCheckListener);
		// Rows cannot take focus, so a tap reaches mCheckListener, and multiple-choice mode lets
		// several rows stay checked.
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);       
    }
    private void setViewVisible()
    { 
    	// A null or empty list shows the empty text. Otherwise the action bar sub-title shows the
    	// space info and the empty view is hidden.
    	if(list == null || list.size() == 0)
    	{
    		// If there are no apps, modify some controls.
    		mEmpty.setVisibility(View.VISIBLE);	
    		
    		mEmpty.setText(R.string.appBackupEmpty);   
    	} 
    	else 
    	{
    		String subTitle = mPresenter.getSpaceInfo();
    		getActionBar().setSubtitle(subTitle);
	    	mEmpty.setVisibility(View.GONE);
    	}    	
    	
    }
    private void setToast()
    {
		// If the system server has no listening socket, tell the user that app data cannot be backed up.
		if (!CommonFunctions.isBSocket6939IsListen())
		{
			Toast.makeText(currentContext, getString(R.string.AppCannotBackupData), Toast.LENGTH_LONG).show();
		}
    }
    
    View.OnClickListener nextItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Pressing Next with nothing selected only shows a toast.
        	if (mPresenter.getSelectCount() <= 0) {
                Toast.makeText(AppsListBackupActivity.this, R.string.select_app_msg, Toast.LENGTH_SHORT).show();
            } else {
            	mPresenter.handlerNextClick(AppProcess.class, m_bHoldEvent);
            }
        }
    };
	private AdapterView.OnItemClickListener mCheckListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{		
			// The presenter toggles the row's selection. The adapter then redraws the checkboxes,
			// and the title and menu are refreshed to match.
			mPresenter.handlerItemClick(position);			
			adapter.notifyDataSetChanged();
			setCustomTitle();			
			invalidateOptionsMenu();
		}
	};
	
	class myThread implements Runnable{  	
        @Override
        public void run(){ 
            // The message is made before loading and sent to myHandler from this worker thread
            // when loading ends.
            Message message = new Message();
            message.what = finsh;
            Log.d(LogString, "AppsListBackupActivity Runnable begin");
            list = mPresenter.loadAppsList();           
            Log.d(LogString, "AppsListBackupActivity Runnable end");
			myHandler.sendMessage(message);
		}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The Next action appears only when apps were loaded. This runs again after each
		// invalidateOptionsMenu.
		if (list != null && list.size() > 0) {
            MenuItem item = menu.findItem(R.id.next);
            bindMenuItemAction(this, item, nextItemListener);
        } else {
            menu.removeItem(R.id.next);
        }
        return super.onPrepareOptionsMenu(menu);
	}	
	 /**
	  * Replaces the item's look with a custom action view. Taps on that view go to the given
	  * listener instead of onOptionsItemSelected.
	  */
	 private void bindMenuItemAction(final Context context, final MenuItem item,
	            final View.OnClickListener listener) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.option_menu_style, null);
	        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
	        iconImageView.setImageResource(R.drawable.ic_menu_backup);
	        TextView titleTextView = (TextView) view.findViewById(R.id.title);
	        titleTextView.setText(R.string.Backup);
	        view.setOnClickListener(listener);
	        item.setActionView(view);
	        item.setVisible(true);
	    }
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.optinon_appbackup_next, menu);
	        return true;
	    }
	 @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	    }
	 @Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			boolean bRet = true;
			switch (item.getItemId())
			{			
				case R.id.menu_previous:
					backToPreviousActivity();
					break;
				case R.id.selectAll:
				    ListView listview = getListView();
				    // The menu icon is set from the negation of the presenter's return value.
				    boolean bMarked =  mPresenter.handlerMarkAllClick(listview, true);
					// Set the subTitle just like the binding menu item title 
					String subTitle = mPresenter.getSpaceInfo();
					getActionBar().setSubtitle(subTitle);
					setSelectAllImage(item, !bMarked);
					break;
				case R.id.next:					
					if (mPresenter.getSelectCount() <= 0) {
		                Toast.makeText(this, R.string.select_app_msg, Toast.LENGTH_SHORT).show();
		            } else {
		            	// Same guard as nextItemListener, with the current hold flag passed on to
		            	// the presenter.
		            	mPresenter.handlerNextClick(AppProcess.class,m_bHoldEvent);
		            }
					break;
				default:
					bRet = super.onOptionsItemSelected(item);
					break;
			}
			return bRet;
		}
		private void setSelectAllImage(MenuItem item, boolean bRet) {
			if (bRet) {
				item.setIcon(R.drawable.ic_markall_selected);
			} else {
				item.setIcon(R.drawable.ic_markall);
			}
		}
		private void backToPreviousActivity(){
			// Goes through the normal Back handling.
			super.onBackPressed();
		}
		
		 
		// While set, all user input (e.g. the menu next button) is swallowed.
		private boolean m_bHoldEvent = false;
		@Override
		public void setHoldEventFlag(){
			m_bHoldEvent = true;
		}
		@Override
		public void resetHoleEventFlag(){
			m_bHoldEvent = false;
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// While held, the event is reported as handled and never reaches the list or menu. The
			// other dispatch methods below follow the same rule.
			return (m_bHoldEvent == false) ? (super.dispatchKeyEvent(event)):true;
		}
		@Override
		public boolean dispatchPopulateAccessibilityEvent(
				AccessibilityEvent event) {
			return (m_bHoldEvent == false) ? (super.dispatchPopulateAccessibilityEvent(event)):true;
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return (m_bHoldEvent == false) ? (super.dispatchTouchEvent(ev)):true;
		}
		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			return (m_bHoldEvent == false) ? (super.dispatchTrackballEvent(ev)):true;
		}
}
