/*
 * Backs up MMS messages from the inbox and sent boxes. Each message is loaded through PduPersister
 * and composed back into raw PDU bytes. Those bytes are written as a numbered .pdu file and
 * described by one record in an XML index. init() must run first: it starts the XML document and
 * opens one cursor per box at its first row. The caller then takes each box cursor from
 * getBoxCursor and calls backup1Mms for the current row; backup1Mms does not move the cursor, and
 * recordToXml relies on the pduMid bytes and the mMmsIdx counter it shares with that method. onEnd
 * closes the cursors and saves the finished index as mms_backup.xml.
 */
package com.talletia.backup.format.mmsPdu;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.talletia.backup.format.mms.MmsRecord;
import com.talletia.backup.format.mms.MmsXmlWriter;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MmsBackupHandler {
	private static final String LogTag = "MmsPDUBackupComposer";
	private static final String MMSTAG="Mms:";
	/**
	 * Composed bytes of the message being backed up; backup1Mms sets it and recordToXml uses it
	 * for the file content and the size attribute.
	 */
	private byte[] pduMid;

	private Context mContext;
	private MmsXmlWriter mXmlComposer;
	/**
	 * The position in this array is the idx taken by backup1Mms, getBoxCursor and mMmsCur.
	 */
	private static final Uri[] mMmsUri = {
	// Mms.Inbox.CONTENT_URI, Mms.Sent.CONTENT_URI
			Uri.parse("content://mms/inbox"), Uri.parse("content://mms/sent") };
	/**
	 * One cursor per box; init fills only the first mMmsUri.length slots.
	 */
	private Cursor[] mMmsCur = { null, null, null, null };
	/**
	 * Running file counter shared by all boxes, so files are named 0.pdu, 1.pdu, … and never
	 * repeat within one handler.
	 */
	private int mMmsIdx;
	
	/**
	 * Results of backup1Mms: SUCCESS (0) means written, CONTINUE (1) means skipped because no
	 * address matched, FAIL (-1) means not written.
	 */
	public static final int HANDLER_SUCCESS = 0;
	public static final int HANDLER_CONTINUE = HANDLER_SUCCESS+1;
	public static final int HANDLER_FAIL = HANDLER_SUCCESS-1;
	
	public MmsBackupHandler(Context context) {
		mContext = context;
	}

	// init cursor for mms query database
	public boolean init() {

        // Returns true if at least one box cursor was opened. The inbox query keeps only
        // retrieve-conf rows and the sent query keeps only send-req rows. If an exception occurs
        // after a cursor was opened, that cursor is closed and false is returned at once.
        boolean retVal = false;

		if (null != (mXmlComposer = new MmsXmlWriter())) {
			mXmlComposer.startDocument();
		}
		for (int i = 0; i < mMmsUri.length; i++) {
			try {
				String selection;
				if (mMmsUri[i].equals(Uri.parse("content://mms/inbox"))) {
					selection = "m_type = " + PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
					mMmsCur[i] = mContext.getContentResolver().query(mMmsUri[i],
							null, selection, null, null);
				} else {
					selection = "m_type = " + PduHeaders.MESSAGE_TYPE_SEND_REQ;
					mMmsCur[i] = mContext.getContentResolver().query(mMmsUri[i],
							null, selection, null, null);
				}
				if (mMmsCur[i] != null) {
					// On an empty result moveToFirst leaves the cursor with no row, but init still
					// reports success.
					mMmsCur[i].moveToFirst();
                    retVal=true;
				}
			} catch (Exception e) {
				Log.d(LogTag, MMSTAG+"init" + e.getMessage());
				if (mMmsCur[i] != null) {
					mMmsCur[i].close();
					return false;
				}
			}
		}
		return retVal;
	}

    public int backup1Mms(String folderName, int idx, String phoneNum){
        // With a null phoneNum every message is backed up. Otherwise the message's addr table is
        // searched for phoneNum or "+86"+phoneNum, and a message with no match returns
        // HANDLER_CONTINUE without writing anything.
        int retVal = HANDLER_FAIL;

        int tempID = mMmsCur[idx].getInt(mMmsCur[idx].getColumnIndex("_id"));

        // The do/while(false) is a breakable block: each break goes on to the backup steps, and
        // only the path with no matching address reaches the early return. A failing address query
        // also breaks, so that message is backed up.
        do{
            if (null == phoneNum) {
                // no need to check address
                break;
            }
            Cursor cursor = null;
            String MSG_ADDR_SELECTION = "address = ? OR address = ?";
            String[] selectionArgs = { phoneNum, "+86" + phoneNum };
            try {
                cursor = mContext.getContentResolver().query(Uri.parse("content://mms/" + tempID + "/addr"),
                        null, MSG_ADDR_SELECTION, selectionArgs, null);

                // the message involves the number, so back it up
                if(cursor != null && cursor.getCount() != 0){
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            retVal = HANDLER_CONTINUE;
            return retVal;
        }while(false);

        Uri realUri = ContentUris.withAppendedId(mMmsUri[idx], tempID);
        Log.d(LogTag, MMSTAG+"id:"+tempID+",realUri:"+realUri);
        pduMid = null;

        PduPersister persister = PduPersister.getPduPersister(mContext);
        try {
            if (mMmsUri[idx].equals(Uri.parse("content://mms/inbox"))) {
                int type = mMmsCur[idx].getInt(mMmsCur[idx].getColumnIndex("m_type"));
                Log.d(LogTag, MMSTAG+"inbox,m_type:"+type);
                if (type == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
                    NotificationInd nPdu = (NotificationInd) persister.load(realUri);
                    pduMid = new PduComposer(mContext, nPdu).make();
                } else if (type == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF) {
                    RetrieveConf rPdu = (RetrieveConf) persister.load(realUri);
                    pduMid = new PduComposer(mContext, rPdu).make();
                } else {
                    pduMid = null;
                    Log.d(LogTag, MMSTAG+"pduMid:null");
                }
            } else {
                SendReq sPdu = (SendReq) persister.load(realUri);
                pduMid = new PduComposer(mContext, sPdu).make();
            }

            if(pduMid != null){
                if(recordToXml(folderName, idx)){
                    retVal = HANDLER_SUCCESS;
                }
            }
        } catch (Exception e) {
            Log.e(LogTag, "Exception:" + e.getMessage());
            if (mMmsCur[idx] != null) {
                mMmsCur[idx].close();
            }
        }

        return retVal;
    }

    public Cursor getBoxCursor(int idx){
        return (idx >= mMmsCur.length)? null:mMmsCur[idx];
    }

    public int getBoxCount(){
        return mMmsUri.length;
    }

	/**
	 * The file name is folderName with the counter appended directly, so folderName must end with
	 * a separator: "/bk/mms/" with counter 3 gives "/bk/mms/3.pdu". Returns false if the write
	 * fails. Returns true when there is no XML writer. If a column read fails, it closes the box
	 * cursor and returns false.
	 */
	private boolean recordToXml(String folderName, int idx) {

        boolean retVal = true;

		String fileName = folderName + Integer.toString(mMmsIdx++) + ".pdu";
		Log.d(LogTag, "FileName:" + fileName);

        try {
            // A write failure is logged and no index record is added.
            createFile(folderName, fileName, pduMid);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        Log.d(LogTag, MMSTAG+"implenmentComposeneBackupInfo() addFile:"+fileName + " success");

        if(null == mXmlComposer){
            return retVal;
        }

		try {
			String date = mMmsCur[idx].getString(mMmsCur[idx]
					.getColumnIndex("date"));
			String msgBox = mMmsCur[idx].getString(mMmsCur[idx]
					.getColumnIndex("msg_box"));
			String isRead = mMmsCur[idx].getString(mMmsCur[idx]
					.getColumnIndex("read"));
			String st = mMmsCur[idx].getString(mMmsCur[idx].getColumnIndex("st"));

            String simID = CommonFunctions.getCardID(mMmsCur[idx], mContext);

            String isLocked = mMmsCur[idx].getString(mMmsCur[idx]
                    .getColumnIndex("locked"));

            MmsRecord record = new MmsRecord();

            // Only the part after the last "/" is stored (for example "3.pdu"), so the restore
            // side can join it to its own folder path.
            record.setId(fileName.subSequence(fileName.lastIndexOf("/") + 1,
                    fileName.length()).toString());
            record.setRead(isRead);
            // Appends three zeros to the date string, so "1700000000" becomes "1700000000000",
            // turning a seconds value into milliseconds.
            record.setLocalDate(date+"000");
            record.setSt(st);
            record.setMsgBox(msgBox);
            record.setDate(date);
            record.setSize(Integer.toString(pduMid.length));
            record.setSimId(simID);
            record.setLocked(isLocked);

            mXmlComposer.writeRecord(record);

		} catch (Exception e) {
			Log.d(LogTag, MMSTAG+"recordToXml" + e.getMessage());
			if (mMmsCur[idx] != null) {
				mMmsCur[idx].close();
				retVal = false;
			}
		}

		return retVal;
	}
	
	/**
	 * Creates the Path directories if they are missing, then writes Bytes to file. file is a full
	 * path and does not resolve against Path. An existing file is overwritten.
	 */
	public void createFile(String Path, String file, byte[] Bytes) throws IOException {
    	File dir = new File(Path);
    	
		if (!dir.exists()) {
			boolean bMkdirs = dir.mkdirs();
			Logging.i("bMkdirs:" + bMkdirs);
		}	
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(Bytes);
		} finally {
			fos.close();
		}
	}

	/**
	 * Closes every box cursor, then ends the XML document and writes it as GBK-encoded bytes to
	 * folderName + "/mms_backup.xml". A write failure is only logged.
	 */
	public void onEnd(String folderName) {
		for (Cursor cursor : mMmsCur) {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (mXmlComposer != null) {
			mXmlComposer.endDocument();
			String msgXmlInfo = mXmlComposer.getXml();
			if(msgXmlInfo != null){
				String fileName = null;
				try {
	                 fileName = folderName + "/mms_backup.xml";
                     createFile(folderName, fileName, msgXmlInfo.getBytes("GBK"));
                } catch (IOException e) {
                    Log.d(LogTag, MMSTAG+e.getMessage());
                }
			}
		}
	}
}
