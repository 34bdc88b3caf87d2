/*
 * Turns SMS records into inserts into the Android SMS content provider. Each record is described
 * in an XML string and paired with raw PDU bytes. The constructor parses the XML into a list of
 * MmsRecord entries. The caller then calls insert1Pdu with a 1-based index for each record: it
 * decodes the PDU, merges it with the record's date, read flag and box type, and queues an insert
 * that is applied in batches. mboxType is shared state that parsePdu writes and insert1Pdu reads
 * right after. onStart deletes existing messages and should come before any insert.
 */
package com.talletia.backup.composer.sms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.backup.common.ExternalCode;
import com.talletia.backup.common.Logging;
import com.talletia.backup.format.mms.MmsRecord;
import com.talletia.backup.format.mms.MmsXmlParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class SmsRestoreHandler 
{
	private final Context mContext;
	private ArrayList<ContentProviderOperation> mOperationList;
	/**
	 * Holds the box type of the PDU just parsed; box type 1 to 4 maps to mSmsUri index 0 to 3, so
	 * "2" inserts into sent.
	 */
	private int mboxType;
	/**
	 * Used as the cutoff for the date-based delete in deleteAllPhoneSms.
	 */
	private long mTime;
	
	protected ArrayList<MmsRecord> mRecordList;
	protected String xmlFile = null;
	private String LogTag = "SmsRestoreHandler";
	private static final int MAX_OPERATIONS_PER_BATCH = 20;
	private static final String SMSTAG = "SMS:";
	/**
	 * The order must match box types 1 to 4, since insert1Pdu looks up mboxType - 1.
	 */
	private static final Uri[] mSmsUri = { 
        Uri.parse("content://sms/inbox"),
        Uri.parse("content://sms/sent"),
        Uri.parse("content://sms/draft"),
        Uri.parse("content://sms/outbox")};
	
	public static class Type {
        public static class Message {
            public static final String SMS_URI_ALL = "content://sms/";
            public static final String SMS_URI_INBOX = "content://sms/inbox";
            public static final String SMS_URI_DRAFT = "content://sms/draft";
            public static final String SMS_URI_OUTBOX = "content://sms/outbox";
            public static final String SMS_URI_QUEUED = "content://sms/queued";
            public static final String SMS_URI_SEND = "content://sms/sent";
            public static final String SMS_URI_FAILED = "content://sms/failed";
            public static final String SMS_URI_CONVER = "content://sms/conversations/";
            public static final String SMS_URI_UPDATE_THREAD = "content://mms-sms/updateAllThreads";
            
        }
    }
	
	public SmsRestoreHandler(Context ct, String xml){
		mContext = ct;
		xmlFile = xml;
		init();
	}
	
	/**
	 * Replaces the pending operation list. A null xml gives an empty record list and a node count
	 * of 0. On a parse exception mRecordList keeps its old value, which is null on the first call,
	 * and false is returned; the constructor ignores that result.
	 */
	public boolean init(){
		boolean ret = false;
		mOperationList = new ArrayList<ContentProviderOperation>();
		MmsXmlParser mmsXmlParser = new MmsXmlParser();
		try{
			if(null != xmlFile){
				mRecordList = mmsXmlParser.parse(xmlFile);
			}else{
				mRecordList = new ArrayList<MmsRecord>();
			}
			ret = true;
		}catch(Exception e){
			// parse failure is reported through the return value
			Log.e(LogTag, SMSTAG + "parse failed", e);
		}
		return ret;
	}
    
	public ArrayList<MmsRecord> getRecordList(){
		return mRecordList;
	}
	
	public int getNodeCount(){
		int ret = 0;
		
		if(null != mRecordList){
			ret = mRecordList.size();
		}
		
		return ret;
	}
	
	/**
	 * index is 1-based. Returns false for a null buffer or record list, or for a PDU that cannot
	 * be decoded, and true once the insert is queued or the batch is applied.
	 */
	public boolean insert1Pdu(byte[] commentBuffer, int index){
		boolean ret = false;
		int totalNum = getNodeCount();
		
		if(null == commentBuffer || null == mRecordList){
			ret = false;
		}else if(null != commentBuffer){
			MmsRecord mxi = mRecordList.get(index-1);
			
			ContentValues mValues = parsePdu(commentBuffer, mxi);
            if(null != mValues){
            	if(index > totalNum) {
  			      mValues.remove("import_sms");
                 }
                ContentProviderOperation.Builder builder;
                builder = ContentProviderOperation.newInsert(mSmsUri[mboxType - 1]);
                builder.withValues(mValues);
                mOperationList.add(builder.build());

                // flush the batch every MAX_OPERATIONS_PER_BATCH records and at the last one
                if((index % MAX_OPERATIONS_PER_BATCH == 0) || (index >= totalNum)){
                	if(mOperationList.size() > 0){
            			try{
            				mContext.getContentResolver().applyBatch("sms",mOperationList);
            			}catch(Exception e){
            				Log.e(LogTag, SMSTAG + "applyBatch failed", e);
            				return false;
            			}
            			finally{
            				mOperationList.clear();
            			}
            		}
                	ret = true;
                }else{
                	ret = true;
                }
            }
		}
		
		return ret;
	}
	
	/**
	 * For box "1" the originating address is used; for other boxes the destination address comes
	 * from ExternalCode. A NoSuchMethodError from that call is logged, and an empty address
	 * becomes "unknown".
	 */
	private ContentValues extractContentValues(SmsMessage sms,String boxType) {
        ContentValues values = new ContentValues();

        values.put("protocol", sms.getProtocolIdentifier());

        // The subject is stored only when the pseudo subject is non-empty.
        if (sms.getPseudoSubject().length() > 0) {
            values.put("subject", sms.getPseudoSubject());
        }

        String address = "";
        if(boxType.equals("1")){
        	address = sms.getDisplayOriginatingAddress();
        }else{
        	try{
        		address = ExternalCode.getDestinationAddress(sms);
        	}catch(NoSuchMethodError e){
        		Logging.e(SMSTAG + e.getMessage());
        	}
        }
        if(TextUtils.isEmpty(address)){
        	address = "unknown";
        }
        values.put("address", address);
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", sms.getServiceCenterAddress());

        return values;
    }
	
	/**
	 * Tries the GeminiSmsMessage class by reflection with 0 as the second argument; any failure,
	 * including a missing class, returns null so parsePdu falls back to SmsMessage.createFromPdu.
	 */
	private SmsMessage geminiSmsCreateFromPduByReflection(byte[] pdu) {
		SmsMessage sms = null;
		try {
			Class<?> smsMessage = Class.forName("android.telephony.gemini.GeminiSmsMessage");
			Method m = smsMessage.getMethod("createFromPdu", byte[].class, int.class);
			sms = (SmsMessage) m.invoke(null, pdu, 0);
			
			if (sms == null) {
				Logging.d("geminiSmsCreateFromPduByReflection create SmsMessage from pdu");
				sms = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sms = null;
		}
		
		return sms;
	}
	
	/**
	 * An empty box string counts as box 1. The stored PDU's first byte is dropped before decoding,
	 * and an ArrayIndexOutOfBoundsException while decoding yields null values.
	 */
	private ContentValues parsePdu(byte[] pdu, MmsRecord mxi) {
		ContentValues values = null; 
		if(null == mxi){
			return null;
		}
		String date = mxi.getDate();
		String read = mxi.getRead();
		String boxType = mxi.getMsgBox();
		mboxType = 1;
		if(boxType.length() > 0){
			mboxType = Integer.valueOf(boxType);
		}
 
		try{
			
		// skip the leading byte of the stored pdu
		byte[] tmppdu = Arrays.copyOfRange(pdu, 1, pdu.length);
		SmsMessage sms = null;

			sms = geminiSmsCreateFromPduByReflection(tmppdu);
			if (sms == null)
		sms = SmsMessage.createFromPdu(tmppdu);
		
		if (null != sms) {
			values = extractContentValues(sms,boxType);
			values.put("body", sms.getDisplayMessageBody());
			values.put("read", read);
			values.put("seen", "0");
			values.put("date", date);
			values.put("type", boxType);
		} else {
			Log.d(LogTag, SMSTAG + "createFromPdu is null");
		}
		}catch(ArrayIndexOutOfBoundsException e){
			Log.d(LogTag, SMSTAG + "out of bounds");
		}
		return values;
	}
	
	/**
	 * Runs two deletes: every message whose type is not 1, then every message dated before mTime.
	 * Returns false only when there is no context.
	 */
	private boolean deleteAllPhoneSms() {
		boolean ret = false;

		if (null != mContext) {
			long t = System.currentTimeMillis();
			Log.d(LogTag, SMSTAG + "begin delete:" + t);

			int smsDeleteCount = 0;
			int wappushDeleteCount = 0;
			smsDeleteCount = mContext.getContentResolver()
					.delete(Uri.parse("content://sms/"), "type <> ?",
							new String[] { Long.toString(1) });

			smsDeleteCount += mContext
					.getContentResolver()
					.delete(Uri.parse("content://sms/"), "date < ?",
							new String[] { Long.toString(mTime) });

			Log.d(LogTag, SMSTAG + "deleteAllPhoneSms():" + smsDeleteCount
					+ " sms deleted!" + wappushDeleteCount + "wappush deleted!");
			ret = true;
			t = System.currentTimeMillis();
			Log.d(LogTag, SMSTAG + "end delete:" + t);
		}

		return ret;
	}
	
	/**
	 * Inserts must come after this call, since the type-based delete would also remove restored
	 * non-inbox messages.
	 */
	public void onStart() {
		deleteAllPhoneSms();

		Log.d(LogTag, SMSTAG + "onStart()");
    }
    
    /**
     * After this, mOperationList is null until init builds it again.
     */
    public void onEnd() {
    	if (mOperationList != null) {
    		mOperationList = null;
		}
    }
}
