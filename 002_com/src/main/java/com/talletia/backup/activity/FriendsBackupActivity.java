/*
 * Lists the device's contacts in a grid, querying them asynchronously on each resume, sorted by a
 * localized sort key. Each grid cell loads its contact photo synchronously and rounds it. A tap
 * resolves the contact's first raw contact and refills the shared numberList with that raw
 * contact's phone numbers. It then either opens the detail screen with the name and numbers, or
 * shows a toast when there are no numbers.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctionsPicture;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FriendsBackupActivity extends Activity {
	
	/**
	 * Runs the contacts query off the UI thread. It is created in onCreate on the UI thread, so
	 * onQueryComplete runs on that thread and can touch views.
	 */
	private AsyncQueryHandler asyncQuery;
	/**
	 * NAME, SORT_KEY and ID are the ContentValues keys for each row. getView, itemClick and
	 * itemName use the matching literals "name" and "_id".
	 */
	private static final String NAME = "name";
	private static final String SORT_KEY = "sort_key";
	private static final String ID = "_id";
	private GridView personList;
	Context context;
	FriendsGridAdapter adapter;
	
	/**
	 * A single list reused across taps. setSelectedNumberList clears and refills it, and its
	 * current contents go into the detail intent.
	 */
	private ArrayList<String> numberList;
	private final View.OnClickListener backPressedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backToPreviousActivity();
		}
	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_friend_backup);
		//back img click event 
		
		initTitle();
		
		personList = (GridView) findViewById(R.id.friendsGridView);
		personList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		context = this;
		numberList = new ArrayList<String>();
		
	}
	
	private void initTitle(){
		ImageView backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(backPressedListener);
	}
	
	private void backToPreviousActivity(){
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Queries again on every resume, so contacts changed on another screen show up when the
		// user returns.
		queryContacts();
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {


		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if(null==cursor || cursor.getCount()<=0){
				if(null!=cursor){
					cursor.close();
				}
				setEmptyView();
				return;
			}
			
			List<ContentValues> list = new ArrayList<ContentValues>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues cv = new ContentValues();
				// Moves to each row explicitly, so the moveToFirst call above has no effect on
				// which rows are read.
				cursor.moveToPosition(i);
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String sortKey = cursor.getString(2);
				cv.put(ID, id);
				cv.put(NAME, name);
				cv.put(SORT_KEY, sortKey);
				list.add(cv);
			}
			if(list.size() > 0){
				setAdapter(list);
			}else{
				setEmptyView();
			}
			cursor.close();
		}
		
		/**
		 * The empty view is a hidden TextView in the layout; it is made visible and given the
		 * empty-list text.
		 */
		private void setEmptyView(){
			final TextView mEmpty = (TextView) findViewById(R.id.backup_empty);
			mEmpty.setVisibility(View.VISIBLE);
			mEmpty.setText(R.string.appBackupEmpty);
		}
	}

	/**
	 * Selects id, display name and primary sort key, ordered with localized collation. Token 0 and
	 * the null cookie are not read by onQueryComplete.
	 */
	private void queryContacts() {
		String[] projection = new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.SORT_KEY_PRIMARY
			};
		asyncQuery.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI, projection,
				null, null, "sort_key COLLATE LOCALIZED asc");
	}
	
	private void setAdapter(List<ContentValues> list) {
		adapter = new FriendsGridAdapter(this, list);
		
		
		personList.setAdapter(adapter);
		
		personList.setOnItemClickListener(itemListener);
	}
	
	/**
	 * itemClick runs synchronous content queries that fill numberList before the size check below.
	 * A contact with no phone numbers, or with no raw contact, leaves the list empty and gets the
	 * toast.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			adapter.itemClick(index);
			Logging.d("numberList:" + numberList.size());
			if (numberList.size() == 0) {
				Toast.makeText(FriendsBackupActivity.this, getString(R.string.contact_firends_alert), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// The extras carry the tapped name under "NAME" and the phone numbers under
				// "NUMBER".
				bundle.putString("NAME", adapter.itemName(index));
				bundle.putStringArrayList("NUMBER", numberList);
				intent.putExtras(bundle);
				intent.setClass(context, FriendsDetailActivity.class);
				context.startActivity(intent);
			}
			
		}
	};

	/**
	 * Caches the two child views of a recycled grid cell so that findViewById runs only when a
	 * cell is first inflated.
	 */
	private static class ViewHolder {
		TextView name;
		ImageView photo;
	}
	
	/**
	 * Backs the grid with the row list built in onQueryComplete; it also resolves the phone
	 * numbers behind a tapped contact.
	 */
	private class FriendsGridAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<ContentValues> list;
		
		public FriendsGridAdapter(Context context, List<ContentValues> list){
			inflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolder tag. The photo is still read from the provider
		 * on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.z_friends_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.photo = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContentValues cv = list.get(position);
			String name = cv.getAsString("name");
			holder.name.setText(name);
			setPhoto(cv.getAsString("_id"), holder.photo);
			return convertView;
		}
		
		/**
		 * Uses only the contact's first raw contact. If none is found, the list is cleared so the
		 * caller sees zero numbers.
		 */
		public void itemClick(int position) {
			String contactId = list.get(position).getAsString("_id");
			String rawContactId = getRawContactId(contactId);
			Logging.d(rawContactId);
			if (rawContactId != null) {
				setSelectedNumberList(rawContactId, numberList);
			} else {
				numberList.clear();
			}

		}
		
		public String itemName(int position) {
			return list.get(position).getAsString("name");
		}
	}
	
	/**
	 * Parses the contact _id as a long to build the contact URI. With no photo stream, the default
	 * friend drawable is used. Otherwise the stream is decoded, rounded and then closed.
	 */
	private void setPhoto(String id, ImageView ivShowImage) {
		Long contactID = Long.parseLong(id);
		
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(BackupApplication.getContext().getContentResolver(), uri);
		
		if (input == null) {
			ivShowImage.setImageResource(R.drawable.z_friend);
		} else {
			Bitmap btContactImage = BitmapFactory.decodeStream(input);
			Bitmap roundBitmap = CommonFunctionsPicture.toRoundBitmap(btContactImage);
			ivShowImage.setImageBitmap(roundBitmap);
			if (input != null) {
			    try {
			        input.close();
			    } catch (IOException e) {
			        e.printStackTrace();  
			    }
			}
		}
	
	}
	
    /**
     * Returns "#" for a null or blank key. Otherwise it returns the first character, uppercased,
     * when that character is an ASCII letter: " bob" gives "B", "1abc" gives "#".
     */
    private String getAlpha(String sortKey) {  
        if (sortKey == null) {  
            return "#";  
        }  
        else if (sortKey.trim().length() == 0) {  
            return "#";  
        }  
        else {  
            char ch = sortKey.trim().substring(0, 1).charAt(0);  
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");  
            if (pattern.matcher(ch + "").matches()) {  
                return (ch + "").toUpperCase();  
            }  
            else {  
                return "#";  
            }  
        }  
    } 
    
    
	
	/**
	 * Builds the selection by concatenating contactId. It returns the _ID of the first matching
	 * raw contact, or null when none matches. The cursor is closed in finally.
	 */
	private String getRawContactId(String contactId) {
		String rawContactId = null;
	    String where = ContactsContract.RawContacts.CONTACT_ID + " = " + contactId;
	    Cursor rawContactIdCursor = context.getContentResolver().query(
	            ContactsContract.RawContacts.CONTENT_URI,
	            new String[] { ContactsContract.RawContacts._ID }, 
	            where, null, null);
	    try{
	        if(rawContactIdCursor.moveToNext())
	            rawContactId = rawContactIdCursor.getString(0);	        
	    }finally{
	    	rawContactIdCursor.close();
	    }
	    return rawContactId;
	}

	/**
	 * Matches data rows of the given raw contact whose mimetype, bound as a selection argument, is
	 * the phone item type. Each row's number is added in cursor order.
	 */
	private void setSelectedNumberList(String rawContactId, 
			List<String> numberList) {
		numberList.clear();
 
	    // phone mimetype selects phone number rows
	    String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId
	            + " and " + ContactsContract.Data.MIMETYPE + " = ?";
	    Cursor phoneCursor = context.getContentResolver().query(
	            ContactsContract.Data.CONTENT_URI,
	            new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
	            where, new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
	    try{
	        while (phoneCursor.moveToNext()) {
	        	Logging.d(phoneCursor.getString(0));
	            numberList.add(phoneCursor.getString(0));	        	
	        }
	        Logging.d("null");
	    }finally{
	    	phoneCursor.close();
	    }
	}
}
