/*
 * Activity that lists the data types available for a cloud restore as a multi-choice list. It
 * keeps a title bar's count text and select-all icon in step with the selection, and moves on to
 * CBProcessView once at least one type is chosen. CBSelectDbTypeViewPresenter owns the type list
 * and the selection state. The activity asks it for the title text, the all-selected flag and the
 * selected count, always passing the list's current item count. Every change to the selection,
 * whether from a row tap, the title's select-all control or the menu, goes through the presenter
 * and is followed by a refresh of the views that show it.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CBSelectDbTypeViewAdapter;
import com.talletia.backup.presenter.CBSelectDbTypeViewPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.Map;

public class CBSelectDbTypeView extends Activity implements AdapterView.OnItemClickListener
{
    private static final String MAPFLD_ICON = "icon";
    private static final String MAPFLD_DBNAME = "dbname";
    private static final String MAPFLD_CHECK = "checked";
    
    private CBSelectDbTypeViewAdapter mAdapter = null;
    
    private ListView dbListView = null;
    
	private ArrayList<Map<String, Object>> mDbTypeList = null;
	
	private ListActivityTitle title;
	
	private CBSelectDbTypeViewPresenter mPresenter = new CBSelectDbTypeViewPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The fallback theme is applied before super.onCreate because a theme set after the window
    	// is built no longer styles it.
    	boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if(!supportZteTheme)
        {        	
        	setTheme(R.style.TitleTheme);
        }        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.t4_cloudbackup_procview);
        
        // The presenter must have its context before initListView asks it for the type list, and
        // initListView must run before setCustomTitle, which reads the list's item count.
        mPresenter.setContext(this, this);
        
        initListView();
        
        setCustomTitle();
    }
    
    private void setCustomTitle()
    {
    	// selectListener is passed here, so a tap on the title's select-all control toggles every
    	// row.
    	title = new ListActivityTitle(this, this, selectListener);
    	
    	title.setInfoTextViewVisibility();
		String spaceInfo = mPresenter.getTitleString(dbListView.getCount());
		title.setSelectTextView(spaceInfo);
		
		boolean isSelectedAll = mPresenter.isSelectedAll(dbListView.getCount());
    	title.setSelectAllImage(isSelectedAll);
    }
    
    private void initListView()
    {
    	// Each map in this list holds the icon, name and checked value that the adapter binds to
    	// the row views, keyed by the three strings passed next.
    	mDbTypeList = mPresenter.getDbTypeList();
    	
		mAdapter = new CBSelectDbTypeViewAdapter(this, mDbTypeList,
				R.layout.t4_cloudrestoredblist, new String[] { "icon",
						"dbname", "checked" }, new int[] {
						R.id.cbDbIcon, R.id.cbTvDb, R.id.cbCheckbox });
		
    	dbListView = (ListView)findViewById(R.id.cbListDbType);
		dbListView.setAdapter(mAdapter);	
		dbListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		dbListView.setOnItemClickListener(this);
		
		// All rows start selected, so the title built next shows the full count and a set
		// select-all icon.
		mPresenter.selectedAllItem(true, dbListView.getCount(), mAdapter,true);
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// The presenter flips the tapped row, and the title text and icon are then recomputed from
    	// its state. invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which
    	// rebinds the restore action.
    	mPresenter.handlerItemClick(position,mAdapter,true);
    	
    	String spaceInfo = mPresenter.getTitleString(dbListView.getCount());
		title.setSelectTextView(spaceInfo);
    	
		title.setSelectAllImage(mPresenter.isSelectedAll(dbListView.getCount()));
		
		invalidateOptionsMenu();
	}
    
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The restore item is shown as a custom action view rather than a plain menu entry. A new
		// view is inflated each time the menu is prepared, and its clicks go to nextItemListener.
		MenuItem item = menu.findItem(R.id.menu_restore);
		bindMenuItemAction(this, item, nextItemListener);

		return super.onPrepareOptionsMenu(menu);
	}	
	
	private void bindMenuItemAction(Context context, MenuItem item,
			View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.option_menu_style, null);

		ImageView menuIcon = (ImageView) view.findViewById(R.id.icon);
		menuIcon.setImageResource(R.drawable.ic_menu_restore);
		TextView menuTitle = (TextView) view.findViewById(R.id.title);
		menuTitle.setText(R.string.App_Restore);

		view.setOnClickListener(listener);

		item.setActionView(view);
		item.setVisible(true);

	}
	
    View.OnClickListener selectListener= new View.OnClickListener()
    {
		
		@Override
		public void onClick(View v)
		{
			// bRet is read before the change, so !bRet is the new state: with 3 of 3 rows selected
			// it is true, and all rows become unselected.
			boolean bRet = mPresenter.isSelectedAll(dbListView.getCount());
			mPresenter.selectedAllItem(!bRet, dbListView.getCount(), mAdapter,true);
			title.setSelectAllImage(!bRet);
			
			String spaceInfo = mPresenter.getTitleString(dbListView.getCount());
			title.setSelectTextView(spaceInfo);
		}
    };  
    
    View.OnClickListener nextItemListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// A restore needs at least one selected type; with none, the user only gets a toast
			// and stays on this screen.
			if(mPresenter.getSelectCount(dbListView.getCount()) <= 0)
			{
				Toast.makeText(CBSelectDbTypeView.this, R.string.HistoryDataTypeContent, Toast.LENGTH_SHORT).show();
			}
			else
			{
				mPresenter.btnNextClicked(dbListView.getCount(), CBProcessView.class);	
			}	
		}
	};  
    
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.option_restore, menu);
        // The option_restore menu also carries a share item, which this screen hides.
        MenuItem menuItem= menu.findItem(R.id.menu_share);
        menuItem.setVisible(false);
		return true;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;		
		switch (item.getItemId()) {
		
		// The up arrow and the previous item both act as the back key.
		case android.R.id.home:						
			super.onBackPressed();
			break;
		case R.id.selectAll:
			// Menu-driven select-all toggles like the title control, but shows the result by
			// swapping this item's icon.
			if(mPresenter.isSelectedAll(dbListView.getCount()))
			{
				mPresenter.selectedAllItem(false, dbListView.getCount(), mAdapter,true);
				item.setIcon(R.drawable.ic_markall);
			}
			else
			{
				mPresenter.selectedAllItem(true, dbListView.getCount(), mAdapter,true);
				item.setIcon(R.drawable.ic_markall_selected);
			}
			break;		
			
		case R.id.menu_previous:	
			super.onBackPressed();
			break;
			
		case R.id.menu_restore:
			if(mPresenter.getSelectCount(dbListView.getCount()) <= 0)
			{
				Toast.makeText(CBSelectDbTypeView.this, R.string.HistoryDataTypeContent, Toast.LENGTH_SHORT).show();
			}
			else
			{
				mPresenter.btnNextClicked(dbListView.getCount(), CBProcessView.class);	
			}	
	    
			break;

		default:
			// Any other id is handed to onContextItemSelected and its result is returned.
			bRet = super.onContextItemSelected(item);
			break;
		}
		return bRet;
	}
}
