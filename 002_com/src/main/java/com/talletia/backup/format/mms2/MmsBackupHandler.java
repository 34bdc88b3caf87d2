/*
 * Copies multimedia messages between the device's MMS content provider and the public fields of
 * one handler instance. The load path (loadMessageIds, then loadMessageById) reads a message row
 * with its parts and addresses into these fields, and part bodies are kept as Base64 strings. The
 * write path (backup) takes the same fields, filled by a load or through the setters, and inserts
 * them as a new message: a thread is chosen through a temporary SMS, then the message row is
 * inserted, then its addresses, then its parts and part bodies. Counting, size estimates, change
 * digests and folder deletion query the inbox and sent folders directly.
 */
package com.talletia.backup.format.mms2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.android.mms.pdu.CharacterSets;
import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.MmsUtils;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class MmsBackupHandler {
	private Context context;

	private static final String LOG_TAG = "MessageMms";

	/**
	 * Value of the addr "type" column used for recipient rows. It is written by insertAddresses
	 * and used to filter in loadAddresses and isAlreadyBackedUp.
	 */
	public final static String TYPE_TO = "151";

	/**
	 * Value of the addr "type" column used for the sender row. It is paired with fromAddress in
	 * loadAddresses, insertAddresses and isUnmatchedFrom.
	 */
	public final static String TYPE_FROM = "137";
	
	/**
	 * These three flags come from ApplicationConfig in the constructor, and each one decides
	 * whether buildContentValues writes sub_id, sim_id or sim_index (with rev_date).
	 */
	public boolean hasSubId;
	
	public boolean hasSimId;
	
	public boolean hasSimIndex;

	public String messageId;

	public String transactionId;

	public String contentType;

	public String subject;

	public String subjectCharset;

	/**
	 * Send time formatted as "yyyy/MM/dd HH:mm:ss". The provider's seconds are turned into this
	 * string on load and parsed back to seconds on write.
	 */
	public String dateString;

	/**
	 * Expiry in the same format as dateString, or null when the row had no "exp" value.
	 */
	public String expiry;

	public String messageClass;

	/**
	 * Message type held as a name such as "RETRIEVE_CONF", not as the numeric m_type.
	 * messageTypeToCode turns it back into a number.
	 */
	public String messageType;

	public int read;

	public int locked;

	/**
	 * Box number of the message. Nothing in loadFieldsFromCursor sets it, so the caller must set
	 * it before backup. It is used in buildMessageSelection, as msg_box, and to pick the thread
	 * address in buildThreadSelection.
	 */
	public int messageBox;

	/**
	 * Holds "low", "normal", "high" or null, as produced by codeToPriority.
	 */
	public String priority;

	/**
	 * Read-report and delivery-report flags kept as "1"/"0" (see toReadFlag), or null when the
	 * stored code was neither 128 nor 129.
	 */
	public String readReport;

	public String deliveryReport;

	public String mmsVersion;

	public String contentLocation;

	public String messageSize;
	
	/**
	 * SIM slot read through BackupCommonUtils on load. buildContentValues overwrites this field
	 * with the device-converted value before it writes it.
	 */
	public String subscriptionId;

	public String spareText;

	public String spareUri;

	/**
	 * Message ids filled by loadMessageIds in "date desc" order. Only the first messageIdCount
	 * entries are valid.
	 */
	private String[] messageIds;

	private int messageIdCount;

	/**
	 * Number of recipient (TYPE_TO) addresses. Every recipient loop in this class is bounded by
	 * this count, not by addresses.length.
	 */
	public int addressCount;

	/**
	 * Single sender address. It is set by loadAddresses only when a TYPE_FROM row exists, and it
	 * takes part in insertion, duplicate checks and thread selection.
	 */
	public String fromAddress;

	public String[] addresses;

	/**
	 * Number of parts. The getters and setters refuse any index at or beyond this count, and
	 * insertParts loops up to it.
	 */
	public int partCount;

	public String[] partSeq;

	public String[] partContentType;

	public String[] partName;

	public String[] partCharset;

	public String[] partContentDisposition;

	public String[] partFileName;

	public String[] partContentId;

	public String[] partContentLocation;

	public String[] partContentTypeStart;

	public String[] partContentTypeType;

	/**
	 * Part bodies as Base64 text. An entry stays null when the part had no "_data" path, and
	 * insertParts only writes a body for non-null entries.
	 */
	public String[] partData;

	public String[] partText;
	
	/**
	 * Optional list of String phone numbers. When it is set, counting and id listing only consider
	 * messages that have an address matching one of the entries.
	 */
	private List addressFilter = null;

	private static final String MESSAGE_TYPE_KEY = "m_type";
	
	/**
	 * Takes the context from the application object and reads the three column flags once. Later
	 * config changes do not affect an existing handler.
	 */
	public MmsBackupHandler(){
		context = BackupApplication.getContext();
		hasSubId = ApplicationConfig.getInstance().getIsMmsHasSubId();
		hasSimId = ApplicationConfig.getInstance().getIsMmsHasSimId();
		hasSimIndex = ApplicationConfig.getInstance().getIsMmsHasSimIndex();
	}

	/**
	 * Runs the default constructor first so that the context and flags are set, then stores the
	 * address filter.
	 */
	public MmsBackupHandler(List filter) {
		this();
		addressFilter = filter;
	}

	/**
	 * Adds up the addr rows that match the filter for every message in the cursor, so a message
	 * with two matching addresses counts twice. The cursor is left moved past its end, which is
	 * why callers rewind with moveToFirst afterwards. Any exception is printed and the count
	 * gathered so far is returned.
	 */
	private int countAddresses(Cursor messageCursor) {
		int count = 0;
		Cursor addressCursor = null;
		try {
			if (messageCursor.moveToFirst()) {
				do {
					String id = messageCursor.getString(messageCursor.getColumnIndex("_id"));

					// The IN list starts with 0 and an opening quote. Each filter entry's
					// formatted variants are appended to it.
					String selection = "address IN ( 0,'";

					for (int i = 0; i < addressFilter.size(); ++i) {
						selection += BackupCommonUtils.formatPhoneNumberVariants((String) addressFilter.get(i));

						// Between entries, every ")" already in the selection is replaced by ",'"
						// so that the next entry's variants continue the same IN list. After the
						// last entry no replacement is made.
						if (addressFilter.size() > 1 && i != addressFilter.size() - 1) {
							selection = selection.replace(")", ",'");
						}
					}

					addressCursor = context.getContentResolver().query(
							Uri.parse("content://mms/" + id + "/addr"),
							null, selection, null, null);
					// Each per-message cursor is closed right after it is counted. The finally
					// block only catches a cursor left open by an exception.
					if (addressCursor != null) {
						count += addressCursor.getCount();
						addressCursor.close();
					}
				} while (messageCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (addressCursor != null) {
				addressCursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns null for null input. Otherwise it encodes with flag 0 (DEFAULT), which breaks lines
	 * in the output. decodeBase64 reads the same form back.
	 */
	public final static String encodeBase64(byte[] data) {

		String result = null;

		if (data != null) {
			result = Base64.encodeToString(data, 0);
		}

		return result;
	}

	/**
	 * Builds the two-key map for one folder: type 1 gives the mms_inbox_* keys, type 2 gives the
	 * mms_outbox_* keys, and any other type returns null. A null changelog is stored as an empty
	 * string, so the digest key is present either way.
	 */
	private HashMap buildChangelog(int type, int msgCount, String changelog) {
		HashMap records = new HashMap();
		switch (type) {
		case 1: {
			records.put("mms_inbox_count", msgCount);
			if (changelog != null) {
				records.put("mms_inbox_id_changelog", changelog);
			} else {
				records.put("mms_inbox_id_changelog", "");
			}
			break;
		}
		case 2: {
			records.put("mms_outbox_count", msgCount);
			if (changelog != null) {
				records.put("mms_outbox_id_changelog", changelog);
			} else {
				records.put("mms_outbox_id_changelog", "");
			}
			break;
		}
		default:
			records = null;
			break;
		}

		return records;
	}

	/**
	 * Counts the rows that have a thread id and hashes their ids. For rows (_id 5, thread 2) and
	 * (_id 3, thread 1), sorted by _id desc, the hashed text is "5|2|3|1|", and the result is its
	 * MD5 hex with count 2. An empty folder gives count 0 and an empty digest.
	 */
	private HashMap getChangelogMap(Uri url, int type) {

		Cursor cursor = null;
		String changelog = null;
		HashMap records = new HashMap();
		int count = 0;
		StringBuilder builder = new StringBuilder();

		String[] projection = new String[2];
		projection[0] = "_id";
		projection[1] = "thread_id";
		try {
			cursor = context.getContentResolver().query(url, projection,
					"thread_id is not null", null, "_id desc");

			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getCount();
				do {
					builder.append(cursor.getString(0));
					builder.append("|");
					builder.append(cursor.getString(1));
					builder.append("|");
				} while (cursor.moveToNext());

				// The string is hashed with the platform default charset. The text is only digits
				// and "|", so the bytes are the same in any ASCII-compatible charset.
				changelog = Md5Util.md5Hex(builder.toString().getBytes(
						Charset.defaultCharset()));
			}
			records = buildChangelog(type, count, changelog);
		} catch (Exception e) {
			Log.d(LOG_TAG, "exception:" + e.getMessage());
			// On failure the map still gets its keys, with the count reached so far and an empty
			// digest, so getChangelogs always has both entries for the folder.
			records = buildChangelog(type, count, null);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return records;
	}

	/**
	 * Reads the first row only. The result is true only when the scalar fields, the parts and the
	 * addresses all load. A failed part load skips the address load. Exceptions other than
	 * UnsupportedEncodingException (for example a NumberFormatException on "read") pass up to
	 * loadMessageById's catch.
	 */
	private boolean loadMessageFromCursor(Cursor messageCursor) {

		boolean result = false;

		try {
			if (messageCursor != null && messageCursor.moveToFirst()) {
				loadFieldsFromCursor(messageCursor);
				if (loadParts(messageId)) {
					result = loadAddresses(messageId);
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		return result;
	}

	// 8193: restored, 8194: not restored, 8196: addresses could not be written
	private int getInsertResult(Uri messageUri) throws IOException {

		// The failure code is kept when messageUri is null or when insertParts returns false.
		// Addresses are written before parts, and a failed address insert yields the DB-full code
		// without trying any parts.
		int resultCode = CommDefine.OKB_TASK_FAIL;

		if (messageUri != null) {
			if (!insertAddresses(messageUri)) {
				resultCode = CommDefine.OKB_TASK_DBFULL;
			} else if (insertParts(messageUri)) {
				resultCode = CommDefine.OKB_TASK_SUCCESS;
			}
		}

		return resultCode;
	}

	/**
	 * Copies the columns of the current row into the fields. The read, locked, date and exp values
	 * must be numeric strings, or parseInt/parseLong throws. The codes for pri, m_type, rr and
	 * d_rpt are turned into the names used by the write path.
	 */
	private void loadFieldsFromCursor(Cursor messageCursor) throws UnsupportedEncodingException {

		messageId = messageCursor.getString(messageCursor
				.getColumnIndex("_id"));

		subject = messageCursor.getString(messageCursor
				.getColumnIndex("sub"));

		contentType = messageCursor.getString(messageCursor
				.getColumnIndex("ct_t"));

		contentLocation = messageCursor.getString(messageCursor
				.getColumnIndex("ct_l"));

		messageClass = messageCursor.getString(messageCursor
				.getColumnIndex("m_cls"));

		mmsVersion = messageCursor.getString(messageCursor
				.getColumnIndex("v"));

		messageSize = messageCursor.getString(messageCursor
				.getColumnIndex("m_size"));

		transactionId = messageCursor.getString(messageCursor
				.getColumnIndex("tr_id"));

		read = Integer.parseInt(messageCursor.getString(messageCursor
				.getColumnIndex("read")));

		locked = Integer.parseInt(messageCursor.getString(messageCursor
				.getColumnIndex("locked")));

		priority = codeToPriority(messageCursor.getString(messageCursor
				.getColumnIndex("pri")));

		messageType = codeToMessageType(messageCursor.getString(messageCursor
				.getColumnIndex("m_type")));

		readReport = toReadFlag(messageCursor.getString(messageCursor
				.getColumnIndex("rr")));

		deliveryReport = toReadFlag(messageCursor.getString(messageCursor
				.getColumnIndex("d_rpt")));

		// The stored date is in seconds, so it is multiplied by 1000 for Date. For example 1234
		// becomes 1234000 ms, is formatted to whole seconds, and parses back to 1234 on write.
		Date dateSent = new Date(Long.parseLong(messageCursor
				.getString(messageCursor.getColumnIndex("date")).trim()) * 1000);

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		dateString = format.format(dateSent);

		// The expiry and charset fields are reset before the checks, so a row without these
		// columns does not keep the values of an earlier message.
		expiry = null;
		if (messageCursor.getString(messageCursor.getColumnIndex("exp")) != null) {
			Date expirationDate = new Date(Long.parseLong(messageCursor
					.getString(messageCursor.getColumnIndex("exp")).trim()) * 1000);
			expiry = format.format(expirationDate);
		}
		subjectCharset = null;
		if (messageCursor.getString(messageCursor
				.getColumnIndex("sub_cs")) != null) {
			// The numeric sub_cs id is turned into a MIME charset name here. buildContentValues
			// turns it back through CharacterSets.getMibEnumValue.
			subjectCharset = MmsUtils.getMimeNameById(Integer
					.parseInt(messageCursor
							.getString(messageCursor
									.getColumnIndex("sub_cs"))));
		}
		subscriptionId = BackupCommonUtils.getSimSlotFromCursor(messageCursor, context);
	}

	/**
	 * Builds the where clause that finds an existing copy: the same numeric m_type, the same date
	 * in seconds, the same msg_box and, when present, the same tr_id. Single quotes in tr_id are
	 * doubled so the literal stays closed.
	 */
	private String buildMessageSelection() throws ParseException {

		String selection = "";

		// type check
		selection = MESSAGE_TYPE_KEY + " ='" + messageTypeToCode(messageType)
				+ "'";

		selection += " AND ";
		// date check
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// The date is parsed with the same pattern used in loadFieldsFromCursor and divided by
		// 1000 so it matches the provider's seconds column.
		long timeStamp = dateFormat.parse(dateString).getTime() / 1000;
		selection += "date =" + String.valueOf(timeStamp);

		selection += " AND ";

		// box check
		selection += "msg_box = '" + String.valueOf(messageBox) + "'";

		// transaction check
		if (transactionId != null) {
			selection += " AND ";
			selection += "tr_id = '" + transactionId.replace("'", "''") + "'";
		}

		return selection;
	}

	/**
	 * Wraps buildThreadSelection so that a null id becomes an exception. backup catches it and
	 * reports the failure code.
	 */
	private String requireThreadSelection() throws Exception {
		String selection = buildThreadSelection();
		if (selection == null) {
			throw new Exception("create sms failed");
		}
		return selection;
	}

	public static byte[] decodeBase64(String data) {
		byte[] result = null;
		if (data != null) {
			result = Base64.decode(data, 0);
		}
		return result;
	}

	/**
	 * Returns false when no filter is set. With a filter, it starts from true and only becomes
	 * false when the message has at least one addr row matching the same IN list that
	 * countAddresses builds. A query error therefore leaves the message excluded.
	 */
	private boolean isFilteredOut(String messageId) {

		boolean filteredOut = false;
		Cursor cursor = null;
		if (addressFilter != null) {
			String selection = "address IN ( 0,'";

			for (int i = 0; i < addressFilter.size(); ++i) {
				selection += BackupCommonUtils.formatPhoneNumberVariants((String) addressFilter.get(i));
				if (addressFilter.size() > 1 && i != addressFilter.size() - 1) {
					selection = selection.replace(")", ",'");
				}
			}

			filteredOut = true;
			try {
				cursor = context.getContentResolver().query(
						Uri.parse("content://mms/" + messageId + "/addr"),
						null, selection, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					filteredOut = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filteredOut;
	}

	/**
	 * Returns false when fromAddress is null or when the query throws. Otherwise it returns true
	 * unless the message has an addr row equal to fromAddress with type TYPE_FROM.
	 */
	private boolean isUnmatchedFrom(String messageId) {

		boolean unMatched = false;
		Cursor cursor = null;
		if (fromAddress != null) {
			String selection = "";
			try {
				selection = "address = '" + fromAddress.replace("'", "''") + "' AND type = '"
						+ TYPE_FROM + "'";

				cursor = context.getContentResolver().query(
						Uri.parse("content://mms/" + messageId + "/addr"),
						null, selection, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					unMatched = false;
				} else {
					unMatched = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return unMatched;
	}

	/**
	 * Builds the full row for the new message. The thread id comes from the temporary SMS id, and
	 * a missing thread aborts the insert by throwing. date and exp go back to seconds, while
	 * rev_date is written in milliseconds.
	 */
	private ContentValues buildContentValues(String insertId) throws Exception {

		String threadId = resolveThreadId(insertId);

		if (threadId == null) {
			throw new Exception("can not create get threadId");
		}

		ContentValues messageValues = new ContentValues();

		messageValues.put("thread_id", threadId);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long time = dateFormat.parse(dateString).getTime() / 1000;

		messageValues.put("date", String.valueOf(time));
		messageValues.put("read", String.valueOf(read));

		if (subject != null) {
			messageValues.put("sub", String.valueOf(subject));
		}

		if (subjectCharset != null) {
			// The charset name is turned back into its numeric MIB value. This is the reverse of
			// the MmsUtils lookup done on load.
			messageValues.put("sub_cs", CharacterSets.getMibEnumValue(subjectCharset));
		}

		messageValues.put("ct_t", contentType);

		messageValues.put("ct_l", contentLocation);

		if (expiry != null) {
			long expiryTime = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.parse(expiry).getTime() / 1000);

			messageValues.put("exp", String.valueOf(expiryTime));

		}
		messageValues.put("m_cls", messageClass);

		messageValues.put("m_type", messageTypeToCode(messageType));

		messageValues.put("v", mmsVersion);

		messageValues.put("m_size", messageSize);

		if (priority != null) {
			// Only written when a priority name is present. A name other than low/normal/high
			// would still be written, as 0.
			messageValues.put("pri", priorityToCode(priority));
		}

		messageValues.put("tr_id", transactionId);

		messageValues.put("locked", String.valueOf(locked));

		messageValues.put("rr", fromReadFlag(readReport));

		messageValues.put("d_rpt", fromReadFlag(deliveryReport));

		messageValues.put("msg_box", String.valueOf(messageBox));

		messageValues.put("seen", "1");

		messageValues.put("_id", "-1");

		// Converts the stored slot for the current device before the optional SIM columns are
		// written, and stores the result back into the field.
		subscriptionId = BackupCommonUtils.convertSimIdForDevice(subscriptionId, context);

		if(hasSubId){
			messageValues.put("sub_id",subscriptionId);
		}

		if(hasSimId){
			messageValues.put("sim_id", String.valueOf(subscriptionId));
		}

		if(hasSimIndex){
			messageValues.put("sim_index", String.valueOf(subscriptionId));

			messageValues.put("rev_date", String.valueOf(
					((new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.parse(dateString)).getTime())));
		}

		return messageValues;
	}

	/**
	 * Returns null and logs for any position outside 0..messageIdCount-1, including the case where
	 * no id list has been loaded yet.
	 */
	public String getMessageId(int pos) {
		String id = null;

		if (pos < messageIdCount && pos >= 0) {
			id = messageIds[pos];
		} else {
			Log.d(LOG_TAG, "index arrange error");
			return null;
		}

		return id;
	}

	/**
	 * The inbox selection depends on the configured MMS format: "PDU" keeps only m_type 132, and
	 * any other format also accepts 130 and 160. Sent uses 128. Drafts and any other folder get
	 * null, which queries every row of that folder.
	 */
	String buildFolderSelection(String folder) {
		String selection = null;
		if (folder.equals("content://mms/inbox")) {
			if (ApplicationConfig.getInstance().getMmsFormat()
					.equals("PDU")) {
				selection = "m_type = 132";
			} else {
				selection = "m_type = 132 OR m_type = 130 OR m_type = 160";
			}
		} else if (folder.equals("content://mms/sent")) {
			selection = "m_type = 128";
		} else if (folder.equals("content://mms/drafts")) {
		}
		return selection;
	}

	/**
	 * Silently ignored when addressCount is 0. Otherwise the index must be below addressCount, or
	 * the call is only logged.
	 */
	public void setAddress(int idx, String newVal) {

		if (this.addressCount == 0) {
			return;
		}

		if (idx < this.addressCount && idx >= 0) {
			addresses[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Returns true only when some row matches buildMessageSelection, every one of its recipient
	 * addresses exists on that row as TYPE_TO, and its sender passes isUnmatchedFrom. Any
	 * exception, including a date that fails to parse, returns false, so the message is inserted
	 * again.
	 */
	public boolean isAlreadyBackedUp() {

		boolean imported = true;
		Cursor cursor = null;
		String messageSelection = "";
		try {
			messageSelection = buildMessageSelection();

			cursor = context.getContentResolver().query(Uri.parse("content://mms/"), null,
					messageSelection, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				return false;
			}

			while (cursor.moveToNext()) {
				String messageId = cursor.getString(cursor.getColumnIndex("_id"));

				boolean match = false;

				// Here "match" is set when a recipient cannot be confirmed (a null cursor or no
				// matching row). A set flag makes the candidate row fail and the outer loop moves
				// on to the next one.
				for (int i = 0; i < addressCount; ++i) {
					// String.valueOf turns a null address into "null". Single quotes are doubled
					// to keep the SQL literal intact.
					String selection = "address = '" + String.valueOf(addresses[i]).replace("'", "''")
							+ "' AND type = '" + TYPE_TO + "'";

					Cursor addrCursor = context.getContentResolver().query(
							Uri.parse("content://mms/" + messageId + "/addr"),
							null, selection, null, null);

					if (addrCursor == null) {
						match = true;
						continue;
					}

					if (addrCursor.getCount() == 0) {
						addrCursor.close();
						match = true;
						break;
					} else {
						addrCursor.close();
					}
				}

				if (!match && !isUnmatchedFrom(messageId)) {
					return imported;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Inserts one part row per index under the new message id, copying each metadata array entry.
	 * It stops with false at the first null insert result, which leaves the earlier parts in
	 * place. A message with zero parts counts as success. Exceptions are logged and rethrown to
	 * backup.
	 */
	boolean insertParts(Uri messageUri) throws IOException {

		boolean success = false;
		long messageId = ContentUris.parseId(messageUri);
		Uri partUri = null;

		if (partCount > 0) {
			try {
				for (int i = 0; i < partCount; ++i) {
					ContentValues partValues = new ContentValues();

					partValues.put("seq", partSeq[i]);

					partValues.put("ct", partContentType[i]);

					partValues.put("name", partName[i]);

					partValues.put("chset", partCharset[i]);

					partValues.put("cd", partContentDisposition[i]);

					partValues.put("fn", partFileName[i]);

					partValues.put("cid", partContentId[i]);

					partValues.put("cl", partContentLocation[i]);

					partValues.put("ctt_s", partContentTypeStart[i]);

					partValues.put("ctt_t", partContentTypeType[i]);

					partValues.put("text", partText[i]);

					partUri = context.getContentResolver().insert(Uri.parse("content://mms/" + messageId + "/part"), partValues);

					// Only parts that have a Base64 body get a data write. Text-only parts carry
					// their content in the "text" column instead.
					if (partUri == null) {
						return false;
					} else if (partData[i] != null) {
						writePartData(partUri, i);
					}
				}
				success = true;

			} catch (SQLiteFullException e) {
				Log.d(LOG_TAG, e.getMessage());
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, e.getMessage());
				throw e;
			}
		} else {
			success = true;
		}

		return success;
	}

	/**
	 * Decodes the part's Base64 body and streams it into the provider's part URI 256 bytes at a
	 * time. The loop body runs once: it returns true after the copy or rethrows, and both streams
	 * are closed in the finally block.
	 */
	boolean writePartData(Uri partUri, int idx) throws IOException {
		long partId = ContentUris.parseId(partUri);
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// A null partData entry makes decodeBase64 return null, and ByteArrayInputStream then
			// throws. insertParts only calls this method for non-null entries.
			inputStream = new ByteArrayInputStream(decodeBase64(partData[idx]));

			for (;;) {
				try {

					Uri uri = Uri.parse("content://mms/part/" + partId);

					outputStream = context.getContentResolver()
							.openOutputStream(uri);

					byte[] buffer = new byte[256];
					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}

					return true;
				} catch (IOException e) {
					throw e;
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						throw e;
					}
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						throw e;
					}
				}
			}

		} catch (SQLiteFullException e) {
			Log.d(LOG_TAG, e.getMessage());
			throw e;
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * Queries one row by numeric id in the given folder URI and loads it into the fields. Every
	 * exception is logged and gives false. The cursor is closed here after loading, because
	 * loadMessageFromCursor does not close it.
	 */
	public boolean loadMessageById(String folder, int id) {

		Cursor cursor = null;
		boolean result = false;

		try {
			cursor = context.getContentResolver().query(
					Uri.parse(folder), null, "_id = " + id, null,
					"date desc");

			if (cursor != null) {
				result = loadMessageFromCursor(cursor);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Writes the loaded fields as a new message and returns a CommDefine code. In incremental mode
	 * an existing duplicate counts as success with nothing written. Any SQLiteFullException from
	 * inserting the row, addresses or parts gives the DB-full code, and other exceptions give the
	 * failure code.
	 */
	public int backup() {

		int resultCode;
		String insertId  = null;
		if (ApplicationConfig.getInstance().isIncremental() && isAlreadyBackedUp()) {
			resultCode = CommDefine.OKB_TASK_SUCCESS;
		} else {
			try {
				// The id returned here is used both to look up the thread and, in the finally
				// block, to delete the temporary message. cleanupTemp therefore runs even when a
				// later step fails, and it gets null if this call threw.
				insertId  = requireThreadSelection();

				ContentValues messageValues = buildContentValues(insertId);

				Uri messageUri = context.getContentResolver().insert(Uri.parse("content://mms/"), messageValues);

				if (messageUri != null) {
					// Writes the same seconds value for date again through an update on the new
					// row, after the insert has already included it.
					ContentValues dateValues = new ContentValues();

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					long time = dateFormat.parse(dateString).getTime() / 1000;

					dateValues.put("date", String.valueOf(time));

					context.getContentResolver().update(messageUri,
							dateValues, null, null);
				}

				resultCode = getInsertResult(messageUri);

			} catch (SQLiteFullException e) {
				Log.d(LOG_TAG, e.getMessage());
				resultCode = CommDefine.OKB_TASK_DBFULL;
			} catch (Exception e) {
				Log.d(LOG_TAG, "" + e.getMessage());
				resultCode = CommDefine.OKB_TASK_FAIL;
			} finally {
				cleanupTemp(insertId );
			}

		}

		return resultCode;
	}

	/**
	 * Counts rows in the folder using the same selection as loadMessageIds. With an address filter
	 * the result is the number of matching addr rows, not messages. Errors are logged and the
	 * count reached so far is returned.
	 */
	public int countMessages(String folder) {
		int count = 0;
		Cursor cursor = null;

		String selection = buildFolderSelection(folder);

		try {
			cursor = context.getContentResolver().query(Uri.parse(folder), null,
					selection, null, "date desc");

			if (cursor != null) {
				if (addressFilter == null) {
					count = cursor.getCount();
				} else {
					count = countAddresses(cursor);
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "exception:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Returns null when no recipients are set. An out-of-range index is logged and also returns
	 * null.
	 */
	public String getAddress(int idx) {
		String val = null;

		if (this.addressCount == 0) {
			return null;
		}

		if (idx < this.addressCount && idx >= 0) {
			val = addresses[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartSeq(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partSeq[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Inserts each recipient as a TYPE_TO row and then the sender as a TYPE_FROM row. The sender
	 * is skipped when any recipient insert failed. Later recipients are still tried after a
	 * failure. With no recipients and no sender, nothing is written and the result is true.
	 */
	boolean insertAddresses(Uri messageUri) {

		boolean result = true;
		long messageId = ContentUris.parseId(messageUri);
 		ContentValues addressValues = null;
		Uri addrUri = null;

		if (addressCount > 0 || fromAddress != null) {

			try {
				for (int i = 0; i < addressCount; ++i) {
					addressValues = new ContentValues();

					addressValues.put("address", addresses[i]);

					addressValues.put("type", TYPE_TO);

					addrUri = context.getContentResolver().insert(Uri.parse("content://mms/" + messageId + "/addr"), addressValues);

					if (addrUri == null) {
						result = false;
					}
				}

				if (result && fromAddress != null) {
					addressValues = new ContentValues();

					addressValues.put("address", fromAddress);

					addressValues.put("type", TYPE_FROM);

					addrUri = context.getContentResolver().insert(
							Uri.parse("content://mms/" + messageId + "/addr"),
							addressValues);

					if (addrUri == null) {
						result = false;
					}
				}

			} catch (SQLiteFullException e) {
				Log.d(LOG_TAG, e.getMessage());
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, e.getMessage());
				throw e;
			}
		}

		return result;
	}

	/**
	 * Rebuilds messageIds for a folder and returns how many ids it kept. The array is sized by the
	 * folder count (or by the filtered addr-row count) and then filled only with ids that
	 * isFilteredOut lets through, so messageIdCount can be smaller than the array. Errors leave
	 * the count at 0 or at what was set before the exception.
	 */
	public int loadMessageIds(String folder) {

		Cursor cursor = null;
		String[] projection = new String[]{"_id"};
		String selection = buildFolderSelection(folder);
		messageIdCount = 0;
		messageIds = null;

		int result = messageIdCount;

		try {
			cursor = context.getContentResolver().query(
					Uri.parse(folder), projection, selection,
					null, "date desc");

			if (cursor != null) {
				int count = 0;

				if (addressFilter != null) {
					count = countAddresses(cursor);
				} else {
					count = cursor.getCount();
				}

				// The rewind is needed because countAddresses has already walked the cursor to its
				// end.
				if (count != 0 && cursor.moveToFirst()) {
					messageIds = new String[count];

					int pos = 0;

					do {
						String messageId = cursor.getString(cursor
								.getColumnIndex("_id"));

						if (!isFilteredOut(messageId)) {
							messageIds[pos++] = messageId;
						}
					} while (cursor.moveToNext());
					messageIdCount = pos;
				}
			}

			result = messageIdCount;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	// inserts a temporary SMS for the message's address and returns its id
	String buildThreadSelection() {

		String insertId = null;
		String address = null;

		// The temporary message gets type 1. The address comes from the sender for box 1 and from
		// the first recipient for boxes 2 and 3. Box 1 without a sender returns null, which makes
		// requireThreadSelection throw.
		SmsRestorer smsHandler = new SmsRestorer();

		smsHandler.type = 1;

		switch (messageBox) {

			case 1 : {
				if (fromAddress == null) {
					return null;
				}
				address = fromAddress;
				break;
			}

			case 2 :
			case 3 : {
				if (addresses != null) {
					address = addresses[0];
				}
				break;
			}
		}
		// When no address was found (any other box, or no recipients), a body is set instead of an
		// address before the insert.
		if (address == null) {
			smsHandler.body = "test";
		} else {
			smsHandler.address = address;
		}
		insertId = smsHandler.insertMessage();

		return insertId;
	}

	/**
	 * Allocates a fresh recipient array only for a positive count. A count of 0 keeps any earlier
	 * array, but the getters and setters ignore it.
	 */
	public void setAddressCount(int addrCount) {

		this.addressCount = addrCount;

		if (addressCount > 0) {
			addresses = new String[addressCount];
		}
	}

	public void setPartContentType(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentType[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

	}

	/** 估算彩信备份的文件大小 **/
	public long estimateSize() {
		// Counts inbox and sent messages, honouring the address filter, and allows 3 * 100 * 1024
		// = 307200 bytes for each. For example, 10 messages give 3072000. The 3L keeps the product
		// in long arithmetic.
		int msgCount = 0;
		long préEstime = 0;

		msgCount += countMessages("content://mms/inbox");
		msgCount += countMessages("content://mms/sent");
		Log.d("backup", "getMmsCount "+msgCount);

		préEstime += (msgCount * 3L * 100 * 1024);

		return préEstime;
	}

	public String getPartSeq(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partSeq[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartName(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partName[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Deletes every row of the folder one id at a time. It returns true once the loop finishes,
	 * even if some delete calls removed nothing. An exception is logged and gives false.
	 */
	public boolean deleteMessages(String folder) {
		boolean deleteSuccess = false;

		try {
			Cursor historyCursor = context.getContentResolver().query(
					Uri.parse(folder), new String[]{"_id"}, null, null,
					null);

			if (historyCursor != null && historyCursor.moveToFirst()) {
				do {
					String id = historyCursor.getString(historyCursor.getColumnIndex("_id"));
					context.getContentResolver().delete(
							Uri.parse(folder), "_id = " + id, null);
				} while (historyCursor.moveToNext());
			}

			if (historyCursor != null) {
				historyCursor.close();
			}
			deleteSuccess = true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		return deleteSuccess;
	}

	/**
	 * Adds the inbox and sent counts. With an address filter each part is a count of matching addr
	 * rows, as in countMessages.
	 */
	public int getTotalCount() {
		int count = 0;

		count += countMessages("content://mms/inbox");
		count += countMessages("content://mms/sent");

		return count;
	}

	public String getPartContentType(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentType[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartCharset(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partCharset[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * True for null or a zero-length string. Whitespace-only strings count as not empty.
	 */
	public boolean isEmptyString(String aString) {
		return !(aString != null && aString.length() != 0);
	}

	public String getPartName(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partName[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * Passes the temporary message id to SmsRestorer.getThreadIdById. A null result makes
	 * buildContentValues throw.
	 */
	String resolveThreadId(String recipient) {

		String threadId = null;

		SmsRestorer smsHandler = new SmsRestorer();
		threadId = smsHandler.getThreadIdById(recipient);

		return threadId;
	}

	/**
	 * Merges the inbox (type 1) and sent (type 2) maps. Their keys differ, so neither map
	 * overwrites the other.
	 */
	public HashMap getChangelogs() {
		HashMap records = new HashMap();

		records.putAll(getChangelogMap(Uri.parse("content://mms/inbox"), 1));
		records.putAll(getChangelogMap(Uri.parse("content://mms/sent"), 2));
		return records;
	}

	public void setPartContentDisposition(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentDisposition[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	public String getPartCharset(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partCharset[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartFileName(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partFileName[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Removes the temporary message whose id buildThreadSelection returned. backup calls it from
	 * its finally block, so it also receives null when no id was created.
	 */
	void cleanupTemp(String toBeCleanedId ) {
		SmsRestorer smsHandler = new SmsRestorer();
		smsHandler.deleteById(toBeCleanedId );
	}

	public String getPartContentDisposition(int idx) {
		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentDisposition[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartContentId(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentId[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Reads every part of the message into fresh per-part arrays and fetches the body of each part
	 * that has a non-empty "_data" path. partCount is set from the cursor before the rewind, so
	 * with zero rows the count is 0 and the arrays are not replaced. A failure in a body read is
	 * logged and the method returns false.
	 */
	boolean loadParts(String messageId) {

		Cursor cursor = null;
		boolean result = false;
		Uri partURI = Uri.parse("content://mms/" + messageId + "/part");

		try {
			cursor = context.getContentResolver().query(partURI, null, null, null, null);

			if (cursor != null) {

				// dataPath is local. It only decides which parts have a stored body to read
				// through loadPartData; the path itself is not kept.
				partCount = cursor.getCount();

				if (cursor.moveToFirst()) {
					partSeq = new String[partCount];
					partContentType = new String[partCount];
					partName = new String[partCount];
					partCharset = new String[partCount];
					partContentDisposition = new String[partCount];
					partFileName = new String[partCount];
					partContentId = new String[partCount];
					partContentLocation = new String[partCount];
					partContentTypeStart = new String[partCount];
					partContentTypeType = new String[partCount];
					partData = new String[partCount];
					String[] dataPath = new String[partCount];
					partText = new String[partCount];

					int pos = 0;

					do {

						partSeq[pos] = cursor.getString(cursor
								.getColumnIndex("seq"));

						partContentType[pos] = cursor.getString(cursor
								.getColumnIndex("ct"));

						partName[pos] = cursor.getString(cursor
								.getColumnIndex("name"));

						partCharset[pos] = cursor.getString(cursor
								.getColumnIndex("chset"));

						partContentDisposition[pos] = cursor
								.getString(cursor.getColumnIndex("cd"));

						partFileName[pos] = cursor.getString(cursor
								.getColumnIndex("fn"));

						partContentId[pos] = cursor.getString(cursor
								.getColumnIndex("cid"));

						partContentLocation[pos] = cursor
								.getString(cursor.getColumnIndex("cl"));

						partContentTypeStart[pos] = cursor
								.getString(cursor.getColumnIndex("ctt_s"));

						partContentTypeType[pos] = cursor.getString(cursor
								.getColumnIndex("ctt_t"));

						dataPath[pos] = cursor.getString(cursor.getColumnIndex("_data"));

						partText[pos] = cursor.getString(cursor
								.getColumnIndex("text"));

						String partId = cursor.getString(cursor
								.getColumnIndex("_id"));
						if (dataPath[pos] != null && dataPath[pos].length() != 0) {
							Log.d(LOG_TAG, " length = " + dataPath[pos].length());
							loadPartData(pos, partId);
						}
						pos++;
					} while (cursor.moveToNext());
				}
				cursor.close();
				result = true;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public String getPartFileName(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partFileName[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartContentLocation(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentLocation[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Loads the TYPE_TO rows in cursor order into addresses and the first TYPE_FROM row into
	 * fromAddress. addressCount always follows the cursor count, but the array is only replaced
	 * when there is at least one row. Any exception is logged and gives false.
	 */
	boolean loadAddresses(String messageId) {

		boolean result = false;
		String[] projection = new String[]{"address"};

		try {
			Cursor cursor = context.getContentResolver().query(
					Uri.parse("content://mms/" + messageId + "/addr"),
					projection, "type =" + TYPE_TO, null, null);

			if (cursor != null) {
				addressCount = cursor.getCount();

				if (cursor.moveToFirst()) {
					addresses = new String[addressCount];

					int pos = 0;

					do {

						addresses[pos++] = cursor.getString(cursor
								.getColumnIndex("address"));
					} while (cursor.moveToNext());
				}

				cursor.close();
			}

			Cursor fromAddrCursor = context.getContentResolver().query(
					Uri.parse("content://mms/" + messageId + "/addr"),
					projection, "type =" + TYPE_FROM, null, null);

			if (fromAddrCursor != null) {
				if (fromAddrCursor.moveToFirst()) {
					fromAddress = fromAddrCursor.getString(fromAddrCursor.getColumnIndex("address"));
				}
				fromAddrCursor.close();
			}

			result = true;
		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		return result;
	}

	public String getPartContentId(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentId[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * Maps 128/129/130 to "low"/"normal"/"high". Empty, non-numeric or other codes give null, and
	 * a parse error is printed and logged instead of thrown.
	 */
	String codeToPriority(String code) {
		String priority = null;

		if (!isEmptyString(code)) {
			try {
				switch (Integer.parseInt(code)) {
					case 128 : {
						priority = "low";
						break;
					}

					case 129 : {
						priority = "normal";
						break;
					}

					case 130 : {
						priority = "high";
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}

		return priority;
	}

	public void setPartContentTypeStart(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentTypeStart[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	/**
	 * Reverse of codeToPriority: "low" gives 128, "normal" 129, "high" 130, and null or any other
	 * text gives 0. matches is a regex test, but these patterns are plain letters, so it acts as
	 * an equality test.
	 */
	int priorityToCode(String priority) {

		int value = 0;

		if (priority != null) {

			if (priority.matches("low")) {
				value = 128;
			} else if (priority.matches("normal")) {
				value = 129;
			} else if (priority.matches("high")) {
				value = 130;
			}
		}

		return value;
	}

	public String getPartContentLocation(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentLocation[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	public void setPartContentTypeType(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partContentTypeType[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	public String getPartContentTypeStart(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentTypeStart[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * The code minus 128 is used as an index into the name table, because codeList runs 128..161
	 * without gaps and matches typeList entry for entry. For example, 132 gives index 4,
	 * "RETRIEVE_CONF", and 160 gives index 32, "PUSH_SI". Codes 152..159 map to null, codes
	 * outside the range also give null, and a non-numeric code throws NumberFormatException.
	 */
	String codeToMessageType(String code) {

		String messageType = null;

		if (code != null) {
			int intCode = Integer.parseInt(code);

			final String typeList[] = new String[]{
					"SEND_REQ", "SEND_CONF",
					"NOTIFICATION_IND", "NOTIFYRESP_IND", "RETRIEVE_CONF", "ACKNOWLEDGE_IND",
					"DELIVERY_IND", "READ_REC_IND", "READ_ORIG_IND", "FORWARD_REQ",
					"FORWARD_CONF", "MBOX_STORE_REQ", "MBOX_STORE_CONF", "MBOX_VIEW_REQ",
					"MBOX_VIEW_CONF", "MBOX_UPLOAD_REQ", "MBOX_UPLOAD_CONF", "MBOX_DELETE_REQ",
					"MBOX_DELETE_CONF", "MBOX_DESCR", "DELETE_REQ", "DELETE_CONF",
					"CANCEL_REQ", "CANCEL_CONF", (String) null, (String) null,
					(String) null, (String) null, (String) null, (String) null,
					(String) null, (String) null, "PUSH_SI", "PUSH_SL"
			};

			final Integer codeList[] = new Integer[]{
					128, 129,
					130, 131, 132, 133,
					134, 135, 136, 137,
					138, 139, 140, 141,
					142, 143, 144, 145,
					146, 147, 148, 149,
					150, 151, 152, 153,
					154, 155, 156, 157,
					158, 159, 160, 161
			};

			if (intCode >= codeList[0] && intCode <= codeList[codeList.length - 1]) {
				messageType = typeList[intCode - codeList[0]];
			}

		}
		return messageType;
	}

	public void setPartData(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partData[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	public String getPartContentTypeType(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partContentTypeType[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * Code 128 gives "1" and 129 gives "0". Any other number gives null, and a non-numeric string
	 * throws NumberFormatException to the caller.
	 */
	String toReadFlag(String flag) {
		String readFlag = null;
		if (flag != null) {
			switch (Integer.parseInt(flag)) {

				case 128 : {
					readFlag = "1";
					break;
				}

				case 129 : {
					readFlag = "0";
					break;
				}
			}
		}
		return readFlag;
	}

	public void setPartText(int idx, String newVal) {

		if (this.partCount == 0) {
			return;
		}

		if (idx < this.partCount && idx >= 0) {
			partText[idx] = newVal;
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}
	}

	public String getPartData(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partData[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * Reverse of toReadFlag: "1" gives "128", "0" gives "129", and anything else, including null,
	 * gives null, which is put into the rr or d_rpt column as null.
	 */
	String fromReadFlag(String flag) {
		String readFlag = null;
		if (flag != null) {
			if (flag.matches("1")) {
				readFlag = "128";
			} else if (flag.matches("0")) {
				readFlag = "129";
			}
		}
		return readFlag;
	}

	/**
	 * Reads the whole body of part partId into memory, 256 bytes at a time, and stores it
	 * Base64-encoded at position pos. pos must be within the partData array that loadParts has
	 * just allocated. IO errors are rethrown after the input stream is closed.
	 */
	boolean loadPartData(int pos, String partId) throws IOException {

		InputStream input = null;
		boolean result = false;
		ByteArrayOutputStream tempBuffer = null;

		try {

			tempBuffer = new ByteArrayOutputStream();

			try {

				Uri uri = Uri.parse("content://mms/part/" + partId);
				input = context.getContentResolver().openInputStream(uri);

				int b;

				byte[] buffer = new byte[256];
				while ((b = input.read(buffer)) != -1) {
					tempBuffer.write(buffer, 0, b);
				}

				partData[pos] = encodeBase64(tempBuffer.toByteArray());
				result = true;
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					throw e;
				}
				try {
					if (tempBuffer != null) {
						tempBuffer.close();
					}
				} catch (IOException e) {
					throw e;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Turns a type name back into the m_type number used by buildMessageSelection and
	 * buildContentValues, the reverse of codeToMessageType. A null or unknown name gives 0. Every
	 * name is plain letters and underscores, so matches works as an equality test.
	 */
	int messageTypeToCode(String type) {
		int code = 0;

		if (type != null) {
			if (type.matches("SEND_REQ")) {
				code = 128;
			} else if (type.matches("SEND_CONF")) {
				code = 129;
			} else if (type.matches("NOTIFICATION_IND")) {
				code = 130;
			} else if (type.matches("NOTIFYRESP_IND")) {
				code = 131;
			} else if (type.matches("RETRIEVE_CONF")) {
				code = 132;
			} else if (type.matches("ACKNOWLEDGE_IND")) {
				code = 133;
			} else if (type.matches("DELIVERY_IND")) {
				code = 134;
			} else if (type.matches("READ_REC_IND")) {
				code = 135;
			} else if (type.matches("READ_ORIG_IND")) {
				code = 136;
			} else if (type.matches("FORWARD_REQ")) {
				code = 137;
			} else if (type.matches("FORWARD_CONF")) {
				code = 138;
			} else if (type.matches("MBOX_STORE_REQ")) {
				code = 139;
			} else if (type.matches("MBOX_STORE_CONF")) {
				code = 140;
			} else if (type.matches("MBOX_VIEW_REQ")) {
				code = 141;
			} else if (type.matches("MBOX_VIEW_CONF")) {
				code = 142;
			} else if (type.matches("MBOX_UPLOAD_REQ")) {
				code = 143;
			} else if (type.matches("MBOX_UPLOAD_CONF")) {
				code = 144;
			} else if (type.matches("MBOX_DELETE_REQ")) {
				code = 145;
			} else if (type.matches("MBOX_DELETE_CONF")) {
				code = 146;
			} else if (type.matches("MBOX_DESCR")) {
				code = 147;
			} else if (type.matches("DELETE_REQ")) {
				code = 148;
			} else if (type.matches("DELETE_CONF")) {
				code = 149;
			} else if (type.matches("CANCEL_REQ")) {
				code = 150;
			} else if (type.matches("CANCEL_CONF")) {
				code = 151;
			} else if (type.matches("PUSH_SI")) {
				code = 160;
			} else if (type.matches("PUSH_SL")) {
				code = 161;
			}
		}

		return code;
	}

	public String getPartText(int idx) {

		String val = null;

		if (this.partCount == 0) {
			return null;
		}

		if (idx < this.partCount && idx >= 0) {
			val = partText[idx];
		} else {
			Log.d(LOG_TAG, "index arrange error");
		}

		return val;
	}

	/**
	 * Sets the part count and, for a positive count, allocates a new empty array for each per-part
	 * field so the setters can fill them before backup. A count of 0 keeps the old arrays, and
	 * insertParts then writes no parts.
	 */
	public void setPartCount(int ptCount) {
		this.partCount = ptCount;

		if (partCount > 0) {
			partSeq = new String[partCount];

			partContentType = new String[partCount];

			partName = new String[partCount];

			partCharset = new String[partCount];

			partContentDisposition = new String[partCount];

			partFileName = new String[partCount];

			partContentId = new String[partCount];

			partContentLocation = new String[partCount];

			partContentTypeStart = new String[partCount];

			partContentTypeType = new String[partCount];

			partData = new String[partCount];

			partText = new String[partCount];
		}
	}
}
