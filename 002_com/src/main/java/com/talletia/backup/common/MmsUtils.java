/*
 * Moves MMS messages between raw PDU bytes and the system MMS store, and looks up storage volume
 * paths. insertPduToUri parses bytes and persists them under a folder URI; exportPduBytes loads a
 * stored message and composes it back into bytes. Both get a PduPersister and release it in a
 * finally block.
 */
package com.talletia.backup.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

public class MmsUtils {
	
	public static final int utf8Charset = CharacterSets.UTF_8;
	
	/**
	 * Only the exact inbox URI gets the received-message parse; any other URI is parsed and cast
	 * as a sent request.
	 */
	public static Uri insertPduToUri(byte[] pduBuf,Uri msgUri,Context context) throws MmsException {
		
		GenericPdu pdu = null;
		SendReq send = null;
        NotificationInd ind = null;
        Log.d("insetPdu", "msgUri = "+msgUri.toString());
        
        if(msgUri.equals(Uri.parse("content://mms/inbox"))){
            RetrieveConf retrieve = null;
            try {
                // A cast failure or parse error is caught here and leaves retrieve null, which
                // triggers the notification parse below.
                retrieve = (RetrieveConf)new PduParser(pduBuf, true).parse();
            }
            catch(Exception e){
                Logger.e("parse pdu exception mms inbox:" + e.getMessage());
            }
            finally {
                // not a retrieved message: parse it as a notification
                if (retrieve == null) {		        
                    ind = (NotificationInd)new PduParser(pduBuf, true).parse();
                }
            }
            pdu = retrieve;
        }
		else{
			send = (SendReq)new PduParser(pduBuf, true).parse();
		}	    		
		PduPersister persister = PduPersister.getPduPersister(context);
		Uri uri = null;
		try {
			// A parsed retrieved message is stored if there is one, otherwise the notification;
			// either way it is persisted into msgUri.
			if(msgUri.equals(Uri.parse("content://mms/inbox")))
				uri = persister.persist(pdu != null?pdu:ind, msgUri, true, false, null);
			else
				uri = persister.persist(send, msgUri, true, false, null);
		}
		finally {
			if(persister != null) {
				persister.release();
			}
		}
		return uri;
	}
	
	public static String getMimeNameById(int charSetId) {
		try {
			return CharacterSets.getMimeName(charSetId);
		} catch (UnsupportedEncodingException e) {
			return null; // an id that names no charset
		}
	}

	/**
	 * Returns the path of the first removable volume in the storage manager's list, or null when
	 * there is none or the list is null.
	 */
	public static String getRemovableStoragePath(Context context) {
		StorageManager storage
		= (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] store = storage.getVolumeList();
		if (store != null) {
			for (int i=0; i<store.length; i++) {
				if (store[i].isRemovable()) {
					return store[i].getPath();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public static String getVolumeState(StorageManager storage, String path) {
		return storage.getVolumeState(path);
	}

	public static String getSmsDestination(SmsMessage sms)
	{
		return sms.getRecipientAddress();
	}

    /**
     * The cursor must already sit on the row for uri, since its m_type column picks the PDU class
     * for inbox messages.
     */
    public static byte[] exportPduBytes(Context context,Uri uri,Cursor smsCursor,boolean isInbox) throws MmsException {
		PduPersister persister = PduPersister.getPduPersister(context);
		PduComposer composer = null;
		byte[] pduMid = null;
		try {
			if(isInbox) {
				int mtype = smsCursor.getInt(smsCursor.getColumnIndex("m_type"));
				Log.d("export1Pdu", "inbox,m_type:"+mtype);
				// In the MMS encapsulation, 0x82 is a notification indication and 0x84 a retrieve
				// confirmation; any other inbox type exports as null.
				if(mtype == 0x82){
					NotificationInd ind = (NotificationInd)persister.load(uri); 
	                composer = new PduComposer(context,ind);
	                pduMid = composer.make();
				} else if(mtype == 0x84) {
					RetrieveConf retrieve = (RetrieveConf)persister.load(uri); 
	                composer = new PduComposer(context,retrieve);
	                pduMid = composer.make();
				} else {
					pduMid = null;
					Log.d("export1Pdu", "pduMid:null");
				}
			} else {
				// Messages outside the inbox are loaded as send requests.
				SendReq send = (SendReq)persister.load(uri); 
		        composer = new PduComposer(context,send);
	            pduMid = composer.make();
			}
		}
		catch (Exception e){
			throw e;
		}
		finally{
			if(persister != null) {
				persister.release();
			}
		}
		return pduMid;
	}

	 /**
	  * Unlike the removable lookup, this loop keeps overwriting its result, so the last
	  * non-removable volume in the list wins; it returns null if there is none.
	  */
	 public static String getInternalStoragePath(Context context) {
	        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	        StorageVolume[] store = storage.getVolumeList();
	        String intStorage = null;
	        for(int i=0;i<store.length;i++) {
	            if(!store[i].isRemovable())
	                intStorage = store[i].getPath();
	        }
	        return intStorage;
	    }
	
}
