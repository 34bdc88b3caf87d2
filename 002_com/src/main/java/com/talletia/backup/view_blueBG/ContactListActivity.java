/*
 * Lists the device's contacts in localized sort order and, on a tap, opens
 * ContactBackupEditActivity with that contact's name and phone numbers. onCreate builds a
 * MyAsyncQueryHandler, and each onResume starts a fresh contacts query. onQueryComplete copies the
 * rows into ContentValues, and setAdapter turns them into the mapList maps that back the list
 * rows. onListItemClick reads mapList by position, resolves the first raw contact with
 * getRawContactId, and collects its phone rows with setSelectedNumberList. Both lookups run
 * synchronously on the UI thread.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ContactListActivityPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends ListActivity {
	/**
	 * Serves as the key in both the ContentValues and the row maps. The name itself comes from the
	 * DISPLAY_NAME_PRIMARY column, which is read by position and not by this name.
	 */
	private static final String NAME = "name";					
	private static final String ID = "_id";
	private static final String SORT_KEY = "sort_key";
	/**
	 * Rebuilt by every completed query. Its indexes match list positions, which is how
	 * onListItemClick finds the tapped contact.
	 */
	private List<Map<String, Object>> mapList = null;   
	private Context context;
	private SimpleAdapter simpleAdapter;
	private AsyncQueryHandler asyncQuery;
	private ContactListActivityPresenter presenter = null;
	
	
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
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		String[] projection  = {ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, SORT_KEY};
		// Token 0 and a null cookie are enough because only one kind of query is issued. Running
		// the query in onResume reloads the list each time the screen returns, so contacts changed
		// elsewhere show up.
		asyncQuery.startQuery(0,null,ContactsContract.Contacts.CONTENT_URI,projection , null, null, SORT_KEY + " COLLATE LOCALIZED asc");
	}
	
	/**
	 * Converts each ContentValues into a map keyed "name" and "id" and replaces the adapter. The
	 * adapter binds "name" to the title view and "number" to the info view.
	 */
	private void setAdapter(final List<ContentValues> list) {
		mapList = new LinkedList<Map<String, Object>>();
		Map<String, Object> map=null;
		for (ContentValues cv : list) {
			map = new HashMap<String, Object>();
			map.put(NAME, cv.getAsString(NAME));
			// Stored under "id" rather than "_id"; onListItemClick reads it back with this key.
			map.put("id", cv.getAsString(ID));
			mapList.add(map);
		}
		simpleAdapter = new SimpleAdapter(context, mapList, R.layout.twolineelement, new String[] {NAME,"number"}, new int[] {R.id.title,R.id.info});

		setListAdapter(simpleAdapter);
	}
	
	// Obtain selected phone number list
	private void setSelectedNumberList(String raw_contact_id, List<String> numberList) {
		// Clearing first makes the caller's list hold only this raw contact's numbers, even if it
		// was reused.
		numberList.clear();
		
		final String URI = "content://com.android.contacts/data";  
		// For rows with the phone item MIME type, the data1 column holds the phone number.
		final String PHONE_NUMBER = "data1";

		// Limits rows to this raw contact and to phone entries; the MIME type is passed as a
		// selection argument for the "?".
		String where = "raw_contact_id= " + raw_contact_id + " and " + ContactsContract.Data.MIMETYPE + " = ?";
		Cursor cursor = context.getContentResolver().query(Uri.parse(URI),
															new String[] { PHONE_NUMBER},
															where, new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		
		// The finally block closes the cursor even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				numberList.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
	}
	
	// Take raw contact id of the specified contact id
	private String getRawContactId(String contacts_id) {
		String raw_contact_id = null;
		// A contact can have several raw contacts. Only the first row returned is used, and null
		// comes back when there is none.
		String where = "contact_id = " + contacts_id;
		Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, where, null, null);
		
		try {
			if(cursor.moveToNext()) {
				raw_contact_id = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		
		return raw_contact_id;
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// Get the contacts name and figure out the number list then forward to another backup contacts activity
		bundle.putString("NAME", (String) mapList.get(position).get(NAME));
		ArrayList<String> phoneList = new ArrayList<String>();
		// The id is a string taken from the "_id" column of the contacts query.
		String contacts_id = (String) mapList.get(position).get("id");
		String raw_contact_id = getRawContactId(contacts_id);
		// With no raw contact the phone list stays empty, but the activity is still started, with
		// the name only.
		if(raw_contact_id != null) {
			setSelectedNumberList(raw_contact_id, phoneList);
		}
		// The "NAME" and "NUMBER" extras use the same keys that ContactListMutilActivity sends to
		// the same target activity.
		bundle.putStringArrayList("NUMBER", phoneList);
		intent.putExtras(bundle);
		intent.setClass(context, ContactBackupEditActivity.class);
		context.startActivity(intent);
	}

	
	/**
	 * Loads mapList through the presenter behind a spinner. Cancelling the spinner cancels the
	 * task and closes the activity.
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
        		// Only Back can dismiss the dialog; its cancel listener then cancels the task and
        		// finishes the activity.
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
			// getPhoneNumberList is called before createContactsMapList, whose result replaces
			// mapList.
			presenter.getPhoneNumberList();
			mapList = presenter.createContactsMapList();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
        		// If building the dialog threw in onPreExecute, dialog is still null here; the
        		// catch logs the resulting exception instead of crashing.
        		dialog.dismiss();        		
        	}catch(Exception e){
        		Logging.e(e.getMessage());
        	}
			// A null or empty result shows the backup_empty text instead of a list.
			if(mapList == null || mapList.size() <= 0){
				TextView text = (TextView)findViewById(R.id.backup_empty);
				text.setVisibility(View.VISIBLE);
			}else{
				simpleAdapter = new SimpleAdapter(context, mapList,
						R.layout.twolineelement,
						new String[] {NAME,"number"},
						new int[] {R.id.title,R.id.info});
				setListAdapter(simpleAdapter);
			}
		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler{

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor shows the backup_empty text. Otherwise that text is hidden,
			// so a later non-empty reload clears an earlier empty state.
			if(cursor == null || cursor.getCount() <= 0) {
				TextView text = (TextView)findViewById(R.id.backup_empty);
				text.setVisibility(View.VISIBLE);
			} else {
				TextView emptyText = (TextView)findViewById(R.id.backup_empty);
				emptyText.setVisibility(View.GONE);
				List<ContentValues> list = new ArrayList<ContentValues>();
				cursor.moveToFirst();
				
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					
					// Columns are read by index, so their order must match the projection built in
					// onResume: _id, display name, sort key.
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					String sortkey = cursor.getString(2);
					
					cv.put(ID, id);
					cv.put(NAME, name);
					cv.put(SORT_KEY, sortkey);
					
					list.add(cv);
				}
				if(list.size() > 0) {
					setAdapter(list);
				}
				
			}
			// The handler owns the delivered cursor, so it is closed here on both paths.
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
