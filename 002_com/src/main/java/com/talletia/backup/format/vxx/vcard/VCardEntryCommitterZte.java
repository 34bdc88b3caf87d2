/*
 * Takes parsed vCard entries and writes them into the Android contacts provider as batches of
 * ContentProviderOperation, each new contact being one raw-contact insert followed by data rows
 * that back-reference it. The constructor picks one of two modes. Direct mode appends every entry
 * as a new raw contact to operationList and applies the batch once it holds 470 or more
 * operations. Merge mode buffers entries in contactDBEntryList, looks up stored contacts with the
 * same structured name, and either adds the entry or merges its fields into the match; an entry
 * named like one still buffered is deferred until onEnd, after earlier work is written. Calls are
 * expected in the order onStart, onEntryCreated per entry, then onEnd, and a failed batch sets the
 * static VcardCommonDefine.endRestoreIfInsertError flag, which makes onEnd drop whatever is still
 * pending.
 */
package com.talletia.backup.format.vxx.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.pim.vcard.VCardConfig;
import com.pim.vcard.VCardEntry;
import com.pim.vcard.VCardEntryHandler;
import com.talletia.backup.common.BackupApplication;

import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class VCardEntryCommitterZte implements VCardEntryHandler{
	public static final String LOG_TAG = "VCardEntryComitter";
	private ArrayList<Uri> mCreatedUris = new ArrayList<Uri>();
	
	private ContentResolver mContentResolver;
	private Account mAccount;
	private static final String GOOGLE_MY_CONTACTS_GROUP = "System Group: My Contacts";
	/**
	 * Merge mode processes its buffered entries each time this many have accumulated, so entries
	 * are looked up and queued in blocks of 100.
	 */
	private static final int MAX_CONTACT_SIZE = 100;
	/**
	 * Operation count at which the pending batch is applied. The count is checked only between
	 * whole entries, so a batch can exceed it by one entry's operations, and a raw-contact insert
	 * is not separated from the data rows that back-reference its index.
	 */
	private static final int MAX_NUM_OPERATION_FILED = 470;
	
	/**
	 * Pending operations for the next applyBatch call. Their positions matter because data rows of
	 * a new contact refer to the index of its raw-contact insert within this same list.
	 */
	ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	/**
	 * Account types whose raw contacts count as SIM-stored; filled by the static initializer and
	 * read by isSimContact and by both query-string builders.
	 */
	private static final HashSet<String> SIM_ACCOUNT_TYPE = new HashSet<String>();
	
	/**
	 * vCard type flags handed to PostalData.getFormattedAddress when postal rows are built.
	 */
	private int mVCardType = 0;
	private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	/**
	 * Set once pushContactStructIntoPreHandler has queued the RawContacts update for the entry
	 * being merged, so later field updates of that entry do not queue another; cleared in
	 * onEntryCreated.
	 */
	boolean bHasHandlerPreForUpdateContact = false;
	private GroupsUtil mGroupUtil = null;
	/**
	 * True selects merge mode. The two buffer lists below are allocated only in that case, which
	 * is why every access to them is guarded by this flag.
	 */
	private boolean notInsertSameContact;
	
	/**
	 * Merge-mode buffer holding each entry with its planned operation, in arrival order.
	 */
	List<ContactDBEntry> contactDBEntryList;
	/**
	 * Entries whose name matched another entry still in the buffer; they are resolved only in
	 * insertToDBRest, after everything else has been committed.
	 */
	List<ContactDBEntry> addBeforeQueryContactDBEntryList;
	
	/**
	 * How data rows find their raw contact: CREATE_CONTACT uses a back-reference to a raw-contact
	 * insert earlier in the same batch, INSERT_FIELD writes a known raw contact id, and
	 * UPDATE_FIELD rewrites existing rows selected by raw contact id and mimetype (for groups it
	 * means inserting only missing memberships).
	 */
	private static final int CREATE_CONTACT = 1;
	private static final int INSERT_FIELD = 2;
	private static final int UPDATE_FIELD = 3;
	
	private long startTime = 0;
	
	/**
	 * add creates a new raw contact, update merges into the raw contact held in
	 * ContactDBEntry.contactId, and addQueryFirst marks a name repeated within the buffer that
	 * must be looked up again after the earlier entry is written.
	 */
	private enum OperationType{
		add,
		update,
		addQueryFirst
	}
	
	/**
	 * The group cache is initialised before any entry arrives because group rows for both new and
	 * merged contacts resolve names through mGroupUtil.
	 */
	public VCardEntryCommitterZte(ContentResolver resolver, Account account, final int iVcardType) {
        this.mContentResolver = resolver;
        this.mAccount = account;
        this.mVCardType = iVcardType;
        mGroupUtil = new GroupsUtil(mContentResolver);
        mGroupUtil.initAllContactsGroup();
        
        // Merge mode needs incremental restore enabled and the application not to be the
        // mobile-storage variant; otherwise every entry becomes a new contact.
        notInsertSameContact = ApplicationConfig.getInstance().isContactincrementrestore() && !ApplicationConfig.getInstance().isMobileStorageVersion();
        if (true == notInsertSameContact)
        {
        	contactDBEntryList = new ArrayList<ContactDBEntry>();
        	addBeforeQueryContactDBEntryList = new ArrayList<ContactDBEntry>();
        }
    }
	@Override
	public void onStart() {	

		// Start of the timing reported in onEnd.
		startTime = System.currentTimeMillis();	
		
		Log.d(LOG_TAG, "notInsertSameContact:" + notInsertSameContact);
		
		// Drops leftovers from an earlier run so a reused committer starts with an empty batch and
		// empty buffers.
		operationList.clear();
		if (true == notInsertSameContact)
		{
			contactDBEntryList.clear();
			addBeforeQueryContactDBEntryList.clear();
		}	
	}
	@Override
	public void onEnd() {
		// The flag is static, can be set by insertBatch of any committer, and is not cleared here;
		// when set, pending work is discarded instead of written.
		if (VcardCommonDefine.endRestoreIfInsertError)
		{
			endCallOnaheadForInsertError();
			return;
		}
		else
		{
			if (true == notInsertSameContact)
			{
				// Merge mode must first process the buffer and the deferred entries before the
				// last batch is applied.
				insertToDBRest();
			}
			else
			{
				// Applies whatever direct mode has queued since the last threshold flush; an empty
				// list makes no provider call.
				insertBatchAndClearOperList();
			}
		
			if(VCardConfig.showPerformanceLog())
			{
				Log.d(LOG_TAG, String.format("time to commit entries: %d ms",
						System.currentTimeMillis() - startTime));
			}
		
			Log.d(LOG_TAG, "restore VCardEntryCommitterZte finish , spend: " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Discards both merge buffers and the pending batch without writing anything, so entries
	 * received after the failure are lost.
	 */
	private void endCallOnaheadForInsertError()
	{
		Logging.d("some item insert to phone error!");
		if (true == notInsertSameContact)
		{
			contactDBEntryList.clear();
			addBeforeQueryContactDBEntryList.clear();
		}	
		operationList.clear();
	}

	@Override
	public void onEntryCreated(VCardEntry contactStruct) {
		// Reset per entry so the first overwriting field update of this entry queues its
		// RawContacts update.
		bHasHandlerPreForUpdateContact = false;
		
		if (true == notInsertSameContact)
		{
			insertToContactDB(contactStruct);
		}
		else
		{
			pushHasNameContactStructIntoContentResolver(contactStruct);
		}		
	}
	
	/**
	 * Direct mode: no name lookup, every entry becomes a new raw contact. Example: with 465
	 * operations pending, an entry adding 8 brings the list to 473, which is at least 470, so the
	 * batch is applied and cleared.
	 */
	private void pushHasNameContactStructIntoContentResolver(VCardEntry contactStruct)
	{
		addContact(contactStruct, 0);
        
        if(operationList.size() >= MAX_NUM_OPERATION_FILED)
        {
        	insertBatchAndClearOperList();
        }
	}
	
	/**
	 * Classifies the entry against the provider now, but queues operations only when the buffer
	 * reaches MAX_CONTACT_SIZE or at onEnd.
	 */
	private void insertToContactDB(VCardEntry contactStruct)
	{	
		buildContactDBEntryList(contactStruct);
		
		if (contactDBEntryList.size() >= MAX_CONTACT_SIZE)
		{
			insertTypeIncludedAddAndUpdateWhenUpToMax();
		}
	}
	
	private void updateContactDBEntryList(VCardEntry contactStruct,int contactId)
	{
		contactDBEntryList.add(new ContactDBEntry(contactStruct, OperationType.update,contactId));
		
	}
	
	/**
	 * contains relies on ContactDBEntry.equals, which compares the eight structured-name parts. A
	 * second buffered "Ann Lee" becomes addQueryFirst because the first one is not in the provider
	 * yet, so looking it up now would miss it and create a second contact.
	 */
	private void addContactDBEntryList(VCardEntry contactStruct)
	{
		ContactDBEntry contactDBEntryForAdd = new ContactDBEntry(contactStruct, OperationType.add);
		if(contactDBEntryList.contains(contactDBEntryForAdd))
		{
			contactDBEntryForAdd.setOperType(OperationType.addQueryFirst);
		}		
		contactDBEntryList.add(contactDBEntryForAdd);
	}
	
	/**
	 * An entry with no structured-name part cannot be matched and is planned as an add; otherwise
	 * Data is queried for StructuredName rows whose parts all equal the entry's parts, and the
	 * cursor is closed here after classification.
	 */
	private void buildContactDBEntryList(VCardEntry contactStruct)
	{	
		Cursor cursorWithSameNameContact;
		String selection = constructNameFieldSelection(contactStruct);
		if(selection == null) //name fields are empty
		{
			addContactDBEntryList(contactStruct);
			return;
		}
		
		cursorWithSameNameContact = checkNameIsExistContact(contactStruct,selection);
		
		if (cursorWithSameNameContact.getCount() == 0)
		{
			addContactDBEntryList(contactStruct);
		}
		else
		{
			handleContactWhenSameName(contactStruct, cursorWithSameNameContact);
		}
		
		cursorWithSameNameContact.close();		
	}
	
	/**
	 * Walks the matching name rows in order and merges into the first one that is not SIM-stored.
	 * Example: rows SIM, SIM, phone give an update of the third row's raw contact; rows SIM, SIM,
	 * SIM reach i == 2 and plan an add instead.
	 */
	private void handleContactWhenSameName(VCardEntry contactStruct, Cursor cursorWithSameNameContact)
	{
		int contactId = 0;
		int sameNameContactNum = cursorWithSameNameContact.getCount();
		
		// Moves from before-first onto the first row; the loop advances further only while rows
		// are SIM-stored.
		cursorWithSameNameContact.moveToNext();
		for (int i = 0; i< sameNameContactNum ;i++)
		{
			// The id is a raw contact id taken from the Data row, and it is used as such by every
			// update helper.
			contactId = cursorWithSameNameContact.getInt(cursorWithSameNameContact.getColumnIndex(Data.RAW_CONTACT_ID));
			
			if (!isSimContact(cursorWithSameNameContact))
			{
				updateContactDBEntryList(contactStruct, contactId);
				break;
			}
			else
			{
				if (i == sameNameContactNum - 1)
				{
					addContactDBEntryList(contactStruct);
					break;
				}
				cursorWithSameNameContact.moveToNext();
			}
		}
	}
	
	/**
	 * Turns the buffer into queued operations: updates query the provider per field, adds queue a
	 * complete new raw contact, and addQueryFirst entries move to the deferred list. The batch is
	 * applied after any item that pushes the count past 470, then the buffer is cleared for the
	 * next block.
	 */
	private void insertTypeIncludedAddAndUpdateWhenUpToMax()
	{
		for(ContactDBEntry item : contactDBEntryList)
		{								
			// Comparing ordinals gives the same result as comparing the enum constants themselves.
			if (item.getOperType().ordinal() == OperationType.update.ordinal())
			{
				UpdateContact(item.getContactInfo(), item.getContactId());
			}
			else if (item.getOperType().ordinal() == OperationType.add.ordinal())
			{
				addContact(item.getContactInfo(), 0);
			}
			else if (item.getOperType().ordinal() == OperationType.addQueryFirst.ordinal())
			{
				addBeforeQueryContactDBEntryList.add(item);
			}
			
			if(operationList.size() > MAX_NUM_OPERATION_FILED)
	        {
				insertBatchAndClearOperList();
	        }
		}
		
		contactDBEntryList.clear();
	}
	
	/**
	 * The order is required: the buffer and the batch are committed first so that the queries for
	 * deferred entries can see contacts created for their earlier same-name entries. Example: "Ann
	 * Lee" twice in one block — the first is added and applied here, the second is found by the
	 * query below and merged into it.
	 */
	private void insertToDBRest()
	{
		if (0 != contactDBEntryList.size())
		{
			insertTypeIncludedAddAndUpdateWhenUpToMax();
		}
		if (0 != operationList.size())
		{
			insertBatchAndClearOperList();
		}
		
		Cursor cursorWithSameNameContact = null;
		for(ContactDBEntry item : addBeforeQueryContactDBEntryList)
		{					
			// Unlike handleContactWhenSameName, no SIM check is made here; the first matching
			// row's raw contact receives the merge.
			cursorWithSameNameContact = checkNameIsExistContact(item.getContactInfo(),constructNameFieldSelection(item.getContactInfo()));
			if (null != cursorWithSameNameContact &&
				0 != cursorWithSameNameContact.getCount())
			{			
				int contactId;
				// A non-zero count means moveToNext lands on the first row.
				if (cursorWithSameNameContact.moveToNext())
				{
					contactId = cursorWithSameNameContact.getInt(cursorWithSameNameContact.getColumnIndex(Data.RAW_CONTACT_ID));
					UpdateContact(item.getContactInfo(), contactId);
				}
			}
			else
			{
				addContact(item.getContactInfo(), 0);
			}
			// Closed per iteration so that only one cursor is open at a time across the deferred
			// list.
			if (null != cursorWithSameNameContact)
			{
				cursorWithSameNameContact.close();
				cursorWithSameNameContact = null;
			}
			
			// Same threshold flush as the main pass, applied between deferred entries.
			if(operationList.size() > MAX_NUM_OPERATION_FILED)
	        {
				insertBatchAndClearOperList();
	        }
		}
		if (0 != operationList.size())
		{
			insertBatchAndClearOperList();
		}

		// Both lists are emptied so a later onEnd or reuse finds nothing left over.
		addBeforeQueryContactDBEntryList.clear();
		contactDBEntryList.clear();
	}	
	
	
	/**
	 * Prefers a mode_id column when the provider exposes one, treating the value 1 as SIM.
	 * Otherwise the row counts as SIM only if its account_type is one of SIM_ACCOUNT_TYPE; a null
	 * account type counts as not SIM. Column presence depends on the provider, because the caller
	 * queried with a null projection.
	 */
	private boolean isSimContact(Cursor cursor)
	{
		boolean bSim = false;
		
		boolean bModeIdTag = (cursor.getColumnIndex("mode_id")!= -1 ? true : false);
		
		if(bModeIdTag)
		{
        	bSim = cursor.getInt(cursor.getColumnIndex("mode_id")) == 1 ;
        }
        else
        {
        	String account_type = cursor.getString(cursor.getColumnIndex("account_type"));
        	if(null != account_type && SIM_ACCOUNT_TYPE.contains(account_type))
        	{         		
        		bSim = true;
        	}	        	
        }
		
		return bSim;
	}
	
	//Make a query filter string of Contacts table.
    public static String getContactsTableNotSimQuerySQL()	{		
	
		String condition = null;
		Cursor cursor = null;
		try
		{
			cursor = BackupApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
					null, null, null, null);
			String[] projection = cursor.getColumnNames();
			for (String column: projection)
			{
				if (column.equals("mode_id"))
				{
					condition = " mode_id != 1 ";
					break;
				}
				else if (column.equals("account_type"))
				{
		        	// Example with two account types: " account_type NOT IN ('a' , 'b' )". HashSet
		        	// order is unspecified, so the names may appear in any order; with the six
		        	// fixed entries the list is not empty and the clause is set.
		        	StringBuffer sbuffer = new StringBuffer();
		        	for (String str: SIM_ACCOUNT_TYPE)
		        	{
		        		if (sbuffer.length() > 0)
		        		{
		        			sbuffer.append(" , ");
		        		}
		        		sbuffer.append("'" + str + "'");
		        	}
		        	if (sbuffer.length() > 0)
		        	{
		        		condition = " account_type NOT IN (" + sbuffer.toString() + " )";
		        	}
					break;
				}
			}
			if (condition != null)
    		{
    			return condition;
    		}
			
			for (String column: projection)
			{
				if (column.equals("index_in_sim"))
				{
					condition = " index_in_sim = '-1' ";
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return condition;
	}
    
    
    //Make a query filter string of RawContacts table.
	public static String getRawContactsTableNotSimQuerySQL()	{		 
		
		String condition = null;
		Cursor cursor = null;
		try
		{
			cursor = BackupApplication.getContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, 
					null, null, null, null);
			String[] projection = cursor.getColumnNames();
			for (String column: projection)
			{
				if (column.equals("mode_id"))
				{
					condition = " mode_id != 1 ";
					break;
				}
				else if (column.equals("account_type"))
				{
		        	StringBuffer sbuffer = new StringBuffer();
		        	for (String str: SIM_ACCOUNT_TYPE)
		        	{
		        		if (sbuffer.length() > 0)
		        		{
		        			sbuffer.append(" , ");
		        		}
		        		sbuffer.append("'" + str + "'");
		        	}
		        	if (sbuffer.length() > 0)
		        	{
		        		condition = " account_type NOT IN (" + sbuffer.toString() + " )";
		        	}
					break;
				}
			}
			if (condition != null)
    		{
    			return condition;
    		}
			
			for (String column: projection)
			{
				if (column.equals("index_in_sim"))
				{
					condition = " index_in_sim = '-1' ";
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
				
		return condition;
	}    
	
    /**
     * Every call shown passes 0 for contactID; new contacts get their rows through the
     * back-reference index, not through this id.
     */
    private void addContact(VCardEntry contactStruct, int contactID)
    {
    	createNewContact(contactStruct, contactID);  	
    }
    
    /**
     * Queues the raw-contact insert first and keeps its batch index, then queues each field group
     * with CREATE_CONTACT against that index. The order of the calls below is the order the rows
     * take in the batch.
     */
    private void createNewContact(VCardEntry contactStruct, int contactID) {
		int olinedex = 0;
		// Example: with 12 operations pending, the raw-contact insert lands at index 12 and every
		// data row of this entry back-references 12.
		olinedex = pushContactStructIntoPreHandler(contactID,false);
		addNameFieldsToOperationList(contactStruct, olinedex);
		
		List<String> mNickNameList = contactStruct.getNickNameList();
        addNickNameToOperationList(olinedex, mNickNameList);
        
		List<VCardEntry.PhoneData> mPhoneList = contactStruct.getPhoneList();
		addPhoneListToOperationList(contactID, mPhoneList, CREATE_CONTACT, olinedex);

		List<VCardEntry.OrganizationData> mOrganizationList = contactStruct.getOrganizationList();
		addOrganizationListToOperationList(contactID, mOrganizationList, CREATE_CONTACT, olinedex);
		
		List<VCardEntry.EmailData> mEmailList = contactStruct.getEmailList();
		addEmailListToOperationList(contactID, mEmailList, CREATE_CONTACT,  olinedex);
		
		List<VCardEntry.PostalData> mPostalList = contactStruct.getPostalList();
		addPostalListToOperationList(contactID, mPostalList, CREATE_CONTACT, olinedex);
		
		List<VCardEntry.ImData> mImList = contactStruct.getImList();
        addImListToOperationList(contactID, mImList, CREATE_CONTACT, olinedex);
        
        List<String> mNoteList = contactStruct.getNotes();
        addNotesToOperationList(contactID, mNoteList, CREATE_CONTACT, olinedex);
        
        List<VCardEntry.PhotoData> mPhotoList = contactStruct.getPhotoList();
        addPhotoListToOperationList(contactID, mPhotoList, CREATE_CONTACT, olinedex);
        
        List<String> mContactGroupsList = contactStruct.getContactGroupsList();
        addGroupListToOperationList(contactID, mContactGroupsList, CREATE_CONTACT, olinedex, null);
        
        List<String> mWebsiteList = contactStruct.getWebsiteList();
        addWebsiteListToOperationList(contactID, mWebsiteList, CREATE_CONTACT, olinedex);
        
        String mBirthday = contactStruct.getBirthday();
        addBirthdayToOperationList(contactID, mBirthday, CREATE_CONTACT, olinedex);
        
        String mInternetCall = contactStruct.getInternetCall();
        addInternetCallToOperationList(contactID, mInternetCall, CREATE_CONTACT, olinedex);
        
        List<List<String>> mAndroidCustomPropertyList = contactStruct.getmAndroidCustomPropertyList();
        addAndroidCustomPropertyListToOperationList(contactID, mAndroidCustomPropertyList, CREATE_CONTACT, olinedex);
    }

	/**
	 * One Nickname row of default type per nickname, linked by back-reference only, so this is
	 * called from the create path.
	 */
	private void addNickNameToOperationList(int olinedex,
			List<String> mNickNameList) {
		if(null!=mNickNameList&&mNickNameList.size()>0)
		{
			for(String nickName:mNickNameList)
			{
			    ContentProviderOperation.Builder builder =
		                ContentProviderOperation.newInsert(Data.CONTENT_URI);
		            builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
		            builder.withValue(StructuredName.MIMETYPE, 
		                    Nickname.CONTENT_ITEM_TYPE);
		            builder.withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);
		            builder.withValue(Nickname.NAME, nickName);
		            operationList.add(builder.build());
			}
		}
	}

	private void addNameFieldsToOperationList(VCardEntry contactStruct,
			int olinedex) {

		// No StructuredName row is written when all ten name fields, full names included, are
		// empty.
		if(nameFieldsAreEmpty(contactStruct))
			return;
		
		ContentProviderOperation.Builder builder =
            ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
        builder.withValue(StructuredName.MIMETYPE,
                StructuredName.CONTENT_ITEM_TYPE);            
        builder.withValue(StructuredName.GIVEN_NAME,
                contactStruct.getGivenName());
        builder.withValue(StructuredName.FAMILY_NAME,
                contactStruct.getFamilyName());
        builder.withValue(StructuredName.MIDDLE_NAME,
                contactStruct.getMiddleName());
        builder.withValue(StructuredName.PREFIX,
                contactStruct.getPrefix());
        builder.withValue(StructuredName.SUFFIX,
                contactStruct.getSuffix());
        
        final String phoneticGivenName = contactStruct.getPhoneticGivenName();
        final String phoneticFamilyName = contactStruct.getPhoneticFamilyName();
        final String phoneticMiddleName = contactStruct.getPhoneticMiddleName();
        String fullPhoneticNameFromPhoneticParts = null;
        // Separate phonetic parts win; only when all three are empty is the phonetic full name
        // used, stored whole in PHONETIC_GIVEN_NAME. Example: parts empty and phonetic full name
        // "a b" give PHONETIC_GIVEN_NAME = "a b".
        if (!TextUtils.isEmpty(phoneticGivenName) || !TextUtils.isEmpty(phoneticFamilyName) ||
                !TextUtils.isEmpty(phoneticMiddleName)) {
            builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName);
            builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName);
            builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
        } else {
            fullPhoneticNameFromPhoneticParts =
                contactStruct.getPhoneticFullName();
            if (!TextUtils.isEmpty(fullPhoneticNameFromPhoneticParts)) {
                builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, fullPhoneticNameFromPhoneticParts);
            }
        }
        
        builder.withValue(StructuredName.DISPLAY_NAME,
                contactStruct.getDisplayName());
        operationList.add(builder.build());
	}
	
	/**
	 * Full-projection query on Data with the given selection; the caller is responsible for
	 * closing the returned cursor.
	 */
	private Cursor checkNameIsExistContact(VCardEntry contactStruct,String selection)
	{	
		Cursor cursor = null;				
		cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI, null,selection, null, null);		
		return cursor;
	}
	
	/**
	 * Merges an entry into an existing raw contact. Phones, organizations, emails, postal
	 * addresses, IMs and websites drop items already stored and insert the rest. Notes, photo,
	 * birthday, internet call and custom properties rewrite rows of the same mimetype when one
	 * exists, queuing a RawContacts update first. Groups add only missing memberships.
	 */
	private void UpdateContact(VCardEntry contactStruct,int contactId)
	{			
		updatePhoneToContact(contactStruct,contactId);
		updateOrganizationToContact(contactStruct,contactId);
		updateEmailToContact(contactStruct,contactId);
		updatePostalToContact(contactStruct,contactId);
		updateImToContact(contactStruct,contactId);
		updateNoteToContact(contactStruct,contactId);
		updatePhotoToContact(contactStruct,contactId );
		updateGroupToContact(contactStruct,contactId );
		updateWebsiteToContact(contactStruct,contactId );
		updateBirthdayToContact(contactStruct,contactId );
		updateInternetCallToContact(contactStruct,contactId );
		updateAndroidCustomPropertyToContact(contactStruct,contactId);
	}

	/**
	 * Only the mimetype of the first property list is looked up, and that result decides between
	 * update and insert for every list.
	 */
	private void updateAndroidCustomPropertyToContact(VCardEntry contactStruct,
			int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		List<List<String>> mAndroidCustomPropertyList= contactStruct.getmAndroidCustomPropertyList();
		if(mAndroidCustomPropertyList!=null)
		{
			String mimetypeString=mAndroidCustomPropertyList.get(0).get(0);
			selection="raw_contact_id ='"+contactId+"'";
			selection+=" AND mimetype ="+DatabaseUtils.sqlEscapeString(String.valueOf(mimetypeString));
			
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
					selection,null,null);
			if(cursor.getCount() > 0)
			{
				// Queues the entry's RawContacts update at most once; the returned index is not
				// needed because update rows carry the raw contact id.
				pushContactStructIntoPreHandler(contactId,true);
				addAndroidCustomPropertyListToOperationList(contactId, mAndroidCustomPropertyList, UPDATE_FIELD, 0);
			}
			else
			{
				addAndroidCustomPropertyListToOperationList(contactId, mAndroidCustomPropertyList, INSERT_FIELD, 0);
			}
			
			cursor.close();
		}
	}

	private void updateBirthdayToContact(VCardEntry contactStruct,
			int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		String mBirthday=contactStruct.getBirthday();
		if(mBirthday!=null)
		{
			 // Matches only Event rows of birthday type for this raw contact; any such row
			 // switches the birthday to UPDATE_FIELD.
			 selection="raw_contact_id ='"+contactId+"'";
			 selection+=" AND mimetype ='"+Event.CONTENT_ITEM_TYPE+"'";
			 selection+=" AND "+Event.TYPE+" ='"+Event.TYPE_BIRTHDAY+"'";
			
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
					selection,null,null);
			if(cursor.getCount() > 0)
			{
				pushContactStructIntoPreHandler(contactId,true);
				addBirthdayToOperationList(contactId, mBirthday, UPDATE_FIELD, 0);
			}
			else
			{
				addBirthdayToOperationList(contactId, mBirthday, INSERT_FIELD, 0);
			}
			
			cursor.close();
		}
	}

	/**
	 * Looks for a SipAddress row of this raw contact holding the same escaped address; a match
	 * leads to UPDATE_FIELD, anything else is inserted as a new row.
	 */
	private void updateInternetCallToContact(VCardEntry contactStruct,
			int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		String mInternetCall=contactStruct.getInternetCall();
		if(mInternetCall!=null)
		{
			 selection="raw_contact_id ='"+contactId+"'";
			 selection+=" AND mimetype ='"+SipAddress.CONTENT_ITEM_TYPE+"'";
			 selection+=" AND "+SipAddress.SIP_ADDRESS+" ="+DatabaseUtils.sqlEscapeString(mInternetCall);
			
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
					selection,null,null);
			if(cursor.getCount() > 0)
			{
				pushContactStructIntoPreHandler(contactId,true);
				addInternetCallToOperationList(contactId, mInternetCall, UPDATE_FIELD, 0);
			}
			else
			{
				addInternetCallToOperationList(contactId, mInternetCall, INSERT_FIELD, 0);
			}
			
			cursor.close();
		}
	}

	/**
	 * Iterates from the end so that remove(i) does not shift entries not yet visited. Example: [a,
	 * b, c] with b already stored is visited at i = 2, 1, 0, b is removed, and [a, c] is inserted.
	 */
	private void updateWebsiteToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		List<String> mWebsiteList= contactStruct.getWebsiteList();
		int postalNum = 0;
		if(mWebsiteList!= null)
		{
			postalNum = mWebsiteList.size();
			
			for(int i= postalNum-1;i>= 0;i--)
			{
				String webSite = mWebsiteList.get(i);
				
				selection="raw_contact_id ='"+contactId+"'";
				selection+=" AND mimetype ='"+Website.CONTENT_ITEM_TYPE+"'";
				selection+=" AND "+Website.URL+" ="+DatabaseUtils.sqlEscapeString(String.valueOf(webSite));
				cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
						selection,null,null);
				if(cursor.getCount() > 0)
				{
					mWebsiteList.remove(i);
				}
				
				cursor.close();
			}
			
			addWebsiteListToOperationList(contactId, mWebsiteList, INSERT_FIELD ,0);
		}
	}

	/**
	 * Any existing photo row makes every photo in the list an update of that raw contact's photo
	 * rows; with none stored, each photo is inserted.
	 */
	private void updatePhotoToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		List<VCardEntry.PhotoData> mPhotoList= contactStruct.getPhotoList();
		if(mPhotoList!= null)
		{
			 selection="raw_contact_id ='"+contactId+"'";
			 selection+=" AND mimetype ='"+Photo.CONTENT_ITEM_TYPE+"'";
			
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
					selection,null,null);
			if(cursor.getCount() > 0)
			{
				pushContactStructIntoPreHandler(contactId,true);
				addPhotoListToOperationList(contactId, mPhotoList, UPDATE_FIELD, 0);
			}
			else
			{
				addPhotoListToOperationList(contactId, mPhotoList, INSERT_FIELD, 0);
			}
			
			cursor.close();
		}
	}

	/**
	 * Collects the names of groups the raw contact already belongs to, resolving each stored group
	 * id through mGroupUtil; ids without a name are ignored. An exception is printed and
	 * swallowed, which leaves this entry's groups unqueued.
	 */
	private void updateGroupToContact(VCardEntry contactStruct, int contactId) {
		List<String> mContactGroupsList= contactStruct.getContactGroupsList();
		if(mContactGroupsList != null)
		{
			ContentResolver cr = mContentResolver;
			Cursor cursor = null;
			String selection="raw_contact_id ='"+contactId+"'";
			selection+=" AND mimetype ='"+GroupMembership.CONTENT_ITEM_TYPE+"'";
			
            try
            {
            	cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
    					selection,null,null);
            	if(cursor.getCount() > 0)
            	{
            		List<String> inGroupList= new LinkedList<String>();

        			cursor.moveToFirst();
        			while(!cursor.isAfterLast())
        			{
        				String groupID = cursor.getString(cursor.getColumnIndex(GroupMembership.DATA1));
        				String name = mGroupUtil.getGroupNameByID(groupID);
        				if (null != name)
        				{
        					inGroupList.add(name);
        				}	
        				cursor.moveToNext();
        			}
        			
        			addGroupListToOperationList(contactId, mContactGroupsList, UPDATE_FIELD, 0, inGroupList);			
    			}
    			else
    			{
    				addGroupListToOperationList(contactId, mContactGroupsList, INSERT_FIELD, 0, null);
    			}
            }
            catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
    				cursor.close();
    				cursor = null;
    			}
            }
		}
	}

	/**
	 * Any existing note row makes each note an update of all note rows of this raw contact;
	 * otherwise each note is inserted.
	 */
	private void updateNoteToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		List<String> mNoteList= contactStruct.getNotes();
		if(mNoteList!= null)
		{
			 selection="raw_contact_id ='"+contactId+"'";
			 selection+=" AND mimetype ='"+Note.CONTENT_ITEM_TYPE+"'";

			cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
					selection,null,null);
			if(cursor.getCount() > 0)
			{
				pushContactStructIntoPreHandler(contactId,true);
				addNotesToOperationList(contactId, mNoteList, UPDATE_FIELD, 0);
			}
			else
			{
				addNotesToOperationList(contactId, mNoteList, INSERT_FIELD, 0);
			}
			
			cursor.close();
		}
	}

	/**
	 * An IM counts as stored when a row of this raw contact has the same protocol and data; the
	 * selection carries no mimetype clause. Reverse iteration keeps remove(i) from skipping items.
	 */
	private void updateImToContact(VCardEntry contactStruct, int contactId) {
		
		ContentResolver cr = mContentResolver;
		String selection="";
		Cursor cursor = null;
		
		List<VCardEntry.ImData> mImList= contactStruct.getImList();
		int postalNum = 0;
		if(mImList!= null)
		{
			postalNum = mImList.size();
			
			for(int i= postalNum-1;i>= 0;i--)
			{
				String data = mImList.get(i).data;
				int protocol = mImList.get(i).protocol;
				
				selection="raw_contact_id ='"+contactId+"'";
				selection+=" AND "+Im.PROTOCOL+" ='"+protocol+"'";
				selection+=" AND "+Im.DATA+" ="+DatabaseUtils.sqlEscapeString(String.valueOf(data));
				cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
						selection,null,null);
				if(cursor.getCount() > 0)
				{
					mImList.remove(i);
				}
				
				cursor.close();
			}
			
			addImListToOperationList(contactId, mImList, INSERT_FIELD, 0);
		}
	}

	/**
	 * Each address becomes a selection on StructuredPostal with one equality clause per component
	 * it holds, so it counts as stored when a row of this raw contact agrees on all of them.
	 * Stored addresses are removed, iterating backwards, and the rest are inserted.
	 */
	private void updatePostalToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		String selection="";
		int postalNum = 0;
		Cursor cursor = null;
		
		List<VCardEntry.PostalData> mPostalList= contactStruct.getPostalList();
		if(mPostalList!= null)
		{
			postalNum = mPostalList.size();
			
			String pobox;
			String neighborhood;
			String street;
			String city;
			String region;
			String postcode;
			String country;
			
			for(int i= postalNum-1;i>= 0;i--)
			{
				pobox = mPostalList.get(i).pobox;
				neighborhood = mPostalList.get(i).extendedAddress;
				street = mPostalList.get(i).street;
				city = mPostalList.get(i).localty;
				region = mPostalList.get(i).region;
				postcode = mPostalList.get(i).postalCode;
				country = mPostalList.get(i).country; 
				
				selection="raw_contact_id ='"+contactId+"'";
				if(pobox != null && pobox!="")
					selection+=" AND "+StructuredPostal.POBOX+" ="+DatabaseUtils.sqlEscapeString(pobox);
				if(neighborhood!=null && neighborhood!="")
					selection+=" AND "+StructuredPostal.NEIGHBORHOOD+" ="+DatabaseUtils.sqlEscapeString(neighborhood);
				if(street!=null && street!="")
					selection+=" AND "+StructuredPostal.STREET+" ="+DatabaseUtils.sqlEscapeString(street);
				if(city!=null && city!="")
					selection+=" AND "+StructuredPostal.CITY+" ="+DatabaseUtils.sqlEscapeString(city);
				if(region!=null && region!="")
					selection+=" AND "+StructuredPostal.REGION+" ="+DatabaseUtils.sqlEscapeString(region);
				if(postcode!=null && postcode!="")
					selection+=" AND "+StructuredPostal.POSTCODE+" ="+DatabaseUtils.sqlEscapeString(postcode);
				if(country!=null && country!="")
					selection+=" AND "+StructuredPostal.COUNTRY+" ="+DatabaseUtils.sqlEscapeString(country);
				
				cursor = cr.query(StructuredPostal.CONTENT_URI, null, 
						selection,null,null);
				if(cursor.getCount() > 0)
				{
					mPostalList.remove(i);
				}
				
				cursor.close();
			}
			
			addPostalListToOperationList(contactId, mPostalList, INSERT_FIELD, 0);
		}
	}

	/**
	 * An email counts as stored when this raw contact has an Email row with the same address;
	 * stored ones are removed and the rest inserted.
	 */
	private void updateEmailToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		List<VCardEntry.EmailData>  mEmailList = contactStruct.getEmailList();
		if(mEmailList != null)
		{
			int emailNum = mEmailList.size();
			String emailData = "";
			String selection = "";
			Cursor cursor = null;
			for(int i= emailNum-1;i>= 0;i--)
			{
				emailData = mEmailList.get(i).data;
				selection="raw_contact_id ='"+contactId+"'";
				selection+=" AND "+Email.DATA+" ="+DatabaseUtils.sqlEscapeString(String.valueOf(emailData));
				cursor = cr.query(Email.CONTENT_URI, null, 
						selection,null,null);
				if(cursor.getCount() > 0)
				{
					mEmailList.remove(i);
				}
				
				cursor.close();
			}
			
			addEmailListToOperationList(contactId, mEmailList, INSERT_FIELD, 0);
		}
	}

	/**
	 * Only entries with a company name are looked up; entries with a null company name stay in the
	 * list and are inserted.
	 */
	private void updateOrganizationToContact(VCardEntry contactStruct,
			int contactId) {
		ContentResolver cr = mContentResolver;
		List<VCardEntry.OrganizationData> mOrganizationList  = contactStruct.getOrganizationList();	
		if(mOrganizationList != null)
		{
			String selection = "";
			Cursor cursor = null;
			int organizationNum = mOrganizationList.size();
			String companyName = "";
			for(int i= organizationNum-1;i>= 0;i--)
			{
				companyName = mOrganizationList.get(i).companyName;
				
				selection="raw_contact_id ='"+contactId+"'";
				selection+=" AND mimetype ='"+Organization.CONTENT_ITEM_TYPE+"'";
				if (companyName != null)
				{
					selection+=" AND "+Organization.COMPANY+" ="+DatabaseUtils.sqlEscapeString(companyName);					
					cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, 
							selection,null,null);
					if(cursor.getCount() > 0)
					{
						mOrganizationList.remove(i);
					}
					
					cursor.close();
				}
			}
			
			addOrganizationListToOperationList(contactId, mOrganizationList, INSERT_FIELD, 0);
		}
	}

	/**
	 * Combines a phone_lookup query for the encoded number with a raw_contact_id selection; any
	 * returned row marks the number as stored, and the remaining numbers are inserted.
	 */
	private void updatePhoneToContact(VCardEntry contactStruct, int contactId) {
		ContentResolver cr = mContentResolver;
		List<VCardEntry.PhoneData>  phoneList = contactStruct.getPhoneList();
		if(phoneList != null)
		{
			int phoneNum = phoneList.size();
			String numData = "";
			String selection = "";
			Cursor cursor = null;
			for(int i= phoneNum-1;i>= 0;i--)
			{
				numData = phoneList.get(i).data;
				selection="raw_contact_id ='"+contactId+"'";
				
				Uri uri = Uri.parse("content://com.android.contacts/phone_lookup");
				//when uri passed into query() method,its format must be Uri.encode(string),not string.
				//example:
				//uri = Uri.withAppendedPath(uri, Uri.encode("10086"));
				uri = Uri.withAppendedPath(uri,Uri.encode(numData));
				
				cursor = cr.query(uri, null, 
						selection,null,null);
				if(cursor.getCount() > 0)
				{
					phoneList.remove(i);
				}
				
				cursor.close();
			}
			
			addPhoneListToOperationList(contactId, phoneList, INSERT_FIELD ,0);
		}
	}
	
    /**
     * Returns null when none of the eight structured-name parts is set. Otherwise every part gets
     * a clause, so the match is exact over all eight. Example: given name "Ann" alone yields
     * "mimetype='…' AND (family_name is null OR family_name="") AND … AND given_name='Ann' AND …".
     */
    private String constructNameFieldSelection(VCardEntry contactStruct)
    {
    	boolean bExist = checkIfSubNameExist(contactStruct);
    	if (false == bExist)
    	{
    		return null;
    	}
    	
    	String selection = "";
    	selection+= "mimetype='" + StructuredName.CONTENT_ITEM_TYPE + "'";	
    	
    	String subSelection;
    	subSelection = getSubNameSelection(contactStruct.getFamilyName(), StructuredName.FAMILY_NAME);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getMiddleName(), StructuredName.MIDDLE_NAME);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getGivenName(), StructuredName.GIVEN_NAME);
    	selection+= subSelection;

    	subSelection = getSubNameSelection(contactStruct.getPrefix(), StructuredName.PREFIX);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getSuffix(), StructuredName.SUFFIX);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getPhoneticFamilyName(), StructuredName.PHONETIC_FAMILY_NAME);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getPhoneticMiddleName(), StructuredName.PHONETIC_MIDDLE_NAME);
    	selection+= subSelection;
    	
    	subSelection = getSubNameSelection(contactStruct.getPhoneticGivenName(), StructuredName.PHONETIC_GIVEN_NAME);
    	selection+= subSelection;
    	
    	return selection;
    }
    
    /**
     * Checks the same eight parts used in the selection, not the full names; an entry with only a
     * full name returns false and is added without lookup.
     */
    private boolean checkIfSubNameExist(VCardEntry contactStruct)
    {
    	boolean bExist = false;
    	
    	if(contactStruct.getMiddleName()!=null && contactStruct.getMiddleName().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getFamilyName()!= null && contactStruct.getFamilyName().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getGivenName()!= null && contactStruct.getGivenName().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getPrefix()!= null && contactStruct.getPrefix().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getSuffix()!= null && contactStruct.getSuffix().length() > 0)
    	{
    		bExist = true;
    	}	    	
    	else if (contactStruct.getPhoneticFamilyName()!= null && contactStruct.getPhoneticFamilyName().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getPhoneticMiddleName()!= null &&contactStruct.getPhoneticMiddleName().length() > 0)
    	{
    		bExist = true;
    	}
    	else if (contactStruct.getPhoneticGivenName()!= null &&contactStruct.getPhoneticGivenName().length() > 0)
    	{
    		bExist = true;
    	}
    	
    	return bExist;
    }
    
    /**
     * Despite its name, familyName is the value of whichever field is passed. A set value becomes
     * an escaped equality; an empty or null value matches a column that is null or empty, so a
     * stored contact with an extra middle name does not match.
     */
    private String getSubNameSelection(String familyName, String fieldName)
    {
    	String subSelection = "";
    	
    	subSelection+=" AND ";
    	if (familyName != null && familyName.length() > 0)
        {
    		subSelection+= fieldName + "=" + DatabaseUtils.sqlEscapeString(familyName);
        }
        else
        {
        	subSelection+= "("+fieldName+" is null OR "+fieldName+"=\"\")"; 
        }
    	
    	return subSelection;
    	
    }
    
    /**
     * Fills a builder the caller has already created. Only CREATE_CONTACT adds the back-reference
     * here, since INSERT_FIELD callers set the raw contact id themselves. LABEL is written only
     * for TYPE_CUSTOM, and the formatted address depends on the vcardType passed in.
     */
    public void insertStructuredPostalDataUsingContactsStruct(int vcardType,
            ContentProviderOperation.Builder builder, VCardEntry.PostalData postalData,  int type, int olinedex) {
        if (type == CREATE_CONTACT) {
        	builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, olinedex);
        }
        builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        builder.withValue(StructuredPostal.TYPE, postalData.type);
        if (postalData.type == StructuredPostal.TYPE_CUSTOM) {
            builder.withValue(StructuredPostal.LABEL, postalData.label);
        }
        
        builder.withValue(StructuredPostal.POBOX, postalData.pobox);
        builder.withValue(StructuredPostal.NEIGHBORHOOD, postalData.extendedAddress);
        builder.withValue(StructuredPostal.STREET, postalData.street);
        builder.withValue(StructuredPostal.CITY, postalData.localty);
        builder.withValue(StructuredPostal.REGION, postalData.region);
        builder.withValue(StructuredPostal.POSTCODE, postalData.postalCode);
        builder.withValue(StructuredPostal.COUNTRY, postalData.country);
        
        builder.withValue(StructuredPostal.FORMATTED_ADDRESS, postalData.getFormattedAddress(vcardType));
        if (postalData.isPrimary) {
            builder.withValue(Data.IS_PRIMARY, 1);
        }
    }
    
    // Joins street and extended address with a space; null when both are empty.
    private String getStreetString(VCardEntry.PostalData postalData)
    {
    	if (TextUtils.isEmpty(postalData.street))
    	{
    		if (TextUtils.isEmpty(postalData.extendedAddress))
    		{
    			return null;
    		}
    		return postalData.extendedAddress;
    	}
    	if (TextUtils.isEmpty(postalData.extendedAddress))
    	{
    		return postalData.street;
    	}
    	return postalData.street + " " + postalData.extendedAddress;
    }
    
    /**
     * Covers ten fields including both full names, so it is stricter than checkIfSubNameExist: an
     * entry with only a full name still gets a name row.
     */
    private boolean nameFieldsAreEmpty(VCardEntry contactStruct) {
        return  TextUtils.isEmpty(contactStruct.getFamilyName())
                && TextUtils.isEmpty(contactStruct.getMiddleName())
                && TextUtils.isEmpty(contactStruct.getGivenName())
                && TextUtils.isEmpty(contactStruct.getPrefix())
                && TextUtils.isEmpty(contactStruct.getSuffix())
                && TextUtils.isEmpty(contactStruct.getFullName())
                && TextUtils.isEmpty(contactStruct.getPhoneticFamilyName())
                && TextUtils.isEmpty(contactStruct.getPhoneticMiddleName())
                && TextUtils.isEmpty(contactStruct.getPhoneticGivenName())
                && TextUtils.isEmpty(contactStruct.getPhoneticFullName());
    }
    
    /**
     * Each inner list holds a mimetype followed by values for data1 upward. Lists shorter than two
     * items or with an empty mimetype are skipped. Example: ["m", "x", "", "z"] becomes a row with
     * mimetype m, data1 = x and data3 = z.
     */
    private void addAndroidCustomPropertyListToOperationList(int rawId ,
			List<List<String>> mAndroidCustomPropertyList , int type , int olinedex){
    	ContentProviderOperation.Builder builder = null;
    	String mimeType = "";
    	int mMAX_FILED = 16;
		if(mAndroidCustomPropertyList!=null)
		{
			for(List<String> customPropertyList : mAndroidCustomPropertyList){
				int size = customPropertyList.size();
				if(size < 2 ||TextUtils.isEmpty(customPropertyList.get(0))) continue;
				// Keeps at most 17 items: the mimetype plus data1 through data16.
				if(size > mMAX_FILED+1) customPropertyList = customPropertyList.subList(0, mMAX_FILED+1);
				int i = 0; //default value
				for(String customPropertyValue : customPropertyList){
					if(i == 0){
						mimeType = customPropertyValue;
						if (type == INSERT_FIELD){
							builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
							builder.withValue(Phone.RAW_CONTACT_ID, rawId);
						}
						else if (type == UPDATE_FIELD){
							builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
							builder.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
									new String[] { String.valueOf(rawId) ,mimeType });
						}else{	
							builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
							builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
						}
						builder.withValue(Data.MIMETYPE, mimeType);//the mimetype for the 0th column data must be 'mimetype'.
					}else{
						if(!TextUtils.isEmpty(customPropertyValue)){
							// i counts every position, empty ones included, so each value keeps
							// its own column number.
							String builderDataIndex = "data" +i ;
							builder.withValue(builderDataIndex,customPropertyValue);
						}
					}
					i++;
				}
				operationList.add(builder.build());
			}
		}
	}
    
    /**
     * Nothing is queued for a null or empty birthday. The UPDATE_FIELD selection matches rows by
     * raw contact id and Event mimetype, and DATA1 and the birthday type are written to them.
     */
    private void addBirthdayToOperationList(int rawId, String mBirthday, int type, int olinedex)
    {
    	if (!TextUtils.isEmpty(mBirthday)) {
    		ContentProviderOperation.Builder builder = null;
    		if (type == INSERT_FIELD){
    			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    			builder.withValue(Phone.RAW_CONTACT_ID, rawId);
			}
			else if (type == UPDATE_FIELD){
				builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
				builder.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
						new String[] { String.valueOf(rawId) ,Event.CONTENT_ITEM_TYPE });
			}else{	
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
			}
			
    		builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
    		builder.withValue(Event.DATA1, mBirthday);
    		builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
    		
    		operationList.add(builder.build());
    	}
    }
    
    private void addInternetCallToOperationList(int rawId, String mInternetCall, int type, int olinedex)
    {
    	if (!TextUtils.isEmpty(mInternetCall)) {
    		ContentProviderOperation.Builder builder = null;
    		if (type == INSERT_FIELD){
    			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    			builder.withValue(SipAddress.RAW_CONTACT_ID, rawId);
			}
			else if (type == UPDATE_FIELD){
				builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
				builder.withSelection(SipAddress.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
						new String[] { String.valueOf(rawId) ,SipAddress.CONTENT_ITEM_TYPE });
			}else{	
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
			}
				
    		builder.withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
    		builder.withValue(SipAddress.SIP_ADDRESS, mInternetCall);
    		
    		operationList.add(builder.build());
    	}
    }
    
    /**
     * Each site becomes a new row of TYPE_HOMEPAGE; INSERT_FIELD links it by raw contact id and
     * CREATE_CONTACT by back-reference.
     */
    private void addWebsiteListToOperationList(int rawId, List<String> mWebsiteList, int type, int olinedex)
    {
    	if (mWebsiteList != null)
    	{			
    		ContentProviderOperation.Builder builder = null;
    			
    		for (String website : mWebsiteList)
    		{
    			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    			if (type == INSERT_FIELD)
    			{
    				builder.withValue(Website.RAW_CONTACT_ID, rawId);
    			}
    			else if (type == CREATE_CONTACT)			
    			{			
    				builder.withValueBackReference(Website.RAW_CONTACT_ID, olinedex);			
    			}
    			builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
    			builder.withValue(Website.URL, website);
    			builder.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
    			
    			operationList.add(builder.build());
    		}
    	}
    }
    
    /**
     * UPDATE_FIELD rewrites the photo rows of the raw contact; the other types insert one row per
     * photo. IS_PRIMARY is written only when the photo is marked primary.
     */
    private void addPhotoListToOperationList(int rawId, List<VCardEntry.PhotoData> mPhotoList, int type, int olinedex)
    {
    	if (mPhotoList != null)
    	{			
    		ContentProviderOperation.Builder builder = null;
    		for (VCardEntry.PhotoData photoData : mPhotoList)
    		{
    			if (type == INSERT_FIELD){
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValue(Photo.RAW_CONTACT_ID, rawId);
    			}
    			else if (type == UPDATE_FIELD){
    				builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
    				builder.withSelection(Photo.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
    						new String[] { String.valueOf(rawId) ,Photo.CONTENT_ITEM_TYPE });
    			}else{	
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
    			}
    			builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
    			builder.withValue(Photo.PHOTO, photoData.photoBytes);
    			if (photoData.isPrimary)
    			{	
    				builder.withValue(Data.IS_PRIMARY, 1);
    			}
    			operationList.add(builder.build());
    		}
    	}
    }	
    
    /**
     * Exact, case-sensitive comparison; a null string or a null or empty list gives false.
     */
    private boolean isStrInList(String str, List<String> list)
    {
    	if (null == str || null == list || list.size() < 1)
    	{
    		return false;
    	}
    	
    	for (String data : list)
    	{
    		if (null != data && str.equals(data))
    			return true;
    	}
    	
    	return false;
    }

    /**
     * Empty names are skipped. In UPDATE_FIELD a name already in inGroupList is skipped, so only
     * missing memberships are inserted. The group id comes from autoCreateGroupAndReturnID, and a
     * null id leaves no row for that name.
     */
    private void addGroupListToOperationList(int rawId, List<String> mGroupList, int type, int olinedex,
    		List<String> inGroupList)
    {
    	if (mGroupList != null)
    	{			
    		ContentProviderOperation.Builder builder = null;
    		for (String groupName : mGroupList)
    		{
    			if (null == groupName || groupName.length() < 1)
    			{
    				continue;
    			}
    			
    			if (type == INSERT_FIELD)
    			{
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValue(GroupMembership.RAW_CONTACT_ID, rawId);
    			}
    			else if (type == UPDATE_FIELD)			
    			{			
    				if (true == isStrInList(groupName, inGroupList))
    				{
    					continue;
    				}
    				
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValue(GroupMembership.RAW_CONTACT_ID, rawId);
    			}
    			else 
    			{	
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
    			}
    			
    			String groupID = mGroupUtil.autoCreateGroupAndReturnID(groupName);    					
    			
    			if (groupID != null)
    			{
    				builder.withValue(Data.MIMETYPE, mGroupUtil.getMimeType());                
    				builder.withValue(GroupMembership.GROUP_ROW_ID, groupID);
    				operationList.add(builder.build());
    			}					
    		}		
    	}
    }         
    
    /**
     * UPDATE_FIELD turns each note into an update of all note rows of the raw contact, so with
     * several notes the last one applied is what remains.
     */
    private void addNotesToOperationList(int rawId, List<String> mNoteList, int type, int olinedex)
    {
    	if (mNoteList != null)
    	{			
    		ContentProviderOperation.Builder builder = null;
    		
    		for (String nodeContent : mNoteList)
    		{
    			if (type == INSERT_FIELD)
    			{
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValue(Note.RAW_CONTACT_ID, rawId);
    			}
    			else if (type == UPDATE_FIELD){
    				builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
    				builder.withSelection(Note.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
    						new String[] { String.valueOf(rawId) ,Note.CONTENT_ITEM_TYPE });
    			}
    			else{	
    				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
    				builder.withValueBackReference(Data.RAW_CONTACT_ID, olinedex);
    			}				
    			
    			builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
    			builder.withValue(Note.NOTE, nodeContent);
    			operationList.add(builder.build());
    		}		
    	}
    }
    
	/**
	 * CUSTOM_PROTOCOL is written only for PROTOCOL_CUSTOM and IS_PRIMARY only when the IM is
	 * marked primary.
	 */
	private void addImListToOperationList(int rawId, List<VCardEntry.ImData> mImList, int type, int olinedex)
	{
		if (mImList != null)
		{			
			ContentProviderOperation.Builder builder = null;
			for (VCardEntry.ImData imData : mImList)
			{
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (type == INSERT_FIELD)
				{
					builder.withValue(Im.RAW_CONTACT_ID, rawId);
				}
				else if (type == CREATE_CONTACT)			
				{			
					builder.withValueBackReference(Im.RAW_CONTACT_ID, olinedex);			
				}

				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.TYPE, imData.type);
				builder.withValue(Im.DATA, imData.data);
				builder.withValue(Im.PROTOCOL, imData.protocol);

				if (imData.protocol == Im.PROTOCOL_CUSTOM) {
					builder.withValue(Im.CUSTOM_PROTOCOL, imData.customProtocol);
				}

				if (imData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}

				operationList.add(builder.build());
			}
		}
	}
	
	/**
	 * For INSERT_FIELD the raw contact id is set here; the shared helper then adds the
	 * back-reference for CREATE_CONTACT and the postal columns.
	 */
	private void addPostalListToOperationList(int rawId, List<VCardEntry.PostalData> mPostalList, int type, int olinedex)
	{
		if (mPostalList != null) {
			ContentProviderOperation.Builder builder = null;	
			for (VCardEntry.PostalData postalData : mPostalList) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (type == INSERT_FIELD) {
					builder.withValue(StructuredPostal.RAW_CONTACT_ID, rawId);
				}
				insertStructuredPostalDataUsingContactsStruct(mVCardType, builder,
						postalData,  type, olinedex);

				operationList.add(builder.build());
			}
		}
	}
	
	/**
	 * LABEL is written only for TYPE_CUSTOM, IS_PRIMARY only for a primary address.
	 */
	private void addEmailListToOperationList(int rawId, List<VCardEntry.EmailData> mEmailList, int type, int olinedex)
	{
		if (mEmailList != null) {
			ContentProviderOperation.Builder builder = null;
			for (VCardEntry.EmailData emailData: mEmailList) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (type == INSERT_FIELD)
				{
					builder.withValue(Email.RAW_CONTACT_ID, rawId);
				}
				else if (type == CREATE_CONTACT)			
				{			
					builder.withValueBackReference(Email.RAW_CONTACT_ID, olinedex);			
				}
				
				
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.TYPE, emailData.type);
				if (emailData.type == Email.TYPE_CUSTOM) {
					builder.withValue(Email.LABEL, emailData.label);
				}

				builder.withValue(Email.DATA, emailData.data);
				if (emailData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}

				operationList.add(builder.build());
			}
		}
	}

    /**
     * Null company, department or title values are left out of the row rather than written as
     * null.
     */
    private void addOrganizationListToOperationList(int rawID, List<VCardEntry.OrganizationData> mOrganizationList, int type, int olinedex) {
        if (mOrganizationList != null) {
        	ContentProviderOperation.Builder builder = null;
            for (VCardEntry.OrganizationData organizationData : mOrganizationList) {
                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                if (type == INSERT_FIELD)				
                {
                	builder.withValue(Organization.RAW_CONTACT_ID, rawID);
                }
                else if (type == CREATE_CONTACT)			
                {			
                	builder.withValueBackReference(Organization.RAW_CONTACT_ID, olinedex);
                }
                
                builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                builder.withValue(Organization.TYPE, organizationData.type);
                if (organizationData.companyName != null) {
                    builder.withValue(Organization.COMPANY,
                            organizationData.companyName);
                }
                if (organizationData.departmentName != null) {
                    builder.withValue(Organization.DEPARTMENT,
                            organizationData.departmentName);
                }
                if (organizationData.titleName != null) {
                    builder.withValue(Organization.TITLE, organizationData.titleName);
                }

                if (organizationData.isPrimary) {
                    builder.withValue(Data.IS_PRIMARY, 1);
                }

                operationList.add(builder.build());
            }
        }
    }
    
    /**
     * LABEL is written only for TYPE_CUSTOM, IS_PRIMARY only for a primary number.
     */
    private void addPhoneListToOperationList(int rawID, List<VCardEntry.PhoneData> mPhoneList, int type, int olinedex) {
		if (mPhoneList != null) {
			ContentProviderOperation.Builder builder = null;
			for (VCardEntry.PhoneData phoneData : mPhoneList) {

				builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
				if (type == INSERT_FIELD) {
					builder.withValue(Phone.RAW_CONTACT_ID, rawID);
				} else if (type == CREATE_CONTACT) {
					builder.withValueBackReference(Phone.RAW_CONTACT_ID, olinedex);
				}
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.TYPE, phoneData.type);
				if (phoneData.type == Phone.TYPE_CUSTOM) {
					builder.withValue(Phone.LABEL, phoneData.label);
				}
				builder.withValue(Phone.DATA, phoneData.data);

				if (phoneData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}

				operationList.add(builder.build());
			}
		}
	}
    
    
	/**
	 * For a new contact it returns the list size before adding, which is the index the raw-contact
	 * insert takes and the value data rows back-reference. For an update it returns 0 and queues
	 * at most one update of the existing raw contact per entry, writing the same account columns.
	 */
	private int pushContactStructIntoPreHandler(int rawContactId , boolean bUpdateContact) {
		int olinedex = 0;
		ContentProviderOperation.Builder builder = null;
		
		if (bUpdateContact){
			if(bHasHandlerPreForUpdateContact)
				return olinedex;
			
			Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,rawContactId);
			builder = ContentProviderOperation.newUpdate(rawContactUri);
		}else{
			builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
			// Taken before the add on purpose: after it, size() would point one past the insert.
			olinedex = operationList.size();
		}                
		if (mAccount != null) {
			builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
			builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);

			if (ACCOUNT_TYPE_GOOGLE.equals(mAccount.type)) {
				Cursor cursor = mContentResolver.query(Groups.CONTENT_URI,
						new String[] { Groups.SOURCE_ID },
						Groups.TITLE + "=?",
						new String[] { GOOGLE_MY_CONTACTS_GROUP }, null);
				if (cursor != null) {
					try {
						cursor.moveToFirst();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {                
			builder.withValue(RawContacts.ACCOUNT_NAME, null);                
			builder.withValue(RawContacts.ACCOUNT_TYPE, null);                
			// With no account the raw contact is stored locally with aggregation disabled, so the
			// provider does not join it with other raw contacts automatically.
			builder.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
		}

		operationList.add(builder.build());
		
		if (bUpdateContact)
			bHasHandlerPreForUpdateContact = true;
		
		return olinedex;
	}
	
	/**
	 * Returns the _ID of the first non-deleted group with this exact title that has both an
	 * account type and name, or null when there is none or the query throws.
	 */
	String getGroupID(String groupName)
    {
    	String groupId = null;
    	
        String[] projection = new String[]{
                Groups.TITLE,Groups._ID
        };
        
        String section = Groups.TITLE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupName)) +" AND "+ Groups.ACCOUNT_TYPE + " NOT NULL"
				+ " AND " + Groups.ACCOUNT_NAME + " NOT NULL "
				+ " AND " + Groups.DELETED + "=0 ";
        
        Cursor groupCursor = null;
        try
        {
        	groupCursor = mContentResolver.query(Groups.CONTENT_URI, projection,section, null, null);
        	if (groupCursor != null)
        	{
        		if (groupCursor.getCount() >= 1)
        		{			
        			boolean bFind = groupCursor.moveToFirst();
        			if (true == bFind)
        			{
        				while (!groupCursor.isAfterLast())
        				{
        					String getId = groupCursor.getString(groupCursor
        							.getColumnIndex(Groups._ID));
        					
        					groupId = getId;
        					break;
        				}
        			}
        		}
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }finally {
        	if (groupCursor != null) {
        			groupCursor.close();
        		}
        	}
        
        return groupId;
    }
	
	/**
	 * The list is cleared even when applyBatch failed, so those operations are dropped; the
	 * failure is recorded only through the static error flag.
	 */
	public void insertBatchAndClearOperList()
	{
		insertBatch();
		operationList.clear();
	}
	
	/**
	 * All pending operations go to the contacts authority in one applyBatch call; a null result,
	 * RemoteException or OperationApplicationException sets the error flag that makes onEnd
	 * discard the remaining work.
	 */
	private void insertBatch()	{
		ContentProviderResult[] results;
		if (operationList.size() > 0)
		{
			try {
				results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
				if (null == results)
				{
					VcardCommonDefine.endRestoreIfInsertError = true;
					Logging.d("insertBatch:applyBatch results null");
				}
			} catch (RemoteException e) {
				VcardCommonDefine.endRestoreIfInsertError = true;
				Log.d(LOG_TAG, "insertBath:" + e.getMessage());
				Logging.d("insertBatch:" + e.getMessage());
			} catch (OperationApplicationException e) {
				VcardCommonDefine.endRestoreIfInsertError = true;
				Logging.d("insertBatch" + e.getMessage());
			}
		}       
    }
	
	/**
	 * Account types treated as SIM storage by isSimContact and by the NOT IN clauses.
	 */
	static
	{
		SIM_ACCOUNT_TYPE.add("ztespecial_sim.com");
		SIM_ACCOUNT_TYPE.add("ztespecial_usim.com");
		SIM_ACCOUNT_TYPE.add("SIM Account");
		SIM_ACCOUNT_TYPE.add("USIM Account");
		SIM_ACCOUNT_TYPE.add("UIM Account");
		SIM_ACCOUNT_TYPE.add("com.android.sim");
	}
	
	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList<Uri> getCreatedUris() {
        return mCreatedUris;
    }
	
	/**
	 * Pairs a buffered entry with its planned operation and, for updates, the raw contact id to
	 * merge into.
	 */
	private static class ContactDBEntry
	{
		private VCardEntry contactInfo;
		private OperationType operType;
		private int contactId;	
		
		
		
		public ContactDBEntry(VCardEntry contactInfo, OperationType operType, int contactId) {
			super();
			this.contactInfo = contactInfo;
			this.operType = operType;
			this.contactId = contactId;
		}
		/**
		 * Leaves contactId at 0, which only update entries would read.
		 */
		public ContactDBEntry(VCardEntry contactInfo, OperationType operType) {
			super();
			this.contactInfo = contactInfo;
			this.operType = operType;
		}
		public VCardEntry getContactInfo() {
			return contactInfo;
		}
		public void setContactInfo(VCardEntry contactInfo) {
			this.contactInfo = contactInfo;
		}
		public OperationType getOperType() {
			return operType;
		}
		public void setOperType(OperationType operType) {
			this.operType = operType;
		}		
		public int getContactId() {
			return contactId;
		}
		public void setContactId(int contactId) {
			this.contactId = contactId;
		}
		
		/**
		 * Two entries are equal when they are the same class and their eight structured-name parts
		 * match; the operation type and id are ignored. contains in addContactDBEntryList relies
		 * on this.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o == null)
			{
				return false;
			}
			if (this == o)
			{
				return true;
			}
			if (o.getClass()== this.getClass())
			{
				ContactDBEntry cmp = (ContactDBEntry)(o);
				return equalsName(cmp);
			}
			
			return false;
		}
		
		private boolean equalsName(ContactDBEntry cmp)
		{
			return compareNameItem(contactInfo.getMiddleName(), cmp.contactInfo.getMiddleName())
					&& compareNameItem(contactInfo.getFamilyName(), cmp.contactInfo.getFamilyName())
					&& compareNameItem(contactInfo.getGivenName(), cmp.contactInfo.getGivenName())
					&& compareNameItem(contactInfo.getPrefix(), cmp.contactInfo.getPrefix())
					&& compareNameItem(contactInfo.getSuffix(), cmp.contactInfo.getSuffix())
					&& compareNameItem(contactInfo.getPhoneticFamilyName(), cmp.contactInfo.getPhoneticFamilyName())
					&& compareNameItem(contactInfo.getPhoneticMiddleName(), cmp.contactInfo.getPhoneticMiddleName())
					&& compareNameItem(contactInfo.getPhoneticGivenName(), cmp.contactInfo.getPhoneticGivenName());			
		}
		
		private boolean isNullName(String name)
		{
			return (name == null);
		}
		
		/**
		 * Null equals only null, and "" differs from null. Example: given names null and ""
		 * compare unequal, so those two entries are not treated as the same name.
		 */
		private boolean compareNameItem(String thisName, String cmpName)
		{
			if (isNullName(thisName) && isNullName(cmpName))
			{
				return true;
			}		
			if (!isNullName(thisName) && !isNullName(cmpName))
			{
				return thisName.equals(cmpName);
			}
			
			return false;
		}	
		
		@Override
		public int hashCode()
		{
			return contactInfo.getMiddleName().hashCode();
		}
		
		@Override
		public String toString()
		{
			return contactInfo.getMiddleName() + contactInfo.getFamilyName() + contactInfo.getGivenName();
		}
	}
	
}
