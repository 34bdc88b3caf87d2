/*
 * Wraps a Context and one content URI to count, query and convert provider rows into
 * ContentValues. BaseDbBackup uses it to read provider rows on backup and to turn file rows into
 * values on restore. Both paths read the image columns icon, favicon, thumbnail and touch_icon as
 * blobs and everything else as strings.
 */
package com.talletia.backup.format.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentQuery {
	private Context context = null;

	private Uri uri = null;

	public ContentQuery(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * Returns the row count, 0 for an empty result, and -1 when the query throws or yields a null
	 * cursor, since moveToFirst on null throws and is caught.
	 */
	public long queryCount(String selection) {
		long count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection,
					null, null);
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			count = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Copies every column except _id; null text cells and null image blobs are left out rather
	 * than stored as nulls.
	 */
	public ContentValues cursorToValues(Cursor cursor) {
		ContentValues cv = new ContentValues();
		int numColumns = cursor.getColumnCount();
		for (int i = 0; i < numColumns; i++) {
			String columnName = cursor.getColumnName(i);
			if (columnName.equals("_id"))
				continue;
			if (columnName.equals("icon") || columnName.equals("favicon")
					|| columnName.equals("thumbnail")
					|| columnName.equals("touch_icon")) {
				byte[] data = cursor.getBlob(i);
				if (data != null)
					cv.put(columnName, data);
			} else if (cursor.isNull(i)) {
				System.out.println(columnName + "is null");
			} else {
				cv.put(columnName, cursor.getString(i));
			}
		}
		return cv;
	}

	/**
	 * With a null list this behaves as cursorToValues; otherwise only listed columns are kept, _id
	 * included if listed, and a null text cell is stored as an explicit null.
	 */
	public ContentValues cursorToFilteredValues(Cursor cursor,
			String[] backupColumns) {
		if (backupColumns == null) {
			return cursorToValues(cursor);
		}
		ContentValues cv = new ContentValues();

		int numColumns = cursor.getColumnCount();
		for (int i = 0; i < numColumns; i++) {
			String columnName = cursor.getColumnName(i);

			for (String col : backupColumns) {
				if (columnName.equals(col)) {
					if (columnName.equals("icon")
							|| columnName.equals("favicon")
							|| columnName.equals("thumbnail")
							|| columnName.equals("touch_icon")) {
						byte[] data = cursor.getBlob(i);
						if (data != null) {
							cv.put(columnName, data);
						}
					} else {
						cv.put(columnName, cursor.getString(i));
					}
					break;
				}
			}
		}
		return cv;
	}

	/**
	 * May return null; any exception from the resolver is rethrown to the caller.
	 */
	public Cursor queryCursor(String selection, String[] projection) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, projection, selection, null,
					null);
			return cursor;
		} catch (Exception e) {
			throw e;
		}
	}
}
