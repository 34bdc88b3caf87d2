/*
 * Moves MMS messages between the Android MMS content provider and the public fields of this class,
 * for backup and restore. For backup, getMmsIDArray lists the message ids of a box. getMmsItemByID
 * then loads one message into the fields: its header columns, its parts (binary part content as
 * Base64 text) and its To/From addresses, with numeric codes such as m_type, pri, rr and d_rpt
 * turned into names and dates turned into "yyyy/MM/dd HH:mm:ss" text. For restore, the same fields
 * are filled, with the indexed setters used after SetMmspartsNumber and SetMmsToPhoneNumberCounts
 * have sized the arrays. AddMmsItem then inserts the header, addresses and parts under a thread id
 * taken from a temporary SMS. An optional phone number list given to the constructor limits counts
 * and id lists to messages with a matching address, and getBackupCountAndID summarises the inbox
 * and sent boxes as counts plus an MD5 digest of their ids.
 */
package com.talletia.backup.format.vxx.vmsg;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.android.mms.pdu.CharacterSets;
import com.talletia.backup.cloudbackup.archive.Md5Util;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * An instance holds one message at a time: each load or restore reads and overwrites the same
 * fields, so the result of one call is replaced by the next.
 */
public class MessageMmsInterface
{
    private final static String LOG_TAG = "MessageMms";

    /**
     * Column holding the numeric PDU message type; it is used in the box selections, in the
     * duplicate check and in the restored row.
     */
    private static final String MESSAGE_TYPE                   = "m_type";

    /**
     * Value read from and written to msg_box; addSmsForMms treats 1 as inbox and 2 or 3 as sent or
     * drafts when choosing the number for the temporary SMS.
     */
    public int                  mmsBoxType;

    // mms general parameters
    public String               mmsID;
    public String               mmsSubject;
    public String               mmsSubjectCharset;
    public String               mmsContentType;
    public String               mmsContentLocation;
    /**
     * Expiry as local "yyyy/MM/dd HH:mm:ss" text, or null when the exp column was null;
     * createContentValues writes exp only when it is non-null.
     */
    public String               mmsExpiry;
    public String               mmsMsgCls;
    /**
     * Message type name, for example "RETRIEVE_CONF" for 132, produced by getMmsMsgTypeStr and
     * turned back into a number by getMmsMsgTypeInt; an unknown name restores as 0.
     */
    public String               mmsMsgType;
    public String               mmsVersion;
    public String               mmsSize;
    public String               mmsTransID;
    public int                  mmsRead;
    public int                  mmsLocked;
    /**
     * Holds "low", "normal", "high" or null, converted from and back to 0x80, 0x81, 0x82 by
     * getMmsPriorityStr and getMmsPriorityInt.
     */
    public String               mmsPriority;
    /**
     * Read report flag as "1" (stored 128) or "0" (stored 129), or null for any other stored
     * value; the delivery report below uses the same mapping.
     */
    public String               mmsReadReport;
    public String               mmsDelReport;
    /**
     * Send or receive time as local "yyyy/MM/dd HH:mm:ss" text; it holds whole seconds because the
     * provider value is in seconds, and it must parse in this pattern for restore and duplicate
     * checks to work.
     */
    public String               mmsDate;
    // mms phone numbers
    public String[]             toPhoneNumber;
    /**
     * Single originator address; getMmsPhoneNumber keeps only the first From row.
     */
    public String               fromPhoneNumber;
    public String               cc;
    public String               bcc;
    /**
     * Number of valid entries in toPhoneNumber; every index check uses this count, not the array
     * length.
     */
    public int                  toPhoneNumberCounts;

    // address type: telephone no. of a recipient of a MM (To)
    public static final String  MMS_ADDR_TYPE_TO               = "151";
    // address type: telephone no. of an originator of a MM (From)
    public static final String  MMS_ADDR_TYPE_FROM             = "137";

    // mms parts
    public int                  partsNumber;
    /**
     * The part arrays below run in parallel: index i of each array describes the same part, and
     * all of them are sized to partsNumber by SetMmspartsNumber or getMmsPartContent.
     */
    public String[]             partSeq;
    public String[]             partContentType;
    public String[]             partName;
    public String[]             partCharset;
    public String[]             partContentDisposition;
    public String[]             partFileName;
    public String[]             partContentID;
    public String[]             partContentLocation;
    public String[]             partCTStart;
    public String[]             partCTType;
    /**
     * Base64 text of the part's binary content, left null for parts whose _data column is null or
     * empty.
     */
    public String[]             partData;
    public String[]             partText;

    /**
     * Card value read by CommonFunctions.getCardID on load and converted with
     * CommonFunctions.getSimID before restore.
     */
    public String               messageSubID;

    /**
     * Filled by getMmsIDArray; only the first IDArrayCounts entries are valid, and trailing slots
     * stay null when the number filter drops ids.
     */
    private String[]            MmsIDArrays;
    private int                 IDArrayCounts;

    /**
     * When non-null, limits counts and id lists to messages that have an address equal to a listed
     * number, or to that number with "+86" in front; null means every message of the box.
     */
    private List<String>        phoneList = null;

    /**
     * Application context taken when the object is built; every provider query, insert, update,
     * delete and stream goes through its content resolver.
     */
    private Context             context   = BackupApplication.getContext();
    
    /**
     * Read from configuration once per instance; it decides whether createContentValues writes the
     * sub_id column.
     */
    public boolean bDoubleCard  = ApplicationConfig.getInstance().getIsMmsHasSubId(); 
	/**
	 * Read the same way; it decides whether the converted card value is also written to sim_id.
	 */
	public boolean bHasSimId = ApplicationConfig.getInstance().getIsMmsHasSimId();
    
    public MessageMmsInterface()
    {

    }

    /**
     * The list is kept by reference, not copied, so later changes to it affect later counts and id
     * lists.
     */
    public MessageMmsInterface(List<String> numbers)
    {
        phoneList = numbers;
    }

    /**
     * Returns null and logs for an index outside 0..IDArrayCounts-1, so callers should loop up to
     * the value getMmsIDArray returned.
     */
    public String GetMmsIDArrayByIndex(int index)
    {
        String ID = null;
        if (index < IDArrayCounts && index >= 0)
        {
            ID = MmsIDArrays[index];
        }
        else
        {
            Log.d(LOG_TAG, "index arrange error");
        }
        return ID;
    }

    /**
     * Returns null without logging when there are no recipients, and null with a log line when the
     * index is outside 0..toPhoneNumberCounts-1.
     */
    public String GetMmsToPhoneNumberByIndex(int index)
    {
        String phoneNumber = null;

        if (toPhoneNumberCounts != 0)
        {
            if (index < toPhoneNumberCounts && index >= 0)
            {
                phoneNumber = toPhoneNumber[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return phoneNumber;
    }

    /**
     * Must run before SetMmsToPhoneNumberByIndex. A count of zero or less stores the count but
     * keeps the previous array, so the setter then does nothing or only logs.
     */
    public void SetMmsToPhoneNumberCounts(int counts)
    {
        this.toPhoneNumberCounts = counts;
        if (counts > 0)
        {
            this.toPhoneNumber = new String[counts];
        }
    }

    /**
     * Does nothing while the count is zero; an index outside the count is logged and the value is
     * dropped.
     */
    public void SetMmsToPhoneNumberByIndex(int index, String num)
    {
        if (toPhoneNumberCounts != 0)
        {
            if (index < toPhoneNumberCounts && index >= 0)
            {
                toPhoneNumber[index] = num;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }
        return;
    }

    /**
     * The part getters that follow share these checks: they return null when partsNumber is zero,
     * and null plus a log line for an index outside 0..partsNumber-1.
     */
    public String GetMmsPartSeqByIndex(int index)
    {
        String seq = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                seq = partSeq[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return seq;
    }

    public String GetMmsPartContentTypeByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partContentType[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartNameByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partName[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartCharsetByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partCharset[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartContentDispositionByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partContentDisposition[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartFileNameByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partFileName[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartContentIDByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partContentID[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartContentLocationByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partContentLocation[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartCTStartByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partCTStart[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartCTTypeByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partCTType[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    public String GetMmsPartDataByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partData[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    /**
     * Reads partText, the text column of the part, which is separate from the Base64 binary
     * content in partData.
     */
    public String GetMmsTextByIndex(int index)
    {
        String value = null;

        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                value = partText[index];
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return value;
    }

    /**
     * Allocates all twelve part arrays together, so an index that is valid for one array is valid
     * for all. It must precede the part setters. A count of zero or less updates partsNumber but
     * keeps whatever arrays were there before.
     */
    public void SetMmspartsNumber(int precounts)
    {
        this.partsNumber = precounts;
        if (precounts > 0)
        {
            this.partSeq = new String[precounts];
            this.partContentType = new String[precounts];
            this.partName = new String[precounts];
            this.partCharset = new String[precounts];
            this.partContentDisposition = new String[precounts];
            this.partFileName = new String[precounts];
            this.partContentID = new String[precounts];
            this.partContentLocation = new String[precounts];
            this.partCTStart = new String[precounts];
            this.partCTType = new String[precounts];
            this.partData = new String[precounts];
            this.partText = new String[precounts];
        }
    }

    /**
     * Each part setter below uses the same guard: it does nothing while partsNumber is zero and
     * logs and drops the value for an index outside the range.
     */
    public void SetMmsPartSeqByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partSeq[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartContentTypeByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partContentType[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartNameByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partName[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartCharsetByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partCharset[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartContentDispositionByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partContentDisposition[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartFileNameByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partFileName[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartContentIDByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partContentID[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartContentLocationByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partContentLocation[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartCTStartByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partCTStart[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    public void SetMmsPartCTTypeByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partCTType[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    /**
     * The value must be Base64 text, because addMmsData decodes it with Base64.DEFAULT before
     * writing the part stream.
     */
    public void SetMmsPartDataByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partData[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    /**
     * Sets partText, which is restored into the part's text column, not into its binary stream.
     */
    public void SetMmsTextByIndex(int index, String param)
    {
        if (partsNumber != 0)
        {
            if (index < partsNumber && index >= 0)
            {
                partText[index] = param;
            }
            else
            {
                Log.d(LOG_TAG, "index arrange error");
            }
        }

        return;
    }

    /**
     * Builds the WHERE clause on m_type for a box URI; the same clause is used by getMmsCount and
     * getMmsIDArray, so counts and id lists always agree on which rows belong to a box.
     */
    String getMmsSelection(String MessageType)
    {
        String sel = null;
        // The whole URI string is compared, so a box URI written any other way falls through and
        // gets a null selection, meaning all rows.
        if (MessageType.equals("content://mms/inbox"))
        {
            // With the PDU format only 132 (RETRIEVE_CONF in getMmsMsgTypeStr's table) is
            // selected; otherwise 130 (NOTIFICATION_IND) and 160 (PUSH_SI) rows of the inbox are
            // included too.
            if (ApplicationConfig.getInstance().getMmsFormat().equals("PDU"))
            {
                sel = MESSAGE_TYPE + " = 132";
            }
            else
            {
                sel = MESSAGE_TYPE + " = 132 OR " + MESSAGE_TYPE + " = 130 OR " + MESSAGE_TYPE
                        + " = 160";
            }
        }
        else if (MessageType.equals("content://mms/sent"))
        {
            // 128 is SEND_REQ in the same table, the type of messages sent from the device.
            sel = MESSAGE_TYPE + " = 128";
        }
        else if (MessageType.equals("content://mms/drafts"))
        {
            // Drafts are not filtered by type; every row of the drafts box is taken.
            sel = null;
        }

        return sel;
    }

    /**
     * Returns 0 when the query returns null or throws. With a phone list set, the result is a
     * count of matching address rows rather than of messages (see getMmsCountByContactNumber).
     */
    public int getMmsCount(String MessageType)
    {
        int count = 0;
        String selection = null;

        //message type selection
        selection = getMmsSelection(MessageType);

        Cursor myCursor = null;
        try
        {
            myCursor = context.getContentResolver().query(Uri.parse(MessageType), null,
                    selection, null, "date desc");

            if (myCursor != null)
            {
                if (null == phoneList)
                {
                    count = myCursor.getCount();
                }

                else
                {
                    // The cursor is walked to its end here but then only closed, so leaving it
                    // there does no harm.
                    count = getMmsCountByContactNumber(myCursor);
                }
            }
        }
        catch (Exception ex)
        {
            Log.d(LOG_TAG, "exception:" + ex.getMessage());
        }
        finally
        {
            if (myCursor != null)
            {
                myCursor.close();
            }
        }

        return count;
    }

    /*
     * select the special number from all mms which you want to backup
     */
    private int getMmsCountByContactNumber(Cursor cur)
    {
        // Adds up matching address rows over all messages in the cursor, starting at the first row
        // and leaving the cursor after the last row.
        int count = 0;
        Cursor temp = null;
        try
        {
            String selection;
            String msgId;
            if (cur.moveToFirst())
            {
                do
                {
                    msgId = cur.getString(cur.getColumnIndex("_id"));
                    // Runs one addr query per listed number per message, so 3 numbers and 10
                    // messages make 30 queries. A message whose To and From rows both match, or
                    // that matches two numbers, adds 2 or more to the count.
                    for (int i = 0; i < phoneList.size(); i++)
                    {
                        // sqlEscapeString quotes and escapes each number, so a number containing a
                        // quote cannot break the clause; the second term tries the same number
                        // with "+86" in front.
                        selection = "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneList.get(i)))
                                + " OR " + "address = " + DatabaseUtils.sqlEscapeString("+86" + phoneList.get(i));
                        temp = context.getContentResolver().query(
                                Uri.parse("content://mms/" + msgId + "/addr"), null, selection,
                                null, null);
                        if (temp != null)
                        {
                            count += temp.getCount();
                            // Each per-number cursor is closed as soon as it has been counted; the
                            // finally block closes the last one again in case an exception skipped
                            // this line.
                            temp.close();
                        }
                    }

                } while (cur.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (temp != null)
            {
                temp.close();
            }
        }

        return count;
    }

    /**
     * Returns how many ids were stored in MmsIDArrays, or 0 when the query fails; earlier results
     * are cleared first, so a failed call leaves no stale ids.
     */
    public int getMmsIDArray(String MessageType)
    {
        int IDCounts;
        String selection = null;
        String IDString;
        String[] projection =
            new String[]
            {
                "_id"
            };

        //message type selection
        selection = getMmsSelection(MessageType);

        Cursor cur = null;
        // Both fields are reset before the query, so GetMmsIDArrayByIndex returns null for every
        // index if anything below fails.
        IDArrayCounts = 0;
        MmsIDArrays = null;
        int numIndex;
        try
        {
            cur = context.getContentResolver().query(Uri.parse(MessageType), projection, selection,
                    null, "date desc");
            if (cur == null)
            {
                return IDArrayCounts;
            }
            else
            {
                if (phoneList != null)
                {
                    // This count of matching address rows becomes the array size. It is at least
                    // the number of ids kept below, because a kept message has at least one
                    // matching row.
                    IDCounts = getMmsCountByContactNumber(cur);
                }
                else
                    IDCounts = cur.getCount();

                if (IDCounts != 0)
                {
                    // getMmsCountByContactNumber has already walked this cursor to the end, so it
                    // must be moved back to the first row before the ids are read.
                    if (cur.moveToFirst())
                    {
                        numIndex = 0;
                        MmsIDArrays = new String[IDCounts];

                        do
                        {
                            int id = cur.getColumnIndex("_id");
                            IDString = cur.getString(id);

                            // With no phone list, notAddByNumber returns false, so every id is
                            // kept; with a list, an id is kept only when one of its addresses
                            // matches.
                            if (!notAddByNumber(IDString))
                            {
                                MmsIDArrays[numIndex] = IDString;
                                numIndex++;
                            }

                        } while (cur.moveToNext());

                        // Only the first numIndex slots were filled, so this count, not the array
                        // length, bounds valid lookups.
                        IDArrayCounts = numIndex;
                    }
                }
                return IDArrayCounts;
            }
        }
        catch (Exception ex)
        {
            Log.d(LOG_TAG, "" + ex.getMessage());
        }
        finally
        {
            // close the cursor
            if (cur != null)
            {
                cur.close();
            }
        }

        return IDArrayCounts;
    }

    /**
     * Returns true when the message should be left out: a phone list is set and none of its
     * numbers, plain or with "+86", appears in the message's addr rows. A null cursor or an
     * exception for one number just moves on to the next number.
     */
    private boolean notAddByNumber(String ID)
    {
        boolean ad = false;
        if (phoneList == null)
        {
            ad = false;
        }
        else
        {
            Cursor temp = null;
            String sel = null;

            for (int i = 0; i < phoneList.size(); i++)
            {
                sel = "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneList.get(i))) + "OR "
                        + "address = " + DatabaseUtils.sqlEscapeString("+86" + phoneList.get(i));
                try
                {
                    temp = context.getContentResolver().query(
                            Uri.parse("content://mms/" + ID + "/addr"), null, sel, null, null);
                    if (temp == null)
                    {
                        continue;
                    }
                    if (temp.getCount() > 0)
                    {
                        // The first number with a matching row ends the search, and the finally
                        // block still closes the cursor.
                        return false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (temp != null)
                    {
                        temp.close();
                    }
                }
            }
            // none of the numbers belongs to this message
            ad = true;
        }
        return ad;
    }

    /**
     * Loads one message from the given box URI into the fields; it returns false when no row has
     * this id, when the parts or addresses cannot be read, or on any exception.
     */
    public boolean getMmsItemByID(String MessageType, int id)
    {
        boolean status = false;
        Cursor myCursor = null;

        try
        {
            // query the MMS
            myCursor = context.getContentResolver().query(Uri.parse(MessageType), null,
                    "_id = " + id, null, "date desc");

            // messages in the cursor
            if (myCursor != null)
            {
                // process results
                status = processResults(myCursor);
            }

        }
        catch (Exception ex)
        {
            Log.d(LOG_TAG, "" + ex.getMessage());
        }
        finally
        {
            // close the cursor
            if (myCursor != null)
            {
                myCursor.close();
            }
        }

        return status;
    }

    /**
     * Deletes the rows of a box one by one by _id through the box URI. It returns true even when
     * the box is empty, and false only when an exception is thrown.
     */
    public boolean deleteAllMms(String MessageType)
    {
        boolean status = false;
        Cursor c;
        try
        {
            c = context.getContentResolver().query(Uri.parse(MessageType),
                    new String[]
                    {
                        "_id"
                    }, null, null, null);

            if (c != null && c.moveToFirst())
            {
                do
                {
                    String Id = c.getString(c.getColumnIndex("_id"));
                    context.getContentResolver().delete(Uri.parse(MessageType), "_id = " + Id, null);
                }
                while (c.moveToNext());
            }
            if (c != null)
            {
                c.close();
            }
            status = true;
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "" + e.getMessage());
        }

        return status;
    }

    /**
     * Used by incremental restore to find a stored message that matches the fields. A candidate
     * must match m_type, date, msg_box and tr_id, must have every To number as a To address row,
     * and must pass checkByFromPhoneNumber. The search stops at the first match.
     */
    public boolean checkMmsIsExist()
    {
        boolean bExist = false;
        String msgId;
        String selection;
        boolean bDif = false;
        Cursor cur = null;

        try
        {
            // Throws ParseException when mmsDate is not in "yyyy/MM/dd HH:mm:ss" form; the catch
            // below then leaves the result false, so the message gets inserted.
            selection = getCheckSelectionStr();

            cur = context.getContentResolver().query(Uri.parse("content://mms/"), null, selection,
                    null, null);
            if (cur != null)
            {

                if (cur.getCount() != 0)
                {
                    while (cur.moveToNext())
                    {
                        bDif = false;
                        msgId = cur.getString(cur.getColumnIndex("_id"));

                        // With no recipients this loop is skipped, and only the From check decides
                        // the match.
                        for (int i = 0; i < toPhoneNumberCounts; i++)
                        {
                            selection = "address = " + DatabaseUtils.sqlEscapeString(String.valueOf(toPhoneNumber[i]))
                                    + " AND " + "type = '" + MMS_ADDR_TYPE_TO + "'";
                            Cursor temp = context.getContentResolver().query(
                                    Uri.parse("content://mms/" + msgId + "/addr"), null, selection,
                                    null, null);
                            // A null cursor marks the candidate as different but does not stop the
                            // loop; an empty result does stop it.
                            if (temp == null)
                            {
                                bDif = true;
                            }
                            else
                            {
                                if (temp.getCount() == 0)
                                {
                                    bDif = true;
                                    temp.close();
                                    break;
                                }
                                temp.close();
                            }

                        }

                        if (!bDif)
                        {
                            // checkByFromPhoneNumber returns true when the From address differs,
                            // so false here confirms the match.
                            if (!checkByFromPhoneNumber(msgId))
                            {
                                bExist = true;
                                break;
                            }
                        }
                    }

                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        return bExist;
    }

    /**
     * Returns true when the stored message lacks a From row equal to fromPhoneNumber. A null
     * fromPhoneNumber counts as a match, and so does an exception, because bDif then stays false.
     */
    private boolean checkByFromPhoneNumber(String msgId)
    {
        boolean bDif = false;
        if (fromPhoneNumber == null)
        {
            bDif = false;
        }
        else
        {
            String selection;
            Cursor temp = null;
            try
            {
                selection = "address = " + DatabaseUtils.sqlEscapeString(fromPhoneNumber) + " " + "AND "
                        + "type = '" + MMS_ADDR_TYPE_FROM + "'";
                temp = context.getContentResolver().query(
                        Uri.parse("content://mms/" + msgId + "/addr"), null, selection, null, null);
                if (temp == null)
                {
                    bDif = true;
                }
                else
                {
                    if (temp.getCount() > 0)
                    {
                        bDif = false;
                    }
                    else
                    {
                        bDif = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (temp != null)
                {
                    temp.close();
                }
            }
        }

        return bDif;
    }

    /**
     * Produces a clause such as m_type ='132' AND date =<seconds> AND msg_box = '1' AND tr_id =
     * '<id>'; the type number comes from getMmsMsgTypeInt.
     */
    private String getCheckSelectionStr() throws ParseException
    {
        String selection = "";

        // "m_type"
        selection += MESSAGE_TYPE + " ='" + getMmsMsgTypeInt(mmsMsgType) + "'";
        selection += " AND ";

        // "date"
        selection += "date ="
                + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(mmsDate).getTime() / 1000
                + " AND ";

        // "msg_box"
        selection += "msg_box = '" + mmsBoxType + "'";
        // The date is parsed in the device's default time zone and divided by 1000 to get the
        // seconds the date column stores, matching what createContentValues writes.
        selection += " AND ";

        // TRANSACTION ID
        selection += "tr_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mmsTransID));

        return selection;
    }

    /**
     * Restores the message held in the fields and returns OKB_TASK_SUCCESS, OKB_TASK_DBFULL or
     * OKB_TASK_FAIL. The steps run in this order: create a temporary SMS, read its thread id,
     * insert the header row, write the date again, add the addresses and then the parts.
     */
    public int AddMmsItem()
    {
    	int retVal;

        // The duplicate check runs only in incremental mode; otherwise every call inserts a new
        // message.
        if (ApplicationConfig.getInstance().isIncremental() && checkMmsIsExist())
        {
            // already present, treated as success
            retVal = CommDefine.OKB_TASK_SUCCESS;
        }
        else
        {
            String smsId = null;
            try
            {
                // The temporary SMS exists only so that getSmsThreadIdForMms can read the thread
                // id for its address; the finally block deletes it again.
                smsId = getSmsId();

                ContentValues values = createContentValues(smsId);

                // The new row's URI ends in the new message id, which the address and part inserts
                // use as their parent.
                Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/"), values);

                // exception maybe thrown when insert data
                if (uri != null)
                {
                    ContentValues date = new ContentValues();
                    date.put(
                            "date",
                            String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(
                                    mmsDate).getTime() / 1000));
                    // Sets the date column again on the new row, with the same seconds value that
                    // createContentValues put in the insert.
                    context.getContentResolver().update(uri, date, null, null);
                }

                // This return still runs the finally block, so the temporary SMS is removed on
                // success too.
                return checkMmsUri(uri);
            }
            catch (SQLiteFullException e)
            {
                // Also reached when addMmsPhoneNumber or addMmsPartContent rethrow
                // SQLiteFullException through checkMmsUri.
                Log.d(LOG_TAG, "" + e.getMessage());
                // memory full
                retVal = CommDefine.OKB_TASK_DBFULL;
            }
            catch (Exception ex)
            {
                if (ex != null)
                {
                    Log.d(LOG_TAG, "" + ex.getMessage());
                }
                // parameter error
                return CommDefine.OKB_TASK_FAIL;
            }
            finally
            {
                // Runs on every path out of the try, including when getSmsId threw and smsId is
                // still null.
                DeleteSmsForMms(smsId);
            }
        }

        return retVal;
    }

    /**
     * Turns a failed SMS creation into an exception, so AddMmsItem reports OKB_TASK_FAIL without
     * inserting anything.
     */
    private String getSmsId() throws Exception
    {
        String SmsId = addSmsForMms();
        if (SmsId == null)
        {
            throw new Exception("create sms failed");
        }
        return SmsId;
    }

    /**
     * Builds the header row. Throws when no thread id is found, and also throws on a date or
     * expiry that does not parse.
     */
    private ContentValues createContentValues(String SmsId) throws Exception,
            android.net.ParseException, UnsupportedEncodingException
    {
        String threadID = getSmsThreadIdForMms(SmsId);
        if (threadID == null)
        {
            throw new Exception("can not create get threadId");
        }
        // Each value reverses a conversion in formatMmsParam: dates go back to seconds, the sub_cs
        // name to its MIBenum, the m_type and pri names to numbers, and rr and d_rpt "1"/"0" to
        // 128/129. _id is set to -1 and seen to 1 for every restored message.
        ContentValues values = new ContentValues();
        // "thread_id"
        values.put("thread_id", threadID);

        // "date"
        values.put("date", String
                .valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(mmsDate).getTime() / 1000));

        // "read"
        values.put("read", String.valueOf(mmsRead));

        // "sub"
        if (mmsSubject != null)
        {
            values.put("sub", String.valueOf(mmsSubject));
        }

        // "sub_cs"
        if (mmsSubjectCharset != null)
        {
            // CharacterSets turns the charset name back into the number that formatMmsParam
            // converted with getMimeName.
            values.put("sub_cs", CharacterSets.getMibEnumValue(mmsSubjectCharset));
        }

        // "ct_t"
        values.put("ct_t", mmsContentType);

        // "ct_l"
        values.put("ct_l", mmsContentLocation);

        // "exp"
        if (mmsExpiry != null)
        {
            values.put("exp", String
                    .valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(mmsExpiry)
                            .getTime() / 1000));
        }
        // "m_cls"
        values.put("m_cls", mmsMsgCls);

        // "m_type"
        values.put(MESSAGE_TYPE, getMmsMsgTypeInt(mmsMsgType));

        // "v"
        values.put("v", mmsVersion);

        // "m_size"
        values.put("m_size", mmsSize);

        // "pri"
        if (mmsPriority != null)
        {
            // An unrecognised priority name becomes 0; a null priority leaves pri out of the row.
            values.put("pri", getMmsPriorityInt(mmsPriority));
        }
        // "tr_id"
        values.put("tr_id", mmsTransID);

        // "locked"
        values.put("locked", String.valueOf(mmsLocked));

        // "rr"
        values.put("rr", getMmsIntStr(mmsReadReport));

        // "d_rpt"
        values.put("d_rpt", getMmsIntStr(mmsDelReport));

        // "msg_box"
        values.put("msg_box", String.valueOf(mmsBoxType));

        // "seen"
        values.put("seen", "1"); // 0 or 1, 0 on default; 1 while the mms
                                   // have been viewed
        // "_id"
        values.put("_id", "-1");

        // The field itself is overwritten, so calling createContentValues twice converts the value
        // twice.
        messageSubID = CommonFunctions.getSimID(messageSubID,context);
        
        if (bDoubleCard)
        {
        	// The same converted value goes to sub_id and, below, to sim_id.
        	values.put("sub_id", messageSubID);
        }           

        if (bHasSimId)
        {
        	values.put("sim_id", String.valueOf(messageSubID));
        }

        return values;
    }

    /**
     * Maps the insert result to a status: a null URI gives OKB_TASK_FAIL, a failed address insert
     * gives OKB_TASK_DBFULL, a failed part insert gives OKB_TASK_FAIL, and only full success gives
     * OKB_TASK_SUCCESS.
     */
    private int checkMmsUri(Uri uri) throws Exception
    {
        // parameter error
        int rVal = CommDefine.OKB_TASK_FAIL;

        if (uri != null)
        {
            // Addresses are added before parts, so when an address insert fails no parts are
            // written.
            if (!addMmsPhoneNumber(uri))
            {
                // memory full
                rVal = CommDefine.OKB_TASK_DBFULL;
            }
            else if (addMmsPartContent(uri))
            {
                // success
                rVal = CommDefine.OKB_TASK_SUCCESS;
            }
        }
        return rVal;
    }

    /**
     * Fills the fields from the first cursor row in a fixed order: header columns, then parts,
     * then addresses. Parts and addresses are queried by the mmsID set by formatMmsParam, so that
     * step must come first.
     */
    private boolean processResults(Cursor cur)
    {
        boolean status = false;
        if (cur != null)
        {
            try
            {
                // An empty cursor, meaning no message with the requested id, returns false with
                // all fields unchanged.
                if (!cur.moveToFirst())
                {
                    return status;
                }

                // format the mms parameters
                formatMmsParam(cur);

                // get the parts of mms
                if (!getMmsPartContent(mmsID))
                {
                    return status;
                }

                // get the phone numbers of mms
                if (getMmsPhoneNumber(mmsID))
                {
                    status = true;
                }
            }
            catch (UnsupportedEncodingException ex)
            {
                Log.d(LOG_TAG, "" + ex.getMessage());
            }

        }
        return status;
    }

    /**
     * Creates the SMS used only to get a thread id for this message's conversation and returns its
     * id, or null when creation fails or an inbox message has no From number.
     */
    String addSmsForMms()
    {
        MessageSmsInterface sms = new MessageSmsInterface();

        sms.messageType = 1;
        switch (mmsBoxType)
        {
            case 1: // inbox
                if (fromPhoneNumber == null)
                {
                    return null;
                }
                sms.messagePhoneNumber = fromPhoneNumber;
                break;
            case 2: // sent
            case 3: // drafts
                if (toPhoneNumber != null)
                {
                    // Only the first recipient is used, so a multi-recipient message is threaded
                    // by its first To number.
                    sms.messagePhoneNumber = toPhoneNumber[0];

                }
                break;
            default:
                break;
        }

        // A body is set only when no number was found, meaning sent or draft messages without
        // recipients or an unknown box type.
        if (sms.messagePhoneNumber == null)
        {
            sms.messageBody = "test";
        }
        return sms.createSmsItemForMms();
    }

    /**
     * Fills the header fields from the current cursor row. read and locked must hold integer text,
     * because Integer.parseInt throws on null and the exception reaches getMmsItemByID.
     */
    private void formatMmsParam(Cursor cur) throws UnsupportedEncodingException
    {
        // mms general parameters
        // "_id"
        mmsID = cur.getString(cur.getColumnIndex("_id"));

        // "sub"
        mmsSubject = cur.getString(cur.getColumnIndex("sub"));

        // "ct_t"
        mmsContentType = cur.getString(cur.getColumnIndex("ct_t"));

        // "ct_l"
        mmsContentLocation = cur.getString(cur.getColumnIndex("ct_l"));

        // "m_cls"
        mmsMsgCls = cur.getString(cur.getColumnIndex("m_cls"));

        // "v"
        mmsVersion = cur.getString(cur.getColumnIndex("v"));

        // "m_size"
        mmsSize = cur.getString(cur.getColumnIndex("m_size"));

        // "tr_id"
        mmsTransID = cur.getString(cur.getColumnIndex("tr_id"));

        // "read"
        mmsRead = Integer.parseInt(cur.getString(cur.getColumnIndex("read")));

        // "locked"
        mmsLocked = Integer.parseInt(cur.getString(cur.getColumnIndex("locked")));

        // "pri"
        mmsPriority = getMmsPriorityStr(cur.getString(cur.getColumnIndex("pri")));

        // "m_type"
        mmsMsgType = getMmsMsgTypeStr(cur.getString(cur.getColumnIndex(MESSAGE_TYPE)));

        // "rr"
        mmsReadReport = getMmsInt(cur.getString(cur.getColumnIndex("rr")));

        // "d_rpt"
        mmsDelReport = getMmsInt(cur.getString(cur.getColumnIndex("d_rpt")));

        // the database stores seconds
        Date dat = new Date(Long.parseLong(cur.getString(cur.getColumnIndex("date")).trim()) * 1000);
        // The stored seconds are multiplied by 1000 before formatting in local time, so a stored
        // value of 90 becomes 90000 ms; restore divides by 1000 again.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
        String dateString = formatter.format(dat);
        mmsDate = dateString;
        
        // exp and sub_cs are optional. When either is null, mmsExpiry or mmsSubjectCharset is null.
        mmsExpiry = null;
        mmsSubjectCharset = null;
        if(cur.getString(cur.getColumnIndex("exp"))!=null)
        {
        	// Same conversion as for date, using the same formatter.
        	Date expDate = new Date(Long.parseLong(cur.getString(cur.getColumnIndex("exp")).trim()) * 1000);
            String expString = formatter.format(expDate);
            mmsExpiry = expString;
        }
        if(cur.getString(cur.getColumnIndex("sub_cs"))!=null)
        {
        	// sub_cs holds a MIBenum number, which CharacterSets.getMimeName turns into a charset
        	// name that createContentValues can convert back.
        	mmsSubjectCharset = CharacterSets.getMimeName(Integer.parseInt(cur.getString(cur.getColumnIndex("sub_cs"))));
        }
        
        // CommonFunctions.getCardID reads the card value from this same row.
        messageSubID = CommonFunctions.getCardID(cur,context);

    }

    /**
     * True for null or "", false for anything else, including whitespace.
     */
    public boolean isEmpty(String str)
    {
        return str == null || str != null && str.length() == 0;
    }

    /**
     * Looks up the thread id of the temporary SMS with the given id; null means AddMmsItem fails.
     */
    String getSmsThreadIdForMms(String id)
    {
        MessageSmsInterface sms = new MessageSmsInterface();
        return sms.getSmsThreadID(id);
    }

    /**
     * Removes the temporary SMS after the MMS insert, whatever its outcome.
     */
    void DeleteSmsForMms(String id)
    {
        MessageSmsInterface sms = new MessageSmsInterface();
        sms.deleteSmsForMms(id);
    }

    /**
     * Reads every part of a message into the part arrays and returns true once the part cursor has
     * been read, even when the message has no parts. It returns false when the query throws or
     * when a part's binary content cannot be read.
     */
    boolean getMmsPartContent(String MsgId)
    {
        boolean status = false;

        Cursor curPart = null;
        try
        {
            int numIndex;
            // query the mms part
            curPart = context.getContentResolver().query(Uri.parse("content://mms/" + MsgId + "/part"), null,
                    null, null, null);

            // parts in the cursor
            if (curPart != null)
            {
                // number of parts
                partsNumber = curPart.getCount();

                // With zero rows, partsNumber becomes 0 and the arrays from an earlier message are
                // left in place, but every getter and addMmsPartContent then ignores them because
                // of the zero count.
                if (curPart.moveToFirst())
                {
                    partSeq = new String[partsNumber];
                    partContentType = new String[partsNumber];
                    partName = new String[partsNumber];
                    partCharset = new String[partsNumber];
                    partContentDisposition = new String[partsNumber];
                    partFileName = new String[partsNumber];
                    partContentID = new String[partsNumber];
                    partContentLocation = new String[partsNumber];
                    partCTStart = new String[partsNumber];
                    partCTType = new String[partsNumber];
                    partData = new String[partsNumber];
                    // This local array only decides which parts need their stream read; partData
                    // itself gets Base64 content, not the _data value.
                    String[] data = new String[partsNumber];
                    partText = new String[partsNumber];

                    numIndex = 0;
                    do
                    {
                        partSeq[numIndex] = curPart.getString(curPart.getColumnIndex("seq"));
                        partContentType[numIndex] = curPart.getString(curPart.getColumnIndex("ct"));
                        partName[numIndex] = curPart.getString(curPart.getColumnIndex("name"));
                        partCharset[numIndex] = curPart.getString(curPart.getColumnIndex("chset"));
                        partContentDisposition[numIndex] = curPart.getString(curPart
                                .getColumnIndex("cd"));
                        partFileName[numIndex] = curPart.getString(curPart.getColumnIndex("fn"));
                        partContentID[numIndex] = curPart.getString(curPart.getColumnIndex("cid"));
                        partContentLocation[numIndex] = curPart.getString(curPart
                                .getColumnIndex("cl"));
                        partCTStart[numIndex] = curPart.getString(curPart.getColumnIndex("ctt_s"));
                        partCTType[numIndex] = curPart.getString(curPart.getColumnIndex("ctt_t"));
                        data[numIndex] = curPart.getString(curPart.getColumnIndex("_data"));
                        partText[numIndex] = curPart.getString(curPart.getColumnIndex("text"));

                        // The part's own _id, not the message id, selects the stream in
                        // getMmsData.
                        String partId = curPart.getString(curPart.getColumnIndex("_id"));
                        // parts backed by a file carry their content in the part stream
                        if (data[numIndex] != null && data[numIndex].length() != 0)
                        {
                            Log.d(LOG_TAG, " length = " + data[numIndex].length());
                            // An IOException from here reaches the outer catch, which makes the
                            // whole read return false.
                            getMmsData(numIndex, partId);
                        }
                        numIndex++;

                    } while (curPart.moveToNext());
                }

                // The cursor is closed here and again in the finally block; the second close
                // covers the exception path.
                curPart.close();
                status = true;
            }
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "" + e.getMessage());
        }
        finally
        {
            // close the cursor
            if (curPart != null)
            {
                curPart.close();
            }
        }

        return status;
    }

    /**
     * Reads the stream of the part with the given part id in 256-byte chunks and stores it as
     * Base64 text in partData at the given index. Errors are passed on to the caller.
     */
    boolean getMmsData(int index, String MsgId) throws Exception
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = null;
            try
            {
                Uri partURI = Uri.parse("content://mms/part/" + MsgId);
                is = context.getContentResolver().openInputStream(partURI);

                byte[] buffer = new byte[256];
                for (int len = 0; (len = is.read(buffer)) != -1;)
                {
                    baos.write(buffer, 0, len);
                }
                // Base64.DEFAULT inserts line breaks in the encoded text; B64StringTobytes decodes
                // with the same flag, so the bytes come back unchanged.
                partData[index] = bytesToB64String(baos.toByteArray());
                return true;
            }
            catch (IOException e)
            {
                throw e;
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
                if (baos != null)
                {
                    try
                    {
                        baos.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Inserts every part under the new message and writes its binary content. It stops at the
     * first failed insert or stream write and returns false; parts inserted before that stay. A
     * message with no parts returns true.
     */
    boolean addMmsPartContent(Uri uri) throws Exception
    {
        ContentValues values;
        boolean bRet = true;
        // Takes the new message id from the last path segment of the URI returned by the header
        // insert.
        long rawContactId = ContentUris.parseId(uri);

        if (partsNumber > 0)
        {
            int i = 0;
            try
            {
                for (i = 0; i < partsNumber; i++)
                {
                    values = new ContentValues();

                    values.put("seq", partSeq[i]);
                    values.put("ct", partContentType[i]);
                    values.put("name", partName[i]);
                    values.put("chset", partCharset[i]);
                    values.put("cd", partContentDisposition[i]);
                    values.put("fn", partFileName[i]);
                    values.put("cid", partContentID[i]);
                    values.put("cl", partContentLocation[i]);
                    values.put("ctt_s", partCTStart[i]);
                    values.put("ctt_t", partCTType[i]);
                    // _data is not put here; binary content is written through addMmsData after
                    // the part row exists.
                    values.put("text", partText[i]);

                    Uri uriPart = context.getContentResolver().insert(
                            Uri.parse("content://mms/" + rawContactId + "/part"), values);
                    // A null result ends the loop, so later parts are not tried.
                    if (uriPart == null)
                    {
                        bRet = false;
                        break;
                    }

                    // Parts without Base64 data, such as text-only parts, need no stream write.
                    if (partData[i] != null)
                    {
                        bRet = addMmsData(uriPart, i);
                        if (!bRet)
                        {
                            break;
                        }
                    }
                }
            }
            catch (SQLiteFullException e)
            {
                Log.d(LOG_TAG, "" + e.getMessage());
                throw e;
            }
            catch (Exception ex)
            {
                Log.d(LOG_TAG, "" + ex.getMessage());
                throw ex;
            }
        }
        return bRet;
    }

    /**
     * Decodes the part's Base64 content and writes it to the stream of the part row given by the
     * URI, whose id is its last path segment. It returns true when all bytes are written and
     * passes on any failure.
     */
    boolean addMmsData(Uri uri, int index) throws Exception
    {
        long rawContactId = ContentUris.parseId(uri);
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(B64StringTobytes(partData[index]));

            OutputStream os = null;
            try
            {
                Uri partURI = Uri.parse("content://mms/part/" + rawContactId);
                os = context.getContentResolver().openOutputStream(partURI);
                byte[] buffer = new byte[256];
                for (int len = 0; (len = is.read(buffer)) != -1;)
                {
                    os.write(buffer, 0, len);
                }
                return true;
            }
            catch (IOException e)
            {
                throw e;
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (SQLiteFullException ex)
        {
            Log.d(LOG_TAG, "" + ex.getMessage());
            throw ex;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Fills the To array and count and the From number for a message. It returns false only when a
     * query throws.
     */
    boolean getMmsPhoneNumber(String MsgId)
    {
        // get the to phone numbers
        String[] projection =
            new String[]
            {
                "address"
            };

        Cursor curAddrTo = null;
        Cursor curAddrFrom = null;
        boolean bRet = false;
        try
        {
            curAddrTo = context.getContentResolver().query(
                    Uri.parse("content://mms/" + MsgId + "/addr"), projection,
                    "type =" + MMS_ADDR_TYPE_TO, null, null);

            // number of recipients
            if (curAddrTo != null)
            {
                // The count is set even when there are no rows; toPhoneNumber is then not
                // reassigned, but every access is bounded by this zero count.
                toPhoneNumberCounts = curAddrTo.getCount();
                int numIndex;

                if (curAddrTo.moveToFirst())
                {
                    toPhoneNumber = new String[toPhoneNumberCounts];
                    numIndex = 0;
                    do
                    {
                        toPhoneNumber[numIndex] = curAddrTo.getString(curAddrTo
                                .getColumnIndex("address"));
                        numIndex++;
                    } while (curAddrTo.moveToNext());
                }
                // close the cursor
                curAddrTo.close();
            }

            // get the from phone number
            curAddrFrom = context.getContentResolver().query(
                    Uri.parse("content://mms/" + MsgId + "/addr"), projection,
                    "type =" + MMS_ADDR_TYPE_FROM, null, null);

            if (curAddrFrom != null)
            {
                // Only the first From row is read. With no From row, fromPhoneNumber keeps the
                // value it had before this call.
                if (curAddrFrom.moveToFirst())
                {
                    fromPhoneNumber = curAddrFrom.getString(curAddrFrom.getColumnIndex("address"));
                }
                // close the cursor
                curAddrFrom.close();
            }

            bRet = true;
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "" + e.getMessage());
        }

        return bRet;
    }

    /**
     * Inserts each To address and then the From address under the new message; returns false when
     * any insert returns null, and passes on exceptions so AddMmsItem can report a full database.
     */
    boolean addMmsPhoneNumber(Uri uri) throws Exception
    {
        boolean bRet = true;
        ContentValues values;
        long rawContactId = ContentUris.parseId(uri);

        // With neither recipients nor a From number nothing is inserted, and the result is true.
        if (toPhoneNumberCounts > 0 || fromPhoneNumber != null)
        {
            try
            {
                int i = 0;
                for (i = 0; i < toPhoneNumberCounts; i++)
                {
                    values = new ContentValues();
                    values.put("address", toPhoneNumber[i]);
                    values.put("type", MMS_ADDR_TYPE_TO); //Telephone no. of a recipient of a MM
                    Uri uriAddrTo = context.getContentResolver().insert(
                            Uri.parse("content://mms/" + rawContactId + "/addr"), values);
                    if (uriAddrTo == null)
                    {
                        // A failed To insert does not stop the loop, but it does cause the From
                        // insert to be skipped.
                        bRet = false;
                    }
                }
                if (bRet)
                {
                    if (fromPhoneNumber != null)
                    {
                        values = new ContentValues();
                        values.put("address", fromPhoneNumber);
                        values.put("type", MMS_ADDR_TYPE_FROM); //Telephone no. of an originator of a MM

                        Uri uriAddrFrom = context.getContentResolver().insert(
                                Uri.parse("content://mms/" + rawContactId + "/addr"), values);
                        if (uriAddrFrom == null)
                        {
                            bRet = false;
                        }

                    }
                }
            }
            catch (SQLiteFullException e)
            {
                Log.d(LOG_TAG, "" + e.getMessage());
                throw e;
            }
            catch (Exception ex)
            {
                Log.d(LOG_TAG, "" + ex.getMessage());
                throw ex;
            }
        }
        return bRet;
    }

    /**
     * Maps 128, 129 and 130 (0x80 to 0x82) to "low", "normal" and "high". Null, empty, non-numeric
     * or other values give null; parse errors are logged, not thrown.
     */
    String getMmsPriorityStr(String priStr)
    {
        String priority = null;
        if (!isEmpty(priStr))
        {
            try
            {
                int priInt;
                priInt = Integer.parseInt(priStr);
                switch (priInt)
                {
                    case 0x80:
                        priority = "low";
                        break;
                    case 0x81:
                        priority = "normal";
                        break;
                    case 0x82:
                        priority = "high";
                        break;
                }
            }

            catch (Exception e)
            {

                e.printStackTrace();
                Logging.e(e.getMessage());

            }
        }
        return priority;
    }

    /**
     * String.matches with these literal patterns needs the whole string to match, so "Low" or
     * "high " returns 0.
     */
    int getMmsPriorityInt(String pri)
    {
        int priority = 0;
        if (pri != null)
        {
            if (pri.matches("low"))
            {
                priority = 0x80;
            }
            else if (pri.matches("normal"))
            {
                priority = 0x81;
            }
            else if (pri.matches("high"))
            {
                priority = 0x82;
            }
        }
        return priority;
    }

    /**
     * Turns an m_type number into its name by position in two parallel tables. A value that is not
     * a number throws NumberFormatException to the caller.
     */
    String getMmsMsgTypeStr(String msgType)
    {
        String type = null;

        if (msgType != null)
        {
            int typeInt = Integer.parseInt(msgType);

            // Position i here holds the name for the number at position i of intArray; positions
            // 24 to 31 are null, so those numbers have no name.
            String[] strArray =
                new String[]
                {
                    "SEND_REQ", "SEND_CONF", "NOTIFICATION_IND", "NOTIFYRESP_IND",

                    "RETRIEVE_CONF", "ACKNOWLEDGE_IND", "DELIVERY_IND",

                    "READ_REC_IND", "READ_ORIG_IND", "FORWARD_REQ", "FORWARD_CONF",

                    "MBOX_STORE_REQ", "MBOX_STORE_CONF", "MBOX_VIEW_REQ", "MBOX_VIEW_CONF",

                    "MBOX_UPLOAD_REQ", "MBOX_UPLOAD_CONF", "MBOX_DELETE_REQ",
                    "MBOX_DELETE_CONF", "MBOX_DESCR",

                    "DELETE_REQ", "DELETE_CONF", "CANCEL_REQ", "CANCEL_CONF", null, null, null,
                    null, null, null, null, null,

                    "PUSH_SI", "PUSH_SL",
                };

            // The numbers run without gaps from 0x80 to 0xA1, which is why the lookup below can
            // use subtraction instead of searching.
            Integer[] intArray =
                new Integer[]
                {
                    // value of strArray[0]: SEND_REQ
                    0x80,

                    // value of strArray[1]: SEND_CONF
                    0x81,

                    // value of strArray[2]: NOTIFICATION_IND
                    0x82,

                    // value of strArray[3]: NOTIFYRESP_IND
                    0x83,

                    // value of strArray[4]: RETRIEVE_CONF
                    0x84,

                    // value of strArray[5]: ACKNOWLEDGE_IND
                    0x85,

                    // value of strArray[6]: DELIVERY_IND
                    0x86,

                    // value of strArray[7]: READ_REC_IND
                    0x87,

                    // value of strArray[8]: READ_ORIG_IND
                    0x88,

                    // value of strArray[9]: FORWARD_REQ
                    0x89,

                    // value of strArray[10]: FORWARD_CONF
                    0x8A,

                    // value of strArray[11]: MBOX_STORE_REQ
                    0x8B,

                    // value of strArray[12]: MBOX_STORE_CONF
                    0x8C,

                    // value of strArray[13]: MBOX_VIEW_REQ
                    0x8D,

                    // value of strArray[14]: MBOX_VIEW_CONF
                    0x8E,

                    // value of strArray[15]: MBOX_UPLOAD_REQ
                    0x8F,

                    // value of strArray[16]: MBOX_UPLOAD_CONF
                    0x90,

                    // value of strArray[17]: MBOX_DELETE_REQ
                    0x91,

                    // value of strArray[18]: MBOX_DELETE_CONF
                    0x92,

                    // value of strArray[19]: MBOX_DESCR
                    0x93,

                    // value of strArray[20]: DELETE_REQ
                    0x94,

                    // value of strArray[21]: DELETE_CONF
                    0x95,

                    // value of strArray[22]: CANCEL_REQ
                    0x96,

                    // value of strArray[23]: CANCEL_CONF
                    0x97,

                    // value of strArray[24]: unused
                    0x98,

                    // value of strArray[25]: unused
                    0x99,

                    // value of strArray[26]: unused
                    0x9A,

                    // value of strArray[27]: unused
                    0x9B,

                    // value of strArray[28]: unused
                    0x9C,

                    // value of strArray[29]: unused
                    0x9D,

                    // value of strArray[30]: unused
                    0x9E,

                    // value of strArray[31]: unused
                    0x9F,

                    // value of strArray[32]: PUSH_SI
                    0xA0,

                    // value of strArray[33]: PUSH_SL
                    0xA1,
                };

            // For example "132" lies between 128 and 161, so its index is 132 - 128 = 4 and the
            // name is "RETRIEVE_CONF"; "152" gives index 24, which is null; "127" or "170" give
            // null.
            if (typeInt >= intArray[0] && typeInt <= intArray[intArray.length - 1])
            {
                type = strArray[typeInt - intArray[0]];
            }
        }
        return type;
    }

    /**
     * Maps 0x80 (128) to "1" and 0x81 (129) to "0"; any other number gives null, and text that is
     * not a number throws NumberFormatException.
     */
    String getMmsInt(String str)
    {
        String type = null;
        if (str != null)
        {
            int typeInt = Integer.parseInt(str);
            switch (typeInt)
            {
                case 0x80:
                    type = "1";
                    break;
                case 0x81:
                    type = "0";
                    break;
            }
        }
        return type;
    }

    /**
     * Reverses getMmsInt: "1" becomes "128", "0" becomes "129", and any other text or null becomes
     * null, which leaves the column null on insert.
     */
    String getMmsIntStr(String str)
    {
        String num = null;
        if (str != null)
        {
            if (str.matches("1"))
            {
                num = "128";
            }
            else if (str.matches("0"))
            {
                num = "129";
            }
        }
        return num;
    }

    /**
     * Reverses getMmsMsgTypeStr with whole-string matches; names without a number, including null,
     * give 0.
     */
    int getMmsMsgTypeInt(String msgType)
    {
        int type = 0;
        if (msgType != null)
        {
            if (msgType.matches("SEND_REQ"))
            {
                type = 0x80;
            }
            else if (msgType.matches("SEND_CONF"))
            {
                type = 0x81;
            }
            else if (msgType.matches("NOTIFICATION_IND"))
            {
                type = 0x82;
            }
            else if (msgType.matches("NOTIFYRESP_IND"))
            {
                type = 0x83;
            }
            else if (msgType.matches("RETRIEVE_CONF"))
            {
                type = 0x84;
            }
            else if (msgType.matches("ACKNOWLEDGE_IND"))
            {
                type = 0x85;
            }
            else if (msgType.matches("DELIVERY_IND"))
            {
                type = 0x86;
            }
            else if (msgType.matches("READ_REC_IND"))
            {
                type = 0x87;
            }
            else if (msgType.matches("READ_ORIG_IND"))
            {
                type = 0x88;
            }
            else if (msgType.matches("FORWARD_REQ"))
            {
                type = 0x89;
            }
            else if (msgType.matches("FORWARD_CONF"))
            {
                type = 0x8a;
            }
            else if (msgType.matches("MBOX_STORE_REQ"))
            {
                type = 0x8b;
            }
            else if (msgType.matches("MBOX_STORE_CONF"))
            {
                type = 0x8c;
            }
            else if (msgType.matches("MBOX_VIEW_REQ"))
            {
                type = 0x8d;
            }
            else if (msgType.matches("MBOX_VIEW_CONF"))
            {
                type = 0x8e;
            }
            else if (msgType.matches("MBOX_UPLOAD_REQ"))
            {
                type = 0x8f;
            }
            else if (msgType.matches("MBOX_UPLOAD_CONF"))
            {
                type = 0x90;
            }
            else if (msgType.matches("MBOX_DELETE_REQ"))
            {
                type = 0x91;
            }
            else if (msgType.matches("MBOX_DELETE_CONF"))
            {
                type = 0x92;
            }
            else if (msgType.matches("MBOX_DESCR"))
            {
                type = 0x93;
            }
            else if (msgType.matches("DELETE_REQ"))
            {
                type = 0x94;
            }
            else if (msgType.matches("DELETE_CONF"))
            {
                type = 0x95;
            }
            else if (msgType.matches("CANCEL_REQ"))
            {
                type = 0x96;
            }
            else if (msgType.matches("CANCEL_CONF"))
            {
                type = 0x97;
            }
            else if (msgType.matches("PUSH_SI"))
            {
                type = 0xA0;
            }
            else if (msgType.matches("PUSH_SL"))
            {
                type = 0xA1;
            }
        }
        return type;
    }

    /**
     * Null passes through as null; otherwise the bytes are encoded with line breaks by
     * Base64.DEFAULT.
     */
    public static final String bytesToB64String(byte[] b)
    {
        return b == null ? null : Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Null passes through as null; text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] B64StringTobytes(String str)
    {
        return str == null ? null : Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * Estimates backup size as a fixed 300 KiB per inbox and sent message, honouring the phone
     * list through getMmsCount; drafts are not counted.
     */
    public long getBackupDataSize()
    {
        long longRet = 0;
        
        // estimated size of one mms
        int size = 300 * 1024;
        
        int iMmsNum = 0;
        
        iMmsNum += this.getMmsCount("content://mms/inbox");
        iMmsNum += this.getMmsCount("content://mms/sent");

        Log.d("backup","getMmsCount " + iMmsNum);
        
        // The cast to long comes before the multiplication so large counts do not overflow int: 10
        // messages give 307200 * 10 = 3,072,000 bytes.
        longRet += ((long) size * iMmsNum);
        
        return longRet;
    }
    
    /**
     * Same inbox plus sent total as getBackupDataSize, without the size factor; with a phone list
     * it counts matching address rows.
     */
    public int getBackupCount()
    {
        int iRet = 0;

        iRet += this.getMmsCount("content://mms/inbox");
        iRet += this.getMmsCount("content://mms/sent");

        return iRet;
    }
    

    /**
     * Merges the inbox map (type 1) and the sent map (type 2); their keys differ, so neither
     * overwrites the other.
     */
    public HashMap<String, Object> getBackupCountAndID()
    {

        HashMap<String, Object> mapResult = new HashMap<String, Object>();

        mapResult.putAll(getMMSCountID(Uri.parse("content://mms/inbox"), 1));
        mapResult.putAll(getMMSCountID(Uri.parse("content://mms/sent"), 2));

        return mapResult;

    }

    /**
     * Only types 1 and 2 produce a map; any other type returns null. A null change log is stored
     * as "", so the key is always present.
     */
    private HashMap<String, Object> setMap(int type, int count, String changeLog)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();

        switch (type)
        {
            case 1:
                map.put("mms_inbox_count", Integer.valueOf(count));
                if (null != changeLog)
                {
                    map.put("mms_inbox_id_changelog", changeLog);
                }
                else
                {
                    map.put("mms_inbox_id_changelog", "");
                }
                break;

            case 2:
                map.put("mms_outbox_count", Integer.valueOf(count));
                if (null != changeLog)
                {
                    map.put("mms_outbox_id_changelog", changeLog);
                }
                else
                {
                    map.put("mms_outbox_id_changelog", "");
                }
                break;

            default:
                map = null;
                break;
        }

        return map;
    }

    /**
     * Counts the rows of a box that have a thread_id and hashes their ids. The phone list and the
     * m_type selections are not applied here, so this count can differ from getMmsCount.
     */
    private HashMap<String, Object> getMMSCountID(Uri uri, int Type)
    {
        Cursor cur = null;
        String[] projection =
            new String[]
            {
                "_id",
                "thread_id",
            };

        String orderBy = "_id desc";

        int dataType = 0;
        // md5 of all "id|thread_id|" pairs
        String changeLog = null;
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            // query uri
            cur = context.getContentResolver().query(uri, projection, "thread_id is not null", null, orderBy);
            // An empty result skips hashing, leaving count 0 and a null change log, which setMap
            // stores as "".
            if ((cur != null) && (cur.moveToFirst()))
            {
                dataType = cur.getCount();
                do
                {
                    // For rows (7,3) then (5,3), in _id desc order, the text is "7|3|5|3|"; the
                    // fixed order makes the digest change whenever an id or thread id changes.
                    stringBuilder.append(cur.getString(0));
                    stringBuilder.append("|");
                    stringBuilder.append(cur.getString(1));
                    stringBuilder.append("|");
                }
                while (cur.moveToNext());
                // Uses the platform default charset; ids are digits, so the bytes match in any
                // ASCII-compatible charset.
                byte[] buffer = stringBuilder.toString().getBytes(Charset.defaultCharset());
                changeLog = Md5Util.md5Hex(buffer);
            }
        }
        catch (Exception ex)
        {
            Log.d(LOG_TAG, "exception:" + ex.getMessage());
        }
        finally
        {
            // close the cursor
            if (cur != null)
            {
                cur.close();
            }
        }
        // Returns the keyed map for the box, built from the count and digest gathered above.
        return setMap(Type, dataType, changeLog);

    }
}
