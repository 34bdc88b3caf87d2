/*
 * Lets the user tick several contacts and pass their numbers on for backup. onCreate starts
 * loadListDataTask, which fills mapList from the presenter in the background. When rows arrive, it
 * installs a TwoLineCheckboxAdapter, sets the title and invalidates the options menu so
 * onPrepareOptionsMenu can add the Backup action. Row taps and the select-all control flip each
 * map's "check" flag, and the title icon follows presenter.isMarkAll. The Backup action gathers
 * the checked numbers and a short combined name into "NAME" and "NUMBER" extras for
 * ContactBackupEditActivity.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ContactListActivityPresenter;
import com.talletia.backup.presenter.TwoLineCheckboxAdapter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListMutilActivity extends ListActivity {
	/**
	 * Stays null until the load task finishes. Each map is read here by the keys "name", "number"
	 * and "check", with "check" holding a Boolean.
	 */
	private List<Map<String, Object>> mapList = null;
	private Context context;
	private TwoLineCheckboxAdapter adapter;
	private ContactListActivityPresenter presenter = null;
	private ListActivityTitle title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set theme
		boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
		if(!supportZteTheme)
			setTheme(R.style.TitleTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		context = this;
		presenter = new ContactListActivityPresenter(context);
		// The title gets selectListener so its select-all control calls setAllSelected.
		title = new ListActivityTitle(this, this, selectListener);
		// Contacts load once per creation, not on every resume.
		new loadListDataTask().execute();
	}

	
	// Select all button
	View.OnClickListener selectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setAllSelected();
		}
	};
	
	// Next button
	View.OnClickListener nextItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// getSelectedNumberList fills this list as a side effect with the maps of the checked
			// rows, in list order.
			List<Map<String, Object>> selectedMapList = new ArrayList<Map<String, Object>>();
			ArrayList<String> list = getSelectedNumberList(selectedMapList);
			// The list is null when nothing has loaded and empty when nothing is checked; both
			// cases show a toast instead.
			if(list != null && list.size() != 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				// Example: selected Ann, Bob and Cy give "Ann_Bob" followed directly by the
				// AndSoOn text. Ann alone gives "Ann", and Ann with Bob gives "Ann_Bob".
				StringBuffer name = new StringBuffer();
				int mapListLen = selectedMapList.size();
				// Just get the first two contacts name
				for(int i=0; i<mapListLen; i++) {
					if(i == 2) {
						name.append(getString(R.string.AndSoOn));
						break;
					}
					name.append(selectedMapList.get(i).get("name"));
					
					if((mapListLen > 1) && (i == 0)) {
						name.append("_");
					}
				}
				
				bundle.putString("NAME", name.toString());
				bundle.putStringArrayList("NUMBER", list);
				intent.putExtras(bundle);
				intent.setClass(context, ContactBackupEditActivity.class);
				context.startActivity(intent);
			}  else {
				Toast.makeText(ContactListMutilActivity.this, R.string.Restore_NoSelected_Title, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// Select or deselect all
	private void setAllSelected() {
		if(mapList != null) {
			// The state is read before any flag changes. If every row is marked, all are cleared;
			// otherwise all are set. The button therefore toggles.
			boolean isMarkAll = presenter.isMarkAll();
			int listSize = mapList.size();
			for(int i=0; i<listSize; i++) {
				mapList.get(i).put("check", isMarkAll ? false : true);
			}
			adapter.notifyDataSetChanged();
			// Refreshes the title so the select-all image reflects the new marks.
			setCustomTitle();
		}
	}
	
	// Set custom title
	private void setCustomTitle() {
		String spaceInfo = getString(R.string.local_backup_contacts);
		title.setSelectTextView(spaceInfo);
		title.setInfoTextViewVisibility();
		boolean bMarkAll = presenter.isMarkAll();
		title.setSelectAllImage(bMarkAll);
	}
	
	private ArrayList<String> getSelectedNumberList(List<Map<String, Object>> selectedMapList) {
		ArrayList<String> list = new ArrayList<String>();
		
		if(mapList == null) {
			list = null;
		} else {
			int listSize = mapList.size();
			for(int i=0; i<listSize; i++) {
				// Unboxing a missing "check" entry would throw NullPointerException, so every map
				// must carry the flag.
				if((Boolean) mapList.get(i).get("check")) {
					// Adds one number per checked row, in list order, matching the order of
					// selectedMapList.
					list.add((String) mapList.get(i).get("number"));
					selectedMapList.add(mapList.get(i));
				}
			}
		}
		
		return list;
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The Backup action appears only once rows exist. invalidateOptionsMenu in onPostExecute
		// makes this run again after loading.
		if(mapList != null && mapList.size() > 0) {
			// Initialize options menu
			MenuItem item = menu.findItem(R.id.next);
			bindMenuItemAction(this, item, nextItemListener);
		} else {
			menu.removeItem(R.id.next);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	// Bind menu item and action
	private void bindMenuItemAction(Context context, MenuItem item, View.OnClickListener listener) {
		// Inflates a custom action view with the backup icon and label. Because it replaces the
		// item's default view, taps go straight to the given listener.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View optionMenuSytle = inflater.inflate(
				R.layout.option_menu_style, null);
		ImageView icon = (ImageView) optionMenuSytle.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.ic_menu_backup);
		TextView titleText = (TextView) optionMenuSytle.findViewById(R.id.title);
		titleText.setText(R.string.Backup);
		optionMenuSytle.setOnClickListener(listener);
		item.setActionView(optionMenuSytle);
		item.setVisible(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.optinon_appbackup_next, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Flips one row's flag, redraws the list, then updates the select-all image from the
		// presenter.
		boolean bCheck = (Boolean) mapList.get(position).get("check");
		mapList.get(position).put("check", !bCheck);
		adapter.notifyDataSetChanged();
		
		boolean bMarkAll = presenter.isMarkAll();
		title.setSelectAllImage(bMarkAll);
	}
	
	/**
	 * Same loader as in ContactListActivity, but a non-empty result here installs the checkbox
	 * adapter, sets the title and rebuilds the menu.
	 */
	private class loadListDataTask extends AsyncTask<Void , Void, Void>{
		
		ProgressDialog dialog = null;		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
        		dialog = new ProgressDialog(context);
        		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		dialog.setMessage(getString(R.string.Waiting_Message).toString());
        		dialog.setCanceledOnTouchOutside(false);
        		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
   		          public void onCancel(DialogInterface arg0) {  
   		        	  loadListDataTask.this.cancel(true);
   		        	  finish();
   		          }  
   		        });
        		dialog.show();        		
        	}catch(Exception e){
        		Logging.e(e.getMessage());
        	}
		}
		@Override
		protected Void doInBackground(Void... params) {
			presenter.getPhoneNumberList();
			mapList = presenter.createContactsMapList();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
        		dialog.dismiss();        		
        	}catch(Exception e){
        		Logging.e(e.getMessage());
        	}
			if(mapList == null || mapList.size() <= 0){
				TextView text = (TextView)findViewById(R.id.backup_empty);
				text.setVisibility(View.VISIBLE);
			}else{
				adapter  = new TwoLineCheckboxAdapter(context,  R.layout.twolinecheckboxelement, mapList);
				setListAdapter(adapter);
				setCustomTitle();
				invalidateOptionsMenu();
			}
		}
	}

}
