/*
 * Turns each parsed vCard entry into contacts-provider operations and applies them in batches
 * through ContentResolver.applyBatch. The parser drives it through onStart, then onEntryCreated
 * for each entry, then onEnd; every add and update helper appends to the shared operations list,
 * which acts as the queue. When skipDuplicates is off, each entry becomes a new raw contact whose
 * data rows link to it by back reference. When it is on, a structured-name lookup sorts each entry
 * into one of three actions: an add, an update of an existing non-SIM raw contact, or a deferred
 * re-check that onEnd resolves after earlier batches are written. A batch that returns null or
 * throws RemoteException or OperationApplicationException sets ImportFlags.aborted, and onEnd then
 * drops queued work instead of committing it.
 */
package com.talletia.backup.format.vxx.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.pim.vcard.VCardConfig;
import com.pim.vcard.VCardEntry;
import com.pim.vcard.VCardEntryHandler;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VCardEntryCommitter implements VCardEntryHandler {

	public static final String TAG = "VCardEntryComitter";
	/**
	 * In patch mode, the number of pending entries that triggers flushPending; configureBatchSize
	 * overwrites the initial value.
	 */
	private int entryBatchSize = 100;
	private ContentResolver contentResolver;
	private Account account;
	private ArrayList results = new ArrayList();
	/**
	 * Queue of provider operations for the current batch. Back-reference indices point into this
	 * list, so it is cleared only at a commit, between entries.
	 */
	ArrayList operations = new ArrayList();
	/**
	 * vCard type handed to getFormattedAddress when postal rows are built, taken as-is from the
	 * constructor.
	 */
	private int mode = 0;
	// How a data row is tied to its raw contact
	private static final int MODE_BACK_REFERENCE = 1;
	/**
	 * The data row names its raw contact by an explicit raw_contact_id value.
	 */
	private static final int MODE_INSERT = 2;
	/**
	 * The data row is an update selected by raw_contact_id and mimetype rather than an insert.
	 */
	private static final int MODE_UPDATE = 3;
	/**
	 * Set once an update of the raw contact row is queued, so later update helpers skip queuing
	 * another; onEntryCreated resets it.
	 */
	boolean rawContactAdded = false;
	/**
	 * Account types counted as SIM storage, used both to build SIM-excluding selections and by
	 * isSimContact when no mode_id column exists.
	 */
	private static final HashSet SIM_ACCOUNT_TYPES = new HashSet();
	/**
	 * Loaded with the group list once in the constructor; maps group titles to row ids and ids
	 * back to titles.
	 */
	private ContactGroupManager contactDataHelper = null;
	private static final String SYSTEM_GROUP_TITLE = "System Group: My Contacts";
	private long startTime = 0;
	/**
	 * Operation count above which flushPending and flushAll commit partway through the import.
	 */
	private int commitThreshold = 470;
	/**
	 * When true, entries are matched by name against stored contacts before writing;
	 * pendingEntries and queryEntries are created only then.
	 */
	private boolean skipDuplicates;
	/**
	 * When true, commits wait for a size threshold instead of running after every entry.
	 */
	private boolean patchInsertContacts;
	/**
	 * Keys sorted by queueByName that are waiting for flushPending.
	 */
	List pendingEntries;
	/**
	 * Keys whose add was deferred because an equal key was already pending; flushAll resolves
	 * them.
	 */
	List queryEntries;
	
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	static {
		SIM_ACCOUNT_TYPES.add("ztespecial_sim.com");
		SIM_ACCOUNT_TYPES.add("ztespecial_usim.com");
		SIM_ACCOUNT_TYPES.add("SIM Account");
		SIM_ACCOUNT_TYPES.add("USIM Account");
		SIM_ACCOUNT_TYPES.add("UIM Account");
		SIM_ACCOUNT_TYPES.add("com.android.sim");
	}

	/**
	 * Builds a WHERE clause for the contacts table that leaves out SIM contacts, chosen by which
	 * columns the provider exposes. Columns are scanned in order and the first of mode_id or
	 * account_type decides: mode_id gives " mode_id != 1 ", account_type gives a NOT IN list of
	 * SIM_ACCOUNT_TYPES. Only when neither exists does index_in_sim give " index_in_sim = '-1' ".
	 * Returns null when none of them exists or the query throws.
	 */
	public static String buildContactsSelection() {
		Cursor cursor = null;
		String selection = null;

		try {
			// The full-projection query is made only to read the column names; its rows are not
			// used.
			cursor = BackupApplication
					.getContext()
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI, null, null,
							null, null);
			if (cursor != null) {
				String[] columns = cursor.getColumnNames();
				for (String column : columns) {
					if (column.equals("mode_id")) {
						selection = " mode_id != 1 ";
						break;
					}

					if (column.equals("account_type")) {
						StringBuffer sbuffer = new StringBuffer();
						// Produces a clause such as " account_type NOT IN ('SIM Account' , 'USIM
						// Account' , ... )", with the types in HashSet iteration order.
						Iterator iterator = SIM_ACCOUNT_TYPES.iterator();
						while (iterator.hasNext()) {
							String simAccount = (String) iterator.next();
							if (sbuffer.length() > 0) {
								sbuffer.append(" , ");
							}
							sbuffer.append("'" + simAccount + "'");
						}
						// The static set only ever gains entries in the static block, so this
						// branch always sets selection and ends the scan.
						if (sbuffer.length() > 0) {
							selection = " account_type NOT IN (" + sbuffer.toString() + " )";
							break;
						}
					}
				}

				if (selection != null) {
					return selection;
				}

				for (String column : columns) {
					if (column.equals("index_in_sim")) {
						selection = " index_in_sim = '-1' ";
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return selection;
	}

	/**
	 * Same column probing and clause rules as buildContactsSelection, applied to the raw contacts
	 * table.
	 */
	public static String buildRawContactsSelection() {
		Cursor cursor = null;
		String selection = null;

		try {
			cursor = BackupApplication
					.getContext()
					.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null,
							null);
			if (cursor != null) {
				String[] columns = cursor.getColumnNames();
				for (String column : columns) {
					if (column.equals("mode_id")) {
						selection = " mode_id != 1 ";
						break;
					}

					if (column.equals("account_type")) {
						StringBuffer sbuffer = new StringBuffer();
						Iterator iterator = SIM_ACCOUNT_TYPES.iterator();
						while (iterator.hasNext()) {
							String simAccount = (String) iterator.next();
							if (sbuffer.length() > 0) {
								sbuffer.append(" , ");
							}
							sbuffer.append("'" + simAccount + "'");
						}
						if (sbuffer.length() > 0) {
							selection = " account_type NOT IN (" + sbuffer.toString() + " )";
							break;
						}
					}
				}

				if (selection != null) {
					return selection;
				}

				for (String column : columns) {
					if (column.equals("index_in_sim")) {
						selection = " index_in_sim = '-1' ";
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return selection;
	}

	/**
	 * Loads groups before any entry arrives so group titles can be resolved. Reads both import
	 * switches from ApplicationConfig and sizes batches from entryCount.
	 */
	public VCardEntryCommitter(ContentResolver contentResolver, Account account, int mode, int entryCount) {
		this.contentResolver = contentResolver;
		this.account = account;
		this.mode = mode;

		contactDataHelper = new ContactGroupManager(contentResolver);

		contactDataHelper.loadGroups();

		// Name-matched import runs only for incremental restore outside the mobile-storage
		// version.
		skipDuplicates = ApplicationConfig.getInstance()
				.isContactincrementrestore()
				&& !ApplicationConfig.getInstance().isMobileStorageVersion();
		if (skipDuplicates) {
			pendingEntries = new ArrayList();
			queryEntries = new ArrayList();
		}
		patchInsertContacts = ApplicationConfig.getInstance().isPatchInsertContacts();

		configureBatchSize(entryCount);
	}

	/**
	 * Queues an insert or update of the raw contact row and returns the index data rows should
	 * back-reference. For an insert the index is operations.size() before adding, so 12 queued
	 * operations give index 12. Updates return 0 and are skipped once rawContactAdded is set, so
	 * at most one is queued until onEntryCreated clears the flag.
	 */
	private int addRawContactOperation(int id, boolean isUpdate) {
		int ret = 0;
		ContentProviderOperation.Builder builder = null;

		if (isUpdate) {
			if (rawContactAdded) {
				return ret;
			}
			builder = ContentProviderOperation
					.newUpdate(ContentUris
							.withAppendedId(
									ContactsContract.RawContacts.CONTENT_URI, id));
		} else {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI);

			ret = operations.size();
		}

		// With an account, the row is stored under it. Without one, both account columns are null
		// and aggregation is disabled, so the provider does not join the row with other raw
		// contacts.
		if (account != null) {
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);

			if (GOOGLE_ACCOUNT_TYPE.equals(account.type)) {
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI,
							new String[] { ContactsContract.Groups.SOURCE_ID },
							ContactsContract.Groups.TITLE + "=?",
							new String[] { SYSTEM_GROUP_TITLE }, null);

					if (cursor != null) {
						cursor.moveToFirst();
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} else {		
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
			builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		}
		
		operations.add(builder.build());

		if (isUpdate) {
			rawContactAdded = true;
		}

		return ret;
	}
	
	/**
	 * Queries every Data column for rows matching a raw selection string; the caller closes the
	 * cursor.
	 */
	private Cursor queryDataBySelection(VCardEntry entry,
			String selection) {
		return contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
	}

	/**
	 * Joins street and extended address with one space, returns whichever is non-empty, or returns
	 * null when both are empty; "Main St" and "Apt 4" give "Main St Apt 4".
	 */
	private String buildStreetAddress(VCardEntry.PostalData postalData) {
		if (TextUtils.isEmpty(postalData.street)) {
			if (TextUtils.isEmpty(postalData.extendedAddress))
				return null;
			return postalData.extendedAddress;
		}

		if (TextUtils.isEmpty(postalData.extendedAddress)) {
			return postalData.street;
		}
		return postalData.street + " " + postalData.extendedAddress;
	}

	/**
	 * Returns one AND clause for buildNameSelection. A non-empty value must match exactly after
	 * quote escaping and trimming, so "Ann " becomes " AND <column>='Ann'". A null or empty value
	 * matches a null or empty column, so a part missing from the entry must also be missing from
	 * the stored name.
	 */
	private String appendColumnMatch(String value,
			String column) {
		String str = "" + " AND ";
		if ((value != null) && (value.length() > 0)) {
			str = str + column + "='" + BackupCommonUtils.escapeSqlQuote(value).trim() + "'";
		} else {
			str = str + "(" + column + " is null OR "
					+ column + "=\"\"" + ")";
		}
		return str;
	}

	/**
	 * Returns the _id of the first non-deleted group with this title that has both an account type
	 * and name, or null when none matches or the query throws.
	 */
	String queryGroupIdByTitle(String title) {
		String[] projection = { ContactsContract.Groups.TITLE, ContactsContract.Groups._ID };
		String selection = "title=? AND account_type NOT NULL AND account_name NOT NULL  AND deleted=0 ";
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI,
					projection, selection, new String[] { String.valueOf(title) }, null);
			if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()
					&& !cursor.isAfterLast()) {
				return cursor.getString(cursor.getColumnIndex("_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * vCardType is the vCard type used for the formatted address. When rowMode is
	 * MODE_BACK_REFERENCE, the row is tied to the operation at index backReference. The label is
	 * written only for type 0, the custom type.
	 */
	public void appendPostalValues(int vCardType,
			ContentProviderOperation.Builder builder,
			VCardEntry.PostalData postalData, int rowMode, int backReference) {
		// Other row modes add no link here; addPostalAddresses sets the explicit raw_contact_id
		// itself for MODE_INSERT.
		if (rowMode == MODE_BACK_REFERENCE) {
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
					backReference);
		}
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				Integer.valueOf(postalData.type));
		if (postalData.type == 0) {
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
					postalData.label);
		}
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
						postalData.pobox);
		// The extended address is stored in the neighborhood column, which updatePostals later
		// compares as data6.
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
						postalData.extendedAddress);
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						postalData.street);

		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						postalData.localty);
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.REGION,
						postalData.region);
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						postalData.postalCode);
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						postalData.country);
		// The vCard type decides how getFormattedAddress orders the parts; callers pass the mode
		// field.
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
						postalData.getFormattedAddress(vCardType));
		if (postalData.isPrimary)
			builder.withValue(ContactsContract.Data.IS_PRIMARY, Integer.valueOf(1));
	}

	/**
	 * Imports of under 100 entries flush every 51 pending entries and commit above 50 operations;
	 * larger ones flush every 100 and commit above 470. So entryCount 30 gives 51 and 50, and
	 * entryCount 100 gives 100 and 470.
	 */
	private void configureBatchSize(int entryCount) {
		if (entryCount < 100) {
			entryBatchSize = 51;
			commitThreshold = 50;
		} else {
			entryBatchSize = 100;
			commitThreshold = 470;
		}
	}

	/**
	 * An empty birthday queues nothing. Only birthday events
	 * are written.
	 */
	private void addContactEvent(int rawContactId,
			String birthday, int rowMode, int backReference) {
		if (!TextUtils.isEmpty(birthday)) {
			Object builder;
			// The three modes name the raw contact by explicit id, by an update over that
			// contact's event rows, or by a back reference into the current batch.
			if (rowMode == MODE_INSERT) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				((ContentProviderOperation.Builder) builder)
						.withValue("raw_contact_id", Integer.valueOf(rawContactId));
			}else if (rowMode == MODE_UPDATE) {
				// The update matches every event row of the contact whatever its type, and
				// rewrites each one as a birthday with this date.
				builder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				((ContentProviderOperation.Builder) builder)
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(rawContactId),
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE });
			} else {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				((ContentProviderOperation.Builder) builder)
						.withValueBackReference("raw_contact_id", backReference);
			}
			((ContentProviderOperation.Builder) builder)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

			((ContentProviderOperation.Builder) builder)
					.withValue(
							ContactsContract.CommonDataKinds.Event.START_DATE,
							birthday);

			((ContentProviderOperation.Builder) builder)
					.withValue(
							ContactsContract.CommonDataKinds.Event.TYPE,
							Integer.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));

			operations.add(((ContentProviderOperation.Builder) builder)
					.build());
		}
	}

	/**
	 * Queues one nickname insert per item, always by back reference, so it applies only to a raw
	 * contact inserted in the same batch. A null or empty list queues nothing.
	 */
	private void addNicknames(int backReference, List nicknames) {
		if ((nicknames != null) && (nicknames.size() > 0)) {
			Iterator iterator = nicknames.iterator();
			while (iterator.hasNext()) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder
						.withValueBackReference("raw_contact_id", backReference);

				builder
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Nickname.TYPE,
								Integer.valueOf(ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT));
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Nickname.NAME,
								iterator.next());
				operations.add(builder.build());
			}
		}
	}

	/**
	 * Queues one data row per property list whose first cell is a non-empty mimetype and which has
	 * at least one more cell. The remaining cells go to data1, data2 and so on by position, and an
	 * empty cell leaves its column unset. For example, ["vnd.x", "a", "", "c"] sets data1=a and
	 * data3=c.
	 */
	private void addCustomProperties(int rawContactId,
			List propertyList, int rowMode, int backReference) {
		ContentProviderOperation.Builder builder = null;
		if (propertyList != null) {
			Iterator propertyIterator = propertyList.iterator();
			while (propertyIterator.hasNext()) {
				List propertList = (List) propertyIterator.next();
				int size = propertList.size();
				if ((size >= 2) && (!TextUtils.isEmpty((CharSequence) propertList.get(0)))) {
					// Lists of more than 16 cells keep the first 17: the mimetype plus data1 to
					// data16.
					if (size > 16)
						propertList = propertList.subList(0, 17);
					int m = 0;
					Iterator iterator = propertList.iterator();
					while (iterator.hasNext()) {
						String cell = (String) iterator.next();
						// The first cell is the mimetype, the rest are data1..data16
						if (m == 0) {
							if (rowMode == MODE_INSERT) {
								builder = ContentProviderOperation
										.newInsert(ContactsContract.Data.CONTENT_URI);
								builder
										.withValue(
												"raw_contact_id",
												Integer.valueOf(rawContactId));
							} else if (rowMode == MODE_UPDATE) {
								builder = ContentProviderOperation
										.newUpdate(ContactsContract.Data.CONTENT_URI);

								// In update mode the selection uses this property's own mimetype,
								// so the update rewrites every row of that type on the contact.
								builder
										.withSelection(
												"raw_contact_id=? AND mimetype = ?",
												new String[] {
														String.valueOf(rawContactId),
														cell });
							} else {
								builder = ContentProviderOperation
										.newInsert(ContactsContract.Data.CONTENT_URI);

								builder
										.withValueBackReference(
												"raw_contact_id", backReference);
							}
							builder
									.withValue(ContactsContract.Data.MIMETYPE,
											cell);
						} else if (!TextUtils.isEmpty(cell)) {
							builder
									.withValue("data" + m, cell);
						}
						m++;
					}

					operations.add(builder
							.build());
				}
			}
		}
	}

	/**
	 * Queues one membership row per group title. Null or empty titles are skipped. In update mode,
	 * titles already in existingGroups are skipped. Titles that resolveGroupId cannot map produce no
	 * row.
	 */
	private void addGroupMemberships(int rawContactId,
			List groupTitles, int rowMode, int backReference,
			List existingGroups) {
		if (groupTitles != null) {
			Iterator iterator = groupTitles.iterator();
			// The outer loop runs only once: the inner loop drains the iterator and the return
			// follows it.
			while (true) {
				while (iterator.hasNext()) {
					String group = (String) iterator.next();
					if ((group == null) || (group.length() < 1)) {
						continue;
					}

					ContentProviderOperation.Builder builder = null;
					if (rowMode == MODE_INSERT) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);

						builder.withValue("raw_contact_id", rawContactId);
					} else if (rowMode == MODE_UPDATE) {
						// containsValue compares titles exactly, so a title that differs only in
						// case still gets a new membership.
						if (!containsValue(group, existingGroups)) {
							builder = ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI);
							builder.withValue("raw_contact_id", rawContactId);

						} else {
							continue;
						}
					} else {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);

						builder.withValueBackReference("raw_contact_id",
								backReference);

					}

					// When the title has no group id, the built operation is dropped without being
					// queued; the membership mimetype also comes from the helper.
					String groupId = contactDataHelper.resolveGroupId(group);
					if (groupId != null) {
						builder
								.withValue(ContactsContract.Data.MIMETYPE,
										contactDataHelper.getMimeType());
						builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
								groupId);
						operations.add(builder.build());
					}
				}

				return;
			}
		}
	}

	/**
	 * Queues the entry as a new raw contact, then commits at once, or in patch mode only once at
	 * least 470 operations are queued. Commits fall between entries, so an entry's back references
	 * always land in the same batch as its raw contact insert.
	 */
	private void commitEntry(VCardEntry entry) {
		insertEntryData(entry, 0);
		
		if (patchInsertContacts) {
			if(operations.size() >= 470) {
				commitOperations();
			}
		} else {
			commitOperations();
		}
		
	}

	/**
	 * True only for an exact, case-sensitive match. A null value or a null or empty list gives
	 * false, and null items are skipped.
	 */
	private boolean containsValue(String value,
			List list) {
		if ((value != null) && (list != null)
				&& (list.size() >= 1)) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				String str = (String) iterator.next();
				if ((str == null) || (!value.equals(str)))
					continue;
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the entry as an update of raw contact rawContactId; flushPending applies it later.
	 */
	private void queueUpdate(VCardEntry entry,
			int rawContactId) {
		pendingEntries.add(new ContactKey(entry, ImportAction.update, rawContactId));
	}

	/**
	 * Walks the Data rows that matched the name and queues an update of the first row's raw
	 * contact that is not on SIM. When every row is a SIM contact, the entry is queued as new
	 * instead. For example, rows [SIM, phone, phone] update the second row's raw contact. The
	 * caller only passes a cursor that has at least one row.
	 */
	private void handleExisting(VCardEntry entry, Cursor cursor) {
		int i = cursor.getCount();
		// Moving from the initial position lands on the first row.
		cursor.moveToNext();
		for (int j = 0;; j++) {
			if (j >= i)
				return;
			int id = cursor.getInt(cursor
					.getColumnIndex("raw_contact_id"));
			if (!isSimContact(cursor)) {
				queueUpdate(entry, id);
				break;
			} else if (j == i - 1) {
				queueAdd(entry);
				break;

			} else {
				cursor.moveToNext();

			}
		}

	}

	/**
	 * When the cursor has a mode_id column, mode_id 1 means SIM. Otherwise the row's account_type
	 * is checked against SIM_ACCOUNT_TYPES, and a null type counts as not SIM.
	 */
	private boolean isSimContact(Cursor cursor) {
		boolean hasMode = false;
		if (cursor.getColumnIndex("mode_id") != -1) {
			hasMode = true;
		}

		if (hasMode) {
			int modeId = cursor.getInt(cursor
					.getColumnIndex("mode_id"));

			if (modeId == 1) {
				return true;
			}
			return false;
		} else {

			String accountType = cursor.getString(cursor
					.getColumnIndex("account_type"));

			if ((accountType != null)
					&& (SIM_ACCOUNT_TYPES.contains(accountType))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every queued key and operation without committing; onEnd uses it once a batch has
	 * failed.
	 */
	private void discardPending() {
		Logger.error("some item insert to phone error!");

		if (skipDuplicates) {
			pendingEntries.clear();
			queryEntries.clear();
		}
		operations.clear();
	}

	/**
	 * Sorts the entry into pendingEntries, then flushes at once, or in patch mode only once
	 * entryBatchSize keys are waiting; with a size of 100, the hundredth key triggers the flush.
	 */
	private void queueEntry(VCardEntry entry) {
		queueByName(entry);
		
		if (patchInsertContacts) {
			if (pendingEntries.size() >= entryBatchSize)
				flushPending();
		} else {
			flushPending();
		}
		
	}

	private void insertEntryData(VCardEntry entry,
			int rawContactId) {
		insertEntry(entry, rawContactId);
	}

	// Inserts a new raw contact; every data row refers back to it
	private void insertEntry(VCardEntry entry, int rawContactId) {
		// The raw contact insert must be queued first, because every row below refers back to its
		// index. rawContactId is 0 on the shown paths, so only the back reference ties these rows to
		// the new contact.
		int backReference = addRawContactOperation(rawContactId, false);
		// No name row is queued when every name field, full and phonetic names included, is empty.
		addNameData(entry, backReference);
		addNicknames(backReference, entry.getNickNameList());
		addPhones(rawContactId, entry.getPhoneList(), MODE_BACK_REFERENCE, backReference);
		addOrganizations(rawContactId, entry.getOrganizationList(), MODE_BACK_REFERENCE, backReference);
		addEmails(rawContactId, entry.getEmailList(), MODE_BACK_REFERENCE, backReference);
		addPostalAddresses(rawContactId, entry.getPostalList(), MODE_BACK_REFERENCE, backReference);
		addImData(rawContactId, entry.getImList(), MODE_BACK_REFERENCE, backReference);
		addNotes(rawContactId, entry.getNotes(), MODE_BACK_REFERENCE, backReference);
		addPhotos(rawContactId, entry.getPhotoList(), MODE_BACK_REFERENCE, backReference);
		addGroupMemberships(rawContactId, entry.getContactGroupsList(), MODE_BACK_REFERENCE, backReference, null);
		addWebsites(rawContactId, entry.getWebsiteList(), MODE_BACK_REFERENCE, backReference);
		addContactEvent(rawContactId, entry.getBirthday(), MODE_BACK_REFERENCE, backReference);
		addSipAddress(rawContactId, entry.getInternetCall(), MODE_BACK_REFERENCE, backReference);
		addCustomProperties(rawContactId, entry.getmAndroidCustomPropertyList(), MODE_BACK_REFERENCE, backReference);
	}

	// Merges the entry into an existing raw contact
	private void updateAllFields(VCardEntry entry,
			int rawContactId) {
		// Each helper checks what the stored contact already has. Missing items of multi-valued
		// kinds are queued as inserts, while kinds such as notes, photo, birthday, SIP address and
		// custom properties update the existing row when there is one. Unlike insertEntry, the
		// name and nicknames are left alone.
		updatePhones(entry, rawContactId);
		updateOrganizations(entry, rawContactId);
		updateEmails(entry, rawContactId);
		updatePostals(entry, rawContactId);
		updateIms(entry, rawContactId);
		updateNotes(entry, rawContactId);
		updatePhotos(entry, rawContactId);
		updateGroups(entry, rawContactId);
		updateWebsites(entry, rawContactId);
		updateBirthday(entry, rawContactId);
		updateSipAddress(entry, rawContactId);
		updateCustomProperties(entry, rawContactId);

	}

	/**
	 * Removes from the entry's phone list every number the phone_lookup URI already finds on this
	 * raw contact, then inserts the rest by explicit id. Walking from the end keeps remove(index)
	 * from shifting items not yet checked. The list returned by getPhoneList is changed in place.
	 */
	private void updatePhones(VCardEntry entry, int rawContactId) {
		List phoneList = entry.getPhoneList();
		if (phoneList != null) {
			for (int index = phoneList.size() - 1; index >= 0; index--) {
				String number = ((VCardEntry.PhoneData) phoneList.get(index)).data;
				String selection = "raw_contact_id ='" + rawContactId + "'";
				// phone_lookup matches on the number, and the selection limits hits to this raw
				// contact.
				Cursor cursor = contentResolver.query(
						Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"),
								Uri.encode(number)), null, selection, null, null);
				if (cursor.getCount() > 0) {
					phoneList.remove(index);
				}
				cursor.close();
			}
			addPhones(rawContactId, phoneList, MODE_INSERT, 0);
		}
	}

	/**
	 * An organization counts as present when a row of this contact has the same company name in
	 * data1; items with a null company are always inserted.
	 */
	private void updateOrganizations(VCardEntry entry, int rawContactId) {
		List organizationList = entry.getOrganizationList();
		if (organizationList != null) {
			for (int index = organizationList.size() - 1; index >= 0; index--) {
				String companyName = ((VCardEntry.OrganizationData) organizationList.get(index)).companyName;
				String selection = "raw_contact_id ='" + rawContactId + "'"
						+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
				if (companyName != null) {
					selection = selection + " AND data1 =?";
					Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
							selection, new String[] { companyName }, null);
					if (cursor.getCount() > 0) {
						organizationList.remove(index);
					}
					cursor.close();
				}
			}
			addOrganizations(rawContactId, organizationList, MODE_INSERT, 0);
		}
	}

	/**
	 * Keeps only emails whose address is not already in data1 of this contact's email rows.
	 */
	private void updateEmails(VCardEntry entry, int rawContactId) {
		List emailList = entry.getEmailList();
		if (emailList != null) {
			for (int index = emailList.size() - 1; index >= 0; index--) {
				String address = ((VCardEntry.EmailData) emailList.get(index)).data;
				String selection = "raw_contact_id ='" + rawContactId + "'" + " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null, selection, new String[] { String.valueOf(address) }, null);
				if (cursor.getCount() > 0) {
					emailList.remove(index);
				}
				cursor.close();
			}
			addEmails(rawContactId, emailList, MODE_INSERT, 0);
		}
	}

	/**
	 * An address counts as present when a postal row of this contact matches each of its non-null
	 * fields; null fields add no condition. The PO box is bound as an argument, and the other
	 * fields are inlined after quote escaping. The columns are data5 PO box, data6 neighborhood,
	 * data4 street, data7 city, data8 region, data9 postcode and data10 country.
	 */
	private void updatePostals(VCardEntry entry, int rawContactId) {
		List postalList = entry.getPostalList();
		if (postalList != null) {
			for (int index = postalList.size() - 1; index >= 0; index--) {
				VCardEntry.PostalData postalData = (VCardEntry.PostalData) postalList.get(index);
				String pobox = postalData.pobox;
				String extendedAddress = BackupCommonUtils.escapeSqlQuote(postalData.extendedAddress);
				String street = BackupCommonUtils.escapeSqlQuote(postalData.street);
				String localty = BackupCommonUtils.escapeSqlQuote(postalData.localty);
				String region = BackupCommonUtils.escapeSqlQuote(postalData.region);
				String postalCode = BackupCommonUtils.escapeSqlQuote(postalData.postalCode);
				String country = BackupCommonUtils.escapeSqlQuote(postalData.country);
				String selection = "raw_contact_id ='" + rawContactId + "'";
				String[] selectionArgs = null;
				if (pobox != null && pobox != "") {
					selection = selection + " AND data5 =?";
					selectionArgs = new String[] { pobox };
				}
				if (extendedAddress != null && extendedAddress != "") {
					selection = selection + " AND data6 ='" + extendedAddress + "'";
				}
				if (street != null && street != "") {
					selection = selection + " AND data4 ='" + street + "'";
				}
				if (localty != null && localty != "") {
					selection = selection + " AND data7 ='" + localty + "'";
				}
				if (region != null && region != "") {
					selection = selection + " AND data8 ='" + region + "'";
				}
				if (postalCode != null && postalCode != "") {
					selection = selection + " AND data9 ='" + postalCode + "'";
				}
				if (country != null && country != "") {
					selection = selection + " AND data10 ='" + country + "'";
				}
				Cursor cursor = contentResolver.query(
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						selection, selectionArgs, null);
				if (cursor.getCount() > 0) {
					postalList.remove(index);
				}
				cursor.close();
			}
			addPostalAddresses(rawContactId, postalList, MODE_INSERT, 0);
		}
	}

	/**
	 * An IM counts as present when a row of this contact has the same protocol in data5 and the
	 * same handle in data1.
	 */
	private void updateIms(VCardEntry entry, int rawContactId) {
		List imList = entry.getImList();
		if (imList != null) {
			for (int index = imList.size() - 1; index >= 0; index--) {
				String address = ((VCardEntry.ImData) imList.get(index)).data;
				int protocol = ((VCardEntry.ImData) imList.get(index)).protocol;
				String selection = "raw_contact_id ='" + rawContactId + "'"
						+ " AND data5 ='" + protocol + "'"
						+ " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
						selection, new String[] { String.valueOf(address) }, null);
				if (cursor.getCount() > 0) {
					imList.remove(index);
				}
				cursor.close();
			}
			addImData(rawContactId, imList, MODE_INSERT, 0);
		}
	}

	/**
	 * If the contact already has a note row, a raw contact update is queued and each note becomes
	 * an update over all of its note rows, so with several notes the last one remains. Otherwise
	 * every note is inserted.
	 */
	private void updateNotes(VCardEntry entry, int rawContactId) {
		List notes = entry.getNotes();
		if (notes != null) {
			String selection = "raw_contact_id ='" + rawContactId + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(rawContactId, true);
				addNotes(rawContactId, notes, MODE_UPDATE, 0);
			} else {
				addNotes(rawContactId, notes, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Same choice as updateNotes: an existing photo row is overwritten in place, and no photo row
	 * means plain inserts.
	 */
	private void updatePhotos(VCardEntry entry, int rawContactId) {
		List photoList = entry.getPhotoList();
		if (photoList != null) {
			String selection = "raw_contact_id ='" + rawContactId + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(rawContactId, true);
				addPhotos(rawContactId, photoList, MODE_UPDATE, 0);
			} else {
				addPhotos(rawContactId, photoList, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Reads the contact's memberships, turns each group row id in data1 into a title, and adds
	 * only titles that are not already present. A contact with no memberships gets every title
	 * inserted. Ids with no known title are left out of the comparison, and query errors are
	 * printed and add nothing.
	 */
	private void updateGroups(VCardEntry entry, int rawContactId) {
		Cursor cursor = null;
		List groupList = entry.getContactGroupsList();
		if (groupList != null) {
			String selection = "raw_contact_id ='" + rawContactId + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
			try {
				cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
				if (cursor.getCount() > 0) {
					// Titles of the groups the contact already belongs to
					List existingGroups = new LinkedList();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String groupId = cursor.getString(cursor.getColumnIndex("data1"));
						String groupTitle = contactDataHelper.getGroupTitle(groupId);
						if (groupTitle != null) {
							existingGroups.add(groupTitle);
						}
						cursor.moveToNext();
					}
					addGroupMemberships(rawContactId, groupList, MODE_UPDATE, 0, existingGroups);
				} else {
					addGroupMemberships(rawContactId, groupList, MODE_INSERT, 0, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Queues only websites whose URL is not already in data1 of this contact's website rows.
	 */
	private void updateWebsites(VCardEntry entry, int rawContactId) {
		List websiteList = entry.getWebsiteList();
		if (websiteList != null) {
			for (int index = websiteList.size() - 1; index >= 0; index--) {
				String website = (String) websiteList.get(index);
				String selection = "raw_contact_id ='" + rawContactId + "'"
						+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'"
						+ " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
						selection, new String[] { String.valueOf(website) }, null);
				if (cursor.getCount() > 0) {
					websiteList.remove(index);
				}
				cursor.close();
			}
			addWebsites(rawContactId, websiteList, MODE_INSERT, 0);
		}
	}

	/**
	 * data2 is the event type column and 3 is Event.TYPE_BIRTHDAY. So only an existing birthday
	 * switches to update mode, and that update then rewrites every event row of the contact.
	 */
	private void updateBirthday(VCardEntry entry, int rawContactId) {
		String birthday = entry.getBirthday();
		if (birthday != null) {
			String selection = "raw_contact_id ='" + rawContactId + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"
					+ " AND data2 ='3'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(rawContactId, true);
				addContactEvent(rawContactId, birthday, MODE_UPDATE, 0);
			} else {
				addContactEvent(rawContactId, birthday, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * The query looks for this same SIP address. On a match, every SIP row of the contact is
	 * rewritten to it; otherwise it is inserted next to the existing rows.
	 */
	private void updateSipAddress(VCardEntry entry, int rawContactId) {
		String internetCall = entry.getInternetCall();
		if (internetCall != null) {
			String selection = "raw_contact_id ='" + rawContactId + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'"
					+ " AND data1 =?";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
					selection, new String[] { internetCall }, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(rawContactId, true);
				addSipAddress(rawContactId, internetCall, MODE_UPDATE, 0);
			} else {
				addSipAddress(rawContactId, internetCall, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Only the first property's mimetype decides between update and insert for the whole list.
	 */
	private void updateCustomProperties(VCardEntry entry, int rawContactId) {
		List propertyList = entry.getmAndroidCustomPropertyList();
		if (propertyList != null) {
			String mimeType = (String) ((List) propertyList.get(0)).get(0);
			String selection = "raw_contact_id ='" + rawContactId + "'" + " AND mimetype =?";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
					selection, new String[] { String.valueOf(mimeType) }, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(rawContactId, true);
				addCustomProperties(rawContactId, propertyList, MODE_UPDATE, 0);
			} else {
				addCustomProperties(rawContactId, propertyList, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Processes keys in order: updates merge into the found raw contact, adds insert a new one,
	 * and addQueryFirst keys move to queryEntries for flushAll. A commit follows each key, or in
	 * patch mode only once more than commitThreshold operations are queued, so one entry's
	 * operations never span two batches.
	 */
	private void flushPending() {
		Iterator iterator = pendingEntries.iterator();
		while (iterator.hasNext()) {
			ContactKey key = (ContactKey) iterator.next();
			// Actions are compared by ordinal; a key with any other action is skipped.
			if (key.action.ordinal() == ImportAction.update
					.ordinal()) {
				updateAllFields(key.entry, key.entryId);
			} else if (key.action.ordinal() == ImportAction.add
					.ordinal()) {
				insertEntryData(key.entry, 0);
			} else if (key.action.ordinal() == ImportAction.addQueryFirst
					.ordinal()) {
				queryEntries.add(key);
			}
			
			
			if (patchInsertContacts) {
				if(operations.size()>commitThreshold) {			
					commitOperations();
				}
			} else {
				commitOperations();
			}		
		}

		pendingEntries.clear();
	}

	/**
	 * Queues one phone insert per item. MODE_INSERT links by explicit id and MODE_BACK_REFERENCE
	 * by batch index. A label is stored only for TYPE_CUSTOM, and IS_PRIMARY only for a primary
	 * number.
	 */
	private void addPhones(int rawContactId, List phoneList,
			int rowMode, int backReference) {
		if (phoneList == null) {
			return;
		}

		Iterator iterator = phoneList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.PhoneData phoneData = (VCardEntry.PhoneData) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_BACK_REFERENCE) {
				builder.withValueBackReference("raw_contact_id", backReference);
			}
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.TYPE,
					Integer.valueOf(phoneData.type));
			if (phoneData.type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.LABEL,
						phoneData.label);
			}
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					phoneData.data);
			if (phoneData.isPrimary) {
				builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(builder.build());
		}
	}
	
	/**
	 * Same linking rules as addPhones; the label is written only for TYPE_CUSTOM, and IS_PRIMARY
	 * only for a primary address.
	 */
	private void addEmails(int rawContactId, List emailList,
			int rowMode, int backReference) {
		if (emailList == null) {
			return;
		}
		Iterator iterator = emailList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.EmailData emailData = (VCardEntry.EmailData) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_BACK_REFERENCE) {
				builder.withValueBackReference("raw_contact_id", backReference);
			}
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.TYPE,
					Integer.valueOf(emailData.type));
			if (emailData.type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
				builder.withValue(
						ContactsContract.CommonDataKinds.Email.LABEL,
						emailData.label);
			}
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.DATA,
					emailData.data);
			if (emailData.isPrimary)
				builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			operations.add(builder.build());
		}
	}

	/**
	 * The explicit id is set here for MODE_INSERT, while appendPostalValues adds the back
	 * reference; the mode field supplies the vCard type for the formatted address.
	 */
	private void addPostalAddresses(int rawContactId,
			List postalList, int rowMode, int backReference) {
		if (postalList == null) {
			return;
		}
		Iterator iterator = postalList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.PostalData postalData = (VCardEntry.PostalData) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			}
			appendPostalValues(mode, builder, postalData,
					rowMode, backReference);
			operations.add(builder.build());
		}
	}

	/**
	 * Company, department and title are each written only when non-null, so missing parts are left
	 * unset rather than written as null.
	 */
	private void addOrganizations(int rawContactId, List organizationList,
			int rowMode, int backReference) {
		if (organizationList == null) {
			return;
		}
		Iterator iterator = organizationList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.OrganizationData organizationData = (VCardEntry.OrganizationData) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_BACK_REFERENCE) {
				builder.withValueBackReference("raw_contact_id", backReference);
			}

			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.TYPE,
					Integer.valueOf(organizationData.type));
			if (organizationData.companyName != null) {
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								organizationData.companyName);
			}
			if (organizationData.departmentName != null) {
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
								organizationData.departmentName);
			}
			if (organizationData.titleName != null) {
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								organizationData.titleName);
			}
			if (organizationData.isPrimary) {
				builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(builder.build());
		}
	}

	/**
	 * The IM type and protocol are always written; the custom protocol name is added only when the
	 * protocol is PROTOCOL_CUSTOM.
	 */
	private void addImData(int rawContactId, List imList,
			int rowMode, int backReference) {
		if (imList == null) {
			return;
		}
		Iterator iterator = imList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.ImData imData = (VCardEntry.ImData) iterator
					.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_BACK_REFERENCE) {
				builder.withValueBackReference("raw_contact_id", backReference);
			}
			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Im.TYPE,
					Integer.valueOf(imData.type));

			builder.withValue(
					ContactsContract.CommonDataKinds.Im.DATA, imData.data);
			builder.withValue(
					ContactsContract.CommonDataKinds.Im.PROTOCOL,
					Integer.valueOf(imData.protocol));
			if (imData.protocol == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
				builder
						.withValue(
								ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
								imData.customProtocol);
			}
			if (imData.isPrimary) {
				builder
						.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(builder.build());
		}
	}

	/**
	 * In MODE_UPDATE each note becomes an update over every note row of the contact; the other
	 * modes insert by explicit id or by back reference.
	 */
	private void addNotes(int rawContactId, List notes,
			int rowMode, int backReference) {
		if (notes == null) {
			return;
		}
		Iterator iterator = notes.iterator();
		String str;
		ContentProviderOperation.Builder builder;
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			str = (String) iterator.next();
			if (rowMode == MODE_INSERT) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_UPDATE) {
				builder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				builder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(rawContactId),
										ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE });
			} else {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						"raw_contact_id",
						backReference);
			}

			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

			builder.withValue(
					ContactsContract.CommonDataKinds.Note.NOTE, str);

			operations.add(builder.build());
		}
	}

	/**
	 * Every URL is stored with type TYPE_HOMEPAGE.
	 */
	private void addWebsites(int rawContactId, List websiteList,
			int rowMode, int backReference) {
		if (websiteList == null) {
			return;
		}
		Iterator iterator = websiteList.iterator();

		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			String str = (String) iterator.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (rowMode == MODE_INSERT) {
				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_BACK_REFERENCE) {
				builder.withValueBackReference("raw_contact_id", backReference);
			}

			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);

			builder.withValue(
					ContactsContract.CommonDataKinds.Website.URL, str);

			builder.withValue(
					ContactsContract.CommonDataKinds.Website.TYPE,
					Integer.valueOf(ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE));
			operations.add(builder.build());
		}
	}

	/**
	 * Photo bytes go into the PHOTO column; in MODE_UPDATE they replace the bytes of every photo
	 * row of the contact.
	 */
	private void addPhotos(int rawContactId, List photoList,
			int rowMode, int backReference) {
		if (photoList == null) {
			return;
		}
		Iterator iterator = photoList.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			VCardEntry.PhotoData photoData = (VCardEntry.PhotoData) iterator
					.next();
			ContentProviderOperation.Builder builder = null;

			if (rowMode == MODE_INSERT) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_UPDATE) {
				builder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				builder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(rawContactId),
										ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
			} else {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValueBackReference("raw_contact_id",
						backReference);
			}

			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Photo.PHOTO,
					photoData.photoBytes);
			if (photoData.isPrimary) {
				builder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(builder.build());
		}
	}

	/**
	 * A null or empty address queues nothing. Otherwise it queues one insert, or in MODE_UPDATE an
	 * update of every SIP row of the contact.
	 */
	private void addSipAddress(int rawContactId,
			String sipAddress, int rowMode, int backReference) {
		if (!TextUtils.isEmpty(sipAddress)) {
			ContentProviderOperation.Builder builder;
			if (rowMode == MODE_INSERT) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValue("raw_contact_id", rawContactId);
			} else if (rowMode == MODE_UPDATE) {
				builder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				builder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(rawContactId),
										ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE });
			} else {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				builder.withValueBackReference("raw_contact_id",
						backReference);
			}
			builder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);

			builder.withValue(
					ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,
					sipAddress);
			operations.add(builder.build());
		}
	}

	/**
	 * With no structured name parts, the entry is queued as new without a lookup. Otherwise the
	 * Data table is searched for a name row with the same parts.
	 */
	private void queueByName(VCardEntry vcardEntry) {
		String selection = buildNameSelection(vcardEntry);
		if (selection == null) {
			queueAdd(vcardEntry);
		} else {
			Cursor cursor = queryDataBySelection(vcardEntry, selection);
			if (cursor.getCount() == 0) {
				queueAdd(vcardEntry);
			} else {
				handleExisting(vcardEntry, cursor);
			}

			cursor.close();
		}

	}

	/**
	 * When an equal key, by ContactKey's own equality, is already pending, the key becomes
	 * addQueryFirst. flushAll then searches again for the contact the earlier key wrote before
	 * deciding to insert.
	 */
	private void queueAdd(VCardEntry vcardEntry) {
		ContactKey key = new ContactKey(vcardEntry, ImportAction.add);
		if (pendingEntries.contains(key)) {
			key.setAction(ImportAction.addQueryFirst);
		}
		pendingEntries.add(key);
	}

	/**
	 * True when all ten name fields, including the full and phonetic full names, are null or
	 * empty.
	 */
	private boolean hasNoName(VCardEntry entry) {
		if (TextUtils.isEmpty(entry.getFamilyName())
				&& TextUtils.isEmpty(entry.getMiddleName())
				&& TextUtils.isEmpty(entry.getGivenName())
				&& TextUtils.isEmpty(entry.getPrefix())
				&& TextUtils.isEmpty(entry.getSuffix())
				&& TextUtils.isEmpty(entry.getFullName())
				
				&& TextUtils.isEmpty(entry.getPhoneticFamilyName())
				&& TextUtils.isEmpty(entry.getPhoneticMiddleName())
				&& TextUtils.isEmpty(entry.getPhoneticGivenName())
				&& TextUtils.isEmpty(entry.getPhoneticFullName())) {
			return true;
		}
		return false;
	}

	private void addNameData(VCardEntry vcardEntry, int backReference) {
		
		if (hasNoName(vcardEntry)) {
			return;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValueBackReference("raw_contact_id", backReference);

		builder
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						vcardEntry.getGivenName());

		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						vcardEntry.getFamilyName());

		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						vcardEntry.getMiddleName());

		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						vcardEntry.getPrefix());

		builder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
						vcardEntry.getSuffix());

		String phoneticFamilyName = vcardEntry.getPhoneticFamilyName();
		String phoneticMiddleName = vcardEntry.getPhoneticMiddleName();
		String phoneticGivenName = vcardEntry.getPhoneticGivenName();
		String phoneticFullName = vcardEntry.getPhoneticFullName();

		// Split phonetic parts win. A phonetic full name is used, stored as the phonetic given
		// name, only when all three parts are empty.
		if (!TextUtils.isEmpty(phoneticFamilyName)
				|| !TextUtils.isEmpty(phoneticMiddleName)
				|| !TextUtils.isEmpty(phoneticGivenName)) {

			builder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							phoneticGivenName);

			builder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
							phoneticFamilyName);

			builder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
							phoneticMiddleName);
		} else if (!TextUtils.isEmpty(phoneticFullName)) {
			
			builder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							phoneticFullName);
		}

		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				vcardEntry.getDisplayName());

		operations.add(builder.build());
	}

	/**
	 * Builds a selection for a structured name row whose eight name columns equal the entry's
	 * parts, with empty parts matching null or empty columns. Full name and phonetic full name are
	 * not compared, and the result is null when none of the eight parts is set.
	 */
	private String buildNameSelection(VCardEntry vcardEntry) {
		if (!hasNameParts(vcardEntry)) {
			return null;
		}
		String selection = "mimetype='"
				+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
				+ "'";
		selection = selection
				+ appendColumnMatch(vcardEntry.getFamilyName(),
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
		selection = selection
				+ appendColumnMatch(vcardEntry.getMiddleName(),
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
		selection = selection
				+ appendColumnMatch(vcardEntry.getGivenName(),
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
		selection = selection
				+ appendColumnMatch(vcardEntry.getPrefix(),
						ContactsContract.CommonDataKinds.StructuredName.PREFIX);
		selection = selection
				+ appendColumnMatch(vcardEntry.getSuffix(),
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
		
		selection = selection
				+ appendColumnMatch(vcardEntry.getPhoneticFamilyName(),
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
		selection = selection
				+ appendColumnMatch(vcardEntry.getPhoneticMiddleName(),
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
		selection = selection
				+ appendColumnMatch(vcardEntry.getPhoneticGivenName(),
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
		
		return selection;
	}
	
	/**
	 * Unlike hasNoName, the full name and phonetic full name do not count here, so an entry with
	 * only a full name is never looked up by name.
	 */
	private boolean hasNameParts(VCardEntry entry) {

		return ((entry.getMiddleName() != null
				&& entry.getMiddleName().length() > 0)
				|| (entry.getFamilyName() != null
						&& entry.getFamilyName().length() > 0)
				|| (entry.getGivenName() != null
						&& entry.getGivenName().length() > 0)
				|| (entry.getPrefix() != null
						&& entry.getPrefix().length() > 0)
				|| (entry.getSuffix() != null
						&& entry.getSuffix().length() > 0)
				|| (entry.getPhoneticFamilyName() != null
						&& entry.getPhoneticFamilyName().length() > 0)
				|| (entry.getPhoneticMiddleName() != null
						&& entry.getPhoneticMiddleName().length() > 0) || (entry
				.getPhoneticGivenName() != null && entry
				.getPhoneticGivenName().length() > 0));
	}
	
	/**
	 * Applies the queued operations as one batch, then empties the queue even if the batch failed,
	 * so the next entry's back-reference indices start again from 0.
	 */
	public void commitOperations() {
		commitBatch();
		operations.clear();		
	}
	
	/**
	 * All operations go to the contacts authority in a single applyBatch call, and an empty queue
	 * makes no call. A null result or either checked exception sets ImportFlags.aborted and is
	 * logged rather than rethrown.
	 */
	private void commitBatch() {	
		if (operations.size() > 0) {
			try {
				ContentProviderResult[] results = contentResolver
						.applyBatch(ContactsContract.AUTHORITY, operations);

				if (results == null) {
					ImportFlags.aborted = true;
					Logger.error("insertBatch:applyBatch results null");
				}

			} catch (RemoteException e) {

				ImportFlags.aborted = true;
				Log.d(TAG, "insertBath:" + e.getMessage());
				Logger.error("insertBatch:" + e.getMessage());
			} catch (OperationApplicationException e) {
				ImportFlags.aborted = true;
				Logger.error("insertBatch" + e.getMessage());
			}
		}
	}

	public ArrayList getResults() {
		return results;
	}

	/**
	 * Drains everything at the end of a name-matched import. Pending keys are processed and
	 * committed first, so the deferred addQueryFirst entries below can see contacts written by
	 * their earlier duplicates. Each deferred entry is searched again by name: no match inserts
	 * it, and otherwise the first matching row's raw contact gets the merge, without the SIM check
	 * that handleExisting makes.
	 */
	private void flushAll() {
		if (pendingEntries.size() != 0) {
			flushPending();
		}

		if (operations.size() != 0) {
			commitOperations();
		}

		Iterator iterator = queryEntries.iterator();
		while (iterator.hasNext()) {
			ContactKey key = (ContactKey) iterator.next();			
			String selection = buildNameSelection(key.entry);
			Cursor cursor = queryDataBySelection(key.entry, selection);
			// A null cursor is handled like an empty result.
			if (cursor == null || cursor.getCount() == 0) {
				insertEntryData(key.entry, 0);
			} else {
				if (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					updateAllFields(key.entry, id);
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			// Here the threshold applies whether or not patch mode is on.
			if (operations.size() > commitThreshold) {
				commitOperations();
			}
		}

		if (operations.size() != 0) {
			commitOperations();
		}

		queryEntries.clear();
		pendingEntries.clear();
	}

	@Override
	public void onEnd() {
		if (ImportFlags.aborted) {
			discardPending();
		} else {

			if (skipDuplicates) {
				flushAll();
			} else {
				commitOperations();
			}
			
			if (VCardConfig.showPerformanceLog()) {
				Log.d(TAG, String.format("time to commit entries: %d ms",
						(System.currentTimeMillis() - startTime)));
			}
			Log.d(TAG, "restore VCardEntryCommitterZte finish , spend: "
					+ (System.currentTimeMillis() - startTime));
		}
	}

	@Override
	public void onEntryCreated(VCardEntry entry) {
		// Cleared for each new entry so addRawContactOperation can queue one more raw contact
		// update.
		rawContactAdded = false;

		if (skipDuplicates) {
			queueEntry(entry);
		} else {
			commitEntry(entry);
		}
	}

	@Override
	public void onStart() {
		// Start time for the durations logged by onEnd; the queues are emptied so every import
		// starts with nothing queued.
		startTime = System.currentTimeMillis();
		Log.d(TAG, "notInsertSameContact:" + skipDuplicates);
		operations.clear();
		if (skipDuplicates) {
			pendingEntries.clear();
			queryEntries.clear();
		}
	}
}
