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
	 * Number of pending entries per flush, set by configureBatchSize.
	 */
	private int entryBatchSize = 100;
	private ContentResolver contentResolver;
	private Account account;
	private ArrayList results = new ArrayList();
	ArrayList operations = new ArrayList();
	/**
	 * Passed to getFormattedAddress as the vCard type.
	 */
	private int mode = 0;
	// How a data row is tied to its raw contact
	private static final int MODE_BACK_REFERENCE = 1;
	/**
	 * MODE_INSERT writes an explicit raw_contact_id, and MODE_UPDATE changes existing rows chosen
	 * by raw contact and mimetype.
	 */
	private static final int MODE_INSERT = 2;
	private static final int MODE_UPDATE = 3;
	boolean rawContactAdded = false;
	/**
	 * Account types treated as SIM storage, used both for row checks and for the built selections.
	 */
	private static final HashSet SIM_ACCOUNT_TYPES = new HashSet();
	private ContactGroupManager contactDataHelper = null;
	private static final String SYSTEM_GROUP_TITLE = "System Group: My Contacts";
	private long startTime = 0;
	/**
	 * Operation count above which queued operations are committed between entries.
	 */
	private int commitThreshold = 470;
	private boolean skipDuplicates;
	private boolean patchInsertContacts;
	List pendingEntries;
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
	 * Builds a selection that leaves out SIM contacts, chosen by which columns the provider
	 * exposes. Whichever of mode_id or account_type appears first in column order decides. mode_id
	 * gives "mode_id != 1", and account_type gives an exclusion list built from SIM_ACCOUNT_TYPES.
	 * index_in_sim = '-1' is used only when neither exists. Returns null if no such column exists,
	 * the cursor is null or the query throws.
	 */
	public static String buildContactsSelection() {
		Cursor localCursor = null;
		String selection = null;

		try {
			// Queried with no projection or selection only to read the column names.
			localCursor = BackupApplication
					.getContext()
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI, null, null,
							null, null);
			if (localCursor != null) {
				String[] columns = localCursor.getColumnNames();
				for (String column : columns) {
					if (column.equals("mode_id")) {
						selection = " mode_id != 1 ";
						break;
					}

					if (column.equals("account_type")) {
						StringBuffer sbuffer = new StringBuffer();
						// HashSet iteration order is not fixed, so the names may be listed in a
						// different order between runs with the same result. Example: "
						// account_type NOT IN ('SIM Account' , 'USIM Account' , ... )".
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
			if (localCursor != null) {
				localCursor.close();
			}

		}

		return selection;
	}

	/**
	 * Same rules as buildContactsSelection, applied to the raw contacts table.
	 */
	public static String buildRawContactsSelection() {
		Cursor localCursor = null;
		String selection = null;

		try {
			localCursor = BackupApplication
					.getContext()
					.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null,
							null);
			if (localCursor != null) {
				String[] columns = localCursor.getColumnNames();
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
			if (localCursor != null) {
				localCursor.close();
			}

		}

		return selection;
	}

	/**
	 * Groups are loaded once here so titles resolve without a query per entry. The pending and
	 * query lists exist only when skipDuplicates is set, and every method that uses them is
	 * reached only in that mode.
	 */
	public VCardEntryCommitter(ContentResolver contentResolver, Account account, int mode, int entryCount) {
		this.contentResolver = contentResolver;
		this.account = account;
		this.mode = mode;

		contactDataHelper = new ContactGroupManager(contentResolver);

		contactDataHelper.loadGroups();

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
	 * Queues the raw contact operation and returns its index in operations, which the entry's data
	 * rows use as a back reference. Example: with 7 operations already queued, the insert lands at
	 * index 7 and every data row of this entry refers back to 7. Updates return 0 and are queued
	 * at most once per entry.
	 */
	private int addRawContactOperation(int id, boolean isUpdate) {
		int ret = 0;
		ContentProviderOperation.Builder localBuilder = null;

		if (isUpdate) {
			// rawContactAdded is reset in onEntryCreated, so several update calls for one entry
			// queue a single raw contact update.
			if (rawContactAdded) {
				return ret;
			}
			localBuilder = ContentProviderOperation
					.newUpdate(ContentUris
							.withAppendedId(
									ContactsContract.RawContacts.CONTENT_URI, id));
		} else {
			localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI);

			// Read before the add, so this is the index the insert will occupy. Committing or
			// clearing operations before the entry's data rows are queued would leave that index
			// pointing at the wrong row.
			ret = operations.size();
		}

		if (account != null) {
			localBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
			localBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);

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
			// Contacts with no account are stored with aggregation disabled, so the provider does
			// not merge them with other raw contacts.
			localBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			localBuilder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
			localBuilder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		}
		
		operations.add(localBuilder.build());

		if (isUpdate) {
			rawContactAdded = true;
		}

		return ret;
	}
	
	private Cursor queryDataBySelection(VCardEntry paramVCardEntry,
			String selection) {
		return contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
	}

	/**
	 * Joins street and extended address with a space, using whichever is present, and returns null
	 * when both are empty. Example: "1 Main St" and "Apt 2" give "1 Main St Apt 2".
	 */
	private String buildStreetAddress(VCardEntry.PostalData paramPostalData) {
		if (TextUtils.isEmpty(paramPostalData.street)) {
			if (TextUtils.isEmpty(paramPostalData.extendedAddress))
				return null;
			return paramPostalData.extendedAddress;
		}

		if (TextUtils.isEmpty(paramPostalData.extendedAddress)) {
			return paramPostalData.street;
		}
		return paramPostalData.street + " " + paramPostalData.extendedAddress;
	}

	/**
	 * Returns an " AND" clause for one name column. A non-empty value must match exactly after
	 * quote escaping and trimming, so ("Lee", "data3") gives " AND data3='Lee'". A null or empty
	 * value requires the column to be null or empty, so a stored row with an extra name part does
	 * not match.
	 */
	private String appendColumnMatch(String paramString1,
			String paramString2) {
		String str = "" + " AND ";
		if ((paramString1 != null) && (paramString1.length() > 0)) {
			str = str + paramString2 + "='" + BackupCommonUtils.escapeSqlQuote(paramString1).trim() + "'";
		} else {
			str = str + "(" + paramString2 + " is null OR "
					+ paramString2 + "=\"\"" + ")";
		}
		return str;
	}

	/**
	 * Returns the _id of the first non-deleted group with this title in any account. Returns null
	 * when none exists or the query throws.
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
	 * paramInt1 is the vCard type used for the formatted address. When paramInt2 is
	 * MODE_BACK_REFERENCE, the row is tied to the operation at index paramInt3. The label is
	 * written only for type 0, the custom type.
	 */
	public void appendPostalValues(int paramInt1,
			ContentProviderOperation.Builder paramBuilder,
			VCardEntry.PostalData paramPostalData, int paramInt2, int paramInt3) {
		if (paramInt2 == 1) {
			paramBuilder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
					paramInt3);
		}
		paramBuilder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		paramBuilder.withValue(
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				Integer.valueOf(paramPostalData.type));
		if (paramPostalData.type == 0) {
			paramBuilder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
					paramPostalData.label);
		}
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
						paramPostalData.pobox);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
						paramPostalData.extendedAddress);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						paramPostalData.street);

		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						paramPostalData.localty);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.REGION,
						paramPostalData.region);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						paramPostalData.postalCode);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						paramPostalData.country);
		paramBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
						paramPostalData.getFormattedAddress(paramInt1));
		if (paramPostalData.isPrimary)
			paramBuilder.withValue(ContactsContract.Data.IS_PRIMARY, Integer.valueOf(1));
	}

	/**
	 * Imports under 100 entries flush every 51 pending entries and commit above 50 operations.
	 * Larger imports use 100 and 470.
	 */
	private void configureBatchSize(int paramInt) {
		if (paramInt < 100) {
			entryBatchSize = 51;
			commitThreshold = 50;
		} else {
			entryBatchSize = 100;
			commitThreshold = 470;
		}
	}

	/**
	 * selection carries the birthday text, and an empty value queues nothing. Only birthday events
	 * are written.
	 */
	private void addContactEvent(int paramInt1,
			String selection, int paramInt2, int paramInt3) {
		if (!TextUtils.isEmpty(selection)) {
			Object localObject;
			if (paramInt2 == MODE_INSERT) {
				localObject = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				((ContentProviderOperation.Builder) localObject)
						.withValue("raw_contact_id", Integer.valueOf(paramInt1));
			}else if (paramInt2 == MODE_UPDATE) {
				localObject = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				((ContentProviderOperation.Builder) localObject)
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(paramInt1),
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE });
			} else {
				localObject = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				((ContentProviderOperation.Builder) localObject)
						.withValueBackReference("raw_contact_id", paramInt3);
			}
			((ContentProviderOperation.Builder) localObject)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

			((ContentProviderOperation.Builder) localObject)
					.withValue(
							ContactsContract.CommonDataKinds.Event.START_DATE,
							selection);

			((ContentProviderOperation.Builder) localObject)
					.withValue(
							ContactsContract.CommonDataKinds.Event.TYPE,
							Integer.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));

			operations.add(((ContentProviderOperation.Builder) localObject)
					.build());
		}
	}

	private void addNicknames(int paramInt, List paramList) {
		if ((paramList != null) && (paramList.size() > 0)) {
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext()) {
				ContentProviderOperation.Builder localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				localBuilder
						.withValueBackReference("raw_contact_id", paramInt);

				localBuilder
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Nickname.TYPE,
								Integer.valueOf(ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT));
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Nickname.NAME,
								localIterator.next());
				operations.add(localBuilder.build());
			}
		}
	}

	/**
	 * Each inner list is one data row: cell 0 is the mimetype and cells 1..16 go to data1..data16.
	 * Lists with fewer than two cells or an empty mimetype are skipped. Empty cells leave their
	 * column unset.
	 */
	private void addCustomProperties(int paramInt1,
			List paramList, int paramInt2, int paramInt3) {
		ContentProviderOperation.Builder localBuilder = null;
		if (paramList != null) {
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext()) {
				List propertList = (List) localIterator.next();
				int size = propertList.size();
				if ((size >= 2) && (!TextUtils.isEmpty((CharSequence) propertList.get(0)))) {
					// Keeps 17 cells, the mimetype plus data1..data16. Example: a 20-cell list
					// loses its last 3 cells.
					if (size > 16)
						propertList = propertList.subList(0, 17);
					int m = 0;
					Iterator iterator = propertList.iterator();
					while (iterator.hasNext()) {
						String cell = (String) iterator.next();
						// The first cell is the mimetype, the rest are data1..data16
						if (m == 0) {
							if (paramInt2 == MODE_INSERT) {
								localBuilder = ContentProviderOperation
										.newInsert(ContactsContract.Data.CONTENT_URI);
								localBuilder
										.withValue(
												"raw_contact_id",
												Integer.valueOf(paramInt1));
							} else if (paramInt2 == MODE_UPDATE) {
								// Update mode rewrites every existing row of this mimetype for the
								// raw contact.
								localBuilder = ContentProviderOperation
										.newUpdate(ContactsContract.Data.CONTENT_URI);

								localBuilder
										.withSelection(
												"raw_contact_id=? AND mimetype = ?",
												new String[] {
														String.valueOf(paramInt1),
														cell });
							} else {
								localBuilder = ContentProviderOperation
										.newInsert(ContactsContract.Data.CONTENT_URI);

								localBuilder
										.withValueBackReference(
												"raw_contact_id", paramInt3);
							}
							localBuilder
									.withValue(ContactsContract.Data.MIMETYPE,
											cell);
						} else if (!TextUtils.isEmpty(cell)) {
							localBuilder
									.withValue("data" + m, cell);
						}
						m++;
					}

					operations.add(localBuilder
							.build());
				}
			}
		}
	}

	/**
	 * Queues one membership row per group title. Null or empty titles are skipped. In update mode,
	 * titles already in paramList2 are skipped. Titles that resolveGroupId cannot map produce no
	 * row.
	 */
	private void addGroupMemberships(int paramInt1,
			List paramList, int paramInt2, int paramInt3,
			List paramList2) {
		if (paramList != null) {
			Iterator localIterator = paramList.iterator();
			while (true) {
				while (localIterator.hasNext()) {
					String group = (String) localIterator.next();
					if ((group == null) || (group.length() < 1)) {
						continue;
					}

					ContentProviderOperation.Builder localBuilder = null;
					if (paramInt2 == MODE_INSERT) {
						localBuilder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);

						localBuilder.withValue("raw_contact_id", paramInt1);
					} else if (paramInt2 == MODE_UPDATE) {
						if (!containsValue(group, paramList2)) {
							localBuilder = ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI);
							localBuilder.withValue("raw_contact_id", paramInt1);

						} else {
							continue;
						}
					} else {
						localBuilder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);

						localBuilder.withValueBackReference("raw_contact_id",
								paramInt3);

					}

					String groupId = contactDataHelper.resolveGroupId(group);
					if (groupId != null) {
						localBuilder
								.withValue(ContactsContract.Data.MIMETYPE,
										contactDataHelper.getMimeType());
						localBuilder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
								groupId);
						operations.add(localBuilder.build());
					}
				}

				return;
			}
		}
	}

	/**
	 * The whole entry is queued before any commit, so its back references stay inside one batch.
	 * With patchInsertContacts, the commit waits until 470 operations are queued. The check runs
	 * only between entries, so a batch can pass 470 by one entry's rows.
	 */
	private void commitEntry(VCardEntry paramVCardEntry) {
		insertEntryData(paramVCardEntry, 0);
		
		if (patchInsertContacts) {
			if(operations.size() >= 470) {
				commitOperations();
			}
		} else {
			commitOperations();
		}
		
	}

	/**
	 * Exact, case-sensitive match. Null entries never match, and a null or empty list gives false.
	 */
	private boolean containsValue(String paramString,
			List paramList) {
		if ((paramString != null) && (paramList != null)
				&& (paramList.size() >= 1)) {
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext()) {
				String str = (String) localIterator.next();
				if ((str == null) || (!paramString.equals(str)))
					continue;
				return true;
			}
		}
		return false;
	}

	private void queueUpdate(VCardEntry entry,
			int paramInt) {
		pendingEntries.add(new ContactKey(entry, ImportAction.update, paramInt));
	}

	/**
	 * Walks the rows whose name matched. The first row not on a SIM account gets the entry merged
	 * into its raw contact. If every row is on a SIM account, the entry is added as new. Example:
	 * with 3 rows where the first two are SIM, the third row's raw contact is updated.
	 */
	private void handleExisting(VCardEntry entry, Cursor paramCursor) {
		int i = paramCursor.getCount();
		// Moves from before the first row to row 0.
		paramCursor.moveToNext();
		for (int j = 0;; j++) {
			if (j >= i)
				return;
			int id = paramCursor.getInt(paramCursor
					.getColumnIndex("raw_contact_id"));
			if (!isSimContact(paramCursor)) {
				queueUpdate(entry, id);
				break;
			} else if (j == i - 1) {
				queueAdd(entry);
				break;

			} else {
				paramCursor.moveToNext();

			}
		}

	}

	/**
	 * With a mode_id column, a row is SIM when its mode_id is 1. Otherwise a row is SIM when its
	 * account_type is in SIM_ACCOUNT_TYPES, and a null account type counts as not SIM.
	 */
	private boolean isSimContact(Cursor paramCursor) {
		boolean hasMode = false;
		if (paramCursor.getColumnIndex("mode_id") != -1) {
			hasMode = true;
		}

		if (hasMode) {
			int modeId = paramCursor.getInt(paramCursor
					.getColumnIndex("mode_id"));

			if (modeId == 1) {
				return true;
			}
			return false;
		} else {

			String accountType = paramCursor.getString(paramCursor
					.getColumnIndex("account_type"));

			if ((accountType != null)
					&& (SIM_ACCOUNT_TYPES.contains(accountType))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops queued entries and operations without writing them.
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
	 * Duplicates are resolved first. With patchInsertContacts, pending entries run once
	 * entryBatchSize is reached; otherwise they run after every entry.
	 */
	private void queueEntry(VCardEntry paramVCardEntry) {
		queueByName(paramVCardEntry);
		
		if (patchInsertContacts) {
			if (pendingEntries.size() >= entryBatchSize)
				flushPending();
		} else {
			flushPending();
		}
		
	}

	private void insertEntryData(VCardEntry paramVCardEntry,
			int paramInt) {
		insertEntry(paramVCardEntry, paramInt);
	}

	// Inserts a new raw contact; every data row refers back to it
	private void insertEntry(VCardEntry paramVCardEntry, int paramInt) {
		// The raw contact insert must be queued first, because every row below refers back to its
		// index. paramInt is 0 on the shown paths, so only the back reference ties these rows to
		// the new contact.
		int backReference = addRawContactOperation(paramInt, false);
		addNameData(paramVCardEntry, backReference);
		addNicknames(backReference, paramVCardEntry.getNickNameList());
		addPhones(paramInt, paramVCardEntry.getPhoneList(), MODE_BACK_REFERENCE, backReference);
		addOrganizations(paramInt, paramVCardEntry.getOrganizationList(), MODE_BACK_REFERENCE, backReference);
		addEmails(paramInt, paramVCardEntry.getEmailList(), MODE_BACK_REFERENCE, backReference);
		addPostalAddresses(paramInt, paramVCardEntry.getPostalList(), MODE_BACK_REFERENCE, backReference);
		addImData(paramInt, paramVCardEntry.getImList(), MODE_BACK_REFERENCE, backReference);
		addNotes(paramInt, paramVCardEntry.getNotes(), MODE_BACK_REFERENCE, backReference);
		addPhotos(paramInt, paramVCardEntry.getPhotoList(), MODE_BACK_REFERENCE, backReference);
		addGroupMemberships(paramInt, paramVCardEntry.getContactGroupsList(), MODE_BACK_REFERENCE, backReference, null);
		addWebsites(paramInt, paramVCardEntry.getWebsiteList(), MODE_BACK_REFERENCE, backReference);
		addContactEvent(paramInt, paramVCardEntry.getBirthday(), MODE_BACK_REFERENCE, backReference);
		addSipAddress(paramInt, paramVCardEntry.getInternetCall(), MODE_BACK_REFERENCE, backReference);
		addCustomProperties(paramInt, paramVCardEntry.getmAndroidCustomPropertyList(), MODE_BACK_REFERENCE, backReference);
	}

	// Merges the entry into an existing raw contact
	private void updateAllFields(VCardEntry paramVCardEntry,
			int paramInt) {
		updatePhones(paramVCardEntry, paramInt);
		updateOrganizations(paramVCardEntry, paramInt);
		updateEmails(paramVCardEntry, paramInt);
		updatePostals(paramVCardEntry, paramInt);
		updateIms(paramVCardEntry, paramInt);
		updateNotes(paramVCardEntry, paramInt);
		updatePhotos(paramVCardEntry, paramInt);
		updateGroups(paramVCardEntry, paramInt);
		updateWebsites(paramVCardEntry, paramInt);
		updateBirthday(paramVCardEntry, paramInt);
		updateSipAddress(paramVCardEntry, paramInt);
		updateCustomProperties(paramVCardEntry, paramInt);

	}

	/**
	 * Each number the phone lookup already finds on this raw contact is removed from the entry's
	 * list, and the rest are inserted. The entry's list is changed in place.
	 */
	private void updatePhones(VCardEntry paramVCardEntry, int paramInt) {
		List phoneList = paramVCardEntry.getPhoneList();
		if (phoneList != null) {
			// Iterating backwards keeps the indexes of unvisited items valid after a removal.
			for (int index = phoneList.size() - 1; index >= 0; index--) {
				String number = ((VCardEntry.PhoneData) phoneList.get(index)).data;
				String selection = "raw_contact_id ='" + paramInt + "'";
				Cursor cursor = contentResolver.query(
						Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"),
								Uri.encode(number)), null, selection, null, null);
				if (cursor.getCount() > 0) {
					phoneList.remove(index);
				}
				cursor.close();
			}
			addPhones(paramInt, phoneList, MODE_INSERT, 0);
		}
	}

	private void updateOrganizations(VCardEntry paramVCardEntry, int paramInt) {
		List organizationList = paramVCardEntry.getOrganizationList();
		if (organizationList != null) {
			for (int index = organizationList.size() - 1; index >= 0; index--) {
				String companyName = ((VCardEntry.OrganizationData) organizationList.get(index)).companyName;
				String selection = "raw_contact_id ='" + paramInt + "'"
						+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
				// Organizations with a null company name are never looked up and are always
				// inserted.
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
			addOrganizations(paramInt, organizationList, MODE_INSERT, 0);
		}
	}

	private void updateEmails(VCardEntry paramVCardEntry, int paramInt) {
		List emailList = paramVCardEntry.getEmailList();
		if (emailList != null) {
			for (int index = emailList.size() - 1; index >= 0; index--) {
				String address = ((VCardEntry.EmailData) emailList.get(index)).data;
				String selection = "raw_contact_id ='" + paramInt + "'" + " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null, selection, new String[] { String.valueOf(address) }, null);
				if (cursor.getCount() > 0) {
					emailList.remove(index);
				}
				cursor.close();
			}
			addEmails(paramInt, emailList, MODE_INSERT, 0);
		}
	}

	private void updatePostals(VCardEntry paramVCardEntry, int paramInt) {
		List postalList = paramVCardEntry.getPostalList();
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
				// An address counts as present when every non-null part matches the stored row;
				// null parts are not compared.
				String selection = "raw_contact_id ='" + paramInt + "'";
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
			addPostalAddresses(paramInt, postalList, MODE_INSERT, 0);
		}
	}

	private void updateIms(VCardEntry paramVCardEntry, int paramInt) {
		List imList = paramVCardEntry.getImList();
		if (imList != null) {
			for (int index = imList.size() - 1; index >= 0; index--) {
				String address = ((VCardEntry.ImData) imList.get(index)).data;
				int protocol = ((VCardEntry.ImData) imList.get(index)).protocol;
				String selection = "raw_contact_id ='" + paramInt + "'"
						+ " AND data5 ='" + protocol + "'"
						+ " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
						selection, new String[] { String.valueOf(address) }, null);
				if (cursor.getCount() > 0) {
					imList.remove(index);
				}
				cursor.close();
			}
			addImData(paramInt, imList, MODE_INSERT, 0);
		}
	}

	/**
	 * If the raw contact already has a note row, the existing note rows are updated rather than
	 * new ones added.
	 */
	private void updateNotes(VCardEntry paramVCardEntry, int paramInt) {
		List notes = paramVCardEntry.getNotes();
		if (notes != null) {
			String selection = "raw_contact_id ='" + paramInt + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(paramInt, true);
				addNotes(paramInt, notes, MODE_UPDATE, 0);
			} else {
				addNotes(paramInt, notes, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	private void updatePhotos(VCardEntry paramVCardEntry, int paramInt) {
		List photoList = paramVCardEntry.getPhotoList();
		if (photoList != null) {
			String selection = "raw_contact_id ='" + paramInt + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(paramInt, true);
				addPhotos(paramInt, photoList, MODE_UPDATE, 0);
			} else {
				addPhotos(paramInt, photoList, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Existing membership rows hold group ids in data1. These are mapped to titles so they can be
	 * compared with the entry's titles, and ids with no known title do not count as existing.
	 * Query errors are swallowed and nothing is queued.
	 */
	private void updateGroups(VCardEntry paramVCardEntry, int paramInt) {
		Cursor cursor = null;
		List groupList = paramVCardEntry.getContactGroupsList();
		if (groupList != null) {
			String selection = "raw_contact_id ='" + paramInt + "'"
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
					addGroupMemberships(paramInt, groupList, MODE_UPDATE, 0, existingGroups);
				} else {
					addGroupMemberships(paramInt, groupList, MODE_INSERT, 0, null);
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

	private void updateWebsites(VCardEntry paramVCardEntry, int paramInt) {
		List websiteList = paramVCardEntry.getWebsiteList();
		if (websiteList != null) {
			for (int index = websiteList.size() - 1; index >= 0; index--) {
				String website = (String) websiteList.get(index);
				String selection = "raw_contact_id ='" + paramInt + "'"
						+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'"
						+ " AND data1 =?";
				Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
						selection, new String[] { String.valueOf(website) }, null);
				if (cursor.getCount() > 0) {
					websiteList.remove(index);
				}
				cursor.close();
			}
			addWebsites(paramInt, websiteList, MODE_INSERT, 0);
		}
	}

	private void updateBirthday(VCardEntry paramVCardEntry, int paramInt) {
		String birthday = paramVCardEntry.getBirthday();
		if (birthday != null) {
			String selection = "raw_contact_id ='" + paramInt + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'"
					+ " AND data2 ='3'";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(paramInt, true);
				addContactEvent(paramInt, birthday, MODE_UPDATE, 0);
			} else {
				addContactEvent(paramInt, birthday, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * A SIP address counts as present only when the same value is stored. It is then updated in
	 * place; otherwise it is inserted.
	 */
	private void updateSipAddress(VCardEntry paramVCardEntry, int paramInt) {
		String internetCall = paramVCardEntry.getInternetCall();
		if (internetCall != null) {
			String selection = "raw_contact_id ='" + paramInt + "'"
					+ " AND mimetype ='" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'"
					+ " AND data1 =?";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
					selection, new String[] { internetCall }, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(paramInt, true);
				addSipAddress(paramInt, internetCall, MODE_UPDATE, 0);
			} else {
				addSipAddress(paramInt, internetCall, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Only the first property's mimetype decides between update and insert for the whole list.
	 */
	private void updateCustomProperties(VCardEntry paramVCardEntry, int paramInt) {
		List propertyList = paramVCardEntry.getmAndroidCustomPropertyList();
		if (propertyList != null) {
			String mimeType = (String) ((List) propertyList.get(0)).get(0);
			String selection = "raw_contact_id ='" + paramInt + "'" + " AND mimetype =?";
			Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
					selection, new String[] { String.valueOf(mimeType) }, null);
			if (cursor.getCount() > 0) {
				addRawContactOperation(paramInt, true);
				addCustomProperties(paramInt, propertyList, MODE_UPDATE, 0);
			} else {
				addCustomProperties(paramInt, propertyList, MODE_INSERT, 0);
			}
			cursor.close();
		}
	}

	/**
	 * Runs the queued actions in order. update merges into the matched raw contact and add inserts
	 * a new one. addQueryFirst is deferred to queryEntries because an equal entry is queued ahead
	 * of it and is not in the provider yet. Commits happen only between entries: once more than
	 * commitThreshold operations are queued, or after every entry otherwise.
	 */
	private void flushPending() {
		Iterator localIterator = pendingEntries.iterator();
		while (localIterator.hasNext()) {
			ContactKey localContactKey = (ContactKey) localIterator.next();
			if (localContactKey.action.ordinal() == ImportAction.update
					.ordinal()) {
				updateAllFields(localContactKey.entry, localContactKey.entryId);
			} else if (localContactKey.action.ordinal() == ImportAction.add
					.ordinal()) {
				insertEntryData(localContactKey.entry, 0);
			} else if (localContactKey.action.ordinal() == ImportAction.addQueryFirst
					.ordinal()) {
				queryEntries.add(localContactKey);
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

	private void addPhones(int paramInt1, List paramList,
			int paramInt2, int paramInt3) {
		if (paramList == null) {
			return;
		}

		Iterator localIterator = paramList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.PhoneData localPhoneData = (VCardEntry.PhoneData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_BACK_REFERENCE) {
				localBuilder.withValueBackReference("raw_contact_id", paramInt3);
			}
			localBuilder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Phone.TYPE,
					Integer.valueOf(localPhoneData.type));
			if (localPhoneData.type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
				localBuilder.withValue(
						ContactsContract.CommonDataKinds.Phone.LABEL,
						localPhoneData.label);
			}
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					localPhoneData.data);
			if (localPhoneData.isPrimary) {
				localBuilder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(localBuilder.build());
		}
	}
	
	private void addEmails(int paramInt1, List paramList,
			int paramInt2, int paramInt3) {
		if (paramList == null) {
			return;
		}
		Iterator localIterator = paramList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.EmailData localEmailData = (VCardEntry.EmailData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_BACK_REFERENCE) {
				localBuilder.withValueBackReference("raw_contact_id", paramInt3);
			}
			localBuilder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Email.TYPE,
					Integer.valueOf(localEmailData.type));
			if (localEmailData.type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
				localBuilder.withValue(
						ContactsContract.CommonDataKinds.Email.LABEL,
						localEmailData.label);
			}
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Email.DATA,
					localEmailData.data);
			if (localEmailData.isPrimary)
				localBuilder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			operations.add(localBuilder.build());
		}
	}

	private void addPostalAddresses(int paramInt1,
			List localList, int paramInt2, int paramInt3) {
		if (localList == null) {
			return;
		}
		Iterator localIterator = localList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.PostalData localPostalData = (VCardEntry.PostalData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			}
			appendPostalValues(mode, localBuilder, localPostalData,
					paramInt2, paramInt3);
			operations.add(localBuilder.build());
		}
	}

	private void addOrganizations(int paramInt1, List localList,
			int paramInt2, int paramInt3) {
		if (localList == null) {
			return;
		}
		Iterator localIterator = localList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.OrganizationData localOrganizationData = (VCardEntry.OrganizationData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_BACK_REFERENCE) {
				localBuilder.withValueBackReference("raw_contact_id", paramInt3);
			}

			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Organization.TYPE,
					Integer.valueOf(localOrganizationData.type));
			if (localOrganizationData.companyName != null) {
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								localOrganizationData.companyName);
			}
			if (localOrganizationData.departmentName != null) {
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
								localOrganizationData.departmentName);
			}
			if (localOrganizationData.titleName != null) {
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								localOrganizationData.titleName);
			}
			if (localOrganizationData.isPrimary) {
				localBuilder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(localBuilder.build());
		}
	}

	private void addImData(int paramInt1, List localList,
			int paramInt2, int paramInt3) {
		if (localList == null) {
			return;
		}
		Iterator localIterator = localList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.ImData localImData = (VCardEntry.ImData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_BACK_REFERENCE) {
				localBuilder.withValueBackReference("raw_contact_id", paramInt3);
			}
			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Im.TYPE,
					Integer.valueOf(localImData.type));

			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Im.DATA, localImData.data);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Im.PROTOCOL,
					Integer.valueOf(localImData.protocol));
			if (localImData.protocol == ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
				localBuilder
						.withValue(
								ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
								localImData.customProtocol);
			}
			if (localImData.isPrimary) {
				localBuilder
						.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(localBuilder.build());
		}
	}

	private void addNotes(int paramInt1, List localList,
			int paramInt2, int paramInt3) {
		if (localList == null) {
			return;
		}
		Iterator localIterator = localList.iterator();
		String str;
		ContentProviderOperation.Builder localBuilder;
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			str = (String) localIterator.next();
			if (paramInt2 == MODE_INSERT) {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_UPDATE) {
				localBuilder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				localBuilder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(paramInt1),
										ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE });
			} else {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				localBuilder.withValueBackReference(
						"raw_contact_id",
						paramInt3);
			}

			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Note.NOTE, str);

			operations.add(localBuilder.build());
		}
	}

	private void addWebsites(int paramInt1, List paramList,
			int paramInt2, int paramInt3) {
		if (paramList == null) {
			return;
		}
		Iterator localIterator = paramList.iterator();

		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			String str = (String) localIterator.next();
			ContentProviderOperation.Builder localBuilder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			if (paramInt2 == MODE_INSERT) {
				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_BACK_REFERENCE) {
				localBuilder.withValueBackReference("raw_contact_id", paramInt3);
			}

			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);

			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Website.URL, str);

			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Website.TYPE,
					Integer.valueOf(ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE));
			operations.add(localBuilder.build());
		}
	}

	private void addPhotos(int paramInt1, List localList,
			int paramInt2, int paramInt3) {
		if (localList == null) {
			return;
		}
		Iterator localIterator = localList.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				break;
			}
			VCardEntry.PhotoData localPhotoData = (VCardEntry.PhotoData) localIterator
					.next();
			ContentProviderOperation.Builder localBuilder = null;

			if (paramInt2 == MODE_INSERT) {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_UPDATE) {
				localBuilder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				localBuilder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(paramInt1),
										ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
			} else {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				localBuilder.withValueBackReference("raw_contact_id",
						paramInt3);
			}

			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			localBuilder.withValue(
					ContactsContract.CommonDataKinds.Photo.PHOTO,
					localPhotoData.photoBytes);
			if (localPhotoData.isPrimary) {
				localBuilder.withValue(ContactsContract.Data.IS_PRIMARY, 1);
			}

			operations.add(localBuilder.build());
		}
	}

	private void addSipAddress(int paramInt1,
			String paramString, int paramInt2, int paramInt3) {
		if (!TextUtils.isEmpty(paramString)) {
			ContentProviderOperation.Builder localBuilder;
			if (paramInt2 == MODE_INSERT) {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				localBuilder.withValue("raw_contact_id", paramInt1);
			} else if (paramInt2 == MODE_UPDATE) {
				localBuilder = ContentProviderOperation
						.newUpdate(ContactsContract.Data.CONTENT_URI);

				localBuilder
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {
										String.valueOf(paramInt1),
										ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE });
			} else {
				localBuilder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);

				localBuilder.withValueBackReference("raw_contact_id",
						paramInt3);
			}
			localBuilder
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);

			localBuilder.withValue(
					ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,
					paramString);
			operations.add(localBuilder.build());
		}
	}

	/**
	 * An entry without structured name parts, or with no matching name row, is queued as new.
	 * Otherwise the matching rows decide.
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
	 * A second equal key pending in the same batch becomes addQueryFirst. It is then looked up
	 * again after the first one is written, instead of being inserted twice.
	 */
	private void queueAdd(VCardEntry vcardEntry) {
		ContactKey localContactKey = new ContactKey(vcardEntry, ImportAction.add);
		if (pendingEntries.contains(localContactKey)) {
			localContactKey.setAction(ImportAction.addQueryFirst);
		}
		pendingEntries.add(localContactKey);
	}

	/**
	 * True only when every name field is empty, full and phonetic ones included. Such an entry
	 * gets no name row.
	 */
	private boolean hasNoName(VCardEntry paramVCardEntry) {
		if (TextUtils.isEmpty(paramVCardEntry.getFamilyName())
				&& TextUtils.isEmpty(paramVCardEntry.getMiddleName())
				&& TextUtils.isEmpty(paramVCardEntry.getGivenName())
				&& TextUtils.isEmpty(paramVCardEntry.getPrefix())
				&& TextUtils.isEmpty(paramVCardEntry.getSuffix())
				&& TextUtils.isEmpty(paramVCardEntry.getFullName())
				
				&& TextUtils.isEmpty(paramVCardEntry.getPhoneticFamilyName())
				&& TextUtils.isEmpty(paramVCardEntry.getPhoneticMiddleName())
				&& TextUtils.isEmpty(paramVCardEntry.getPhoneticGivenName())
				&& TextUtils.isEmpty(paramVCardEntry.getPhoneticFullName())) {
			return true;
		}
		return false;
	}

	private void addNameData(VCardEntry vcardEntry, int paramInt) {
		
		if (hasNoName(vcardEntry)) {
			return;
		}

		ContentProviderOperation.Builder localBuilder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		localBuilder.withValueBackReference("raw_contact_id", paramInt);

		localBuilder
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		localBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						vcardEntry.getGivenName());

		localBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						vcardEntry.getFamilyName());

		localBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						vcardEntry.getMiddleName());

		localBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						vcardEntry.getPrefix());

		localBuilder
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
						vcardEntry.getSuffix());

		String phoneticFamilyName = vcardEntry.getPhoneticFamilyName();
		String phoneticMiddleName = vcardEntry.getPhoneticMiddleName();
		String phoneticGivenName = vcardEntry.getPhoneticGivenName();
		String phoneticFullName = vcardEntry.getPhoneticFullName();

		if (!TextUtils.isEmpty(phoneticFamilyName)
				|| !TextUtils.isEmpty(phoneticMiddleName)
				|| !TextUtils.isEmpty(phoneticGivenName)) {

			localBuilder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							phoneticGivenName);

			localBuilder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
							phoneticFamilyName);

			localBuilder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
							phoneticMiddleName);
		} else if (!TextUtils.isEmpty(phoneticFullName)) {
			
			// The phonetic full name is stored as the phonetic given name, and only when no split
			// phonetic part is present.
			localBuilder
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
							phoneticFullName);
		}

		localBuilder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				vcardEntry.getDisplayName());

		operations.add(localBuilder.build());
	}

	/**
	 * Returns null when the entry has no structured or phonetic name part, and queueByName then
	 * treats it as new. Full names are not compared. Every listed part is constrained, blank ones
	 * included. Example: family "Lee" and given "Ann" give mimetype=... AND data3='Lee' AND (data5
	 * is null OR data5="") AND data2='Ann', followed by clauses for the other five columns.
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
	 * Unlike hasNoName, full name and phonetic full name are not counted. An entry with only a
	 * full name is therefore never looked up and always added.
	 */
	private boolean hasNameParts(VCardEntry paramVCardEntry) {

		return ((paramVCardEntry.getMiddleName() != null
				&& paramVCardEntry.getMiddleName().length() > 0)
				|| (paramVCardEntry.getFamilyName() != null
						&& paramVCardEntry.getFamilyName().length() > 0)
				|| (paramVCardEntry.getGivenName() != null
						&& paramVCardEntry.getGivenName().length() > 0)
				|| (paramVCardEntry.getPrefix() != null
						&& paramVCardEntry.getPrefix().length() > 0)
				|| (paramVCardEntry.getSuffix() != null
						&& paramVCardEntry.getSuffix().length() > 0)
				|| (paramVCardEntry.getPhoneticFamilyName() != null
						&& paramVCardEntry.getPhoneticFamilyName().length() > 0)
				|| (paramVCardEntry.getPhoneticMiddleName() != null
						&& paramVCardEntry.getPhoneticMiddleName().length() > 0) || (paramVCardEntry
				.getPhoneticGivenName() != null && paramVCardEntry
				.getPhoneticGivenName().length() > 0));
	}
	
	/**
	 * Operations are cleared even when applyBatch fails, so a failed batch is dropped. The failure
	 * is reported only through ImportFlags.aborted.
	 */
	public void commitOperations() {
		commitBatch();
		operations.clear();		
	}
	
	/**
	 * Any exception caught here, or a null result, sets ImportFlags.aborted, and onEnd then
	 * discards whatever is still queued.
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
	 * Order matters here. Pending entries are run and committed before the deferred lookups, so a
	 * contact added earlier in the same import is found by its name and merged into rather than
	 * duplicated.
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
			if (cursor == null || cursor.getCount() == 0) {
				insertEntryData(key.entry, 0);
			} else {
				// Only the first matching row is used, and its raw contact receives the merge.
				if (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					updateAllFields(key.entry, id);
				}
			}

			if (cursor != null) {
				cursor.close();
			}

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
	public void onEntryCreated(VCardEntry paramVCardEntry) {
		rawContactAdded = false;

		if (skipDuplicates) {
			queueEntry(paramVCardEntry);
		} else {
			commitEntry(paramVCardEntry);
		}
	}

	@Override
	public void onStart() {
		startTime = System.currentTimeMillis();
		Log.d(TAG, "notInsertSameContact:" + skipDuplicates);
		operations.clear();
		if (skipDuplicates) {
			pendingEntries.clear();
			queryEntries.clear();
		}
	}
}
