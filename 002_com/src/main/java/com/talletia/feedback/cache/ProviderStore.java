/*
 * Implements ExceptionStore by forwarding every operation to a content provider at one fixed URI,
 * so the rows live in whichever app publishes that provider rather than in this process. The
 * columns match DatabaseStore: id and content, plus an appid column on insert. Unlike
 * DatabaseStore, this class does not catch exceptions thrown by the ContentResolver, so they reach
 * the caller.
 */
package com.talletia.feedback.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talletia.crashreport.Config;
import com.talletia.feedback.sdk.FeedbackLog;

import java.util.ArrayList;

public class ProviderStore implements ExceptionStore {
	private Context context;

	public ProviderStore() {
		this.context = Config.context;
	}

	/**
	 * Config.context takes precedence when it is set; the argument is used only while
	 * Config.context is still null.
	 */
	public ProviderStore(Context context) {
		if (Config.context == null) {
			this.context = context;
		} else {
			this.context = Config.context;
		}
	}

	@Override
	public long insert(String body) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://zte.com.feedback.excepProvider/exception");
		ContentValues values = new ContentValues();
		values.put("content", body);

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// If the manifest has no meta-data, bundle is null and this line throws; the catch
			// logs the failure and the row is inserted without appid.
			String appId = bundle.getString("appuid");
			values.put("appid", appId);
		} catch (Exception ex) {
			FeedbackLog.logInfo("read appuid failed! exception:" + ex);
		}

		resolver.insert(uri, values);
		// The Uri returned by the provider is discarded, so the method returns 0 whatever the
		// insert did.
		return 0;
	}

	@Override
	public String getContent(Integer id) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://zte.com.feedback.excepProvider/exception");
		Cursor cursor = resolver.query(uri, new String[] { "content" }, "id=?",
				new String[] { String.valueOf(id) }, null);
		String result = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("content"));
			}
			cursor.close();
		}

		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public ArrayList listIds() {
		ArrayList result = new ArrayList(0);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://zte.com.feedback.excepProvider/exception");
		// A null cursor, as when no provider is registered for the URI, leaves the list empty.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				result.add(cursor.getInt(cursor.getColumnIndex("id")));
			}
			cursor.close();
		}
		return result;
	}

	@Override
	public int delete(Integer id) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://zte.com.feedback.excepProvider/exception");
		return resolver.delete(uri, "id=?",
				new String[] { String.valueOf(id) });
	}

}
