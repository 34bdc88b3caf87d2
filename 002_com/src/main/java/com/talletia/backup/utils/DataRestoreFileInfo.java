/*
 * Scans the restore folders listed by PathInfo for backups, turns each qualifying zip, encrypted
 * file or backup directory into a BackupFileInfo, and deletes backups on request. One shared
 * instance holds the current list. setFileInfo must be called before getFileData or
 * removeListItem, which read and change that list in place. getFileInfoFromPath walks every
 * restore path with entries sorted newest first and hands each entry to addFileInfoToFileList,
 * which tries addFile3G before the plain-directory and encrypted-file fallbacks. Disk work first
 * requires mounted external storage and otherwise gives false, null or nothing.
 */
package com.talletia.backup.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.browser.BrowserRestoreComposer;
import com.talletia.backup.composer.calendar.CalendarU960S3RestoreCpmposer;
import com.talletia.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.composer.contact.ContactU960S3RestoreComposer;
import com.talletia.backup.composer.favorites.FavoritesRestoreComposer;
import com.talletia.backup.composer.mmspdu.MmsPduRestoreComposer;
import com.talletia.backup.composer.notepad.NotepadRestoreComposer;
import com.talletia.backup.composer.settings.SettingsRestoreComposer;
import com.talletia.backup.composer.sms.SmsU960S3RestoreComposer;
import com.talletia.backup.data.BackupFileInfo;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DataRestoreFileInfo
{
	private static final DataRestoreFileInfo instance = new DataRestoreFileInfo();
	
	//备份文件信息列表
	private List<BackupFileInfo> m_fileList;
	
	public static DataRestoreFileInfo getInstance()
	{
		return instance;
	}
	
	private DataRestoreFileInfo()
	{
		
	}
	
	/**
	 * 设置文件列表
	 */
	public void setFileInfo(List<BackupFileInfo> tmp)
	{
		// Keeps the caller's list object itself, not a copy, so removeListItem later changes that
		// same list.
		m_fileList = tmp;
	}
	
	/**
	 * 获取文件列表
	 */
	public List<BackupFileInfo> getFileInfo()
	{
		return m_fileList;
	}

	/**
	 * 整理文件信息
	 */
	public List<Map<String, Object>> getFileData()
	{
			// Builds one map per stored entry, in list order, with keys title, notes, isCheck (the
			// password flag), path, isSelected (false at start) and m_size.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			  
			// Reads the list back through the shared instance, which is this same object, so
			// m_fileList is unchanged by this line.
			m_fileList = DataRestoreFileInfo.getInstance().getFileInfo();
			
			for (BackupFileInfo info : m_fileList)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", info.getFileName());
				map.put("notes", info.getFileRemark());
				map.put("isCheck", info.isSetPassword());
				map.put("path", info.getFilePath());
				map.put("isSelected", false);
				File set = new File(info.getFilePath(), info.getFileName());
				// Size in bytes: a directory backup is summed by CommonFunctions.dirSize, a single
				// file uses length(), which is 0 for a missing file.
				map.put("m_size", set.isDirectory() ? CommonFunctions.dirSize(set) : set.length());
				list.add(map);
			}
			
			return list;
	}

	/**
	 * 从列表中移除文件信息
	 */
	public  void removeListItem(String name){
	    // Removes only the first entry whose file name equals name. Returning right after remove
	    // keeps the for-each loop from reading the list it just changed.
	    if ( m_fileList != null){
	        for( BackupFileInfo argInfo: m_fileList){
	            if ( argInfo.getFileName().contains("crypt") && argInfo.getFileName().equals(name)){
	                m_fileList.remove(argInfo);
	                return;
	            }else if (argInfo.getFileName().equals(name)){	                
	                m_fileList.remove(argInfo);
	                return;
	            }
	        }
	    }
	}
	
	/**
	 * 是否存在可用于恢复的备份数据文件
	 */
	public boolean isExistRestoreDataFile(Context cx)
	{
		String      t_TDPath;
		
		// Returns true at the first restore path that either contains /.backup, accepted without
		// looking at the disk, or holds a qualifying entry per isExistFileInfo. The result is
		// false when the list is empty or no path qualifies.
		for (int i = 0; i < PathInfo.getRestorePathList().size(); i++)
		{
			t_TDPath = PathInfo.getRestorePathList().get(i);
			if (t_TDPath.contains("/.backup"))
			{
			    return true;
			}
			else if(isExistFileInfo(cx, t_TDPath))
			{
			    
			    return true;
			}
						
		}

		return false;
	}
	
	
	/**
	 * 判断路径中是否存在可用于恢复的备份数据文件
	 */
	private boolean isExistFileInfo(Context cx, String fullPath)
	{
		File  		sdPath;
		String 		pathStr;
		String 		temp;
		String 		tempT;
		int    		lengPath;
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return false;
		} else {
			try{
			    Logging.d(fullPath);
			    sdPath = new File(fullPath);
				File[] files = sdPath.listFiles();
				if(files.length <= 0){
					return false;
				} else {
					for (File file : files){
					    boolean if_crypt = false;
						pathStr = file.getAbsolutePath();

						lengPath   = pathStr.length();
						//判断文件是否被加密
						temp  = pathStr.substring(lengPath - CommDefine.LENTHOFCOMEX, lengPath);
						tempT = pathStr.substring(lengPath - CommDefine.LENGTHOFDECOMPATH, lengPath);
						if (temp.equals("crypt")){
						    if_crypt = true;
						}
						//如果是文件，只保留加密文件
						if(!file.isDirectory())
						{
						    // Plain files that are not encrypted can't be restored, so they are
						    // skipped.
						    if ( !(temp.equals("crypt")) ){
						        continue;
						    }
						}//如果是文件夹，跳过指定目录
						else if(tempT.equals("hippopotomonstrosesquippedaliophobia"))
						{			
							// Directories whose path ends in this reserved name are never treated
							// as backups.
							continue;
						}

						//未加密的目录
						if ( !if_crypt && DataRestoreFileInfo.getInstance().doseDirIsOk(file.getName(), fullPath)){
						    // Any other directory is accepted because doseDirIsOk returns true, so
						    // the first entry that survives the filters decides the result.
						    return true;
						}
						//加密文件
						if (if_crypt){
						    return true;
						}
					}
				}
			} catch (Exception e) {

			}
	
			// Reached when every entry was skipped; any exception, such as a folder that can't be
			// listed, also ends up here.
			return false;
		}
	}
	
	/**
	 * 获取最近一次备份的日期
	 */
	public String getLastBackupAppDate()
	{
		// The result is the later of the cloud time stored by LogFile and the newest local backup
		// time, both as yyyy.MM.dd HH:mm:ss text.
		String    cloudDate      = null;
		String    SDdate         = null;
		int       pathNum;
		List<Date>    dateList   = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		
		cloudDate = LogFile.getInstance().getCloudInfoTimeFromDB();
		// An empty cloud string is treated as no cloud record.
		if ( null != cloudDate && cloudDate.length() == 0x00 ) {
			cloudDate = null;
		}	
		//获取路径的个数
		pathNum = PathInfo.getRestorePathList().size();
		dateList = new ArrayList<Date>();
		if (0x00 == pathNum)
		{
			// With no restore paths, null is returned even if a cloud time exists.
			return null;
		} 
		else
		{
			Date lastDate = null;
			//从所有路径中读取生成日期
			for (int i = 0; i < pathNum; i++)
			{
				// Each path adds at most one Date, taken from its newest qualifying entry.
				getLastBackupAppDateFromPath(dateList, PathInfo.getRestorePathList().get(i));
			}
			int dateNum = dateList.size();
			//得到最近的日期
			for ( int k=0;k<dateNum;k++){
				// Linear scan keeping the latest date; a null start is replaced by the next
				// element, and later null elements are ignored.
				if (lastDate != null)
				{
					if (null != dateList.get(k))
					{
						if(lastDate.before(dateList.get(k)))
						{
							lastDate = dateList.get(k);
						}
					}
				} else {
					lastDate = dateList.get(k);
				}
			}
			
			if (lastDate != null)
			{
				//格式化日期
				SDdate = formatter.format(lastDate);
			}
			//比较日期
			if (DataRestoreFileInfo.getInstance().compareStringTime(cloudDate, SDdate) != 0x01)
			{
				// compareStringTime returns 0x01 only when the cloud time is later or the local
				// one is missing. In every other case the local value wins, including when both
				// are null, which yields null.
				cloudDate = SDdate;
			}
		}
		//返回日期
		return cloudDate;
	}
	
	/**
	 * Strips separators and compares the remaining text. It returns 0x01 when a is later or only a
	 * exists, 0x09 when b is later or only b exists, 0x00 when they are equal, and -1 when both
	 * are null or either is blank. For example, 12:30 against 12:05 compares 1230 with 1205 and
	 * gives 0x01.
	 */
	public int compareStringTime(String a, String b)
	{
		int result = -1;		
		String timeA = null;
		String timeB = null;
		if (a != null && b != null)
		{
			timeA = a.trim();
			timeB = b.trim();
			if (timeA.length() == 0 || timeB.length() == 0)
			{
				return result;
			}
			timeA = convertStringToFormatStr(timeA);
			timeB = convertStringToFormatStr(timeB);
			// Text order equals time order only when both sides have the same field widths and
			// order, as the yyyy.MM.dd HH:mm:ss format used here does.
			if (timeA.compareTo(timeB) > 0)
				result = 0x01;
			else if (timeA.compareTo(timeB) < 0)
				result = 0x09;
			else
				result = 0x00;
		} else if (a != null)
			result = 0x01;
		else if (b != null)
		{
			result = 0x09;
		}
		return result;
	}

	/**
	 * Drops every -, :, space and dot and keeps all other characters, so 12:30:05 becomes 123005.
	 */
	private String convertStringToFormatStr(String src)
	{
		StringBuffer buf = new StringBuffer();
		for (int k = 0; k < src.length(); k++)
		{
			char tmp = src.charAt(k);
			if (tmp != '-' && tmp != ':' && tmp != ' ' && tmp != '.')
			{				
				buf.append(tmp);
			}
		}
		return buf.toString();
	}
	
	/**
	 * 根据路径，读取最近的备份日期
	 */
	private void getLastBackupAppDateFromPath(List<Date> dateList, String fullPath)
	{
		// Adds to dateList the modification time of the newest entry in fullPath that counts as a
		// backup. Folders with no such entry add nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return;
		} else
		{

			try
			{
				Logging.d(fullPath);
				File sdPath = new File(fullPath);
				File[] files = sdPath.listFiles();
				// 按照文件修改时间排序
				Arrays.sort(files, new CompratorByLastModified());
				String pathStr,temp,tempT;
				int lengPath;
				//遍历备份文件
				if (files.length <= 0)
				{
					return;
				} else
				{
					for (File file : files)
					{
						pathStr = file.getAbsolutePath();
						lengPath = pathStr.length();
						temp = pathStr.substring(lengPath - CommDefine.LENTHOFCOMEX, lengPath);
						tempT = pathStr.substring(lengPath - CommDefine.LENGTHOFDECOMPATH, lengPath);
						// Same filter as isExistFileInfo: files must end in crypt, and directories
						// must not end in the reserved name.
						boolean isLog = false;
						if (!file.isDirectory() ? temp.equals("crypt")
								: !tempT.equals("hippopotomonstrosesquippedaliophobia"))
						{
							isLog = true;
						}
						if (isLog)
						{
							Date date = new Date(file.lastModified());
							dateList.add(date);
							// Stops at the first match because older entries can't be later.
							return;
						}
					}
				}
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 根据路径，读取文件信息
	 */
	public List<BackupFileInfo> getFileInfoFromPath(Context cx, int type)
	{
		// Collects entries from every restore path, in path order, into one new list; within a
		// path, entries come newest first. type is passed down and checked against 0, 1 and 2 by
		// the helpers.
		List<BackupFileInfo> fileList = new ArrayList<BackupFileInfo>();
		for (int i = 0; i < PathInfo.getRestorePathList().size(); i++)
		{
			getFileInfo(cx, PathInfo.getRestorePathList().get(i), fileList, type);
		}
		return fileList;
	}
	
	/**
	 * 根据备份路径和备份类型获取文件信息
	 * 
	 */
	private void getFileInfo(Context cx, String fullPath, List<BackupFileInfo> fileList, int type)
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return;
		}

		try
		{
			File sdPath = new File(fullPath);
			File[] files = sdPath.listFiles();
			// listFiles returns null when fullPath is not a listable directory, and that path then
			// contributes nothing.
			if(files != null)
			{
    			// 按照文件修改时间排序
    			Arrays.sort(files, new CompratorByLastModified());
    			//判断是否为空
    			if (files.length > 0x00)
    			{
    				// Appending / lets a suffix test match the Data and App folders under .backup
    				// by name. Those two are skipped, and every other entry goes to
    				// addFileInfoToFileList.
    				for (File file : files)
    				{    	
    				    //过滤掉.backup/Data目录
    					if ((file.getPath() + "/").substring((file.getPath() + "/").length()
    							- "/.backup/Data/".length(), (file.getPath() + "/").length()).equals("/.backup/Data/"))
    					{								
    						continue;
    					} else if ((file.getPath() + "/").substring((file.getPath() + "/").length()
    							- "/.backup/App/".length(), (file.getPath() + "/").length()).equals("/.backup/App/"))
    					{//过滤掉.backup/App目录
    						continue;
    					} else
    					{
    						addFileInfoToFileList(cx, fileList, file, type);	
    					}
    					
    				}
    			} 
			}
		} catch (Exception e){
			// An exception stops the scan of this path only; entries already added to fileList
			// stay.
			Log.d("DataRestore", "getFileInfo restore data exception:" + e.getMessage());
		}
	}
	
	/**
	 * 增加备份文件信息至list
	 */
	public  void addFileInfoToFileList(Context cx, List<BackupFileInfo> fileList, File file, int type) throws Exception{
	    
        // Suffixes are cut only when the path is long enough. Otherwise they stay null, and the
        // suffix tests below treat the entry as not encrypted and not reserved.
        String pathStr = file.getAbsolutePath();
        int lengPath = pathStr.length();
        String tempT = null;
        String temp = null;
        if( 1 < (lengPath - CommDefine.LENTHOFCOMEX)){
            temp = pathStr.substring(lengPath - CommDefine.LENTHOFCOMEX, lengPath);
        }  
        if(1 < (lengPath - CommDefine.LENGTHOFDECOMPATH)){
            tempT = pathStr.substring(lengPath - CommDefine.LENGTHOFDECOMPATH, lengPath);
        }
        boolean if_crypt = false;
        if (null != temp &&  temp.equals("crypt")){
            if_crypt = true;
        }
        if (file.isFile()){
            //判断文件是否是zip文件（加密文件除外）
            if (pathStr.endsWith(".zip") && file.getParent().endsWith("/.backup") && type == 0x00){
                // A zip directly inside a folder ending in /.backup is listed only for type 0,
                // with a remark built from its entries. A null remark means the zip was unreadable
                // and has been renamed, so it is left out.
                String remark = getZipDataRemark(cx, pathStr);
                if ( null == remark ){
                    return;
                }
                fileList.add(new BackupFileInfo(file.getName(), remark, file.getParent() + "/", false));
                return;
            } else if(null != temp && !temp.equals("crypt")) {
                // Other plain files are kept only if they are encrypted.
                return;
            }

         }else if(null != tempT && tempT.equals("hippopotomonstrosesquippedaliophobia")){
            // Directories ending in the reserved name are never backups.
            return;
        }
       // addFile3G returns true when it has added the entry or deliberately ignored it. Only
       // false, meaning no package info or no remark was found, falls back to the plain-directory
       // or encrypted-file handling.
       boolean resultZTE =  addFile3G(cx, fileList, file, type);
       if (!resultZTE){
           //如果U960S1备份的文件
           if( !if_crypt){
               setFileInfoNocrypt(cx, fileList, file, type);
           }else{
               setFileInfoCrypt(cx, fileList, file, type);
           }
        }
    }

	/**
	 * 获得zip文件里面的组件说明
	 */
	private String getZipDataRemark(Context cx, String fileName){
	    // Builds a remark naming each data category found among the zip's file entries, in the
	    // order each category is first seen.
	    U960S3DataInfo info = new U960S3DataInfo();
	    try{
	        ZipFile zipFile = new ZipFile(fileName);
	        Enumeration<?> en = zipFile.entries();
	        
	        while (en.hasMoreElements()){
	            ZipEntry zipEntry = (ZipEntry)en.nextElement();
	            //跳过目录
	            if( !zipEntry.isDirectory()){
	                String name = zipEntry.getName();
	                info.setRemarkByDataItem(name, cx);
	            }
	        }
	        zipFile.close();
	    }catch( ZipException e){
	        e.printStackTrace();
	        File file = new File(fileName);
	        if( file.exists()){
	            // A corrupt archive gets a .bad suffix, so later scans skip it as neither .zip nor
	            // crypt. null tells the caller to leave it out.
	            boolean bRet = file.renameTo( new File(fileName + ".bad"));
	            Logging.e("ZipException:avoid resource leak, rename" + fileName + bRet);
	        }
	        return null;
	    }catch( IOException e){
	        // Other I/O errors still return whatever remark was gathered before the failure,
	        // possibly empty.
	        e.printStackTrace();
	    }
        
	    return info.getRemarks();
	}
	
	/**
	 * Accumulates a dash-joined remark of data categories; one flag per category makes each
	 * category appear only once, however many entries match it.
	 */
	static class U960S3DataInfo{
	    boolean hasCalendar  = false;
	    boolean hasContact   = false;
	    boolean hasSms       = false;
	    boolean hasMms       = false;
	    boolean hasAlarms    = false;
	    boolean hasBrowser   = false;
	    boolean hasCallHistory = false;
	    boolean hasDeskTop     = false;
	    boolean hasNote        = false;
	    boolean hasSettings    = false;
	    
	    String  remark         = "";
	    
	    /**
	     * Tests name against each category matcher in a fixed order and records only the first
	     * unseen category it matches. Once a category is seen, its test is passed over. For
	     * entries calendar, contact, calendar, the remark becomes -X-Y, with X and Y the
	     * Sel_Calendar and Sel_Contacts strings.
	     */
	    public void setRemarkByDataItem(String name, Context cx){
	        if ( !hasCalendar && CalendarU960S3RestoreCpmposer.isU960S3Calendar(name)){
	            hasCalendar = true;
	            remark += "-" + cx.getString(R.string.Sel_Calendar);
	        }else if ( !hasContact && ContactU960S3RestoreComposer.isU960S3Contact(name)){
	            hasContact = true;
	            remark += "-" + cx.getString(R.string.Sel_Contacts);
	        }else if ( !hasSms && SmsU960S3RestoreComposer.isU960S3Sms(name)){
	            hasSms = true;
	            remark += "-" + cx.getString(R.string.Sel_Messages);
	        }else if ( !hasMms && MmsPduRestoreComposer.isU960S3Mms(name)){
	            hasMms = true;
	            remark += "-" + cx.getString(R.string.Sel_MMS);
	        }else if ( !hasAlarms && AlarmRestoreComposer.isU960S3Alarm(name)){
	            hasAlarms = true;
	            remark += "-" + cx.getString(R.string.Sel_Alarms);
	        }else if ( !hasBrowser && BrowserRestoreComposer.isU960S3Browser(name)){
	            hasBrowser =true;
	            remark += "-" + cx.getString(R.string.Sel_Browser);
	        }else if ( !hasCallHistory && CallHistoryRestoreComposer.isU960S3CallHistory(name)){
	            hasCallHistory = true;
	            remark += "-" + cx.getString(R.string.Sel_CallHistory);
	        }else if ( !hasDeskTop && FavoritesRestoreComposer.isU960S3Favorites(name)){
	            hasDeskTop = true;
	            remark += "-" + cx.getString(R.string.Sel_Favorites);
	        }else if ( !hasNote && NotepadRestoreComposer.isU960S3Note(name)){
	            hasNote = true;
	            remark += "-" + cx.getString(R.string.Sel_Notes);
	        }else if( !hasSettings && SettingsRestoreComposer.isU960S3Settings(name)){
	            hasSettings = true;
	            remark += "-" + cx.getString(R.string.Sel_Settings);
	        }
	    }
	    
	    /**
	     * Removes the single leading dash in place, so -X-Y is returned as X-Y; an empty remark
	     * stays empty.
	     */
	    public  String getRemarks(){
	        if (remark.startsWith("-"))
            {
                remark = remark.substring(1);
            }
	        return remark;
	    }
	}
	
	/**
	 * Values of type that addFile3G accepts for each package kind; they equal
	 * getSpecificFileType's results 0, 1 and 2.
	 */
	private static final int ZTE_APP_FLAG = 0;
	private static final int ZTE_SETTINGS_FLAG = 1;
	private static final int ZTE_CONTACT_FLAGGG = 2;
	
	/*
	 * 如果3G备份文件，增加备份文件信息至list
	 */
	public boolean addFile3G(Context cx, List<BackupFileInfo> fileList, File file, int type) throws Exception{
		// true tells the caller to stop, because the entry was added or ignored; false tells it to
		// try the fallbacks.
		boolean result = true;
		int iSpecificFileType = getSpecificFileType(file);
		// Directories that are empty or have no non-empty subdirectory are ignored outright.
		if (-1 == iSpecificFileType) {
			return result;
		}

		// VersionInfo3G decides whether the path holds package info; without it, the entry is left
		// to the fallbacks.
		boolean containsBackupInfo = VersionInfo3G.getInstance()
				.isDataPakContainsBackupInfo(file.getAbsolutePath());
		if (!containsBackupInfo) {
			result = false;
			return result;
		}

		// check file type
		if (type == 0) {
			// The package kind must match type. For example, a directory holding AutoBackup.tmp
			// has kind 1 and is listed only when type is 1. Other type values skip this check.
			if (iSpecificFileType != ZTE_APP_FLAG) {
				return result;
			}

		} else if (type == 1) {
			if (iSpecificFileType != ZTE_SETTINGS_FLAG) {
				return result;
			}

		} else if (type == 2) {
			if (iSpecificFileType != ZTE_CONTACT_FLAGGG) {
				return result;
			}

		}
				
		String remark = VersionInfo3G.getInstance().getRemark(cx, file.getAbsolutePath());
		// Runs right after getRemark and before any other file is read through the same shared
		// VersionInfo3G instance.
		VersionInfo3G.getInstance().clearComponent();
				
	    // An empty remark sends the entry to the fallbacks instead of listing it with no
	    // description.
	    if ( null == remark || remark.length() < 0x01){
            result = false;
        }else{	        
	        String fullPath = file.getParent() + "/";	        
	        BackupFileInfo fileInfo = new BackupFileInfo( file.getName(), remark, fullPath, false);
	        fileList.add(fileInfo);	        
	    }
		return result;
	}

	/**
	 * 判断目录是否可用于恢复，当前总是返回true
	 */
	private boolean doseDirIsOk(String name, String RestoreFullPath)
	{	
		return true;
	}
	
	/**
	 * Results of getSpecificFileType, equal in value to the type flags above.
	 */
	private final static int EXISTS_NEITHER  = 0;
	private final static int EXISTS_TMP = 1;
	private final static int EXISTS_CONTACT = 2;
	/**
	 * Returns -1 for a directory that is empty, unlistable or without a non-empty subdirectory.
	 * Otherwise it returns 1 if a top-level AutoBackup.tmp file exists, else 2 if contactBackup
	 * exists, else 0. A non-directory gets 0.
	 */
	private int getSpecificFileType(File file) {
		int nRet = -1;		
		boolean hasFile = false;
		int specFileType = EXISTS_NEITHER;
		if (file.isDirectory()) {
			File[] files = file.listFiles();		
			if (null == files || files.length == 0) {
				return nRet;
			}
			
			String filename;
			for (File f: files) {
				if (f.isDirectory()) {
					File[] subFiles = f.listFiles();
					if (null != subFiles && subFiles.length != 0) {
						hasFile = true;
					}
				} else if (f.isFile()) {
					filename = f.getName();			
					
					if ("AutoBackup.tmp".equals(filename)) {				
						// AutoBackup.tmp wins over contactBackup whichever is listed first,
						// because the contact branch requires specFileType not already 1.
						specFileType = EXISTS_TMP;
					} else if ("contactBackup".equals(filename) && specFileType != EXISTS_TMP) {
						specFileType = EXISTS_CONTACT;
					}
				}
			}
			
			//没有非空子目录的不是3G备份
			if (!hasFile) {
				return nRet;
			}
		}
		
		nRet = specFileType;
		return nRet;
	}
	
	/**
	 * 设置U960S机型备份文件信息
	 */
	private void setFileInfoNocrypt(Context cx,  List<BackupFileInfo> fileList, File file, int type) throws Exception{
	    // Types 1 and 2 get nothing here. Any other type lists the directory with a remark joined
	    // from TDCompatibleTools for each subdirectory whose length() is positive, minus one
	    // leading dash. The entry is added even when that remark is empty.
	    if( type != 1 && type != 2){
    	    
    	    File[] files     = null;
            String   reMark  = null;
            String   fullPath= null;
            StringBuffer buf = new StringBuffer("");
	        
	        files = file.listFiles();
	        for ( File oneFile: files){
	            if (oneFile.isDirectory() && oneFile.length() > 0){
	                buf.append( TDCompatibleTools.getRemarkByFile(cx, oneFile));
	            }
	        }
	        
	        reMark = buf.toString();
	        if (reMark.startsWith("-"))
            {
                reMark = reMark.substring(1);
            }
	        fullPath = file.getParent() + "/";
	        BackupFileInfo fileInfo = new BackupFileInfo( file.getName(), reMark, fullPath, false);
	        fileList.add(fileInfo);
	    }
	}
	/**
	 * 设置U960S机型备份加密文件信息
	 */
	private void setFileInfoCrypt(Context cx,  List<BackupFileInfo> fileList, File file, int type){
        
        // A sibling file named <name>.contact decides the kind. Type 0 lists the encrypted file
        // only without that sibling, type 2 only with it, type 1 never, and other types always.
        String filePath = null;
        File   file2   = null;
        
        String filename = file.getName();
        String path     = file.getParent();
        
        if ( type == 0){            
            filePath = path + "/" + filename + ".contact";
            file2 = new File(filePath);
            if( file2.exists() ){
                return;
            }
        } else if( type == 1){
            return;
        } else if( type == 2){
            filePath = path + "/" + filename + ".contact";
            file2 = new File(filePath);
            if( !file2.exists() ){
                return;
            }
        }
        
        // Encrypted entries carry the TipPass text as remark and have the password flag set.
        BackupFileInfo fileInfo = new BackupFileInfo( file.getName(), cx.getString(R.string.TipPass), file.getParent() + "/", true);
        fileList.add(fileInfo);
    }
	
	/**
	 * 删除根路径所有文件
	 */
	public boolean delRootALLDir ()
	{
		// Deletes each restore path and everything under it, stopping at the first failure. It
		// returns false when storage isn't mounted, the path list is empty or any delete fails.
		String 		sDStateString;
		boolean 	bResult = false;
		File 		file;
		String 		delPath;
		
		sDStateString    	= Environment.getExternalStorageState();
		
		if (!sDStateString.equals(Environment.MEDIA_MOUNTED))
		{
			bResult = false;
		} else{
			try
			{
				for(int i = 0; i < PathInfo.getRestorePathList().size();i++)
				{
					delPath = PathInfo.getRestorePathList().get(i);
					
					file    = new File( delPath.toString() );
					bResult = deleteRecursive(file);
					if (false == bResult){
						break;
					}
				}
			} catch (Exception e) {
				bResult = false;
			}

		}
		
		return bResult;
	}
	
	/**
	 * 根据文件路径删除文件
	 */
	private boolean deleteRecursive(File dir)
	{
		// Deletes children depth first, then dir itself. Mount state is checked before each child,
		// so losing storage ends the walk with false. A non-directory, including a missing path,
		// returns true and is left untouched.
		boolean bResult = false;
		
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (String child : children)
			{
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					return false;
				}
				
				File item = new File(dir, child);
				if ( item.isDirectory() ){
					bResult = deleteRecursive(item);
				} else {
					bResult = item.delete();
				}

				if (false == bResult){
					return bResult;
				}
				
			}
			
			bResult = dir.delete();
			
			return bResult;
		} else {
			return true;
		}
	}
	
	/**
	 * 根据文件信息删除文件
	 */
	public boolean delDirByPath (String name, String fullPath)
	{
		// Deletes the backup called name inside fullPath, whether it is a file or a directory.
		String 		sDStateString;
		boolean 	bResult = false;
		File 		file;
		String 		delPath = fullPath;

		sDStateString    	= Environment.getExternalStorageState();
		
		if (!sDStateString.equals(Environment.MEDIA_MOUNTED))
		{
			bResult = false;
		} else {
			try
			{			
				file    = new File( delPath.toString(),name );
				bResult = deleteDirRecursive(file);
			} catch (Exception e) {
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
	 * 根据文件路径删除备份文件
	 */
	public boolean delDirByPath (String fullPath)
	{
		// For a .zip.crypt file, the <path>.contact sibling is deleted too, and the result then
		// reflects only that second delete.
		String 		sDStateString;
		boolean 	bResult = false;
		File 		file;
		
		sDStateString    	= Environment.getExternalStorageState();
		
		if (!sDStateString.equals(Environment.MEDIA_MOUNTED))
		{
			bResult = false;
		} else{
			try
			{	
	            file    = new File( fullPath );
                bResult = deleteDirRecursive(file);
                if(fullPath.endsWith(".zip.crypt"))
                {
                    File lagFile = new File(fullPath+".contact");
                    if(lagFile.exists())
                    {
                        bResult = deleteDirRecursive(lagFile);
                    }
                }
			} catch (Exception e){
				bResult = false;
			}
		}
		return bResult;
	}
	
	/**
	 * 根据文件父路径删除文件
	 */
	private boolean deleteDirRecursive(File dir)
	{
		// Unlike deleteRecursive, this also deletes a plain file, since dir.delete() runs whether
		// or not dir is a directory. Subdirectories are still removed through deleteRecursive, and
		// a missing path gives false.
		boolean bResult = false;
		
		if (dir.isDirectory()){
			String[] children = dir.list();
			for (String child : children){
				
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					return false;
				}
				
				File item = new File(dir, child);
				
				if ( item.isDirectory() ){
					bResult = deleteRecursive(item);
				}else{
					bResult = item.delete();
				}
					
				if (false == bResult){
					return bResult;
				}
				
			}
		} 
		
		bResult = dir.delete();
		
		return bResult;
	}
	
	
	
	/**  
	 * 文件按修改时间排序
	 */
	static class CompratorByLastModified implements Comparator<Object>
	{	
			/**
			 * Sorts newer files first: a positive difference means o1 is newer and sorts ahead.
			 * Returning only the sign keeps the long difference from being truncated into an int.
			 */
			@Override
			public int compare(Object o1, Object o2) 
			{
				File file1 = (File)o1;
				File file2 = (File)o2;
				long diff = file1.lastModified()- file2.lastModified();
				if(diff > 0){
					return -1;
				}else if (diff==0){
					return 0;
				} else {
					return 1;
				}
			} 	
	}
}
