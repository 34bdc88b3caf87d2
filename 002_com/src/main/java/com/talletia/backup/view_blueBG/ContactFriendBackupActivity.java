/*
 * Lists the device's contacts in sort-key order, with a letter header at the start of each group
 * and each contact's photo. Tapping a contact finds its first raw contact, reads that raw
 * contact's phone numbers and opens ContactBackupEditActivity with the name and numbers. Nothing
 * opens if there are no numbers. The contact query runs asynchronously on every resume. Its rows
 * are copied into ContentValues, and each completion builds a new adapter. numberList is one
 * shared list: the adapter's itemClick refills it, and the click listener reads it and hands it
 * over.
 */
package com.talletia.backup.view_blueBG;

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
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactFriendBackupActivity extends Activity {

    private ListView personList;
    private LinearLayout mLinearHostTop;
    private Context context;
    /**
     * Cleared and refilled on every tap; the same list object is placed in the extras sent to the
     * edit screen.
     */
    private ArrayList<String> numberList;
    /**
     * Keys for the ContentValues rows built in onQueryComplete and read back by the adapter.
     */
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String SORT_KEY = "sort_key";

    private final android.view.View.OnClickListener backPressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backToPreviousActivity();
        }
    };
    private ListAdapter adapter;

    private AsyncQueryHandler asyncQuery;
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Must run first because it refills numberList, which the size check below depends on.
            adapter.itemClick(position);
            Logging.d("numberList:" + numberList.size());
            // A contact without a raw contact or without phone numbers ends here with a toast
            // instead of navigation.
            if (numberList.size() == 0) {
                Toast.makeText(ContactFriendBackupActivity.this, getString(R.string.contact_firends_alert),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("NAME", adapter.itemName(position));
                bundle.putStringArrayList("NUMBER", numberList);
                intent.putExtras(bundle);
                intent.setClass(context, ContactBackupEditActivity.class);
                context.startActivity(intent);
            }

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        if (!CommonFunctions.getIsZTETheme()) {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.databackuplistactivity);

        personList = (ListView)findViewById(android.R.id.list);
        // AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the main
        // thread, so the completion may touch views.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        context = this;
        numberList = new ArrayList<String>();

    }

    private void setCustomTitle() {
        mLinearHostTop = (LinearLayout)findViewById(R.id.topView);

        ListActivityTitle titleView = new ListActivityTitle(this, backPressedListener,
                mLinearHostTop);
        titleView.setInfoTextViewVisibility();
        titleView.setSelectTextView(getString(R.string.TapToSelect));
    }

    /**
     * 返回上一页
     */
    private void backToPreviousActivity() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on each resume picks up contact changes made while another screen was in
        // front.
        queryContacts();
    }

    /** 获取ListView所以Items联系人 */
    private void queryContacts() {
        // The column order here is the order onQueryComplete reads by index: 0 id, 1 display name,
        // 2 sort key.
        String[] projection = {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.SORT_KEY_PRIMARY,
        };

        // Sorting by sort_key keeps contacts with the same first letter next to each other, which
        // the header logic in getView relies on.
        asyncQuery.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");
    }

    // 显示照片
    private void setPhoto(String idStr, ImageView ivShowImage) {
        // The photo is opened and decoded on the calling thread each time a row is bound. A
        // missing photo stream gives the default image.
        Long id = Long.parseLong(idStr);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(BackupApplication
                .getContext().getContentResolver(), uri);
        if (input == null) {
            ivShowImage.setImageResource(R.drawable.photo_default);
            return;
        }

        Bitmap btContactImage = BitmapFactory.decodeStream(input);
        ivShowImage.setImageBitmap(btContactImage);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setAdapter(List<ContentValues> list) {
        // A new adapter replaces any earlier one after each completed query, and the click
        // listener is set again with it.
        adapter = new ListAdapter(this, list);
        personList.setAdapter(adapter);
        personList.setOnItemClickListener(itemListener);
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                List<ContentValues> list = new ArrayList<ContentValues>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues cv = new ContentValues();
                    cursor.moveToPosition(i);
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String sortKey = cursor.getString(2);
                    cv.put(ID, id);
                    cv.put(NAME, name);
                    cv.put(SORT_KEY, sortKey);
                    list.add(cv);
                }
                if (list.size() > 0) {
                    // The title bar and list are only set up when rows exist.
                    findViewById(R.id.backup_empty).setVisibility(View.GONE);
                    setCustomTitle();
                    setAdapter(list);
                } else {
                    setEmptyView();
                }
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                setEmptyView();
            }
        }

        private void setEmptyView() {
            // Reuses the backup_empty text view with the app-backup empty message.
            TextView mEmpty = (TextView)findViewById(R.id.backup_empty);
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setText(R.string.appBackupEmpty);
        }
    }

    private static class ViewHolder {
        TextView alpha;
        TextView name;
        ImageView photo;
    }

    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ContentValues> list;

        public ListAdapter(Context context, List<ContentValues> list) {
            super();
            this.inflater = LayoutInflater.from(context);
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
         * Rebinds a recycled row through its holder. A letter header shows only where the row's
         * letter differs from the row above. For sort keys "Adam", "alice", "Bob", the letters are
         * A, A, B: row 0 shows A, row 1 hides its header and row 2 shows B.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.friend_listview_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView)convertView.findViewById(R.id.alpha);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.photo = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ContentValues cv = list.get(position);
            String name = cv.getAsString(NAME);
            holder.name.setText(name);
            setPhoto(cv.getAsString(ID), holder.photo);

            String currentStr = getAlpha(list.get(position).getAsString(SORT_KEY));
            // Row 0 is compared with " ", which getAlpha never returns, so the first row always
            // shows its header.
            String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getAsString(
                    SORT_KEY)) : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return (convertView);
        }

        public void itemClick(int position) {
            // The list is cleared even when no raw contact is found, so the caller then sees zero
            // numbers.
            String id = list.get(position).getAsString(ID);
            String rawContactId = getRawContactId(id);
            Logging.d(rawContactId);
            numberList.clear();
            if (rawContactId != null) {
                setSelectedNumberList(rawContactId, numberList);
            }

        }

        public String itemName(int position) {
            return list.get(position).getAsString(NAME);
        }
    }

    /**
     * Returns the first non-blank character of the sort key upper-cased when it is an ASCII
     * letter. Otherwise, and for null or blank keys, it returns "#". For example " bob" gives "B"
     * and "9x" gives "#".
     */
    private String getAlpha(String str) {
        String resultString = "#";

        if (str == null) {
            return resultString;
        }
        if (str.trim().length() == 0) {
            return resultString;
        }

        char ch = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = pattern.matcher((ch + ""));
        if (matcher.matches()) {
            resultString = (ch + "").toUpperCase();
        }
        return resultString;
    }

    /**
     * 获取联系人的rawContact_id
     */
    private String getRawContactId(String contactId) {
        // Only the first raw contact row is used. The result is null when the contact has none.
        String rawContactId = null;
        String rawcontactWhere = "contact_id = " + contactId;

        // 查找raw_contact_id
        Cursor rawContactsCursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI, new String[] {
                    "_id"
                }, rawcontactWhere, null, null);
        try {
            if (rawContactsCursor.moveToNext()) {
                rawContactId = rawContactsCursor.getString(0);
            }
        } finally {
            rawContactsCursor.close();
        }

        return rawContactId;

    }

    /**
     * 选择联系人的电话号码
     */
    private void setSelectedNumberList(String rawContactId, List<String> selectedNumList) {
        // Phone rows are picked by MIMETYPE, which is passed as a selection argument. data1 is the
        // column that holds the number for phone rows. The list is cleared first, so it holds only
        // this raw contact's numbers, in cursor order.
        selectedNumList.clear();

        // 判断类型为电话号码
        String wherePhone = "raw_contact_id = " + rawContactId + " and " + ContactsContract.Data.MIMETYPE + " = ?";
        // 查找电话号码
        Cursor dataCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, new String[] {
                    "data1"
                }, wherePhone, new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                }, null);
        try {
            while (dataCursor.moveToNext()) {
                Logging.d(dataCursor.getString(0));
                selectedNumList.add(dataCursor.getString(0));
            }
            Logging.d("null");
        } finally {
            dataCursor.close();
        }
    }

}
