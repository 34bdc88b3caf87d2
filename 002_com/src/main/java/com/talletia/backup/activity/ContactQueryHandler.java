/*
 * Turns the result of an asynchronous contacts query into the list that FriendsBackupActivity
 * shows. onQueryComplete copies each row into a ContentValues keyed _id, name and sort_key, then
 * hands the list to setupGrid. A null or empty cursor shows the empty hint instead.
 */
package com.talletia.backup.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.List;

class ContactQueryHandler extends AsyncQueryHandler {
    final FriendsBackupActivity activity;

    public ContactQueryHandler(FriendsBackupActivity activity, ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    /**
     * 显示空列表提示
     */
    private void showEmptyView() {
        // Reuses the backup_empty view and shows the app-backup empty text in it.
        TextView emptyInfoView = (TextView) activity.findViewById(R.id.backup_empty);
        emptyInfoView.setVisibility(View.VISIBLE);
        emptyInfoView.setText(R.string.appBackupEmpty);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        // Column order 0, 1, 2 must match the query's projection: id, name, sort key.
        if (c != null && c.getCount() > 0) {
            List mContactsList = new ArrayList();
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                ContentValues tempValue = new ContentValues();
                c.moveToPosition(i);
                String contactId = c.getString(0);
                String name = c.getString(1);
                String sort = c.getString(2);
                tempValue.put("_id", contactId);
                tempValue.put("name", name);
                tempValue.put("sort_key", sort);
                mContactsList.add(tempValue);
            }
            if (mContactsList.size() > 0) {
                activity.setupGrid(mContactsList);
            } else {
                showEmptyView();
            }
            // The cursor is closed on both branches once its rows have been copied.
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            showEmptyView();
        }
    }
}
