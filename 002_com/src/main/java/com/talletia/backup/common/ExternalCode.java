/*
 * Static helpers that connect the app to platform storage and MMS PDU APIs. Two methods scan the
 * StorageManager volume list for the path of the first removable or the first non-removable
 * volume, and getVolumeState reads the mount state of a path. export1Pdu loads a stored message
 * through PduPersister and encodes it to raw PDU bytes with PduComposer. insetPdu does the
 * reverse: it parses raw bytes with PduParser and persists them under a box URI. Each PDU method
 * gets its own PduPersister and releases it in a finally block.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ExternalCode
{
    public static final int UTF_8 = 106;
    
    public static String getVolumeState(StorageManager sStorageManager, String mountPoint)
    {
        // Starts empty so that a failed lookup returns an empty string rather than null; the
        // exception is only logged.
        String mountState = "";
        try
        {
            mountState = sStorageManager.getVolumeState(mountPoint);
        }
        catch (Exception e)
        {
            Log.e("ExternalCode", "Failed to get volume state", e);
        }
        return mountState;
    }
    
    public static String getRemovableCardPath(Context context)
    {
        StorageManager sStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = sStorageManager.getVolumeList();
        // Stays null when the volume list is null or holds no removable volume; otherwise the loop
        // returns the path of the first removable volume in list order.
        String path = null;
        if (storageVolumes != null)
        {
            int count = storageVolumes.length;
            for (int i = 0; i < count; i++)
            {
                if (storageVolumes[i].isRemovable())
                {
                    return storageVolumes[i].getPath();
                }
            }
        }
        return path;
    }
    
    public static String getUnRemovableCardPath(Context context)
    {
        String phoneStoragePath = null;
        StorageManager sStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = sStorageManager.getVolumeList();
        // Takes the first non-removable volume in list order; if every volume is removable the
        // result stays null.
        for(int i = 0;i<storageVolumes.length;i++)
        {
            if(!storageVolumes[i].isRemovable())
            {
                phoneStoragePath = storageVolumes[i].getPath();
                break;
            }
        }
        return phoneStoragePath;
    }
    
    public static String getMimeName(int mibEnumValue) throws UnsupportedEncodingException
    {
        return CharacterSets.getMimeName(mibEnumValue);
    }
    
    public static String getDestinationAddress(SmsMessage msg)
    {
        return msg.getRecipientAddress();
    }
    
    /**
     * Parses raw PDU bytes and persists them under msgUri, returning the URI the persister gives
     * back. Only the exact inbox URI gets inbox handling; any other URI is parsed as an outgoing
     * SendReq, and a parse or cast failure on that path propagates to the caller.
     */
    public static Uri insetPdu(byte[] pudData, Uri msgUri, Context mContext)
        throws Exception
    {
        GenericPdu genericPdu = null;
        NotificationInd ipdu = null;
        SendReq sendReq
            = null;

        Log.d("insetPdu", "msgUri = " + msgUri.toString());

        if (msgUri.equals(Uri.parse("content://mms/inbox")))
        {
            try
            {
                // The cast is inside the try, so bytes that fail to parse, or that parse to
                // another PDU type, leave genericPdu null.
                genericPdu = (RetrieveConf) (new PduParser(pudData, true)).parse();
            }
            catch (Exception ex)
            {
                Logging.d("parse pdu exception mms inbox:"+ex.getMessage());
            }
            // not a retrieved message: fall back to a notification indication
            if (genericPdu == null)
            {
                ipdu = (NotificationInd) (new PduParser(pudData, true)).parse();
            }
        }
        else
        {
            sendReq = (SendReq) (new PduParser(pudData, true)).parse();
        }
        PduPersister p = PduPersister.getPduPersister(mContext);
        
        Uri savePduUri = null;
        try
        {
        if (msgUri.equals(Uri.parse("content://mms/inbox")))
        {
            // When the configured MMS format is not "PDU" and cloud support is off, persist is
            // invoked by reflection; otherwise the same five arguments go to a direct call. On
            // both paths the thread-id flag is true and the group flag is false.
            if (!ApplicationConfig.getInstance().getMmsFormat().equals("PDU")
                && !ApplicationConfig.getInstance().isSupportcloud())
            {
                if (genericPdu != null)
                {
                    savePduUri = callPersistByReflection(p, genericPdu, msgUri, true, false, null);
                }
                else
                {
                    savePduUri = callPersistByReflection(p, ipdu, msgUri, true, false, null);
                }
            }
            else
            {
                if (genericPdu != null)
                {
                    savePduUri = p.persist(genericPdu, msgUri, true, false, null);
                }
                else
                {
                    savePduUri = p.persist(ipdu, msgUri, true, false, null);
                }
            }
        }
        else
        {
        	
            if (!ApplicationConfig.getInstance().getMmsFormat().equals("PDU")
                && !ApplicationConfig.getInstance().isSupportcloud())
            {
                savePduUri = callPersistByReflection(p, sendReq, msgUri, true, false, null);
            }
            else
            {
              
                savePduUri = p.persist(sendReq, msgUri, true, false, null);
            }
        }
        }
        finally
        {
            // The persister is released whether persisting succeeds or throws. Parsing runs before
            // this try, so a parse failure exits before the persister is obtained.
            if (p != null)
            {
                p.release();
            }
        }
        return savePduUri;
    }
    
    /**
     * Looks up PduPersister.persist(GenericPdu, Uri, boolean, boolean, HashMap) by name and
     * invokes it on persister. Any failure, whether the lookup or the call throws, is printed and
     * yields null, so callers cannot tell a failure apart from a null result.
     */
    public static Uri callPersistByReflection(PduPersister persister, GenericPdu pdu, Uri destUrl,
        boolean createThreadId, boolean groupMmsEnabled, HashMap<Uri, InputStream> preOpenedFiles)
    {
        Uri result = null;
        try
        {
            Class<?> c = Class.forName("com.google.android.mms.pdu.PduPersister");
            @SuppressWarnings({"rawtypes" })
            Class[] callingConvention = new Class[] {GenericPdu.class, Uri.class, boolean.class, boolean.class,
                HashMap.class};
            
            Method persistMethod = c.getMethod("persist", callingConvention);
            result = (Uri) persistMethod.invoke(persister, pdu, destUrl, createThreadId, groupMmsEnabled, preOpenedFiles);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Reads the message at realUri and encodes it as PDU bytes. For inbox messages the cursor must
     * already be on the message's row, because m_type is read from it: 130 is loaded as a
     * NotificationInd, 132 as a RetrieveConf, and any other type returns null. Non-inbox messages
     * are always loaded as a SendReq.
     */
    public static byte[] export1Pdu(Context mContext, Uri realUri, Cursor mMmsCur, boolean isInbox)
        throws Exception
    {
        
        byte[] pduMid;
        PduPersister p = PduPersister.getPduPersister(mContext);
        try
        {
            if (isInbox)
            {
                int type = mMmsCur.getInt(mMmsCur.getColumnIndex("m_type"));
                Log.d("export1Pdu", "inbox,m_type:" + type);
                if (type == 130)
                {
                    NotificationInd nPdu = (NotificationInd) p.load(realUri);
                    pduMid = new PduComposer(mContext, nPdu).make();
                }
                else if (type == 132)
                {
                    
                    RetrieveConf rPdu = (RetrieveConf) p.load(realUri);
                    pduMid = new PduComposer(mContext, rPdu).make();
                }
                else
                {
                    pduMid = null;
                    Log.d("export1Pdu", "pduMid:null");
                }
            }
            else
            {
                SendReq sPdu = (SendReq) p.load(realUri);
                pduMid = new PduComposer(mContext, sPdu).make();
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (p != null)
            {
                p.release();
            }
        }
        
        return pduMid;
    }
}
