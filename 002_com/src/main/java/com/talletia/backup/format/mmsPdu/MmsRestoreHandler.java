/*
 * Restores MMS messages from a backup folder. init reads the folder's mms_backup.xml into a list
 * of records and stores the record count. insert1Pdu then takes one record by index and reads its
 * .pdu file. It parses the bytes into the PDU type for the record's box and persists the result
 * through PduPersister. It then writes the saved date, read, locked and SIM values onto the new
 * row. In incremental mode, when this is not the mobile-storage version, a new row that duplicates
 * an existing message is deleted again. init must run before any method that takes an index.
 */
package com.talletia.backup.format.mmsPdu;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.mms.MmsRecord;
import com.talletia.backup.format.mms.MmsXmlParser;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.format.vxx.vmsg.MessageMmsInterface;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MmsRestoreHandler {
	private static final String LogTag = "MmsPduRestoreComposer";
	private static final String MMSTAG="MmsPdu:";
	
	/**
	 * Filled by init; the index given to getPduFileNameByIndex and insert1Pdu is a position in
	 * this list.
	 */
	private ArrayList<MmsRecord> mRecordList;	
	private Context mContext;
	public int mmsPduTotalNum=0;
    /**
     * Only its bDoubleCard and bHasSimId flags are read, in getContentValue.
     */
    MessageMmsInterface mms=new MessageMmsInterface();
	
	public MmsRestoreHandler(Context context) {
		mContext = context;
	}
	
	public boolean init(String folderName) {
        // folderName must end with a separator because the index file name is appended directly. A
        // missing file (null content) gives an empty list and still returns true. An exception
        // returns false and leaves mRecordList as it was. The total is taken from the parser in
        // every case.
        boolean retVal = false;
        MmsXmlParser mmsXmlParser=new MmsXmlParser();
		try {	
            String desDir = null;
            desDir = folderName + "mms_backup.xml";
            String content = CommonFunctions.readXmlFile(desDir);
            if (content != null) {
                mRecordList = mmsXmlParser.parse(content.toString());
            } else {
                mRecordList = new ArrayList<MmsRecord>();
            }
            retVal = true;
		} catch (Exception e) {
			Log.d(LogTag, MMSTAG+"init():" + e.getMessage());
		}
	    setMmsPduTotalNum(mmsXmlParser.recordCount);
        Log.d(LogTag, MMSTAG+"init():" + retVal);
		return retVal;
	}
	
	public void setMmsPduTotalNum(int totalNum){
	    mmsPduTotalNum=totalNum;
	}
	
	public int getMmsPduTotalNum(){
	    return mmsPduTotalNum;
	}
	
	public String getPduFileNameByIndex(int index) {
	    MmsRecord mmsXmlInfo = mRecordList.get(index);
	    return mmsXmlInfo.getId();
	}
	
	public int insert1Pdu(int index, String path)throws IOException {
		// A record whose box has no URI returns OKB_TASK_FAIL without inserting anything. A .pdu
		// file that is missing or lies outside the folder throws IOException to the caller.
		int retVal = CommDefine.OKB_TASK_FAIL;
		// get pduFile name
        MmsRecord mmsXmlInfo = mRecordList.get(index);
        String pudFileName = mmsXmlInfo.getId();
		// get pdu file data
        byte[] pudData = getPduDataFromFile(path, pudFileName);
		
		// get insert uri
		Uri msgUri = getMsgBoxUri(mmsXmlInfo);
		if(null == msgUri || null == pudData){
// skip insert
			Logging.d(path + " is null return");
			return retVal;
		}
		Log.d(LogTag, "msgUri = " + msgUri.toString());
		
	    GenericPdu pdu = null;
	    NotificationInd indConf = null;
	    SendReq sendConf = null;
		// Inbox data is first parsed as a RetrieveConf; if that throws or gives null, the bytes
		// are parsed again as a NotificationInd.
		if (msgUri.equals(Uri.parse("content://mms/inbox"))) {
            boolean bNeedTry = false;	
			try {
                pdu = (RetrieveConf) new PduParser(pudData, true).parse();
            } catch (Exception e) {
            		bNeedTry = true;
            			Logging.d("parse pdu exception mms inbox:" + e.getMessage());
            }finally{
                // not a retrieve conf, parse it as a notification indication
                if (pdu == null || bNeedTry == true) {
            	    	bNeedTry = false;
                    indConf = (NotificationInd)new PduParser(pudData, true).parse();
                }
			}
		} else {
			// Sent, drafts and outbox records are all parsed as SendReq.
			sendConf = (SendReq) new PduParser(pudData, true).parse();
		}

		try {
			// write data to database
			Logging.d("persist start");
			PduPersister persister = PduPersister.getPduPersister(mContext);
			if (msgUri.equals(Uri.parse("content://mms/inbox"))) {
				// msgUri is replaced with the URI of the new row, which the update and the
				// duplicate check below both use.
				msgUri = persister.persist(pdu == null ? indConf : pdu, msgUri, true, false, null);
			} else {
				msgUri = persister.persist(sendConf, msgUri, true, false, null);
			}
			
			Logging.d("pud insert db get url:" + msgUri);
			ContentValues value = getContentValue(mmsXmlInfo);
			// This update must come before the duplicate check, because checkMmsIsExist matches on
			// the date column and must see the backed-up date.
			mContext.getContentResolver().update(msgUri, value, null, null);
			Logging.d("pud update xml info");

			// In incremental mode the row just inserted is removed again when a matching message
			// already exists, and the call still counts as success.
			if ((ApplicationConfig.getInstance().isIncremental())
					&& !ApplicationConfig.getInstance().isMobileStorageVersion()) {
				if (checkMmsIsExist(msgUri)) {
					mContext.getContentResolver().delete(msgUri, null, null);
					Logging.d("delete inserted pud");
				}

            }
			retVal = CommDefine.OKB_TASK_SUCCESS;
		} catch (MmsException e) {
			Logging.d("MmsException" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logging.d("Exception" + e.getMessage());
        }

		return retVal;
	}
	
	/**
	 * read and locked go through Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException, which insert1Pdu turns into OKB_TASK_FAIL. The SIM id is mapped
	 * through getSimID and stored in sub_id, sim_id, both or neither, depending on the two flags.
	 */
	private ContentValues getContentValue(MmsRecord mmsXmlInfo){
		ContentValues value = new ContentValues();
		value.put("date", mmsXmlInfo.getDate());
		value.put("read", Integer.valueOf(mmsXmlInfo.getRead()));
		value.put("locked", Integer.valueOf(mmsXmlInfo.getLocked()));
		String sim_id = mmsXmlInfo.getSimId();
        sim_id = CommonFunctions.getSimID(sim_id, mContext);

		if(mms.bDoubleCard){
			value.put("sub_id", sim_id);
		}
		if(mms.bHasSimId){
			value.put("sim_id", sim_id);
		}
		return value;
	}
	
	//for incremental backup
	private boolean checkMmsIsExist(Uri mmsUri) {
		boolean isExist = false;
		long mmsID = ContentUris.parseId(mmsUri);
		// get mms message in phone based MMS Id
		Cursor mmsCursor = null, mmsNumCursor = null, searchPduCursor = null, searchAddrCursor = null;

		try {
			mmsCursor = mContext.getContentResolver().query(mmsUri, null, null, null, null);
			if (null != mmsCursor && mmsCursor.getCount() >= 1) {
				if (mmsCursor.moveToFirst()) {
					String mmsMsgType = mmsCursor.getString(mmsCursor.getColumnIndex(Mms.MESSAGE_TYPE));
					String mmsDate = mmsCursor.getString(mmsCursor.getColumnIndex(Mms.DATE));
					String msg_box = mmsCursor.getString(mmsCursor.getColumnIndex(Mms.MESSAGE_BOX));
					String tr_id = mmsCursor.getString(mmsCursor.getColumnIndex(Mms.TRANSACTION_ID));

					closeCursor(mmsCursor);
					String msgAddrSelection = "type=137";
					if (msg_box.equals(String.valueOf(Mms.MESSAGE_BOX_INBOX))) {
						msgAddrSelection = "type=137";
					} else if (msg_box.equals(String.valueOf(Mms.MESSAGE_BOX_SENT))) {
						msgAddrSelection = "type=151";
					} else {
						return false;
					}

					// Get phone number from mms message
					mmsNumCursor = mContext.getContentResolver().query(Uri.parse("content://mms/" + String.valueOf(mmsID) + "/addr"), // URI
							null, msgAddrSelection, null, null);
					if (null != mmsNumCursor && mmsNumCursor.getCount() >= 1) {
						if (mmsNumCursor.moveToFirst()) {
							String phoneNumber = mmsNumCursor.getString(mmsNumCursor.getColumnIndex("address"));

							closeCursor(mmsNumCursor);
                            // Get corresponding mms message in phone based on
                            // MMS ID
							String selection = Mms._ID + " !=" + mmsID + " AND " 
											 + Mms.MESSAGE_TYPE + " =" + mmsMsgType + " AND "
											 + Mms.DATE + " =" + mmsDate + " AND " 
											 + Mms.MESSAGE_BOX + " =" + msg_box + " AND "
											 + Mms.TRANSACTION_ID + " =?";
							String[] projection = new String[] { Mms._ID };
							searchPduCursor = mContext.getContentResolver().query(Uri.parse("content://mms/"), projection, selection,
									new String[] { String.valueOf(tr_id) }, null);

							if (searchPduCursor != null && searchPduCursor.getCount() >= 1) {
								if (searchPduCursor.moveToFirst()) {
									msgAddrSelection = msgAddrSelection + " AND address=?";
									String[] addrArgs = new String[] { String.valueOf(phoneNumber) };
									while (!searchPduCursor.isAfterLast()) {
										String curMmsID = searchPduCursor.getString(searchPduCursor.getColumnIndex(Mms._ID));
										searchAddrCursor = mContext.getContentResolver().query(Uri.parse("content://mms/" + String.valueOf(curMmsID) + "/addr"), null,
												                                               msgAddrSelection, addrArgs, null);
										if (searchAddrCursor != null
												&& searchAddrCursor.getCount() > 0) {
											return true; // mms is exist
										}
										closeCursor(searchAddrCursor);
										searchPduCursor.moveToNext();
									}
									isExist = false;
								}
							} else {
								isExist = false;
							}
						}
					} else {
						isExist = false;
					}
				}
			} else {
				isExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isExist = false;
		} finally {
			closeCursor(mmsCursor);
			closeCursor(mmsNumCursor);
			closeCursor(searchPduCursor);
			closeCursor(searchAddrCursor);
		}
		return isExist;
	}
	
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Checks containment before existence, so a name that points outside the folder is rejected
	 * even if the file exists. The buffer is sized from file.length() and filled by a single read
	 * call.
	 */
	private byte[] getPduDataFromFile(String path,String pudFileName) throws IOException {
		File file = new File(path + pudFileName);
		if (!isInsideFolder(path, file)) {
			Logging.e("Pud " + pudFileName + " is outside the backup folder.");
			throw new IOException("Pud " + pudFileName + " is outside the backup folder.");
		}
		if (!file.exists()) {
			Logging.e("Pud " + pudFileName + " is not exist.");
			throw new IOException("Pud " + pudFileName + " is not exist.");
		}
		int c = 0;
		byte[] fileBuffer = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		ByteBuffer byteBuf = ByteBuffer.wrap(fileBuffer);
		
		c = fis.read(fileBuffer);
		if(c != -1){
			byteBuf.put(fileBuffer, 0, c);
		}
		// The returned array is fileBuffer itself; the put call only copies its first c bytes onto
		// themselves.
		byte[] byteResult = byteBuf.array();
		fis.close();
		
		return byteResult;
	} 
	
	/**
	 * Appending "x" and taking the parent gives the folder itself: "/bk/mms/" yields base
	 * "/bk/mms/", and a name "../a.pdu" resolves to "/bk/a.pdu" and is rejected. The trailing
	 * separator keeps a sibling such as "/bk/mms2/" from passing as inside "/bk/mms".
	 */
	private boolean isInsideFolder(String path, File file) throws IOException {
		File baseDir = new File(path + "x").getAbsoluteFile().getParentFile();
		if (baseDir == null) {
			return false;
		}
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Maps the record's msg_box value to the matching box URI for inbox, sent, drafts or outbox;
	 * any other value gives null, which makes insert1Pdu skip the record.
	 */
	private Uri getMsgBoxUri(MmsRecord mmsXmlInfo) {
		Uri uri;
		
		String msgBox = mmsXmlInfo.getMsgBox();
		if (msgBox.equals(String.valueOf(Mms.MESSAGE_BOX_INBOX))) {
			uri = Uri.parse("content://mms/inbox");
		} else if (msgBox.equals(String.valueOf(Mms.MESSAGE_BOX_SENT))) {
			uri = Uri.parse("content://mms/sent");
		} else if (msgBox.equals(String.valueOf(Mms.MESSAGE_BOX_DRAFTS))) {
			uri = Uri.parse("content://mms/drafts");
		} else if (msgBox.equals(String.valueOf(Mms.MESSAGE_BOX_OUTBOX))) {
			uri = Uri.parse("content://mms/outbox");
		} else {
			uri = null;
		}	

		return uri;
	}
	
}
