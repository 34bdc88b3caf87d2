/*
 * Exports device contacts to a vCard 2.1 file and reports counts, size estimates and a change
 * digest for the backup. The contacts are chosen in one of three ways, checked in this order: a
 * list of phone numbers mapped to raw contact ids, a list of contact ids, or all contacts, with
 * SIM contacts filtered out when the SIM setting excludes them. WriteVCF_Exp counts first, then
 * builds a composer bound to the output file and narrows it with the matching selection. It then
 * writes one entry at a time while the shared Composer reports progress and cancellation. Once the
 * composer has been created, it is terminated in a finally block.
 */
package com.talletia.backup.format.vxx.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.pim.vcard.VCardComposer;
import com.pim.vcard.VCardConfig;
import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.data.BackupSimContactsSettings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class PhoneBookExport {
    /**
     * When non-null this takes priority over contactsID and over the all-contacts case; each
     * number is resolved to a raw contact id through the phone data table.
     */
    private List<String> phoneList = null;
    /**
     * Contact ids are inserted as given into an IN clause; they are used only when phoneList is
     * null.
     */
    private List<String> contactsID = null;
    private Composer composer = null;
    private Context context;
    private static final String LOG_TAG = "PhoneBookExport";
    /**
     * Fixed overhead, added once when at least one contact will be exported.
     */
    private static final int ADD_PHONEBOOK_SIZE = 512;
    /**
     * Estimated bytes per contact, used only by getBackupDataSize.
     */
    private static final int PHONEBOOK_ITEM_SIZE = 6144;

    /**
     * 初始化 获取Context和 Composer
     * @param composer
     * @param phoneNumberList
     * @param contactsID
     */
    public PhoneBookExport(Composer composer, List<String> phoneNumberList,List<String> contactsID) {
        this.context = composer.getContext();
        this.composer = composer;
        this.phoneList = phoneNumberList;
        this.contactsID = contactsID;
    }

    /**
     * 保存VCF
     * @param filepath
     * @return 返回状态
     */
    public int WriteVCF_Exp(String filepath) {
        int iRet = CommDefine.OKB_TASK_SUCCESS;// 定义返回状态
        // 导出电话本数量为0时返回错误
        if (getPhoneBookItemNum() == 0) {
            iRet = CommDefine.OKB_TASK_NODATA;
            return iRet;
        }
        VCardComposer vCardComposer = null;
        try {
            // 构建VcardComposer
            vCardComposer = buildVcardComposer(filepath);
            boolean initResult;
            // Same priority as getPhoneBookItemNum: phone numbers first, then contact ids, then
            // all contacts.
            if(phoneList != null){
                initResult = vCardComposer.init(getSelectionByContactsNumber(phoneList), null);
            } else if(contactsID != null){
                initResult = vCardComposer.init(getSelectionByContactsID(), null);
            } else {
                // 初始化
                String selection = null;
                // A null selection means every contact; the non-SIM filter is applied only when
                // SIM contacts are excluded from backup.
                if (BackupSimContactsSettings.isBackupSimContacts() == false)
                {
                    selection = BackupSimContactsSettings.getNotSimQuerySql();
                }
                initResult = vCardComposer.init(selection, null);
            }

            if (!initResult) {
                Log.e(LOG_TAG,"initialization of vCard composer failed: "+ vCardComposer.getErrorReason());
                iRet = CommDefine.OKB_TASK_FAIL;

                return iRet;
            }
            // 设置内容总数
            iRet = setTotalCount(vCardComposer);
            if (CommDefine.OKB_TASK_SUCCESS == iRet) {
                iRet = parseEntrybyComposer(vCardComposer);
            } else {
                return iRet;
            }
            if (CommDefine.OKB_TASK_SUCCESS != iRet) {
                return iRet;
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG,"could_not_open_file");
            iRet = CommDefine.OKB_TASK_FAIL;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage() + "");
            iRet = CommDefine.OKB_TASK_FAIL;
        } finally {
            // Terminating here covers every exit path, including the early returns inside the try.
            if (vCardComposer != null) {
                vCardComposer.terminate();
            }
        }
        return iRet;
    }

    /**
     * 根据选择联系人获取选择语句
     * @param selectedContacts
     * @return 返回选择SQL语句
     */
    private String getSelectionByContactsNumber(List<String> selectedContacts)
    {
        // Seeding the list with 0 keeps the IN clause well formed when no number resolves; for
        // resolved ids 5 and 9 the result is "name_raw_contact_id IN ( 0,5,9)".
        StringBuilder inSelectionBff = new StringBuilder("name_raw_contact_id").append(" IN ( 0");
        String selection;
        for(int index = 0; index < selectedContacts.size(); ++index){
            // Each number costs one query; a number with no match returns an empty string and is
            // skipped, and two numbers of one contact append the same id twice.
            String rawID = getContactRawID(selectedContacts.get(index));
            if((rawID != null) && !rawID.equals("")){
                inSelectionBff.append(',').append(rawID);
            }
        }
        inSelectionBff.append(')');
        selection = inSelectionBff.toString();
        return selection;
    }

    private String getSelectionByContactsID() {
        // Same 0-seeded IN clause, matched against the contact _id; every id is appended as given,
        // so duplicates repeat in the list.
        StringBuilder inSelectionBff = new StringBuilder("_id").append(" IN ( 0");
        String selection;
        for(String contactID : contactsID){
            inSelectionBff.append(',').append(contactID);
        }
        inSelectionBff.append(')');
        selection = inSelectionBff.toString();
        return selection;
    }

    /**
     * 设置VcardComposer内容总数
     * @param vCardComposer
     * @return 返回状态
     */
    private int setTotalCount(VCardComposer vCardComposer) {
        // Only zero versus non-zero matters here; the count itself is not kept.
        int count = vCardComposer.getCount();
        if (count == 0) {
            return CommDefine.OKB_TASK_NODATA;
        } else {
            return CommDefine.OKB_TASK_SUCCESS;
        }
    }

    /**
     * 解析并导出联系人
     * @param vCardComposer
     * @return 返回状态
     */
    private int parseEntrybyComposer(VCardComposer vCardComposer) {
        int iRet = CommDefine.OKB_TASK_SUCCESS;// 定义返回状态
        // Cancellation is polled before each entry, so a cancel stops between entries and leaves
        // the entries already written in the file.
        while (!vCardComposer.isAfterLast()) {
            if (composer.isCancel()) {
                iRet = CommDefine.OKB_TASK_CANCEL;
                return iRet;
            }
            // One failed entry aborts the whole export with FAIL.
            if (!vCardComposer.createOneEntry()) {
                iRet = CommDefine.OKB_TASK_FAIL;
                return iRet;
            }
            // Progress advances once per written entry.
            composer.increaseComposed();
        }
        return iRet;
    }

    /**
     * 构建VcardComposer
     * @param filepath
     * @return 返回创建的VcardComposer
     * @throws FileNotFoundException
     */
    private VCardComposer buildVcardComposer(String filepath)
            throws FileNotFoundException {
        OutputStream outputStream = new FileOutputStream(filepath);
        VCardComposer vCardComposer = new VCardComposer(context, VCardConfig.VCARD_TYPE_V21_GENERIC, true);
        // The handler sends composed entries to the file stream; the stream is not closed in this
        // method.
        vCardComposer.addHandler(vCardComposer.new HandlerForOutputStream(outputStream));
        return vCardComposer;
    }

    /**
     * 获取导出联系人数量
     * @return 返回联系人数量  
     */
    public int getPhoneBookItemNum() {
        int nCount = 0;
        // With a phone list, the count is the number of list entries that resolve to a raw
        // contact, not the list size; with an id list, the list size is used as given.
        if(phoneList != null){
            return getContactBackupNum();
        }else if(contactsID != null){
            return contactsID.size();
        }
        String selection = null;
        if (BackupSimContactsSettings.isBackupSimContacts() == false) {
            selection = BackupSimContactsSettings.getNotSimQuerySql();
        }
        Cursor myCursor = null;
        try {
            // Only the row count is needed here; a null projection asks for all columns.
            myCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, selection, null, null);
            if (myCursor != null) {
                nCount = myCursor.getCount();
                myCursor.close();
            }
        } catch (Exception ex) {
            // A failed query counts as zero contacts, which makes WriteVCF_Exp return NODATA.
            Log.d(LOG_TAG, ex.getMessage() + "");
            nCount = 0;
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        return nCount;
    }

    /**
     * 获取联系人备份时的数量和修改的信息
     * @return 返回一个map对象，包含数量和备份时的修改日志md5值。
     */
    public HashMap<String, Object> getBackupCountAndID() {
        // If the query fails or returns a null cursor, the map comes back empty and has neither
        // key.
        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        Cursor cursor = null;
        String[] projection = new String[] {
                RawContacts._ID, // 0
                RawContacts.VERSION // 1
        };
        // Only raw contacts that belong to an aggregate and are not marked deleted are included.
        String where = RawContacts.CONTACT_ID + " is not null And " + RawContacts.DELETED + " = '0' ";
        StringBuilder contactsChangeLogbuilder = new StringBuilder();
        try {
            cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    projection, where, null, RawContacts._ID + " asc");
            if (cursor != null) {
                infoMap.put("contact_count", cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // 拼接_id和version成为一条日志信息，格式为" id | version | "
                        contactsChangeLogbuilder.append(cursor.getString(0));
                        contactsChangeLogbuilder.append("|");
                        contactsChangeLogbuilder.append(cursor.getString(1));
                        contactsChangeLogbuilder.append("|");
                    } while (cursor.moveToNext());
                    // 计算修改日志的Md5值，并放入到infoMap中
                    infoMap.put("contact_changelog",
                            Md5Util.md5Hex(contactsChangeLogbuilder.toString().getBytes(Charset.defaultCharset())));
                } else{
                    // 此种情况表明，联系人数量为0，因此change log为0信息
                    infoMap.put("contact_changelog", String.valueOf(0));
                }
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, ex.getMessage() + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoMap;
    }

    /**
     * 获取备份数据大小，包括备份数量和信息
     * @return 返回大小
     */
    public long getBackupDataSize() {
        int iBackupSpace = 0;
        // Example: 10 contacts give 512 + 10 × 6144 = 61952; zero contacts give 0, because the
        // overhead is added only when the count is positive.
        int iCntNum = getPhoneBookItemNum();
        Log.d("backup", "GetPhoneBookItemNum " + iCntNum);
        if (iCntNum > 0) {
            iBackupSpace += ADD_PHONEBOOK_SIZE;
        }
        iBackupSpace += iCntNum * PHONEBOOK_ITEM_SIZE;

        return iBackupSpace;
    }

    /**
     * 获取联系人总数
     * @return int 返回从选择的联系人中获取的总数
     */
    private int getContactBackupNum() {
        int count = 0;
        // Each list entry runs its own phone query, and an entry counts once even when another
        // entry resolves to the same contact.
        for(int i = 0; i < phoneList.size(); i++){
            String contactRawID = getContactRawID(phoneList.get(i));
            if((contactRawID != null) && !contactRawID.equals("")){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the raw contact id of the first phone row whose number equals the string, or an
     * empty string when nothing matches or the query throws.
     */
    private String getContactRawID(String phoneNumberStr){
        String contactID = "";
        Cursor phones = null;
        String where = CommonDataKinds.Phone.NUMBER + " = ?";
        try{
            phones = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                    null, where, new String[] { phoneNumberStr }, null);
            if (phones != null && phones.moveToFirst()) {
                contactID = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if(phones != null){
                phones.close();
                phones = null;
            }
        }
        return contactID;
    }
}
