/*
 * Decides whether SIM contacts can be kept out of a backup and produces the SQL selection that
 * does it. getSupportType probes the contacts committer once and caches which table supplies a
 * non-SIM clause. isSupport combines that with the "PDU" message format, and the other public
 * methods act only when it is true. For the raw-contacts case, the clause is turned into a list of
 * contact ids by a content query.
 */
package com.talletia.backup.data;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.format.vxx.vcard.VCardEntryCommitterZte;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.PreferenceHelper;

public class BackupSimContactsSettings 
{
	public static final int SUPPORT_BY_CONTACTS_TABLE = 1;
	public static final int SUPPORT_BY_RAW_CONTACTS_TABLE = 2;
	private static String backupSimContacts_SaveFile = "backupSimContacts_SaveFile";
	private static String backupSimContacts_Item = "backupSimContacts_Item";
	private static String notSimQuerySql = null;
	private static int supportType = 0;
	
	public static boolean isSupport()
	{
		boolean ret = false;
		
		// 从配置文件获取短信的存储类型
		if( ApplicationConfig.getInstance().getMmsFormat().equals( "VMSG" ) ){
			ret = false;
		}else if( ApplicationConfig.getInstance().getMmsFormat().equals( "PDU" ) 
				&& getSupportType() > 0 ){
			ret = true;
		}
		
		return ret;
	}
	
	public static int getSupportType()
	{
		// A null clause means not yet probed; once probed it is never null again, so the probe
		// runs at most once.
		if(null == notSimQuerySql)
		{
			notSimQuerySql = VCardEntryCommitterZte.getContactsTableNotSimQuerySQL();
			supportType = 1;
			if(null == notSimQuerySql)
			{
				notSimQuerySql = VCardEntryCommitterZte.getRawContactsTableNotSimQuerySQL();
				supportType = 2;
			}
			if(null == notSimQuerySql)
			{
				// The empty string marks "probed, none available" so later calls skip the probe
				// and return type 0.
				notSimQuerySql = "";
				supportType = 0;
			}
		}
		return supportType;
	}
	
	public static String getNotSimQuerySql()
	{
		String result = null;
		
		if(isSupport())
		{
			// supportType was already set by the getSupportType call inside isSupport.
			if(supportType == 1)
			{
				result = notSimQuerySql;
			}
			else if(supportType == 2)
			{
				result = getNotSimQuerySqlByContactsIDFromRawContacts();
			}
		}
		return result;
	}

	private static String getNotSimQuerySqlByContactsIDFromRawContacts()
	{
		// contact id field of RawContacts table
		final String TABLE_FIELD_CONTACTS_ID = "contact_id";
		// The leading 0 keeps the IN list valid when no rows come back, e.g. ids 12 and 15 give
		// "_id IN ( 0,12,15)".
		StringBuilder inSelectionBff = new StringBuilder(ContactsContract.Contacts._ID)
				.append(" IN ( 0");

		// content column.
		final String[] proj = { TABLE_FIELD_CONTACTS_ID };

		// format query sql with not sim contacts query sql
		String querySQL = new StringBuilder("deleted").append(" = 0 AND ")
				.append(notSimQuerySql).toString();

		Cursor cursor = null;

		try {
			cursor = BackupApplication.getContext().getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI, proj, querySQL, null, null);

			// moveToFirst returns false for an empty result, so the loop is skipped.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					inSelectionBff.append(',').append(cursor
							.getString(cursor.getColumnIndex(TABLE_FIELD_CONTACTS_ID)));

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
				cursor.close();
			}
        }

		// add string end part.
		inSelectionBff.append(')');

		return inSelectionBff.toString();
	}
	
	public static boolean isBackupSimContacts()
	{
		// Defaults to backing up SIM contacts when unsupported or never set.
		boolean bRet = true;
		if(isSupport())
		{
			PreferenceHelper p = new PreferenceHelper(BackupApplication.getContext(), backupSimContacts_SaveFile);
			bRet = p.get(backupSimContacts_Item, true);
		}
		return bRet;
		
	}
	public static void setBackupSimContacts(boolean isOpen)
	{
		if(isSupport())
		{
			PreferenceHelper p = new PreferenceHelper(BackupApplication.getContext(), backupSimContacts_SaveFile);
			p.set(backupSimContacts_Item, isOpen);
		}
	}
}
