/*
 * Restores MMS messages from a backup folder. loadRecords parses mms_backup.xml into a list of
 * MmsRecord entries; restorePdu then takes one entry by index, reads its .pdu file and inserts it
 * into the box its msg_box names. It then updates the new row with the record's size, date, read,
 * locked and SIM columns. In an incremental restore that is not the mobile storage version, the
 * new row is deleted again when an equal message already exists; otherwise a temporary SMS to the
 * message's address is inserted and deleted. loadRecords must succeed before restorePdu or
 * getFileName, since both index into records.
 */
package com.talletia.backup.format.mms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.common.FileUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.MmsUtils;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Read mms info from xml ,insert pud to db and update the pud info after insert
 */
public class MmsRestoreComposer {

    private static final String TAG = "MmsPduRestoreComposer";
    private static final String LOG_PREFIX = "MmsPdu:";

    /**
     * Raw list of MmsRecord objects filled by loadRecords; null until then.
     */
    private ArrayList records;

    /**
     * Set by loadRecords to the parser's count of record start tags, which can be non-zero even
     * when parsing failed partway.
     */
    public int position = 0;

    private Context context;

    public MmsRestoreComposer(Context context) {
        this.context = context;
    }

    /**
     * Maps record fields onto mms columns. read and locked go through Integer.valueOf: a missing
     * locked attribute becomes 0, but a missing read becomes an empty string that throws
     * NumberFormatException, which restorePdu reports as failure. The converted SIM value goes to
     * each of sub_id, sim_id and sim_index that ApplicationConfig says the table has, and rev_date
     * is set only together with sim_index.
     */
    private ContentValues buildValues(MmsRecord record) {
        ContentValues values = new ContentValues();
        values.put("m_size", record.getSize());
        values.put("date", record.getDate());
        values.put("read", Integer.valueOf(record.getRead()));
        values.put("locked", Integer.valueOf(record.getLocked()));
        String devId = BackupCommonUtils.convertSimIdForDevice(record.getSimId(), context);
        if (ApplicationConfig.getInstance().getIsMmsHasSubId()) {
            values.put("sub_id", devId);
        }
        if (ApplicationConfig.getInstance().getIsMmsHasSimId()) {
            values.put("sim_id", devId);
        }
        if (ApplicationConfig.getInstance().getIsMmsHasSimIndex()) {
            values.put("sim_index", devId);
            values.put("rev_date", record.getLocalDate());
        }
        return values;
    }

    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * 向彩信的地址插入一条临时短信，然后再删除它
     */
    private void insertTempSms(Uri insertUri) {
        // Without an address from queryAddress nothing is inserted.
        String stringAddress = queryAddress(insertUri);
        if (stringAddress != null) {
            ContentValues values  = new ContentValues();
            values.put("address", stringAddress);
            values.put("read", 1);
            values.put("type", 1);
            values.put("body", "b");
            // The SMS is dated one second before the current time.
            values.put("date", Long.valueOf(System.currentTimeMillis() - 1000));
            Uri uri = null;
            try{
                // Any row that insert returns is deleted in finally, so the SMS never stays; an
                // insert exception leaves uri null and nothing to delete.
                uri = context.getContentResolver().insert(Uri.parse("content://sms/"), values);
                if (uri == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (uri != null) {
                    context.getContentResolver().delete(uri, null , null);
                }
            }
        }
    }

    public boolean loadRecords(String folder) {
        boolean result = false;
        MmsXmlParser parser = new MmsXmlParser();
        try {
            // folder is joined by plain concatenation, so it must end with a separator: /x/1/
            // gives /x/1/mms_backup.xml.
            String xmlFileName = folder + "mms_backup.xml";

            String xmlString = FileUtils.readFileToString(xmlFileName);
            if (xmlString != null) {
                // parse throws IllegalStateException on malformed XML, which the catch below turns
                // into a false result.
                records = parser.parse(xmlString.toString());
            } else {
                // A null file text gives an empty list and still returns true.
                records = new ArrayList();
            }
            result = true;
        } catch (Exception e) {
            Log.d(TAG, LOG_PREFIX + "init():" + e.getMessage());
        } 
        // Runs even after a failure, so position reflects how many record tags were reached.
        setPosition(parser.recordCount);
        Log.d(TAG, LOG_PREFIX + "init():" + result);
        return result;
    }

    /**
     * read pdu bytecode from folder
     * 
     * @param pduPath dir with the pdu file e.g. /mnt/sdcard/zte_backup/1/1.pdu
     * @param fileName the file to be written in the folder e.g. 1.pdu
     * @return pdu file byte code
     */
    private byte[] readPduFile(String pduPath, String fileName) throws IOException {
        // pduPath is joined by plain concatenation, so it needs a trailing separator; fileName
        // comes from the XML and is checked before any read.
        File pduFile = new File(pduPath + fileName);
        if (!isInsideFolder(pduPath, pduFile)) {
            Logger.error("Pud " + fileName + " is outside the backup folder.");
            throw new IOException("Pud " + fileName + " is outside the backup folder.");
        }
        if (!pduFile.exists()) {
            Logger.error("Pud " + fileName + " is not exist.");
            throw new IOException("Pud " + fileName + " is not exist.");
        }
        // The array is sized from the file length and filled by a single read call.
        byte out[] = new byte[(int) pduFile.length()];
        FileInputStream in = new FileInputStream(pduFile);
        ByteBuffer buffer = ByteBuffer.wrap(out);
        int readCount = in.read(out);
        if (readCount != -1) {
            buffer.put(out, 0, readCount);
        }
        out = buffer.array();
        in.close();
        return out;
    }

    private static boolean isInsideFolder(String pduPath, File file) throws IOException {
        // Appending 0 and taking the parent yields the directory that pduPath names when it ends
        // with a separator: /x/1/ gives /x/1, while /x/1 without one gives /x. Both paths are then
        // made canonical, so a name such as ../2/1.pdu that resolves to /x/2/1.pdu fails the
        // prefix test against /x/1/.
        File baseDir = new File(pduPath + "0").getAbsoluteFile().getParentFile();
        if (baseDir == null) {
            return false;
        }
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /x/10 from matching the base /x/1.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * mms in table content://mms has no phone number. this function is to get phone number from
     * content://mms/uri/addr table. For incoming mms, type is 137, for outgoing mms, type is 151
     * 
     * @param mmsUri
     * @return phone number
     */
    private String queryAddress(Uri mmsUri) {
        Cursor mmsCursor = null;
        Cursor addrCursor = null;
        long id = ContentUris.parseId(mmsUri);
        try {
            mmsCursor = context.getContentResolver().query(mmsUri, null,
                    null, null, null);
            if (mmsCursor == null || mmsCursor.getCount() < 1
                    || !mmsCursor.moveToFirst()) {
                return null;
            }

            // Only inbox (1) and sent (2) rows have an address type to search for; any other box
            // gives null.
            String msgBox = mmsCursor.getString(mmsCursor.getColumnIndex("msg_box"));
            String condition = "type=137";
            if (msgBox.equals("1")) {
                condition = "type=137";
            } else if (msgBox.equals("2")) {
                condition = "type=151";
            } else {
                return null;
            }
            // 将找到的数据组装url：content://mms/7540/addr
            addrCursor = context.getContentResolver().query(
                    Uri.parse("content://mms/" + id + "/addr"),
                    null, condition, null, null);

            if (addrCursor == null || addrCursor.getCount() < 1
                    || !addrCursor.moveToFirst()) {
                return null;
            }
            // Returns the address of the first matching addr row.
            return addrCursor.getString(addrCursor.getColumnIndex("address"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(mmsCursor);
            closeCursor(addrCursor);
        }
        return null;
    }

    /**
     * query mms based on (m_type,date,msg_box,tr_id,addr) A pdu insert to DB will be viewed as a
     * duplicate mms if there are at least two message with same (m_type,date,msg_box,tr_id,addr)
     * in DB.
     * 
     * @param insertUri added pdu url
     * @return the mms is duplicate or not
     */
    private boolean isDuplicate(Uri insertUri) {
        Cursor cursor = null;
        Cursor addressCursor = null;
        Cursor refCursor = null;
        Cursor addrCursor = null;
        long id = ContentUris.parseId(insertUri);
        try {

            cursor = context.getContentResolver().query(insertUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1
                    || !cursor.moveToFirst()) {
                return false;
            }
            // These columns of the newly inserted row form the match key.
            String m_type = cursor.getString(cursor.getColumnIndex("m_type"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String msgBox = cursor.getString(cursor.getColumnIndex("msg_box"));
            String trId = cursor.getString(cursor.getColumnIndex("tr_id"));
            closeCursor(cursor);

            String typeCondition = "type=137";
            if (msgBox.equals("1")) {
                typeCondition = "type=137";
            } else if (msgBox.equals("2")) {
                typeCondition = "type=151";
            } else {
                return false;
            }

            addressCursor = context.getContentResolver().query(
                    Uri.parse("content://mms/" + id + "/addr"), null, typeCondition,
                    null, null);

            if (addressCursor == null
                    || addressCursor.getCount() < 1
                    || !addressCursor.moveToFirst()) {
                return false;
            }

            String stringAddress = addressCursor.getString(addressCursor
                    .getColumnIndex("address"));
            closeCursor(addressCursor);

            // The clause excludes the row itself, so a single other row with equal m_type, date,
            // msg_box and tr_id is enough to continue. tr_id is quoted as text, while the other
            // values go in as they were read.
            String where = "_id !=" + id + " AND m_type =" + m_type + " AND date ="
                    + date + " AND msg_box =" + msgBox
                    + " AND tr_id =" + "'" + trId + "'";
            String[] projection = new String[] {
                    "_id"
            };
            refCursor = context.getContentResolver()
                    .query(Uri.parse("content://mms/"), projection, where, null, null);
            if (refCursor == null || refCursor.getCount() < 1
                    || !refCursor.moveToFirst()) {
                return false;
            } else {
                // Each candidate is checked for an addr row of the same type and address; the
                // first hit returns true, and a candidate without one has its cursor closed before
                // the loop moves on.
                typeCondition += " AND address=" + "'" + stringAddress + "'";
                while (!refCursor.isAfterLast()) {
                    String bodyId = refCursor.getString(refCursor.getColumnIndex("_id"));
                    addrCursor = context.getContentResolver().query(
                            Uri.parse("content://mms/" + bodyId + "/addr"), null,
                            typeCondition, null, null);
                    if (addrCursor != null && addrCursor.getCount() > 0) {
                        return true;
                    }
                    closeCursor(addrCursor);
                    refCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeCursor(addressCursor);
            closeCursor(refCursor);
            closeCursor(addrCursor);
        }
        // Any exception during the lookups is printed, and the message is treated as not a
        // duplicate.
        return false;
    }

    /**
     * read pud bytecode from pud file and insert to content://mms
     * 
     * @param itemIndex the index of the mms to be inserted given by xml parser
     * @param pudPath the folder with the pdu files
     * @return the insert status
     */
    public int restorePdu(int itemIndex, String pudPath) throws IOException {
        int result = CommDefine.OKB_TASK_FAIL;
        byte[] pudData = null;
        MmsRecord mmsRecord = (MmsRecord) records.get(itemIndex);

        // A path outside the folder or a missing file throws IOException out of this method
        // instead of returning a failure code.
        pudData = readPduFile(pudPath, mmsRecord.getId());
        Uri insertUri = null;
        Uri mmsUri = null;
        mmsUri = getMmsUri(mmsRecord);
        // A msg_box outside 1 to 4 gives no target URI, so the method fails before anything is
        // inserted.
        if (mmsUri == null || pudData == null) {
            Logger.info(pudPath + " is null return");
            return CommDefine.OKB_TASK_FAIL;
        }
        try {
            Logger.info("persist start");

            // The PDU is inserted first, then the new row is updated with the values from
            // buildValues.
            insertUri = MmsUtils.insertPduToUri(pudData, mmsUri, context);
            Logger.info("pud insert db get url:" + insertUri);
            ContentValues values = buildValues(mmsRecord);
            context.getContentResolver().update(insertUri, values,
                    null, null);

            Logger.info("pud update xml info");
            // if incremental and not mobile storage version, check duplicate and delete pdu
            if (ApplicationConfig.getInstance().isIncremental()
                    && !ApplicationConfig.getInstance().isMobileStorageVersion()
                    && isDuplicate(insertUri)) {
                // Reached only in an incremental, non-mobile-storage restore where isDuplicate
                // found a match; the row just inserted is removed and the item still counts as
                // success.
                context.getContentResolver().delete(insertUri, null, null);
                Logger.info("delete inserted pud");
            } else {
                // Every other inserted row goes through the temporary SMS step.
                insertTempSms(insertUri);
            }
            result = CommDefine.OKB_TASK_SUCCESS;
        } catch (Exception e) {
            // Any exception from the insert onward, including one from buildValues, gives a
            // failure result.
            Logger.info("Exception" + e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }

        return result;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private Uri getMmsUri(MmsRecord record) {
        // 1 为 inbox;
        // 2 为 sent;
        // 3 为 drafts;
        // 4 为 outbox;
        String msgBox = record.getMsgBox();
        Uri mmsUri = null;
        if (msgBox.equals("1")) {
            mmsUri = Uri.parse("content://mms/inbox");
        } else if (msgBox.equals("2")) {
            mmsUri = Uri.parse("content://mms/sent");
        } else if (msgBox.equals("3")) {
            mmsUri = Uri.parse("content://mms/drafts");
        } else if (msgBox.equals("4")) {
            mmsUri = Uri.parse("content://mms/outbox");
        }
        return mmsUri;
    }

    /**
     * Returns the record's id, which is its .pdu file name such as 3.pdu; it throws if records is
     * null or the index is out of range.
     */
    public String getFileName(int itemIndex) {
        MmsRecord record = (MmsRecord) records.get(itemIndex);
        return record.getId();
    }
}
