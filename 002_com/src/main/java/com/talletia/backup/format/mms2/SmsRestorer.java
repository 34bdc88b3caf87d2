/*
 * Restores SMS messages into the system SMS content provider and reads them back for backup. A
 * caller sets the public message fields (address, body, a "yyyy/MM/dd HH:mm:ss" date string, type
 * and the rest) and calls restoreSms, which may first look for a duplicate and then inserts
 * through fillContentValues. Each successful insert queues its address in a static list. The first
 * queued insert also inserts and deletes a probe message to learn whether the provider refreshes
 * conversation dates itself; if it does not, queued addresses are flushed once five are queued by
 * inserting and deleting a dummy message per address. For backup, loadMessageIds fills an id array
 * that getIdAt indexes, and readMessage turns one row back into the public fields.
 */
package com.talletia.backup.format.mms2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.ApplicationConfig;

import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance holds one message at a time in its public fields, while the thread-refresh state
 * and cached ContentValues are static and shared by every instance in the process.
 */
public class SmsRestorer {
	static final String TAG = "MessageSms";

	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/** Reusable ContentValues for sms inserts. */
	private static ContentValues cachedValues = null;

	// --- Fields of the current message (set before insertSms) ---
	public String address;
	public String body;
	public String date;
	public String simId;
	public String subject;
	public int type;
	public int read;
	public int locked;

	// --- SIM slot capability flags ---
	/** Whether SMS table has sub_id column. */
	public boolean hasSubId = false;

	/** Whether SMS table has sim_id column. */
	public boolean hasSimId = false;

	/** Whether SMS table has sim_index + rev_date columns. */
	public boolean hasSimIndex = false;

	// --- Query state: populated by loadMessageIds(), read by getIdAt() ---
	private int count;
	/**
	 * Row ids from the last successful loadMessageIds, newest first by date; getIdAt accepts only
	 * indices 0 to count - 1.
	 */
	private String[] ids;

	// --- Addresses to filter by when querying ---
	private List addresses = null;

	// --- Thread update batching state (shared across all instances) ---
	private static List pendingAddresses = new LinkedList();
	/**
	 * Starts true and is set false only by checkNeedUpdate, when the probe's conversation already
	 * carries the probe's date; once false, addresses are neither queued nor flushed.
	 */
	private static boolean needUpdate = true;
	/**
	 * Set before the probe insert, so the probe runs at most once per process even when that
	 * insert fails.
	 */
	private static boolean initialized = false;

	/**
	 * Defaults to the application context; setContext replaces it for every later provider call.
	 */
	private Context context = BackupApplication.getAppContext();

	/**
	 * Reads which SIM columns the device's SMS table has, so fillContentValues writes only those;
	 * without an address list, queries cover every message that has a thread.
	 */
	public SmsRestorer() {
		hasSubId = ApplicationConfig.getInstance().getIsSmsHasSubId();
		hasSimId = ApplicationConfig.getInstance().getIsSmsHasSimId();
		hasSimIndex = ApplicationConfig.getInstance().getIsSmsHasSimIndex();
	}

	/**
	 * A non-null list restricts countMessages and loadMessageIds to messages whose address matches
	 * one of these entries.
	 */
	public SmsRestorer(List addresses) {
		this.addresses = addresses;
		hasSubId = ApplicationConfig.getInstance().getIsSmsHasSubId();
		hasSimId = ApplicationConfig.getInstance().getIsSmsHasSimId();
		hasSimIndex = ApplicationConfig.getInstance().getIsSmsHasSimIndex();
	}

	/**
	 * Type 1 yields the inbox keys, type 2 the outbox keys, and any other type an empty map; a
	 * null digest is stored as "" so the key is always present.
	 */
	private HashMap buildChangelogMap(int type, int count, String version) {
		HashMap changelogMap = new HashMap();
		switch (type) {
		case 1: // "content://sms/inbox"
			changelogMap.put("sms_inbox_count", Integer.valueOf(count));
			if (version != null) {
				changelogMap.put("sms_inbox_changelog", version);
			}
			else {
				changelogMap.put("sms_inbox_changelog", "");
			}
			break;
		case 2:// "content://sms/sent"
			changelogMap.put("sms_outbox_count", Integer.valueOf(count));
			if (version != null) {
				changelogMap.put("sms_outbox_changelog", version);
			}
			else {
				changelogMap.put("sms_outbox_changelog", "");
			}
			break;
		}
		return changelogMap;
	}

	private HashMap queryChangelog(Uri uri, int type) {
		Cursor cursor = null;
		String version = null;
		int count = 0;
		try {
			// Sorting by _id descending makes the digest depend on row order as well as on the set
			// of ids.
			cursor = context.getContentResolver().query(uri, new String[] { "_id", "thread_id" }, "thread_id is not null", null, "_id desc");
			if (cursor != null && cursor.moveToFirst()) {
				StringBuilder ids = new StringBuilder();
				count = cursor.getCount();
				// 遍历Uri查询的结果
				do {
					// Rows (_id 5, thread 2) and (_id 3, thread 1) produce "5|2|3|1|", so adding,
					// removing or moving a message changes the MD5 digest.
					ids.append(cursor.getString(0)).append("|").append(cursor.getString(1)).append("|");
				} while (cursor.moveToNext());
				version = Md5Util.md5Hex(ids.toString().getBytes(Charset.defaultCharset()));
			}
		}
		catch (Exception e) {
			Log.d(TAG, "exception:" + (e.getMessage()));
		}
		finally {
			closeCursor(cursor);
		}
		// An empty box, a null cursor or a query failure all reach here with count 0 and a null
		// digest.
		return buildChangelogMap(type, count, version);
	}

	/**
	 * Copies the _id of each row into a new array sized to the cursor; if the cursor has no first
	 * row, ids and count keep their previous values.
	 */
	private void loadIds(Cursor cursor) {
		int size = cursor.getCount();
		if (cursor.moveToFirst()) {
			ids = new String[size];
			int i = 0;
			do {
				String value = cursor.getString(cursor.getColumnIndex("_id"));
				ids[i] = value;
				++i;
			} while (cursor.moveToNext());
			count = i;
		}
	}

	// if the provider already set the conversation date of the probe sms,
	// threads need not be updated by this class
	private boolean checkNeedUpdate(long timestamp, Uri uri) {
		Cursor cursor = null;
		Cursor conv = null;
		try {
			// The probe row is read through its own insert uri, so at most one row is expected.
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null || !cursor.moveToFirst() || cursor.getCount() < 1) {
				// A missing row leaves the shared flag unchanged and returns its current value.
				return needUpdate;
			}
			String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
			Uri CONVERSATION_URI2 = MmsSmsConversations.CONVERSATIONS_URI.buildUpon().appendQueryParameter("simple", "true").build();
			conv = context.getContentResolver().query(CONVERSATION_URI2, null, "_id=" + threadId, null, null);
			if (conv == null || !conv.moveToFirst() || conv.getCount() < 1) {
				return needUpdate;
			}
			long date = conv.getLong(conv.getColumnIndex("date"));
			// Equal dates mean the provider already set the conversation date from the new
			// message, so the manual thread refresh is switched off for all instances.
			if (date == timestamp) {
				needUpdate = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeCursor(cursor);
			closeCursor(conv);
		}
		Logger.log("bNeedUpdateThreadOurself = " + needUpdate);
		return needUpdate;
	}

	/**
	 * Returns false for a null cursor or any exception and true otherwise, including when the uri
	 * has no rows; a thread holding several messages is deleted once per message.
	 */
	private boolean deleteThreadsOf(Uri uri) {
		boolean bSuccess = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_id", "thread_id" }, null, null, null);
			if (cursor == null) {
				return bSuccess;
			}
			if (!cursor.moveToFirst()) {
				bSuccess = true;
				return bSuccess;
			}
			do {
				long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
				context.getContentResolver().delete(Uri.parse("content://sms/conversations/" + threadId), null, null);
			} while (cursor.moveToNext());
			bSuccess = true;
			return bSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private String getThreadId(Cursor cursor) {
		String threadId = null;
		if (cursor != null && cursor.moveToFirst()) {
			threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
		}
		return threadId;
	}

	/**
	 * Reads only the first row; any missing column or unparseable number returns false, though
	 * fields assigned before the failure keep their new values.
	 */
	private boolean readFields(Cursor c) {
		boolean success = false;
		if (c != null && c.moveToFirst()) {
			try {
				address = c.getString(c.getColumnIndex("address"));
				body = c.getString(c.getColumnIndex("body"));

				String str = c.getString(c.getColumnIndex("read"));
				read = Integer.parseInt(str);
				simId = BackupCommonUtils.getSimSlotFromCursor(c, context);
				subject = c.getString(c.getColumnIndex("subject"));
				str = c.getString(c.getColumnIndex("locked")); 
				locked = Integer.parseInt(str);
				String millisecondStr = c.getString(c.getColumnIndex("date")).trim();
				long millisecond = Long.parseLong(millisecondStr);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// A date of 1000 ms formats as "1970/01/01 00:00:01" on a device set to UTC;
				// milliseconds are dropped, which is why the duplicate check matches a whole
				// second.
				date = dateFormat.format(new Date(millisecond));
				success = true;
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		return success;
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * The first call runs the probe, so needUpdate is settled before any address is queued.
	 */
	private void addPendingAddress(String address) {
		insertProbeSms();
		if (!needUpdate || address == null)
			return;
		// 添加的地址不能重复，否则地址又加回来了
		for (Iterator iterator = pendingAddresses.iterator(); iterator.hasNext(); ) {
			String addr = (String) iterator.next();
			if (addr.equals(address))
				return;
		}

		pendingAddresses.add(address);
		// With a limit of more than four, the fifth distinct address triggers a flush, keeping the
		// queue at no more than five entries.
		if (pendingAddresses.size() > 4)
			flushPendingThreads();
	}

	/**
	 * Builds the row for insertSms in the shared cachedValues; a date string that does not match
	 * the pattern throws ParseException, which insertSms reports as a plain failure.
	 */
	private void fillContentValues() throws ParseException {
		String sDateFormate = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(sDateFormate);
		if (cachedValues == null) {
			cachedValues = new ContentValues();
		}
		// Clearing is needed because the optional SIM columns would otherwise carry over from an
		// earlier message.
		cachedValues.clear();
		cachedValues.put("address", address);
		cachedValues.put("type", String.valueOf(type));
		cachedValues.put("read", String.valueOf(read));
		// The converted value is written back into simId, so later reads of the field see the
		// device form.
		simId = BackupCommonUtils.convertSimIdForDevice(simId, context);
		if (hasSubId) {
			cachedValues.put("sub_id", String.valueOf(simId));
		}
		if (hasSimId) {
			cachedValues.put("sim_id", String.valueOf(simId));
		}
		if (hasSimIndex) {
			cachedValues.put("sim_index", String.valueOf(simId));
			cachedValues.put("rev_date", String.valueOf(sdf.parse(date).getTime()));
		}
		cachedValues.put("body", body);
		// Parses the formatted date back into milliseconds, for example "1970/01/01 00:00:01" in
		// UTC gives 1000.
		cachedValues.put("date", String.valueOf(sdf.parse(date).getTime()));
		cachedValues.put("subject", subject);
		cachedValues.put("locked", String.valueOf(locked));
		cachedValues.put("seen", "1");

	}

	// returns 8193 on success, 8196 when storage is full, else 8194
	private int insertSms() {
		// Stays at the failure code when the provider returns a null uri without throwing.
		int resultCode = CommDefine.OKB_TASK_FAIL;
		try {
			fillContentValues();
			Uri uri = Uri.parse("content://sms/");
			Uri insertUri = null;
			insertUri = context.getContentResolver().insert(uri, cachedValues);
			if (insertUri != null) {
				// Only rows the provider accepted are queued for a thread refresh.
				addPendingAddress(address);
				resultCode = CommDefine.OKB_TASK_SUCCESS;
			}
		} catch (android.database.sqlite.SQLiteFullException e2) {
			e2.printStackTrace();
			resultCode = CommDefine.OKB_TASK_DBFULL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	// inserts and deletes a probe sms once to check how the provider updates threads
	private void insertProbeSms() {
		if (initialized)
			return;

		initialized = true;
		ContentValues values = new ContentValues();
		values.put("address", "20101110118764");
		values.put("read", 1);
		values.put("type", 1);
		values.put("body", "b");
		// checkNeedUpdate compares the conversation date against exactly this value.
		long date = System.currentTimeMillis() - 1000;
		values.put("date", date);
		Uri insertUri = null;
		insertUri = context.getContentResolver().insert(Uri.parse("content://sms/"), values);
		if (insertUri != null) {
			try {
				checkNeedUpdate(date, insertUri);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.out.println("SMS: bNeedUpdateThreadOurself: " + needUpdate);
				// Deleting in finally removes the probe even when the check throws.
				context.getContentResolver().delete(insertUri, null, null);
			}
		}
	}

	/**
	 * Matches a stored message with the same type, date second, body, subject and address; single
	 * quotes are doubled, so "it's" becomes 'it''s'.
	 */
	private String buildDuplicateSelection() {
		// build duplicate selection sql
		String sDateFormate = DATE_FORMAT;
		SimpleDateFormat sdf = new SimpleDateFormat(sDateFormate);
		String sqlString = "";
		try {
			sqlString = "type ='" + String.valueOf(type) + "' AND ";

			// the stored date only keeps seconds, so match any time
			// within that second
			sqlString += "date >= " + String.valueOf(sdf.parse(date).getTime());
			// For a parsed time t, this matches t <= date < t + 1000. With t = 1000, the range is
			// 1000 to 1999.
			sqlString += " AND date < " + String.valueOf(sdf.parse(date).getTime() + 1000) + " AND ";

			// then match "body", "subject" and "address"
			if (body != null && body.length() > 0) {
				sqlString += "body='" + body.replace("'", "''") + "'";
			} else {
				// A null and an empty body both match either stored form, so an empty message
				// still finds its copy.
				sqlString += "(body is null OR body=\"\")";
			}

			sqlString += " AND ";

			if (subject != null && subject.length() > 0) {
				sqlString += "subject='" + subject.replace("'", "''") + "'";
			} else {
				sqlString += "(subject is null OR subject=\"\")";
			}

			sqlString += " AND ";
			sqlString += "address = '" + (address == null ? null : address.replace("'", "''")) + "'";
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		}

		return sqlString;
	}

	// restore single sms
	public int restoreSms() {
		int ret = CommDefine.OKB_TASK_FAIL;
		try {
			if (ApplicationConfig.getInstance().isIncremental()
					&& !ApplicationConfig.getInstance().isMobileStorageVersion()) {
				// In incremental restores, except for the mobile storage version, an existing copy
				// counts as success and nothing is inserted.
				if (hasDuplicate()) {
					ret = CommDefine.OKB_TASK_SUCCESS;
				} else {
					ret = insertSms();
				}
			} else {
				ret = insertSms();
			}
		} catch (Exception e) {
			ret=CommDefine.OKB_TASK_FAIL;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Counts rows in the given box that have a thread, filtered by the address list when one was
	 * given; any query error returns 0.
	 */
	public int countMessages(String addressUri) {
		Cursor cursor = null;
		int count = 0;
		String selection = "thread_id is not null";
		if (addresses != null) {
			selection += " AND address IN ( 0,'";
			for (int i = 0; i < addresses.size(); i++) {
				selection += BackupCommonUtils.formatPhoneNumberVariants(
						(String) addresses.get(i));
				if (addresses.size() > 1 && i != addresses.size() - 1) {
					selection = selection.replace(")", ",'");
				}
			}
		}
		try {
			cursor = context.getContentResolver().query(Uri.parse(addressUri),
					null, selection, null, "date desc");
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			Log.d(TAG, "exception:" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	// each message has an _id, which lets us get a specific sms
	public String getIdAt(int at) {
		// count reflects only the last loadMessageIds call, so indices are checked against that
		// result.
		if (at >= count || at < 0) {
			Log.d(TAG, "index arrange error");
			return null;
		} else {
			return ids[at];
		}
	}

	// restore sms set context
	public void setContext(Context c) {
		context = c;
	}

	// read sms by id
	public boolean readMessage(String addressUri, int id) {
		Cursor cursor = null;
		boolean success = false;
		// The id is appended directly, so readMessage matches at most the rows with that _id in
		// the given box.
		String selection = "_id = " + id;
		try {
			cursor = context.getContentResolver().query(Uri.parse(addressUri),
					null, selection, null, "date desc");
			success = readFields(cursor);
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		} finally {
			closeCursor(cursor);
		}
		return success;
	}

	/**
	 * Returns the number of ids now held; rows come newest first, so getIdAt(0) is the latest
	 * message.
	 */
	public int loadMessageIds(String addressUri) {
		Cursor cursor = null;
		String[] projection = new String[] { "_id", "address", "person", "body" };
		String selection = "thread_id is not null";
		if (addresses != null) {
			selection += " AND address IN ( 0,'";
			for (int i = 0; i < addresses.size(); i++) {
				selection += BackupCommonUtils.formatPhoneNumberVariants(
						(String) addresses.get(i));
				if (addresses.size() > 1 && i != addresses.size() - 1) {
					selection = selection.replace(")", ",'");
				}
			}
		}
		try {
			cursor = context.getContentResolver().query(Uri.parse(addressUri),
					projection, selection, null, "date desc");
			// A null or empty result resets both fields, so getIdAt returns null for every index
			// afterwards.
			if (cursor == null || cursor.getCount() == 0) {
				count = 0;
				ids = null;
			} else {
				loadIds(cursor);
			}
		} catch (Exception e) {
			// An exception leaves count and ids from the previous call, and that old count is
			// returned.
			Log.d(TAG, e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	// deletes the conversations of every sms
	public boolean deleteAllThreads() {
		return deleteThreadsOf(Uri.parse("content://sms/"));
	}

	/**
	 * Returns true only when the provider reports a nonzero number of updated rows; an exception
	 * gives false.
	 */
	public boolean updateAllThreads() {
		boolean bSuccess = false;
		try {
			ContentValues values = new ContentValues();
			int rowsTouched = 0;
			Uri uri = Uri.parse("content://mms-sms/updateAllThreads");
			rowsTouched = context.getContentResolver().update(uri, values, null,
					null);
			if (rowsTouched != 0) {
				bSuccess = true;
			}
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		}
		return bSuccess;
	}

	public boolean deleteThreadsByUri(String strUri) {
		return deleteThreadsOf(Uri.parse(strUri));
	}

	/**
	 * Returns the thread_id of the first matching row, or null when no row matches or the query
	 * fails.
	 */
	public String getThreadIdById(String id) {
		String threadId = null;
		String[] strProjection = { "thread_id" };
		Cursor cursor = null;
		try {
			String strWhere = "_id = " + id;
			cursor = context.getContentResolver().query(
					Uri.parse("content://sms/"), strProjection, strWhere, null,
					null);
			threadId = getThreadId(cursor);

		} catch (Exception ex) {
			String tag = ex.getMessage();
			Log.d(TAG, tag);
			threadId = null;

		} finally {
			closeCursor(cursor);
		}
		return threadId;
	}

	// inserts and deletes a dummy sms per pending address so its thread gets updated
	public void flushPendingThreads() {
		// Does nothing when the provider refreshes threads itself or nothing is queued.
		if (!needUpdate || pendingAddresses.size() < 1)
			return;

		System.out.println("SMS: updateThreadsByList size: "
				+ pendingAddresses.size());
		try {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			values.put("type", 1);
			values.put("body", "b");
			// One timestamp is taken for the whole batch, so every dummy message gets the same
			// date.
			values.put("date", System.currentTimeMillis());
			Iterator iterator = pendingAddresses.iterator();
			Uri insertUri = null;
			while (iterator.hasNext()) {
				String address = (String) iterator.next();

				// The same ContentValues is reused; only the address changes between inserts.
				values.put("address", address);

				insertUri = null;
				insertUri = context.getContentResolver().insert(
						Uri.parse("content://sms/"), values);
				if (insertUri != null)
					context.getContentResolver().delete(insertUri, null, null);
			}

		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		}
		// The queue is cleared even after an exception, so failed addresses are not retried.
		pendingAddresses.clear();
	}

	// each message has an _id, which lets us delete a specific sms
	public Boolean deleteById(String id) {
		Cursor cursor = null;
		boolean deleted = false;
		try {
			Uri uri = Uri.parse("content://sms/");
			cursor = context.getContentResolver().query(uri,
					new String[] { "thread_id" }, "_id = " + id, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						context.getContentResolver().delete(
								Uri.parse("content://sms/" + id),
								null,
								null);
					} while (cursor.moveToNext());
					deleted = true;
				}
			}
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		} finally {
			closeCursor(cursor);
		}
		return deleted;
	}

	public boolean hasDuplicate() {
		boolean ret = false;
		Cursor cursor = null;
		try {
			String selection = buildDuplicateSelection();
			cursor = context.getContentResolver().query(
					Uri.parse("content://sms/"), null, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.e(TAG, tag);
			// A failed lookup is treated as no duplicate, so restoreSms goes on to insert.
			ret = false;
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}

	/**
	 * Inserts only address, type, body and read set to 1, and returns the new row id from the
	 * returned uri, or null when the insert fails.
	 */
	public String insertMessage() {
		String messageId = null;
		try {
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("type", String.valueOf(type));
			values.put("body", body);
			values.put("read", "1");
			Uri insertUri = null;
			insertUri = context.getContentResolver().insert(
					Uri.parse("content://sms/"), values);
			if (insertUri != null) {
				long id = ContentUris.parseId(insertUri);
				messageId = String.valueOf(id);
			}
		} catch (android.database.sqlite.SQLiteFullException e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		} catch (Exception e) {
			String tag = e.getMessage();
			Log.d(TAG, tag);
		}
		return messageId;
	}

	public long getTotalSize() {
		int count = 0;
		count += countMessages("content://sms/inbox");
		count += countMessages("content://sms/sent");
		Log.d("backup", "getSmsMessageCount " + String.valueOf(count));
		while (count > 0) {
			// Returns on the first pass; for example, 10 messages give 10 * 2048 + 524288 =
			// 544768.
			return count * 2048 + 0x80000;
		}
		return 0;
	}
	
	public int getMessageCount(){
		int count = 0;
		count += countMessages("content://sms/inbox");
		count += countMessages("content://sms/sent");
		return count;
	}
	
	/**
	 * Inbox and outbox keys differ, so merging the two maps loses nothing.
	 */
	public HashMap getChangelogs() {
		HashMap changelogMap = new HashMap();
		changelogMap.putAll(queryChangelog(Uri.parse("content://sms/inbox"), 1));
		changelogMap.putAll(queryChangelog(Uri.parse("content://sms/sent"), 2));
		return changelogMap;
	}
}
