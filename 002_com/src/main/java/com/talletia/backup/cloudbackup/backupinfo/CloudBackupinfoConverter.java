/*
 * Loads the description of a local backup folder. It reads backupinfo.xml into a BackUpInfo, then
 * fills in each entry's record count from a num.info file in that entry's subfolder. It can also
 * turn the entries' numeric type codes into DataType values, keeping their order.
 * getBackupInfoFromXmlFile must run before the counts are available on the returned object.
 */
package com.talletia.backup.cloudbackup.backupinfo;

import android.util.Log;

import com.talletia.backup.composer.DataType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CloudBackupinfoConverter
{
	
	private static final int TYPE_CONTACT = 1;
	private static final int TYPE_SMS = 2;
	private static final int TYPE_MMS = 3;
	private static final int TYPE_CALENDAR = 4;
	private static final int TYPE_CALLHISTORY = 5;
	private static final int TYPE_BROWSER = 6;
	private static final int TYPE_SETTINGS = 7;
	private static final int TYPE_ALARM = 8;
	private static final int TYPE_NOTES = 9;
	private static final int TYPE_DESKTOPSETTING = 10;
	
	private static final String TAG = "CloudBackupinfoConverter";
	private static final String DIR_FLAG = "/";	
	private static final String BACKUPINFO_XML_FILE_NAME = "backupinfo.xml";
	private static final String NUMIFNO_PROPERTY_FILE = "/num.info";
	
	/**
	 * Returns one DataType per backup entry, in list order; duplicate types stay duplicated.
	 */
	public ArrayList<DataType> getDbListFromBackupinfo(BackUpInfo backupinfo)
	{
		ArrayList<DataType> backupList = new ArrayList<DataType>();
		int listCount = backupinfo.getDataListLength();
		for(int i=0; i<listCount; i++)
		{
			BackUpDataInfo item = backupinfo.getBackUpData(i);
			backupList.add(getAppEnumByDbType(item.getType()));
		}
		return backupList;
	}

	/**
	 * read backupinfo from file
	 * @param localBackupFilePath
	 * @return backupinfo
	 * @throws IOException
	 */
	public BackUpInfo getBackupInfoFromXmlFile(String localBackupFilePath) throws IOException{		
		String  fileName = localBackupFilePath + DIR_FLAG + BACKUPINFO_XML_FILE_NAME;
		// Lines are joined with no separator, so line breaks in the XML are dropped before
		// decoding. A null result means the file was missing or could not be read.
		String xmlContent = readXmlFile(fileName);
		if(xmlContent == null){
			Log.v(TAG,"getXmlContent failed" );
			throw new IOException("getXmlContent failed");
		}else{
			BackUpInfo backupInfo = BackupInfoXmlCodecHelper.decode(xmlContent);
			readNumInfoFromFiles(localBackupFilePath,backupInfo);
			return backupInfo;
		}
	}
	
	private void readNumInfoFromFiles(String localBackupFilePath, BackUpInfo backupInfo)
			throws FileNotFoundException, IOException
	{
		int len = backupInfo.getDataListLength();
		for(int i=0; i<len; i++){
			BackUpDataInfo backUpData = backupInfo.getBackUpData(i);
			backUpData.setNum(getNumInfoFromFile(localBackupFilePath, backUpData));
		}
	}
	
	/**
	 * Uses the last path segment of the entry's url as the subfolder name. For example, the url
	 * "x/y/sms" gives "<dir>/sms/num.info". A url with no "/" gives lastIndexOf -1, so the whole
	 * url is used.
	 */
	private int getNumInfoFromFile(String localBackupFilePath, BackUpDataInfo backUpData) throws FileNotFoundException, IOException
	{
		int numInfo = 0;
		String url = backUpData.getUrl();
    	int pos = url.lastIndexOf("/");
    	String dirName = url.substring(pos + 1);
        File file = new File(localBackupFilePath + DIR_FLAG + dirName +NUMIFNO_PROPERTY_FILE);
        // A missing num.info counts as zero records rather than an error.
        if(!file.exists()){
        	numInfo = 0;
        }else{
        	FileReader fr = null;
            try {
            	fr = new FileReader(file);
                int length = (int)file.length();
                char[] buf = new char[length];
                fr.read(buf);
                String data = String.valueOf(buf);
                // The whole file content must be a plain integer; anything else throws
                // NumberFormatException out of getBackupInfoFromXmlFile.
                numInfo = Integer.valueOf(data);
            } finally{
                if(fr!=null)
                	fr.close();
            }
        }
        
        return numInfo;
	}
	
	private String readXmlFile(String backupInfoParser)
	{
		String backupInfoParserStr = null;
		// A null path is only logged; the method returns null, and the caller turns that into an
		// IOException.
		if (backupInfoParser == null)
		{
			Log.v(TAG,"backupInfoParser is null" );
		}else
		{
			StringBuffer strBuff = new StringBuffer();
			String str = "";
			File readFile = new File(backupInfoParser);
			FileReader fr = null;
		    BufferedReader br = null;
			try
			{
				fr = new FileReader(readFile);
				br = new BufferedReader(fr);
				while((str=br.readLine()) != null){
					strBuff.append(str);
				}
			    
			    backupInfoParserStr = strBuff.toString();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}finally
	        {
	            try
	            {
	                if (fr != null)
	                    fr.close();
	                if (br != null)
	                    br.close();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
		}
		
		return backupInfoParserStr;
	}
	
	private static DataType getAppEnumByDbType(int type)
	{
		// PHONEBOOK is also the fallback, so an unknown type code such as 0 or 11 maps to
		// PHONEBOOK.
		DataType dataType = DataType.PHONEBOOK;
		switch (type)
            {
	            case TYPE_CONTACT:
	            	dataType = DataType.PHONEBOOK;
	                break;
	            case TYPE_SMS:
	                dataType = DataType.SMS;
	                break;
				case TYPE_MMS:
					dataType = DataType.MMS;
					break;
				case TYPE_CALENDAR:
					dataType = DataType.CALENDAR;
					break;
				case TYPE_CALLHISTORY:
					dataType = DataType.CALLHISTORY;
					break;
				case TYPE_BROWSER:
					dataType = DataType.BROWSER;
					break;
				case TYPE_SETTINGS:
					dataType = DataType.SETTINGS;
					break;
				case TYPE_ALARM:
					dataType = DataType.ALARM;
					break;
				case TYPE_NOTES:
					dataType = DataType.NOTES;
					break;
				case TYPE_DESKTOPSETTING:
					// Type 10 maps to FAVORITES.
					dataType = DataType.FAVORITES;
					break;
				default:
					break;
            }
		return dataType;
	}
}
