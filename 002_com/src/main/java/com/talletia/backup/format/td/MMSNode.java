/*
 * Restores one MMS message from a parsed XML element into the platform MMS content provider.
 * handleMMS reads the element's children twice: first the ADDR items, to capture the sender
 * number, then PDU, ADDR and PART in document order. Each PDU item inserts a message row, and each
 * ADDR or PART item inserts a row under the most recently inserted message, whose URI is held in
 * the uri field. Inserting a message needs a thread id, which is read from a helper SMS that is
 * created for the sender number and deleted afterwards. Part rows whose _data names a file get
 * that file's bytes copied from below accessoryPath into the part's provider stream.
 */
package com.talletia.backup.format.td;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.format.td.mms.Addr;
import com.talletia.backup.format.td.mms.Part;
import com.talletia.backup.format.td.mms.Pdu;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MMSNode
{
	
	public static int currentIndex = 0;
	public static int subMMS = 0;
	
	private Context context;
	private Addr addr;
	private Part part;
	private Pdu pdu;
	/**
	 * Number given to the helper SMS; it keeps this starting value when the first pass finds no
	 * ADDR_ITEM of type 137.
	 */
	private String tS_N = "123";// 电话号码
	/**
	 * Directory holding the app_parts folder; it must be set before PART items with _data are
	 * handled, since addMmsData builds each file path from it.
	 */
	public String accessoryPath = null; // 附件路径
	/**
	 * Set by a successful PDU insert and cleared before each attempt, so a failed insert leaves it null.
	 */
	public Uri uri = null; // pdu 返回值
	
	/**
	 * Empty holders are created here; the item handlers replace them with a fresh object per item,
	 * so values from one item do not carry into the next.
	 */
	public MMSNode(Context context)
	{
		this.context = context;
		addr = new Addr();
		part = new Part();
		pdu = new Pdu();
	}
	
	public Addr getAddr()
	{
		return addr;
	}
	
	public void setAddr(Addr addr)
	{
		this.addr = addr;
	}
	
	public Part getPart()
	{
		return part;
	}
	
	public void setPart(Part part)
	{
		this.part = part;
	}
	
	public Pdu getPdu()
	{
		return pdu;
	}
	
	public void setPdu(Pdu pdu)
	{
		this.pdu = pdu;
	}
	
	/**
	 * Returns CommDefine.OKB_TASK_SUCCESS only when a PDU, an ADDR and a PART element were each
	 * processed and each reported 16385; subCount is passed through to the PDU and PART handlers.
	 */
	public int handleMMS(Node node, int subCount)
	{
		
		int iRet;
		
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		// First pass only picks up the sender number (type 137) for the helper SMS
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			
			if (nodeAttr.getNodeName().equals("ADDR"))
			{
				this.handleMMS_ADDR(nodeAttr, false);
			}
		}
		
		// Each status starts as 16386, so a missing element fails the message: with PDU and ADDR
		// present but no PART, statusPART stays 16386 and the result is OKB_TASK_FAIL. Each status
		// holds the result of the last item its handler processed.
		int statusPDU = 16386;
		int statusADDR = 16386;
		int statusPART = 16386;
		// Cleared so that ADDR or PART items met before any PDU insert have no message to attach
		// to.
		this.uri = null;
		
		// Document order matters here: ADDR and PART items attach to this.uri, so the PDU element
		// must come before them.
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			
			String nodeNameAttr = nodeAttr.getNodeName();
			int lengPDU;
			
			if (nodeNameAttr.equals("PDU"))
			{
				lengPDU = nodeAttr.getChildNodes().getLength();
				
				if (lengPDU == 0)
				{
					// An empty PDU element ends the whole second pass, so any element after it is
					// not handled and its status stays 16386.
					break;
				}
				
				statusPDU = this.handleMMS_PDU(nodeAttr, subCount);
			}
			else if (nodeNameAttr.equals("ADDR"))
			{
				
				statusADDR = this.handleMMS_ADDR(nodeAttr, true);
			}
			else if (nodeNameAttr.equals("PART"))
			{
				statusPART = this.handleMMS_PART(nodeAttr, subCount);
			}
		}
		
		if (16385 == statusPDU && 16385 == statusADDR && 16385 == statusPART)
		{
			iRet = CommDefine.OKB_TASK_SUCCESS;
		}
		else
		{
			iRet = CommDefine.OKB_TASK_FAIL;
		}
		
		return iRet;
	}
	
	/**
	 * The first empty PART_ITEM ends the walk; the value returned is that of the last item
	 * handled, or 16385 when none was.
	 */
	private int handleMMS_PART(Node node, int subCount)
	{
		int iRet = 16385;
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			int lengPDU;
			
			if (nodeAttr.getNodeName().equals("PART_ITEM"))
			{
				lengPDU = nodeAttr.getChildNodes().getLength();
				
				if (lengPDU == 0)
				{
					break;
				}
				iRet = this.handlePART_PART_ITEM(nodeAttr, subCount);
			}
		}
		
		return iRet;
	}
	
	/**
	 * Copies the text of each known child into a new Part, ignoring other names, then inserts it
	 * under the current message.
	 */
	private int handlePART_PART_ITEM(Node node, int subCount)
	{
		
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		this.part = null;
		this.part = new Part();
		
		String nodeNameAttr;
		String nodeValAttr;
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			nodeNameAttr = nodeAttr.getNodeName();
			nodeValAttr = nodeAttr.getTextContent();
			
			if (nodeNameAttr.equals("mid"))
			{
				part.setMid(nodeValAttr);
			}
			else if (nodeNameAttr.equals("seq"))
			{
				part.setSeq(nodeValAttr);
			}
			else if (nodeNameAttr.equals("ct"))
			{
				part.setCt(nodeValAttr);
			}
			else if (nodeNameAttr.equals("cid"))
			{
				part.setCid(nodeValAttr);
			}
			else if (nodeNameAttr.equals("_data"))
			{
				part.set_data(nodeValAttr);
			}
			else if (nodeNameAttr.equals("text"))
			{
				part.setText(nodeValAttr);
			}
			else if (nodeNameAttr.equals("name"))
			{
				part.setName(nodeValAttr);
			}
			else if (nodeNameAttr.equals("chset"))
			{
				part.setChset(nodeValAttr);
			}
			else if (nodeNameAttr.equals("cd"))
			{
				part.setCd(nodeValAttr);
			}
			else if (nodeNameAttr.equals("fn"))
			{
				part.setFn(nodeValAttr);
			}
			else if (nodeNameAttr.equals("cl"))
			{
				part.setCl(nodeValAttr);
			}
			else if (nodeNameAttr.equals("ctt_s"))
			{
				part.setCtt_s(nodeValAttr);
			}
			else if (nodeNameAttr.equals("ctt_t"))
			{
				part.setCtt_t(nodeValAttr);
			}
		}
		
		return addNewMMSPART();
	}
	
	private int addNewMMSPART()
	{
		int iRet = 16385;
		
		try
		{
			long rawContactId = ContentUris.parseId(this.uri);
			ContentValues values = getMmsPartContentValues(rawContactId);
			Uri uriPart = context.getContentResolver().insert(Uri.parse("content://mms/" + rawContactId + "/part"), values);
			
			if (null == uriPart)
			{
				iRet = 16386;
			}
			
			// Only parts with a non-empty _data get file content, and a failure while copying does
			// not change the status returned here.
			if ((part.get_data() != null) && (part.get_data().length() != 0))
			{
				addMmsData(uriPart, part.get_data());
			}
		}
		catch (SQLiteFullException ex)
		{
			iRet = 4102;
		}
		catch (Exception ex)
		{
			iRet = 16386;
		}
		
		return iRet;
	}
	
	private ContentValues getMmsPartContentValues(long rawContactId)
	{
		
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("mid", part.getMid());
		values.put("seq", part.getSeq());
		values.put("ct", part.getCt());
		values.put("name", part.getName());
		values.put("chset", part.getChset());
		values.put("cd", part.getCd());
		values.put("fn", part.getFn());
		values.put("cid", part.getCid());
		values.put("cl", part.getCl());
		values.put("ctt_s", part.getCtt_s());
		values.put("ctt_t", part.getCtt_t());
		values.put("_data", part.get_data());
		values.put("text", part.getText());
		
		// The column names read from the part URI go with the values to
		// TDCompatibleTools.getContentValuesForDB, and its result is what gets inserted.
		String[] cols = TDCompatibleTools.getUriColumnNames(this.context, "content://mms/" + rawContactId + "/part");
		ContentValues values2 = TDCompatibleTools.getContentValuesForDB(cols, values);
		
		return values2;
	}
	
	private void addMmsData(Uri uri, String _data)
	{
		
		long rawContactId = ContentUris.parseId(uri);
		
		try
		{
			String t_String = _data;
			
			// Keeps _data from /app_parts onward and prefixes accessoryPath: with _data
			// "/old/dir/app_parts/PART_1" and accessoryPath "/sdcard/bk" the file is
			// "/sdcard/bk/app_parts/PART_1". If _data has no /app_parts, indexOf gives -1,
			// substring throws and nothing is copied.
			int startIndex = t_String.indexOf("/app_parts");
			
			t_String = t_String.substring(startIndex, _data.length());
			
			File partsFolder = new File(this.accessoryPath + "/app_parts");
			
			t_String = this.accessoryPath + t_String;
			
			File file = new File(t_String);
			
			// Canonical paths are compared, so "/sdcard/bk/app_parts/../x" resolves to
			// "/sdcard/bk/x" and is refused with an IOException before any file is opened.
			if (!isInsideFolder(partsFolder, file))
			{
				throw new IOException("part file outside of app_parts: " + _data);
			}
			
			InputStream in = new FileInputStream(file);
			
			OutputStream os = null;
			
			try
			{
				Uri partURI = Uri.parse("content://mms/part/" + rawContactId);
				os = context.getContentResolver().openOutputStream(partURI);
				// Copies up to 256 bytes per read until read returns -1.
				byte[] buffer = new byte[256];
				
				for (int len = 0; (len = in.read(buffer)) != -1; )
				{
					os.write(buffer, 0, len);
				}
				
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				// Runs whether or not the copy succeeded; an IOException from close is rethrown
				// and then dropped by the outer catch.
				if (in != null)
				{
					try
					{
						in.close();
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
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * True only for a file strictly below folder once both paths are canonical. The appended
	 * separator keeps "/sdcard/bk/app_parts2/x" from matching "/sdcard/bk/app_parts", and the
	 * folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(folderPath + File.separator);
	}
	
	/**
	 * With if_createItem false, items only feed the sender-number scan and nothing is inserted;
	 * with true, each item is inserted under this.uri. The first empty ADDR_ITEM ends the walk.
	 */
	private int handleMMS_ADDR(Node node, boolean if_createItem)
	{
		int iRet = 16385;
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			int lengPDU;
			
			if (nodeAttr.getNodeName().equals("ADDR_ITEM"))
			{
				lengPDU = nodeAttr.getChildNodes().getLength();
				
				if (lengPDU == 0)
				{
					break;
				}
				iRet = this.handleADDR_ADDR_ITEM(nodeAttr, if_createItem);
				
			}
			
		}
		
		return iRet;
	}
	
	private int handleADDR_ADDR_ITEM(Node node, boolean if_createItem)
	{
		
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		this.addr = null;
		this.addr = new Addr();
		
		String nodeNameAttr;
		String nodeValAttr;
		
		int iRet = 16385;
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			
			nodeNameAttr = nodeAttr.getNodeName();
			nodeValAttr = nodeAttr.getTextContent();
			
			if (nodeNameAttr.equals("address"))
			{
				this.addr.setAddress(nodeValAttr);
			}
			else if (nodeNameAttr.equals("type"))
			{
				this.addr.setType(nodeValAttr);
			}
			else if (nodeNameAttr.equals("charset"))
			{
				this.addr.setCharset(nodeValAttr);
			}
			
			// The check runs after every child, so the address child must come before type for its
			// value to reach tS_N; the break then skips the rest of the item.
			if (this.addr.getType().equals("137") && !if_createItem)
			{
				this.tS_N = addr.getAddress();
				break;
			}
		}
		
		// In the first pass the return stays 16385, and handleMMS ignores it.
		if (if_createItem)
		{
			iRet = this.addNewMMSPDUADDR();
		}
		
		return iRet;
	}
	
	private int addNewMMSPDUADDR()
	{
		
		int iRet = 16385;
		
		try
		{
			long rawContactId = ContentUris.parseId(this.uri);
			
			ContentValues values = getMmsPduAddrContentValues(rawContactId);
			Uri uriAddrTo = context.getContentResolver().insert(Uri.parse("content://mms/" + rawContactId + "/addr"), values);
			
			if (null == uriAddrTo)
			{
				iRet = 16386;
			}
		}
		
		catch (SQLiteFullException ex)
		{
			iRet = 4102;
		}
		catch (Exception ex)
		{
			iRet = 16386;
		}
		
		return iRet;
	}
	
	private ContentValues getMmsPduAddrContentValues(long rawContactId)
	{
		
		android.content.ContentValues values = new android.content.ContentValues();
		
		values.put("address", addr.getAddress());
		
		values.put("type", addr.getType());
		
		values.put("charset", addr.getCharset());
		
		String[] cols = TDCompatibleTools.getUriColumnNames(this.context, "content://mms/" + rawContactId + "/addr");
		ContentValues values2 = TDCompatibleTools.getContentValuesForDB(cols, values);
		
		return values2;
	}
	
	/**
	 * Each PART_ITEM inside PDU inserts its own message and replaces this.uri, so ADDR and PART
	 * items handled later attach to the last one inserted. The first empty PART_ITEM ends the
	 * walk.
	 */
	private int handleMMS_PDU(Node node, int subCount)
	{
		int iRet = 16385;
		NodeList tMMSItemAttr = node.getChildNodes();
		int leng = tMMSItemAttr.getLength();
		int lengPDU;
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			
			if (nodeAttr.getNodeName().equals("PART_ITEM"))
			{
				lengPDU = nodeAttr.getChildNodes().getLength();
				if (lengPDU == 0)
				{
					break;
				}
				iRet = this.handlePDU_PART_ITEM(nodeAttr, subCount);
			}
		}
		
		return iRet;
	}
	
	private int handlePDU_PART_ITEM(Node node, int subCount)
	{
		NodeList tMMSItemAttr = node.getChildNodes();
		
		int leng = tMMSItemAttr.getLength();
		
		// A fresh Pdu per item keeps fields of an earlier item out of this insert.
		this.pdu = new Pdu();
		
		for (int v = 0; v < leng; v++)
		{
			Node nodeAttr = tMMSItemAttr.item(v);
			this.analyPDU_PART_ITE(nodeAttr);
		}
		return this.addNewMMSPDU();
		
	}
	
	/**
	 * Children with other names are ignored; thread_id is not read here, as it comes from the
	 * helper SMS.
	 */
	private void analyPDU_PART_ITE(Node nodeAttr)
	{
		String nodeNameAttr;
		String nodeValAttr;
		nodeNameAttr = nodeAttr.getNodeName();
		nodeValAttr = nodeAttr.getTextContent();
		
		if (nodeNameAttr.equals("date"))
		{
			this.pdu.setDate(nodeValAttr);
		}
		else if (nodeNameAttr.equals("msg_box"))
		{
			pdu.setMsg_box(nodeValAttr);
		}
		else if (nodeNameAttr.equals("read"))
		{
			pdu.setRead(nodeValAttr);
		}
		else if (nodeNameAttr.equals("m_id"))
		{
			pdu.setM_id(nodeValAttr);
		}
		else if (nodeNameAttr.equals("sub"))
		{
			pdu.setSub(nodeValAttr);
		}
		else if (nodeNameAttr.equals("sub_cs"))
		{
			pdu.setSub_cs(nodeValAttr);
		}
		else if (nodeNameAttr.equals("ct_t"))
		{
			pdu.setCt_t(nodeValAttr);
		}
		else if (nodeNameAttr.equals("m_cls"))
		{
			pdu.setM_cls(nodeValAttr);
		}
		else if (nodeNameAttr.equals("m_type"))
		{
			pdu.setM_type(nodeValAttr);
		}
		else if (nodeNameAttr.equals("v"))
		{
			pdu.setV(nodeValAttr);
		}
		else if (nodeNameAttr.equals("m_size"))
		{
			pdu.setM_size(nodeValAttr);
		}
		else if (nodeNameAttr.equals("pri"))
		{
			pdu.setPri(nodeValAttr);
		}
		else if (nodeNameAttr.equals("rr"))
		{
			pdu.setRr(nodeValAttr);
		}
		else if (nodeNameAttr.equals("tr_id"))
		{
			pdu.setTr_id(nodeValAttr);
		}
		else if (nodeNameAttr.equals("d_rpt"))
		{
			pdu.setD_rpt(nodeValAttr);
		}
		else if (nodeNameAttr.equals("locked"))
		{
			pdu.setLocked(nodeValAttr);
		}
		else if (nodeNameAttr.equals("seen"))
		{
			pdu.setSeen(nodeValAttr);
		}
		else if (nodeNameAttr.equals("sent_date"))
		{
			pdu.setSent_date(nodeValAttr);
		}
		else if (nodeNameAttr.equals("security"))
		{
			pdu.setSecurity(nodeValAttr);
		}
		else if (nodeNameAttr.equals("ct_l"))
		{
			pdu.setCt_l(nodeValAttr);
		}
		else if (nodeNameAttr.equals("exp"))
		{
			pdu.setExp(nodeValAttr);
		}
	}
	
	/**
	 * Returns 16385 when the message row was inserted, 4102 on SQLiteFullException and 16386 for
	 * any other failure, including a null helper SMS id or thread id.
	 */
	private int addNewMMSPDU()
	{
		int iRet = 16385;
		
		String SmsId = null;
		this.uri = null;
		
		try
		{
			// A temporary SMS is created only to obtain a thread id for the MMS
			SmsId = addSmsForMms();
			
			if (SmsId == null)
			{
				throw new Exception("create sms failed");
			}
			
			String threadID = getSmsThreadIdForMms(SmsId);
			
			if (threadID == null)
			{
				throw new Exception("can not create get threadId");
			}
			
			android.content.ContentValues values = getMmsSpduContentValues(threadID);
			
			Uri uri = context.getContentResolver().insert(Uri.parse("content://mms/"), values);
			
			if (null != uri)
			{
				this.uri = uri;
			}
			else
			{
				iRet = 16386;
			}
		}
		catch (SQLiteFullException ex)
		{
			iRet = 4102;
		}
		catch (Exception ex)
		{
			iRet = 16386;
		}
		finally
		{
			// Runs even when creating the helper SMS failed, in which case it is passed null.
			DeleteSmsForMms(SmsId);
		}
		
		return iRet;
	}
	
	/**
	 * thread_id is the value read from the helper SMS; every other value comes from the current
	 * pdu.
	 */
	private ContentValues getMmsSpduContentValues(String threadID)
	{
		android.content.ContentValues values = new android.content.ContentValues();
		
		values.put("thread_id", threadID);
		values.put("date", pdu.getDate());
		values.put("read", pdu.getRead());
		values.put("sub", pdu.getSub());
		values.put("sub_cs", pdu.getSub_cs());
		values.put("ct_t", pdu.getCt_t());
		values.put("m_cls", pdu.getM_cls());
		values.put("m_type", pdu.getM_type());
		values.put("v", pdu.getV());
		values.put("m_size", pdu.getM_size());
		values.put("pri", pdu.getPri());
		values.put("tr_id", pdu.getTr_id());
		values.put("locked", pdu.getLocked());
		values.put("rr", pdu.getRr());
		values.put("d_rpt", pdu.getD_rpt());
		values.put("msg_box", pdu.getMsg_box());
		values.put("seen", pdu.getSeen());
		values.put("m_id", pdu.getM_id());
		values.put("sent_date", pdu.getSent_date());
		values.put("security", pdu.getSecurity());
		values.put("ct_l", pdu.getCt_l());
		values.put("exp", pdu.getExp());
		
		String[] cols = TDCompatibleTools.getUriColumnNames(this.context, "content://mms/");
		return TDCompatibleTools.getContentValuesForDB(cols, values);
	}
	
	void DeleteSmsForMms(String id)
	{
		
		MessageSmsInterface sms = new MessageSmsInterface();
		sms.deleteSmsForMms(id);
	}
	
	/**
	 * Reads the thread id of the helper SMS with the given id; a null result makes addNewMMSPDU
	 * give up on the message.
	 */
	String getSmsThreadIdForMms(String id)
	{
		
		MessageSmsInterface sms = new MessageSmsInterface();
		return sms.getSmsThreadID(id);
		
	}
	
	/**
	 * Creates the helper SMS with type 1 and the number in tS_N, returning its id or null; the
	 * body is fixed text, as the row is deleted once the thread id is read.
	 */
	private String addSmsForMms()
	{
		MessageSmsInterface sms = new MessageSmsInterface();
		
		sms.messageType = 1;
		sms.messagePhoneNumber = this.tS_N;
		sms.messageBody = "test";
		
		return sms.createSmsItemForMms();
	}
	
}
