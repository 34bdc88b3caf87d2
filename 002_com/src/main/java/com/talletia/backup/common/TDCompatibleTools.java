/*
 * Reads backup data stored in an alternative folder layout. It maps each DataType to a folder and
 * an XML file name, parses that file into a DOM, and turns Alarm, CallLog and Notepad elements
 * into SuperNode objects. An instance method walks the .backup folder for APK files and merges the
 * ones it can parse into a caller's list. A static table of folder names, minimum sizes and title
 * strings lets getRemarkByFile label a backup file and lets checkCompatibleData test whether
 * usable data of a type exists under a path. A single shared ContentValues object is refilled by
 * every getContentValuesForDB call.
 */
package com.talletia.backup.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.cloudbackup.backupinfo.BackupInfoXmlCodecHelper;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.format.td.Alarm;
import com.talletia.backup.format.td.CallLog;
import com.talletia.backup.format.td.Notepad;
import com.talletia.backup.format.td.SuperNode;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TDCompatibleTools {
	/**
	 * Shared by all calls to getContentValuesForDB, which clears and refills it, so a returned
	 * object is overwritten by the next call.
	 */
	private static ContentValues mValues = new ContentValues();
	
	private static final class DIR {
		public static final String CONTACT_DIR_TD = "contacts";
		public static final String SMS_DIR_TD = "message";
		public static final String CALENDAR_DIR_TD = "calendar";
		public static final String ALARMS_DIR_TD = "alarm";
		public static final String NOTES_DIR_TD = "notepad";
		public static final String CALLHISTORY_DIR_TD = "calllog";
		public static final String MMS_DIR_TD = "mms";
	}
	
	private static final class FILE {
		public static final String FILE_NAME_CONTACT_TD = "contact.vcf";
		public static final String FILE_NAME_SMS_TD = "SMS.xml";
		public static final String FILE_NAME_MMS_TD = "MMS.xml";
		public static final String FILE_NAME_CALENDAR_TD = "Calendar.xml";
		public static final String FILE_NAME_ALARMS_TD = "Alarm.xml";
		public static final String FILE_NAME_NOTES_TD = "Notepad.xml";
		public static final String FILE_NAME_CALLHISTORY_TD = "CallLog.xml";
	}
	
	/**
	 * Only seven types have a folder; any other type falls to the default case and yields "".
	 */
	public static String getFolderFileByDataType(DataType dataType) {
		String folderName = "";
		switch (dataType) {
		case PHONEBOOK:
			folderName = DIR.CONTACT_DIR_TD;
			break;
		case SMS:
			folderName = DIR.SMS_DIR_TD;
			break;
		case MMS:
			folderName = DIR.MMS_DIR_TD;
			break;
		case CALENDAR:
			folderName = DIR.CALENDAR_DIR_TD;
			break;
		case CALLHISTORY:
			folderName = DIR.CALLHISTORY_DIR_TD;
			break;
		case ALARM:
			folderName = DIR.ALARMS_DIR_TD;
			break;
		case NOTES:
			folderName = DIR.NOTES_DIR_TD;
			break;
		default:
			break;
		}
		return folderName;
	}
	
	/**
	 * Types without a file name return "", so getStatusChildNodeList would then read the bare
	 * path.
	 */
	public static String getFileNameByDataType(DataType dataType) {
		String fileName = "";
		switch (dataType) {
		case PHONEBOOK:
			fileName = FILE.FILE_NAME_CONTACT_TD;
			break;
		case SMS:
			fileName = FILE.FILE_NAME_SMS_TD;
			break;
		case MMS:
			fileName = FILE.FILE_NAME_MMS_TD;
			break;
		case CALENDAR:
			fileName = FILE.FILE_NAME_CALENDAR_TD;
			break;
		case CALLHISTORY:
			fileName = FILE.FILE_NAME_CALLHISTORY_TD;
			break;
		case ALARM:
			fileName = FILE.FILE_NAME_ALARMS_TD;
			break;
		case NOTES:
			fileName = FILE.FILE_NAME_NOTES_TD;
			break;
		default:
			break;
		}
		return fileName;
	}
	
	
	/**
	 * On the 4.0 platform the document's own children are used; otherwise it takes the elements
	 * named NewDataSet. Either way only the first node's children are returned, and the result is
	 * null when there is no such node or it has no children.
	 */
	public static NodeList getNodeList(Document doc) {
		NodeList statusList;
		if(CommonFunctions.isPlatForm4_0())
			statusList = doc.getChildNodes();
		else
			statusList = CommonFunctions.getNodeListByName(doc, "NewDataSet");
		
		NodeList statusChlidList = null;
		if(statusList.getLength() == 0)
			return statusChlidList;

		Node statusNode = statusList.item(0);
		statusChlidList = statusNode.getChildNodes();
		int len = statusChlidList.getLength();
		if (len == 0){
			statusChlidList = null;
		}
		return statusChlidList;
	}
	
	
	/**
	 * Returns null when the file is missing, unparseable or has no entries. Children without their
	 * own children are skipped, and an element whose name is not one of the three handled names
	 * adds a null entry.
	 */
	public static List<SuperNode> createSuperNodeList(String path, DataType type) {
		NodeList statusChlidList = getStatusChildNodeList(path, type);
		if (statusChlidList == null) {
			return null;
		}

		List<SuperNode> list = new ArrayList<SuperNode>();
		int len = statusChlidList.getLength();
		for (int i = 0; i < len; i++) {
			Node node = statusChlidList.item(i);
			if (!CommonFunctions.nodelistHaveChildren(node)) {			
				
				continue;
			}
			SuperNode nodeItem = createSuperNode(node);
			list.add(nodeItem);
		}

		return list;
	}
	
	/**
	 * Names are matched exactly and with case, so "alarm" is not recognised.
	 */
	private static SuperNode createSuperNode(Node node) {
		SuperNode superNode = null;
		String nodeName = node.getNodeName();
		if (nodeName.equals("Alarm")) {
			superNode = new Alarm().getAlarmList((node.getChildNodes()));
		} else if (nodeName.equals("CallLog")) {
			superNode = new CallLog().getCallLogList((node.getChildNodes()));
		} else if (nodeName.equals("Notepad")) {
			superNode = new Notepad().getNotepadList((node.getChildNodes()));
		} 
		return superNode;
	}
	
	public static NodeList getStatusChildNodeList(String path, DataType type) {
		NodeList statusChlidList = null;
		// The path is joined without a separator, so it must end with one; for example
		// ".../calllog/" becomes ".../calllog/CallLog.xml" for CALLHISTORY.
		String xmlPath = path + getFileNameByDataType(type);
		String strXml = CommonFunctions.readXmlFile(xmlPath);
		if (strXml == null) {
			return statusChlidList;
		}

		Document dom = null;
		try {
			dom = BackupInfoXmlCodecHelper.getXmlDocFromStringExport(strXml);
		} catch (Exception e) {
			e.printStackTrace();
			return statusChlidList;
		}
		statusChlidList = getNodeList(dom);
		
		return statusChlidList;
	}
	
	private Context mContextInstance = null;
	public TDCompatibleTools(Context ctx) {
		mContextInstance = ctx;
	}
	
	/**
	 * Walks three levels: each child of the .backup folder, then its subdirectories whose names
	 * contain a dot, then every file inside them. Only files that AppsAction parses successfully
	 * are merged into fileList, and any exception is logged and ends the whole scan.
	 */
	public void updataListWithTDAPK(List<ApkInfo> fileList) {
		try { 
			String path = PathInfo.getTDApkPath();
			File f = new File(path);
			File[] childs = f.listFiles();
			if (childs == null || childs.length == 0) {
				return;
			}
			for (File fileDir : childs) {
				File[] childsAPK = fileDir.listFiles();
				if (childsAPK == null || childsAPK.length == 0) {
					continue;
				}
				for (File dirAPK : childsAPK) {
					if (!dirAPK.isDirectory() || !dirAPK.getName().contains(".")) {
						continue;
					}
					File[] dirAPKName = dirAPK.listFiles();
					if (dirAPKName.length == 0) {
						continue;
					}
					for (File apkFile : dirAPKName) {
						ApkInfo apkInfo = new ApkInfo();
						boolean bRet = AppsAction.getInstance().getApkInfoFromSDCard(mContextInstance, apkFile, apkInfo);
						if (bRet) {
							AppsAction.getInstance().updateFileList(fileList, apkInfo);
						}
					}
				}
			}  	
		} catch (Exception e) {
			Log.e("App TD null", e.toString());   
		}
	}
	
	/**
	 * One row of the table below: folder or file name, the DataType it holds, the smallest length
	 * counted as real data, and the string resource used as its title.
	 */
	private static class DataInfo {
		String dir;
		DataType dataType;
		int minSize;
		int titleStrID;
		public DataInfo(DataType type, String dirName, int size, int titleId) {
			dir = dirName;
			dataType = type;
			minSize = size;
			titleStrID = titleId;
		}	
	}
	
	/**
	 * Checked in order. getRemarkByFile uses the first row whose name matches, while
	 * checkCompatibleData tries every row of the requested type.
	 */
	public static final List<DataInfo> dataInfo = new LinkedList<TDCompatibleTools.DataInfo>(); 
	
	// backup entries: directory name, minimum size in bytes for non-empty data, title
	static{		
		dataInfo.add(new DataInfo(DataType.ALARM, "Alarm", 73, R.string.Sel_Alarms));
		dataInfo.add(new DataInfo(DataType.CALENDAR, "Calendar", 73, R.string.Sel_Calendar));
		dataInfo.add(new DataInfo(DataType.CALLHISTORY, "CallHistory", 73, R.string.Sel_CallHistory));
		dataInfo.add(new DataInfo(DataType.PHONEBOOK, "Contact", 30, R.string.Sel_Contacts));
		dataInfo.add(new DataInfo(DataType.SMS, "Sms", 30, R.string.Sel_Messages));
		dataInfo.add(new DataInfo(DataType.MMS, "Mms", 73, R.string.Sel_MMS));
		dataInfo.add(new DataInfo(DataType.NOTES, "Note", 73, R.string.Sel_Notes));
		dataInfo.add(new DataInfo(DataType.BROWSER, "Browser", 73, R.string.Sel_Browser));
		dataInfo.add(new DataInfo(DataType.SETTINGS, "Setting", 73, R.string.Sel_Settings));
		dataInfo.add(new DataInfo(DataType.FAVORITES, "Desktop", 73, R.string.Sel_Favorites));
		dataInfo.add(new DataInfo(DataType.BLOCK, "Block", 73, R.string.Sel_Block));
		dataInfo.add(new DataInfo(DataType.GALLERY, "Pictures", 73, R.string.Sel_Gallery));
		dataInfo.add(new DataInfo(DataType.ZTEBROWSER, "ZTEBrowser", 73, R.string.Sel_Browser_ZTE));
		
		// Second rows for four types under the lower-case folder names of the other layout.
		// checkCompatibleData accepts either folder, and the SMS row here needs 73 bytes where
		// "Sms" needs 30.
		dataInfo.add(new DataInfo(DataType.CALLHISTORY, "calllog", 73, R.string.Sel_CallHistory));
		dataInfo.add(new DataInfo(DataType.PHONEBOOK, "contacts", 30, R.string.Sel_Contacts));
		dataInfo.add(new DataInfo(DataType.SMS, "message", 73, R.string.Sel_Messages));
		dataInfo.add(new DataInfo(DataType.NOTES, "notepad", 73, R.string.Sel_Notes));	
		
};

	/**
	 * Queries every column with no selection only to read the column names, then closes the
	 * cursor.
	 */
	public static String[] getUriColumnNames(Context context, String uri){
		Cursor mCursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		String[] columnNames = mCursor.getColumnNames();
		mCursor.close();
		return columnNames;
	}
	
	
	
	/**
	 * Copies only the listed columns whose value is non-null; each such value is cast to String,
	 * so a non-String value throws.
	 */
	public static ContentValues getContentValuesForDB(String[] columnNames,
		ContentValues values) {
		mValues.clear();
		for (int curColumnIndex = 0; curColumnIndex < columnNames.length; curColumnIndex++) {
			String data = (String) values.get(columnNames[curColumnIndex]);
			if (data != null)
				mValues.put(columnNames[curColumnIndex],data);
		}
		return mValues;
	}
	
	/**
	 * For example, a file named "sms" of 40 bytes matches "Sms" ignoring case, 40 is at least 30,
	 * and the result is "-" plus the messages title. An unsupported type stops the search and
	 * returns "", and a file shorter than the minimum also ends with "".
	 */
	public static String getRemarkByFile(Context cx,File oneFile) {
		String returnString = "";
		String fileName = oneFile.getName();
		for (DataInfo info : dataInfo) {
			if (!fileName.equalsIgnoreCase(info.dir)) {
				continue;
			}	
			
			if (!CommonFunctions.isSupportDataType(info.dataType)) {
				break;
			}
			
			if (oneFile.length() >= info.minSize){
				returnString = "-" + cx.getString(info.titleStrID);
				break;
			}
		}
		return returnString;
		
	}

	/**
	 * For example, for CALLHISTORY a 50-byte "CallHistory" is below 73 and skipped, then a
	 * 100-byte "calllog" under the same path makes the result true.
	 */
	public static boolean checkCompatibleData(DataType dataType,String path) {
		boolean result = false;
		for (DataInfo info : dataInfo) {
			if (info.dataType != dataType)
				continue;
			File file = new File(path, info.dir);
			if (!file.exists() || file.length() < info.minSize)
				continue;
			result = true;
			break;
		}
		return result;
		
	}	
}
