/*
 * Moves SMS rows between the Android SMS content provider and the public fields of one
 * MessageSmsInterface object, for backup and restore. For backup, getMessageIDArray collects row
 * ids, getSmsAndSendBack loads one row into the fields, and the count and change-log methods size
 * the job and fingerprint the inbox and sent boxes. For restore, the caller fills the fields and
 * calls createSmsItem, which may skip rows already present in incremental mode and records each
 * restored address. Static state shared by all instances holds the reused ContentValues, the
 * pending address list and the result of a probe that runs at most once while the class is loaded.
 * That probe decides whether threads are refreshed here, and updateThreadsByList should be called
 * after the last restore to flush addresses still pending.
 */
package com.talletia.backup.format.vxx.vmsg;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.ApplicationConfig;

import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance carries one message at a time in its public fields, and the phone-number filter
 * chosen at construction applies to every count and id query it makes.
 */
public class MessageSmsInterface {

	/**
	 * 在外面如果有指定上下文，直接使用，不要重新赋值，内部不会更改
	 * */
	private Context context = BackupApplication.getContext();

	/**
	 * Replaces the context used by this instance's provider calls; hasServiceDateColumn still uses
	 * the application context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	static final String LOG_TAG = "MessageSms";

	/**
	 * Filled by getMessageIDArray; only the first iDArrayCounts entries are read by
	 * getMessageSmsIDArrayByIndex.
	 */
	private String[] messageIDArrays;// sms ID arrays

	/**
	 * Fields of the current message: getSmsAndSendBack fills them from a provider row, and
	 * createSmsItem reads them to build the row it inserts.
	 */
	public String messageSubID;
	public int messageType;
	public String messageDate;
	public String messagePhoneNumber;
	public String messageSubject;
	public String messageBody;
	public int messageRead;
	public int messageLock;
	/**
	 * Set from ApplicationConfig in each constructor; they decide whether createSmsValue writes
	 * the sub_id, sim_id and sim_index columns.
	 */
	public boolean bDoubleCard = false;
	public boolean bHasSimId = false;
	public boolean bHasSimIndex = false;

	/**
	 * When non-null, getMessageCount and getMessageIDArray keep only rows whose address matches
	 * one of these numbers; null means every message.
	 */
	private List<String> phoneList = null;
	/**
	 * Number of valid ids in messageIDArrays; it is left as it was when the query in
	 * getMessageIDArray throws.
	 */
	private int iDArrayCounts;

	/**
	 * Static and reused: createSmsValue clears and refills it for each insert, so it only holds
	 * the message being inserted at that moment, for every instance.
	 */
	private static ContentValues mValues = null;
	// addresses whose threads have to be refreshed after restore
	private static List<String> addressListForThreads = new LinkedList<String>();
	/**
	 * Starts true and is set false only by checkThreadsDate; while false, addresses are not
	 * collected and updateThreadsByList returns at once.
	 */
	private static boolean bNeedUpdateThreadOurself = true;
	/**
	 * Makes the probe in checkNeedUpdateThreads run at most once while the class is loaded, across
	 * all instances.
	 */
	private static boolean bCheckedUpdateThread = false;

	/**
	 * Second precision: times formatted with it drop milliseconds, which is why getSelectStr
	 * matches a one-second window.
	 */
	private final static String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * Static; every constructor refreshes it, and createSmsValue writes service_date only when it
	 * is true.
	 */
	private static boolean bHasServiceDateColumn = true;

	public MessageSmsInterface() {
		bDoubleCard = ApplicationConfig.getInstance().getIsSmsHasSubId();
		bHasSimId = ApplicationConfig.getInstance().getIsSmsHasSimId();
		bHasSimIndex = ApplicationConfig.getInstance().getIsSmsHasSimIndex();

		bHasServiceDateColumn = hasServiceDateColumn();
	}

	public MessageSmsInterface(List<String> phoneList) {
		this.phoneList = phoneList;
		bDoubleCard = ApplicationConfig.getInstance().getIsSmsHasSubId();
		bHasSimId = ApplicationConfig.getInstance().getIsSmsHasSimId();
		bHasSimIndex = ApplicationConfig.getInstance().getIsSmsHasSimIndex();

		bHasServiceDateColumn = hasServiceDateColumn();
	}

	private static boolean hasServiceDateColumn() {
		/* 在table信息中找到各个字段的key值 */
		Cursor cursor = null;
		boolean ret = true;
		cursor = BackupApplication.getContext().getContentResolver()
				.query(Uri.parse("content://sms/"), null, null, null, null);
		if (cursor == null) {
			return ret;
		}
		String[] columnNames = cursor.getColumnNames();
		cursor.close();

		if (columnNames != null) {
			ret = Arrays.asList(columnNames).contains("service_date");
		}

		return ret;
	}

	// get message id according to index.
	public String getMessageSmsIDArrayByIndex(int index) {
		// Valid indexes run from 0 to iDArrayCounts - 1; anything else, including any index before
		// getMessageIDArray has run, logs and returns null.
		String ret = null;
		if (index < iDArrayCounts && index >= 0) {
			ret = messageIDArrays[index];

		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return ret;
	}

	/**
	 * Counts rows of the given box URI that belong to a thread, optionally limited by phoneList; a
	 * null cursor or any exception gives 0. All columns and a sort order are requested although
	 * only getCount is read.
	 */
	public int getMessageCount(String MessageType) {
		Cursor cursor = null;
		int nCounts = 0;
		String SimpleSelection = "thread_id is not null";

		if (phoneList != null) {
			// The IN list starts with a literal 0 and an opening quote; each number's fragment is
			// then appended from CommonFunctions.createQuerySelectionByNumString.
			SimpleSelection = SimpleSelection + " AND address IN ( 0,'";

			for (int i = 0; i < phoneList.size(); i++) {

				SimpleSelection = SimpleSelection
						+ CommonFunctions
								.createQuerySelectionByNumString(phoneList.get(i));
				// Between numbers, every ')' in the selection built so far is turned into a comma
				// and quote before the next fragment is appended; after the last number the
				// parenthesis is kept. With two numbers this runs once, after the first.
				if (phoneList.size() > 1 && i != phoneList.size() - 1) {
					SimpleSelection = SimpleSelection.replace(")", ",'");
				}
			}

		}
		try {
			String order_By = "date desc";
			cursor = context.getContentResolver().query(
					Uri.parse(MessageType), null, SimpleSelection, null,
					order_By);
			if (cursor != null) {
				nCounts = cursor.getCount();
			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, "exception:" + ex.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return nCounts;
	}

	/*
	 * Read the selected message into the fields of this object.
	 * 
	 * @return : true if the message was read
	 */
	public boolean getSmsAndSendBack(String MessageType, int id) {
		// Loads the row with the given _id from the given box URI into the public fields;
		// messageType is not set here, so the caller keeps it matching the box. Returns false when
		// no row matches or a column cannot be parsed.
		Cursor cursor = null;
		boolean ret = false;

		try {
			String SimpleSelection = "_id" + " = " + id;
			String order_By = "date desc";
			cursor = context.getContentResolver().query(
					Uri.parse(MessageType), null, SimpleSelection, null,
					order_By);
			ret = getSmsContentFromCursor(cursor);
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return ret;
	}

	/**
	 * Uses the same filter as getMessageCount with a small projection, fills messageIDArrays
	 * newest first and returns how many ids it holds. An empty result clears the array and returns
	 * 0.
	 */
	public int getMessageIDArray(String MessageType) {
		String[] projection = new String[] { "_id", "address", "person", "body" };

		Cursor cursor = null;
		String SimpleSelection = "thread_id is not null";

		if (phoneList != null) {
			SimpleSelection = SimpleSelection + " AND address IN ( 0,'";

			for (int i = 0; i < phoneList.size(); i++) {
				SimpleSelection = SimpleSelection
						+ CommonFunctions
								.createQuerySelectionByNumString(phoneList.get(i));
				if (phoneList.size() > 1 && i != phoneList.size() - 1) {
					SimpleSelection = SimpleSelection.replace(")", ",'");
				}
			}

		}

		try {
			String order_By = "date desc";
			cursor = context.getContentResolver().query(
					Uri.parse(MessageType), projection, SimpleSelection, null,
					order_By);

			if (cursor == null || cursor.getCount() == 0) {
				iDArrayCounts = 0;
				messageIDArrays = null;
				return iDArrayCounts;
			}

			getIDArrayFromCursor(cursor);

		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return iDArrayCounts;
	}

	/**
	 * Returns a CommDefine status: success, fail, or database full from insertSms. In incremental
	 * mode outside the mobile storage version, a message already matched by smsIsExist counts as
	 * success without inserting, so repeated restores add no duplicates.
	 */
	public int createSmsItem() {

		// errors is the result's initial Value.
		int nSmsStatus = CommDefine.OKB_TASK_FAIL;

		try {
			if (ApplicationConfig.getInstance().isIncremental()
					&& !ApplicationConfig.getInstance()
							.isMobileStorageVersion()) {
				boolean sms_is_exist = smsIsExist();
				if (sms_is_exist) {
					nSmsStatus = CommDefine.OKB_TASK_SUCCESS;
				} else {
					nSmsStatus = insertSms();
				}
			} else {
				nSmsStatus = insertSms();
			}

		} catch (Exception e) {
			e.printStackTrace();
			nSmsStatus = CommDefine.OKB_TASK_FAIL;
		}
		return nSmsStatus;
	}

	/*
	 * Delete All sms data in the Phone
	 * 
	 * @return : true if the deletion ran without error
	 */
	public boolean deleteAllSms(String MessageType) {
		// Rows found under any box URI only supply thread ids; whole conversations are deleted
		// through deleteAllSmsByUri.
		Uri uriSms = Uri.parse(MessageType);

		return deleteAllSmsByUri(uriSms);
	}

	public boolean deleteAllSms() {
		Uri uriSms = Uri.parse("content://sms/");

		return deleteAllSmsByUri(uriSms);

	}

	/**
	 * Sizes the array to the cursor count and copies the _id strings in cursor order; an empty
	 * cursor leaves both fields unchanged.
	 */
	private void getIDArrayFromCursor(Cursor cursor) {
		int nLength = cursor.getCount();
		int numIndex = 0;
		int id;
		if (cursor.moveToFirst()) {
			messageIDArrays = new String[nLength];
			do {
				// _ID column in ContentProvider in SMS kind,such as sms,sent_sms
				id = cursor.getColumnIndex("_id");
				messageIDArrays[numIndex] = cursor.getString(id);
				++numIndex;
			} while (cursor.moveToNext());
			iDArrayCounts = numIndex;
		}

	}

	/**
	 * Builds the insert values from the public fields. A messageDate that does not parse with
	 * DATE_FORMAT throws ParseException, which insertSms turns into a fail status. messageSubID is
	 * overwritten with what CommonFunctions.getSimID returns, and that one value fills sub_id,
	 * sim_id and sim_index when their flags are set.
	 */
	private void createSmsValue() throws ParseException, NullPointerException {

		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

		if (mValues == null) {
			mValues = new ContentValues();
		}

		mValues.clear();

		mValues.put("address", messagePhoneNumber);

		mValues.put("type", String.valueOf(messageType));

		mValues.put("read", String.valueOf(messageRead));

		messageSubID = CommonFunctions.getSimID(messageSubID, context);

		if (bDoubleCard) {
			mValues.put("sub_id", String.valueOf(messageSubID));
		}

		if (bHasSimId) {
			// sim_id uses the same value as sub_id
			mValues.put("sim_id", String.valueOf(messageSubID));
		}

		if (bHasSimIndex) {
			mValues.put("sim_index", String.valueOf(messageSubID));

			// rev_date is the same as date
			mValues.put("rev_date", String.valueOf(formatter
					.parse(messageDate).getTime()));
		}

		mValues.put("body", messageBody);

		// The parsed messageDate in epoch milliseconds, always a whole second because DATE_FORMAT
		// has no milliseconds; service_date gets the same value.
		String nTimeValue = String
				.valueOf(formatter.parse(messageDate).getTime()) ;
		mValues.put("date", nTimeValue);

		if (bHasServiceDateColumn) {
			mValues.put("service_date", nTimeValue);
		}

		mValues.put("subject", messageSubject);

		mValues.put("locked", String.valueOf(messageLock));

		// mark the restored message as seen
		mValues.put("seen", "1");
	}

	private int insertSms() {

		// errors is the result's initial Value.
		int nSmsStatus = CommDefine.OKB_TASK_FAIL;

		try {
			createSmsValue();

			Uri boxUri = Uri.parse("content://sms/");

			Uri uri = context.getContentResolver().insert(boxUri,
					mValues);

			if (uri != null) {
				addAddress2List(messagePhoneNumber);
				nSmsStatus = CommDefine.OKB_TASK_SUCCESS;
			}

		} catch (SQLiteFullException ex) {
			ex.printStackTrace();
			nSmsStatus = CommDefine.OKB_TASK_DBFULL;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return nSmsStatus;
	}

	private void checkNeedUpdateThreads() {
		// Runs once: inserts a probe message dated one second in the past, lets checkThreadsDate
		// compare it with its thread's date, then deletes the probe in the finally block even if
		// the check threw. The flag is set before the insert, so a probe whose insert returns null
		// is not retried and the update flag stays true.
		if (bCheckedUpdateThread) {
			return;
		}
		
		bCheckedUpdateThread = true;
		

		ContentValues cv = new ContentValues();
		cv.put("address", "20101110118764");
		cv.put("read", 1);
		cv.put("type", 1);

		// 'b' is the value of body.
		cv.put("body", "b");

		// this value is for verify modify time is our self or not.
		long date = Long.valueOf(System.currentTimeMillis() - 1000);

		cv.put("date", date);

		// save data to content://sms/
		Uri uri = context.getContentResolver().insert(
				Uri.parse("content://sms/"), cv);

		// check the inserted data's thread_id.
		if (uri != null) {
			try {
				checkThreadsDate(date, uri);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.out.println("SMS: bNeedUpdateThreadOurself: "
						+ bNeedUpdateThreadOurself);
				
				context.getContentResolver().delete(uri, null, null);
			}

		}
	}

	// check whether the system updated the thread date of the inserted message.
	private boolean checkThreadsDate(long date, Uri uri) {
		// Reads the probe row's thread_id, then that thread's date from the simple threads URI.
		// Equal dates mean the provider already stamped the thread with the probe's date, and the
		// flag is set false; a missing row or an exception leaves it as it was. The returned value
		// equals the flag.
		Cursor cursor = null;
		Cursor cursorThreads = null;

		try {
			cursor = context.getContentResolver().query(uri, null, null, null,
					null);
			if (cursor == null || !cursor.moveToFirst() || cursor.getCount() < 1) {
				return bNeedUpdateThreadOurself;
			}
			// get content://sms/'s thread_id
			String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));

			Uri threadsUri = Telephony.Threads.CONTENT_URI.buildUpon()
					.appendQueryParameter("simple", "true")
					.build();

			cursorThreads = context.getContentResolver().query(
					threadsUri, null,
					"_id" + "=" + thread_id, null, null);
			if (cursorThreads == null || !cursorThreads.moveToFirst()
					|| cursorThreads.getCount() < 1) {
				return bNeedUpdateThreadOurself;
			}
			// get content://mms-sms/conversations?simple=true's date
			long date1 = cursorThreads.getLong(cursorThreads
					.getColumnIndex("date"));

			// check the date is our current modify date
			if (date1 == date) {
				// we cant modify the content://mms-sms/conversations
				// table by our self.
				bNeedUpdateThreadOurself = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeCursor(cursorThreads);
		}

		Logging.d("bNeedUpdateThreadOurself = "
				+ bNeedUpdateThreadOurself);

		return bNeedUpdateThreadOurself;
	}

	// ask the provider to update all threads.
	public boolean updateThreadBySmsUri() {
		boolean bRet = false;

		try {
			ContentValues values = new ContentValues();
			// Update all threads: all SMS and MMS thread_id should not delete
			// after below operation.
			int rows = context.getContentResolver()
					.update(Uri.parse("content://mms-sms/updateAllThreads"),
							values, null, null);
			if (rows != 0) {
				bRet = true;
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		}

		return bRet;
	}

	public void updateThreadsByList() {

		// For each collected address, inserts a read placeholder message dated now and deletes it
		// at once, reusing one ContentValues whose address is swapped per pass. The list is
		// cleared afterwards even when an insert or delete throws partway.
		if (bNeedUpdateThreadOurself == false) {
			return;
		}

		if (addressListForThreads.size() < 1) {
			return;
		}

		System.out.println("SMS: updateThreadsByList size: "
				+ addressListForThreads.size());

		try {

			ContentValues cv = new ContentValues();
			cv.put("read", 1);
			cv.put("type", 1);

			// 'b' is the value of body.
			cv.put("body", "b");

			long date = System.currentTimeMillis();
			cv.put("date", date);

			for (String addr : addressListForThreads) {
				cv.put("address", addr);

				// save data to content://sms/
				Uri uri = context.getContentResolver().insert(
						Uri.parse("content://sms/"), cv);

				if (uri != null) {
					// delete the inserted one message.
					context.getContentResolver().delete(uri, null, null);
				}
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		}

		addressListForThreads.clear();
	}

	private void addAddress2List(String addr) {
		// The first successful restore triggers the one-time probe. A new address is compared with
		// equals against those already held; when the fifth distinct one arrives the size exceeds
		// 4 and the list is flushed, so at most four wait for the final updateThreadsByList call.
		checkNeedUpdateThreads();
		if (bNeedUpdateThreadOurself == false || addr == null) {
			return;
		}

		for (String address : addressListForThreads) {
			if (address.equals(addr)) {
				return;
			}
		}

		addressListForThreads.add(addr);

		// update the threads when more than 4 addresses are collected
		if (addressListForThreads.size() > 4) {
			updateThreadsByList();
		}
	}

	private boolean deleteAllSmsByUri(Uri uriSms) {
		Cursor cur = null;
		try {
			// get all SMS ID and thread_id from content://sms/
			cur = context.getContentResolver().query(uriSms,
					new String[] { "_id", "thread_id" }, null, null, null);

			if (cur == null) {
				return false;
			}

			if (cur.moveToFirst()) {
				do {
					long threadId = cur.getLong(cur
							.getColumnIndex("thread_id"));

					// delete the content://sms/conversations/#threadID
					context.getContentResolver().delete(
							Uri.parse("content://sms/conversations/" + threadId),
							null, null);
				} while (cur.moveToNext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (cur != null) {
				closeCursor(cur);
			}
		}

		return true;

	}

	/**
	 * 判断短信是否已存在
	 * */
	public boolean smsIsExist() {
		String selection;
		boolean bResult = false;
		Cursor cursor = null;

		try {
			selection = getSelectStr();

			cursor = context.getContentResolver().query(
					Uri.parse("content://sms/"), null, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				bResult = true;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "" + e.getMessage());
			bResult = false;
		} finally {
			closeCursor(cursor);
		}

		return bResult;
	}

	private String getSelectStr() {
		// Matches type, a one-second date window, body, subject and address. For a parsed date of
		// 1000000 ms the window is date >= 1000000 AND date < 1001000, covering the milliseconds
		// DATE_FORMAT drops. Single quotes in text are doubled for SQL literals, and a null or
		// empty body or subject matches null or the empty string.
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		String selection = "";
		try {

			// type and date
			selection += "type" + " ='"
					+ String.valueOf(messageType) + "'" + " AND ";
			selection += "date" + " >= "
					+ String.valueOf(formatter.parse(messageDate).getTime())
					+ " AND " + "date" + " < "
					+ String.valueOf(formatter.parse(messageDate).getTime()+1000) + " AND ";

			// body
			if (messageBody != null && messageBody.length() > 0) {
				String messageBodyTemp = messageBody.replace("'", "''");
				selection += "body" + "=" + "'" + messageBodyTemp
						+ "'";
			} else {
				selection += "(" + "body" + " is null OR "
						+ "body" + "=\"\"" + ")";
			}

			selection += " AND ";
			// subject
			if (messageSubject != null && messageSubject.length() > 0) {
				selection += "subject" + "=" + "'" + messageSubject.replace("'", "''")
						+ "'";
			} else {
				selection += "(" + "subject" + " is null OR "
						+ "subject" + "=\"\"" + ")";
			}

			selection += " AND ";
			// address
			selection += "address" + " = " + "'"
					+ (messagePhoneNumber != null ? messagePhoneNumber.replace("'", "''") : messagePhoneNumber) + "'";
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		}
		return selection;
	}

	// SMS for the MMS

	/*
	 * Create a SMS Message in the Phone
	 * 
	 * @return : the id of the new message, or null
	 */
	public String createSmsItemForMms() {
		// Inserts a minimal read SMS with only address, type and body and returns the new row id
		// parsed from the returned URI, or null when the insert fails or returns no URI. It
		// bypasses createSmsValue and does not record the address for thread refreshing.
		String messageID = null;

		try {
			ContentValues values = new ContentValues();
			values.put("address",
					messagePhoneNumber);
			values.put("type", String.valueOf(messageType));
			values.put("body", messageBody);
			values.put("read", "1"); // 1 here means already read
			// save data to content://sms/
			Uri uri = context.getContentResolver().insert(
					Uri.parse("content://sms/"), values);

			if (uri != null) {
				messageID = String.valueOf(ContentUris.parseId(uri));
			}
		} catch (SQLiteFullException e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		}

		return messageID;
	}

	/*
	 * Get SmsThreadID by SmsID
	 * 
	 * return : the ThreadID
	 */
	public String getSmsThreadID(String smsMessageID) {
		// Returns the thread_id of the row with the given _id, or null when no row matches or the
		// query fails.
		String smsThreadID = null;

		Cursor cursor = null;
		try {
			Uri uriSms = Uri.parse("content://sms/");

			String SimpleSelection = "_id" + " = " + smsMessageID;
			cursor = context.getContentResolver().query(uriSms,
					new String[] { "thread_id" }, SimpleSelection,
					null, null);
			smsThreadID = getThreadIdFromCursor(cursor);
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return smsThreadID;
	}

	/**
	 * get threadID from cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private String getThreadIdFromCursor(Cursor cursor) {
		// Only the first row is read; a null or empty cursor gives null.
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(cursor.getColumnIndex("thread_id"));

	}

	/*
	 * Delete SmsID Message
	 * 
	 * @return : true if the message was found and deleted
	 */
	public Boolean deleteSmsForMms(String smsMessageID) {
		Cursor cursor = null;
		try {
			Uri uriSms = Uri.parse("content://sms/");

			String SimpleSelection = "_id" + " = " + smsMessageID;
			cursor = context.getContentResolver().query(uriSms,
					new String[] { "thread_id" }, SimpleSelection,
					null, null);

			if (cursor == null || !cursor.moveToFirst()) {
				return false;
			}

			do {
				context.getContentResolver().delete(
						Uri.parse("content://sms/" + smsMessageID), null, null);

			} while (cursor.moveToNext());
			return true;
		} catch (Exception e) {
			Log.d(LOG_TAG, "" + e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return false;
	}

	/**
	 * Reads the first row only. read and locked arrive as text and are parsed as integers; date is
	 * epoch-millisecond text, trimmed and formatted with DATE_FORMAT, so it round-trips through
	 * createSmsValue minus its milliseconds. On an exception, fields set before it keep their new
	 * values and false is returned.
	 */
	private boolean getSmsContentFromCursor(Cursor cur) {
		boolean success = false;

		if (cur != null && cur.moveToFirst()) {

			try {

				messagePhoneNumber = cur.getString(cur.getColumnIndex("address"));

				messageBody = cur.getString(cur.getColumnIndex("body"));

				messageRead = Integer.parseInt(cur.getString(cur
						.getColumnIndex("read")));

				messageSubID = CommonFunctions.getCardID(cur, context);

				messageSubject = cur.getString(cur.getColumnIndex("subject"));

				messageLock = Integer.parseInt(cur.getString(cur
						.getColumnIndex("locked")));

				SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
				messageDate = formatter.format(new Date(
						Long.parseLong(cur.getString(cur.getColumnIndex("date"))
								.trim())));

				success = true;
			} catch (Exception e) {

				Log.d(LOG_TAG, "" + e.getMessage());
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
	 * 获取短信备份数据大小
	 * 
	 * @return 短信备份大小
	 */
	public long getBackupDataSize() {
		// Adds a fixed 524288 once any inbox or sent message exists, plus 2048 per message: 3
		// messages give 524288 + 6144 = 530432, and none give 0.
		int iSmsNum = 0;
		int iBackupSpace = 0;
		iSmsNum += getMessageCount("content://sms/inbox");
		iSmsNum += getMessageCount("content://sms/sent");
		Log.d("backup", "getSmsMessageCount " + iSmsNum);
		if (iSmsNum > 0) {
			iBackupSpace += 524288;

		}
		return iBackupSpace + iSmsNum * 2048;

	}

	/**
	 * 获取备份接收的短信数量
	 * 
	 * @return
	 */
	public int getBackupCount() {
		// Sum of inbox and sent counts under the same phoneList filter; other boxes are not
		// counted.
		int iBackupSpace = 0;
		iBackupSpace += getMessageCount("content://sms/inbox");
		iBackupSpace += getMessageCount("content://sms/sent");
		return iBackupSpace;

	}

	/**
	 * 获取增量备份短信的数量和变更日志
	 * 
	 * @return
	 */
	public HashMap<String, Object> getBackupCountAndID() {
		// Type 1 fills the sms_inbox keys and type 2 the sms_outbox keys for the sent box; the two
		// maps share no keys, so putAll merges them without overwriting.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(getMessageCountID(Uri.parse("content://sms/inbox"),
				1));
		map.putAll(getMessageCountID(Uri.parse("content://sms/sent"),
				2));

		return map;
	}

	/**
	 * 设置短信的map
	 * 
	 * @param type
	 * @param count
	 * @param changelog
	 * @return
	 */
	private HashMap<String, Object> setMap(int type, int count, String changelog) {
		// A null changelog is stored as an empty string, so readers always find a String; a type
		// other than 1 or 2 yields an empty map. Case 2 runs on into default, which only breaks.
		HashMap<String, Object> map = new HashMap<String, Object>();
		switch (type) {
		case 1:
			map.put("sms_inbox_count", Integer.valueOf(count));
			if (changelog != null) {
				map.put("sms_inbox_changelog", changelog);
			} else {
				map.put("sms_inbox_changelog", "");
			}
			break;
		case 2:
			map.put("sms_outbox_count", Integer.valueOf(count));
			if (changelog != null) {
				map.put("sms_outbox_changelog", changelog);
			} else {
				map.put("sms_outbox_changelog", "");
			}
		default:
			break;
		}

		return map;
	}

	/**
	 * 遍历短信ID，判断是否符合增量备份条件，并记录其中ID信息
	 * 
	 * @param uri
	 * @param type
	 * @return
	 */
	private HashMap<String, Object> getMessageCountID(Uri uri, int type) {
		// Joins each row's _id and thread_id as id|thread| in descending _id order and hashes the
		// text as MD5 hex; rows (5, 2) and (3, 1) give "5|2|3|1|". Adding or removing a message,
		// or moving one to another thread, changes the hash. With no rows the count is 0 and the
		// changelog is empty.
		Cursor cursor = null;
		int count = 0;
		String[] project = new String[] { "_id",
				"thread_id" };

		StringBuilder sb = new StringBuilder();
		String changelog = null;
		String selection = "thread_id" + " is not null";
		String sortOrder = "_id desc";
		try {
			cursor = context.getContentResolver().query(uri, project,
					selection, null, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
				do {
					sb.append(cursor.getString(0));
					sb.append("|");
					sb.append(cursor.getString(1));
					sb.append("|");
				} while (cursor.moveToNext());

				byte[] bytes = sb.toString().getBytes(Charset.defaultCharset());
				changelog = Md5Util.md5Hex(bytes);

			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, "exception:" + ex.getMessage());
		} finally {
			closeCursor(cursor);

		}
		return setMap(type, count, changelog);

	}
}
