/*
 * Walks the inbox and sent MMS tables through cursors. For each row it exports the PDU bytes to a
 * numbered .pdu file and appends one record to an in-memory XML index. The caller must run
 * openCursors first, which starts the XML document and puts each cursor on its first row. It then
 * calls backupPdu once per row with the URI index, advancing the cursor from getCursor itself.
 * Finally saveXmlIndex closes every cursor and writes mms_backup.xml; the cursors, pduData,
 * fileIndex and xmlWriter fields carry state between these calls.
 */
package com.talletia.backup.format.mms;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.common.MmsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MmsBackupComposer {

    private static final String TAG = "MmsPDUBackupComposer";
    private static final String LOG_PREFIX = "Mms:";

    /**
     * Return codes of backupPdu; SKIPPED comes only from the target-number filter.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int SKIPPED = 1;

    /**
     * The index passed to backupPdu and used in openCursors selects both the URI here and the
     * cursor in the same slot, and getUriCount reports this length of 2.
     */
    private static final Uri[] MMS_URIS = new Uri[] {
            Uri.parse("content://mms/inbox"), Uri.parse("content://mms/sent")
    };

    /**
     * Slot i holds the open cursor for MMS_URIS[i]; slots past MMS_URIS.length are never filled.
     */
    private Cursor[] cursors = new Cursor[] {
            null, null, null, null
    };

    /**
     * Bytes of the PDU currently being backed up, set by backupPdu and read by backupMessage for
     * the file contents and the size attribute.
     */
    private byte[] pduData;

    private Context context;

    /**
     * Names the .pdu files; it starts at 0 and grows by one for each attempted file write, so
     * names run 0.pdu, 1.pdu and so on within one composer.
     */
    private int fileIndex;

    private MmsXmlWriter xmlWriter;

    public MmsBackupComposer(Context context) {
        this.context = context;
    }

    /**
     * backup mms in inbox & sentbox
     * 
     * @param folder file dir with mms inbox&sentbox
     * @param index the url index in the array
     * @param targetNumber only mms with this number are backed up, null for all
     * @return 0 means successful. -1 means failure. 1 means skipped the mms
     */
    public int backupPdu(String folder, int index, String targetNumber) {
        // Reads the row the caller's cursor is on; this method never moves the cursor, so the
        // caller must advance it between calls.
        int id = cursors[index].getInt(cursors[index].getColumnIndex("_id"));
        // With a target number, the message's addr rows are queried with a selection built from
        // the number's variants. A null or empty result returns SKIPPED before any export, while a
        // query exception leaves needAppend false and the message is backed up anyway.
        if (targetNumber != null) {
            Cursor cursor = null;
            StringBuilder sb = new StringBuilder();
            sb.append("address IN ( 0 ,'");
            sb.append(BackupCommonUtils.formatPhoneNumberVariants(targetNumber));
            boolean needAppend = false;
            try {
                cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                                null,
                                sb.toString(),
                                null, null);
                // skip the mms when no address matches the target number
                if (cursor == null || cursor.getCount() == 0) {
                    needAppend = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (needAppend)
            {
                return SKIPPED;
            }
        }
        Uri uri = ContentUris.withAppendedId(MMS_URIS[index], id);
        Log.d(TAG, LOG_PREFIX + "id:" + id + ",realUri:" + uri);
        pduData = null;
        try {
            // Tells MmsUtils.exportPduBytes whether the row came from the inbox.
            boolean isInbox = MMS_URIS[index].equals(Uri.parse("content://mms/inbox")) ;
            pduData = MmsUtils.exportPduBytes(context, uri,
                    cursors[index], isInbox);
            // A null export falls through to FAILURE without writing a file or using up a file
            // number.
            if (null != pduData) {
                return backupMessage(folder, index) == true ? SUCCESS : FAILURE;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            // On an export exception the cursor for this index is closed, so no further rows of
            // this box can be read from it.
            if (cursors[index] != null) {
                cursors[index].close();
                return FAILURE;
            }
        } 
        return FAILURE;
    }

    /**
     * write pdu bytecode to folder and save the pdu message to xml
     * 
     * @param folder dir with mms pdu
     * @param index the url index in the array
     */
    private boolean backupMessage(String folder, int index) {
        // new File(folder, name) joins the parts with the separator: folder /x/1 with fileIndex 3
        // gives /x/1/3.pdu, and fileIndex is 4 afterwards.
        String pduFileName = new File(folder, Integer.toString(fileIndex++) + ".pdu").getPath();
        Log.d(TAG, "FileName:" + pduFileName);
        try {
            writeFile(folder, pduFileName, pduData);
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        Log.d(TAG, LOG_PREFIX + "implenmentComposeneBackupInfo() addFile:" + pduFileName
                + " success");

        // xmlWriter exists only after openCursors; without it the .pdu file is still written but
        // no index record is added.
        if (xmlWriter != null) {
            try {
                String strDate = cursors[index].getString(cursors[index].getColumnIndex("date"));
                String msgBox = cursors[index].getString(cursors[index].getColumnIndex("msg_box"));
                String read = cursors[index].getString(cursors[index].getColumnIndex("read"));
                String st = cursors[index].getString(cursors[index].getColumnIndex("st"));
                String simId = BackupCommonUtils.getSimSlotFromCursor(cursors[index], context);
                String locked = cursors[index].getString(cursors[index].getColumnIndex("locked"));

                // builder mms xml here
                MmsRecord mmsRecord = new MmsRecord();
                // The record id is the bare file name after the last slash, e.g. 3.pdu, which the
                // restore side appends to its folder path to find the file.
                mmsRecord.setId(pduFileName.subSequence(
                        pduFileName.lastIndexOf("/") + 1, pduFileName.length()).toString());
                mmsRecord.setRead(read);
                // The local date is the date column string with three zeros appended, which is the
                // decimal value times 1000: 1234 becomes 1234000.
                mmsRecord.setLocalDate(strDate + "000");
                mmsRecord.setSt(st);
                mmsRecord.setMsgBox(msgBox);
                mmsRecord.setDate(strDate);
                // The size is the exported PDU's byte count, not a column value.
                mmsRecord.setSize(Integer.toString(pduData.length));
                mmsRecord.setSimId(simId);
                mmsRecord.setLocked(locked);

                xmlWriter.writeRecord(mmsRecord);
            } catch (Exception e) {
                Log.d(TAG, LOG_PREFIX + "recordToXml" + e.getMessage());
                // A failure while building the record closes this box's cursor and returns false;
                // the .pdu file written above stays on disk.
                if (cursors[index] != null) {
                    cursors[index].close();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns null for an index at or beyond the four slots; slots 2 and 3 are always null.
     */
    public Cursor getCursor(int index) {
        if (index >= cursors.length)
        {
            return null;
        }
        return cursors[index];
    }

    /**
     * save mms index info to xml and write xml to sdcard
     * 
     * @param folder file dir with mms inbox&sentbox
     */
    public void saveXmlIndex(String folder) {

        // close all cursors
        for (Cursor mms : cursors) {
            // Cursors are closed before the XML is finished, so no backupPdu call may follow this.
            if (mms != null) {
                mms.close();
            }
        }

        if (xmlWriter != null) {
            // endDocument closes the root mms element, after which getXml returns the whole
            // buffered text.
            xmlWriter.endDocument();
            String resultString = xmlWriter.getXml();
            if (resultString != null) {
                try {
                    // The index is encoded as GBK bytes and written as mms_backup.xml directly
                    // inside folder; an encoding or write IOException is only logged.
                    writeFile(folder, folder + "/mms_backup.xml",
                            resultString.getBytes("GBK"));
                } catch (IOException e) {
                    Log.d(TAG, LOG_PREFIX + e.getMessage());
                }
            }
        }
    }

    /**
     * write file to sdcard, create folder if the folder not exist
     * 
     * @param folder file dir e.g. /mnt/sdcard/zte_backup/1
     * @param filename the file to be written in the folder e.g. 1.pdu
     * @param data file byte code
     */
    public void writeFile(String folder, String filename, byte[] data) throws IOException {
        // Missing folders are created first. filename is a full path that is opened on its own,
        // not joined to folder, and an existing file is overwritten.
        File writeFolder = new File(folder);
        if (!writeFolder.exists()) {
            boolean b = writeFolder.mkdirs();
            Logger.debug("bMkdirs:" + b);
        }
        FileOutputStream opt = new FileOutputStream(filename);
        try {
            opt.write(data);
        } finally {
            opt.close();
        }
    }

    /**
     * Starts a fresh XML document, then queries each box with its own m_type selection and moves
     * each non-null cursor to its first row. Returns true if at least one query gave a cursor,
     * even an empty one. An exception after a cursor is open closes that cursor and returns false
     * at once; one without a cursor is only logged and the loop goes on.
     */
    public boolean openCursors() {
        boolean bResult = false;
        xmlWriter = new MmsXmlWriter();
        if (null != xmlWriter) {
            xmlWriter.startDocument();
        }
        
        for (int i = 0; i < MMS_URIS.length; i ++) {
            try {
                if (MMS_URIS[i].equals(Uri.parse("content://mms/inbox"))) {
                    cursors[i] = context.getContentResolver()
                            .query(MMS_URIS[i], null, "m_type = 132", null, null);
                } else {
                    cursors[i] = context.getContentResolver()
                            .query(MMS_URIS[i], null, "m_type = 128", null, null);
                }
                if (cursors[i] != null) {
                    cursors[i].moveToFirst();                
                    bResult = true;
                }
            } catch (Exception e) {
                Log.d(TAG, LOG_PREFIX + "init" + e.getMessage());
                if (cursors[i] != null) {
                    cursors[i].close();
                    return false;
                }
            }
        }
        
        return bResult;
    }
    
    public int getUriCount()
    {
        return MMS_URIS.length;
    }
    
}
