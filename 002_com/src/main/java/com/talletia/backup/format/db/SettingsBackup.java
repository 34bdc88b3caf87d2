package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;
import android.os.Build;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;

/**
 * Instances share the static key groups; each instance holds its own composer, context and backup
 * folder path.
 */
public class SettingsBackup 
{
    private Context context;
    
    /**
     * Used only to measure the provider's database file in getBackupDataSize.
     */
    public static final String SettingProviderPath = "/data/data/com.android.providers.settings/databases/settings.db";
    
    /**
     * Every group reads from this URI on backup and is inserted back into it on restore.
     */
    private static final String SettingsSystemURI = "content://settings/system";
    private static final String settingsDB = "settings.db";
    private static final String settingTable = "system";
    private static final String NameKey = "name";
    private static final String ValueKey = "value";
    
    //result codes of backup / restore
    private static final int RESULT_SUCCESS = CommDefine.OKB_TASK_SUCCESS;
    private static final int RESULT_FAILED = CommDefine.OKB_TASK_FAIL;
    private static final int RESULT_ABORT = CommDefine.OKB_TASK_CANCEL;
    private static final int RESULT_NOT_FOUND = CommDefine.OKB_TASK_NODATA;
    
    /**
     * Group order sets processing order, and the list size is the progress total reported by
     * getBackupOrRestoreCount.
     */
    private static ArrayList<SettingsItem> dataList = null;
    private static ArrayList<String> displaySettings = null;
    private static String displayItemName = "Display";
    private static String dialItemName = "dialSettings";
    private static ArrayList<String> speedNumber = null;
    
    //the composer object
    private Composer composer;
    //the backup folder
    private String settingsDirPath = null;
    
    static
    {
    	speedNumber = new ArrayList<String>();
    	speedNumber.add("speed_number1");
    	speedNumber.add("speed_number2");
    	speedNumber.add("speed_number3");
    	speedNumber.add("speed_number4");
    	speedNumber.add("speed_number5");
    	speedNumber.add("speed_number6");
    	speedNumber.add("speed_number7");
    	speedNumber.add("speed_number8");
    	speedNumber.add("speed_number9");
    	
        displaySettings = new ArrayList<String>();
        displaySettings.add("screen_brightness");
        displaySettings.add("screen_brightness_mode");
        displaySettings.add("accelerometer_rotation");
        displaySettings.add("window_animation_scale");
        displaySettings.add("transition_animation_scale");
        displaySettings.add("screen_off_timeout");
        dataList = new ArrayList<SettingsItem>();
        // The dial group is added first, so it is backed up and restored before the display group.
        dataList.add(new SettingsItem(dialItemName, SettingsSystemURI, speedNumber));
        dataList.add(new SettingsItem(displayItemName, SettingsSystemURI, displaySettings));
    }
    
    public SettingsBackup(Composer composer)
    {
        this.composer = composer;
        // Used to reach the content resolver for both reading and writing settings.
        context = this.composer.getContext();
    }

    public int startSettingsBackup()
    {   
    	OkbDBInterface settingDbInterface = null;
    	int iRet = RESULT_FAILED;
    	
        // Must be set before any failure path, because deleteSettingsBackupFailed reads this
        // field; restore never sets it.
        this.settingsDirPath = composer.getPath();
        try
        {
           //Create database
           settingDbInterface = new OkbDBInterface(this.composer.getPath() + settingsDB, null);
           settingDbInterface.getDB().setVersion(getDBVersionBySDKVersion());
          
           //Create setting table
           boolean bRet = createSettingTable(settingDbInterface);  
           // This is false only if building the column list throws, since onCreate catches execSQL
           // errors itself.
           if(!bRet)
           {
        	   settingDbInterface.getDB().close();
        	   deleteSettingsBackupFailed();
        	   return RESULT_FAILED;
           }
           
           iRet = processBackup(settingDbInterface);
        }
        catch(Exception ex)
        {
            // An exception here leaves iRet at RESULT_FAILED unless processBackup had already
            // returned.
            Logging.e("startSettingsBackup:" + ex.getMessage());
        }
        finally
        {
        	if(settingDbInterface != null && settingDbInterface.getDB() != null)
        	{
        		settingDbInterface.getDB().close();
        	}
        }
        
        // Abort and failure both delete the backup folder, so only a full success leaves files
        // behind.
        if(iRet != RESULT_SUCCESS)
        {
        	deleteSettingsBackupFailed();
        }
		return iRet;
    }
    
    /**
     * Returns 1 when Build.VERSION.SDK is "14" or "15", otherwise 0; for SDK "16" it returns 0.
     * Backup stores this as the file version, and restore does not read it.
     */
    public int getDBVersionBySDKVersion()
    {
        final String SDK_VERSION_ICS = "15";
        final String SDK_VERSION_ICS2 = "14";
        if(Build.VERSION.SDK.equals(SDK_VERSION_ICS) || Build.VERSION.SDK.equals(SDK_VERSION_ICS2))
            return 1;
        else
            return 0;//Otherwise
    }

    /**
     * Restore the system settings from the backup database
     * @return result code of the restore
     */
    public int startSettingsRestore()
    {
    	OkbDBInterface settingDbInterface = null;
    	int iRet = RESULT_FAILED;
        try
        {
           // open the DB file and query the table   
           settingDbInterface = new OkbDBInterface(this.composer.getPath() + settingsDB, null);
           // A failed or cancelled restore leaves the backup file in place; nothing is deleted
           // here.
           iRet = processRestore(settingDbInterface);
        }
        catch(SQLiteCantOpenDatabaseException e)
        {
        	//When cannot open the DB file, means settings.db is not found, return NOT FOUND message directly.
        	iRet =  RESULT_NOT_FOUND;
        }
        catch(Exception ex)
        {
        	Logging.e("startSettingsRestore:" + ex.getMessage());
        }
        finally
        {
        	if(settingDbInterface != null && settingDbInterface.getDB() != null)
        	{
        		settingDbInterface.getDB().close();
        	}
        }
        return iRet;
    }
    
    private void deleteSettingsBackupFailed()
    {
    	// Removes the whole composer path folder, not only settings.db, and does nothing if that
    	// path does not exist.
    	File f = new File(settingsDirPath);
    	if(f.exists())
    	{
    		FileHelper.delDir(settingsDirPath);
    	}
    }
    /**
     * 
     * @param db
     * @return true if the table is created
     */
    private boolean createSettingTable(OkbDBInterface db)
    {
    	boolean bRet = false;
    	try
    	{
        	 //create table
            ArrayList<tb_item> mColumnList = new ArrayList<tb_item>();
            
            // Two TEXT columns; onCreate adds the _id key column in front of them.
            tb_item columnItem = new tb_item(NameKey, "TEXT", 0);
            mColumnList.add(columnItem);
             
            columnItem = new tb_item(ValueKey, "TEXT", 0);
            mColumnList.add(columnItem);
             
            // The table is created inside the backup file, not in the provider's database.
            db.onCreate(db.getDB(), settingTable, mColumnList);
            bRet = true;
    	}
    	catch(Exception ex)
    	{
    		Logging.e("CreateSettingTable failed " + ex.getMessage());
    	}
    	
    	return bRet;
    }
    
    private int processBackup(OkbDBInterface db)
    {
    	int iRet = RESULT_SUCCESS;
    	
    	try
    	{
    		//backup each item for atom
    		int itemCount = dataList.size();
        	// Cancellation is checked before each group and each key, and an aborted group is
        	// never counted as composed.
        	for(int i = 0; i < itemCount; i ++)
        	{
        		if(composer.isCancel())
        		{
        			return RESULT_ABORT;
        		}
        		
        		//backup with for sub-item in atom
        		SettingsItem tempItem = dataList.get(i);
        		int keyCount = tempItem.m_itemKeys.size();
        		for(int j = 0; j < keyCount; j ++)
        		{
        			if(composer.isCancel())
            		{
            			return RESULT_ABORT;
            		}
        			
        			// One failing key ends the whole backup, but a key missing on the device
        			// counts as success.
        			iRet = queryKeyInsertDB(db, tempItem.m_itemKeys.get(j),tempItem.m_uri);
        			if(RESULT_SUCCESS != iRet)
        			{
        				return RESULT_FAILED;
        			}
        		}
        		
        		//update the composed count after one atom is completed
        		composer.increaseComposed();
        	}
        	iRet = RESULT_SUCCESS;
    	}
    	catch(Exception ex)
    	{
    		// Any runtime error during the copy reports failure, which makes the caller delete the
    		// folder.
    		iRet =  RESULT_FAILED;
    	}
    	
    	return iRet;
    }
    
    /**
     * query one record in the system setting and insert into DB
     * @param db : The Settings Table
     * @param key: The column key of the record
     * @return
     */
    private int queryKeyInsertDB(OkbDBInterface db, String key, String uri)
    {
        ContentValues values = new ContentValues();
        // Null projection returns all columns, and the key is placed literally inside quotes in
        // the selection.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(uri), 
                null, 
                NameKey + " = '" + key + "'", 
                null, 
                null);
    	// With zero rows nothing is inserted and the method still succeeds, so settings absent on
    	// this device are skipped.
    	if (cursor != null && cursor.getCount() > 0)
    	{
    	    // Only the first matching row is copied.
    	    cursor.moveToFirst();
    	    values.clear();      
    	    values.put(NameKey, cursor.getString(cursor.getColumnIndex(NameKey)));
    	    values.put(ValueKey, cursor.getString(cursor.getColumnIndex(ValueKey)));
    	    // SQLiteDatabase.insert returns -1 on error, which fails the key and so the whole
    	    // backup.
    	    if (db.getDB().insert(settingTable, null, values) == -1)
    	    {
    	    	return RESULT_FAILED;
    	    }
        }

		if (cursor != null)
		{
			cursor.close();
		}
		
		return RESULT_SUCCESS;
	}
    
    /**
     * Read the database and restore the value to system settings item 
     * @param db system settings database
     * @return result code of the restore
     */
    private int processRestore(OkbDBInterface db)
    {
    	int iRet = RESULT_SUCCESS;
    	
    	try
    	{
        	//restore each item for atom
        	int itemCount = dataList.size();
        	
        	for(int i = 0; i < itemCount; i ++)
        	{
        		if(composer.isCancel())
        		{
        			return RESULT_ABORT;
        		}
        		
        		//restore with for sub-item in atom
        		SettingsItem tempItem = dataList.get(i);
        		int keyCount = tempItem.m_itemKeys.size();
        		for(int j = 0; j < keyCount; j ++)
        		{
        			if(composer.isCancel())
            		{
            			return RESULT_ABORT;
            		}
        			
        			iRet = insertValueForRestore(db, tempItem.m_itemKeys.get(j),tempItem.m_uri);
        			if(RESULT_SUCCESS != iRet)
        			{
        				return iRet;
        			}
        		}
        		
        		//update the composed count after one atom is completed
        		composer.increaseComposed();
        	}
    	}
    	catch(Exception ex)
    	{
    		iRet = RESULT_FAILED;
    	}
    	
    	return iRet;
    }
    
    /**
     * to read the specific key value and insert into db
     * @param db  :the settings table 
     * @param itemKeys : key name of one record
     * @return
     */
    private int insertValueForRestore(OkbDBInterface db, String itemKeys, String uri)
    {
    	Cursor cursor = null;
    	ContentValues values = new ContentValues();
    	try
    	{
    		//query record from the settings
		    cursor = db.getDB().query(
		        settingTable, 
		        null, 
		        NameKey + " = '" + itemKeys + "'", 
		        null, 
		        null, 
		        null, 
		        null);
    		
    		// A null cursor is treated as nothing to restore for this key.
    		if (null == cursor) 
    		{
    			return RESULT_SUCCESS;
    		}

    		// When the key is not in the backup file, nothing is written and the key still
    		// succeeds.
    		if (cursor.getCount() > 0) 
    		{
		    	cursor.moveToFirst();
		
		    	//insert into the system settings
				 String mName = cursor.getString(cursor.getColumnIndex(NameKey));
				 String mValue = cursor.getString(cursor.getColumnIndex(ValueKey));
				 
		         
				 values.clear();
				 values.put(NameKey, mName);
				 values.put(ValueKey, mValue);
		
		    	 // The returned Uri is ignored, so a rejected insert does not change the result.
		    	 context.getContentResolver().insert(Uri.parse(uri), values);
			}    		
    		// close the cursor
        	cursor.close();
    	}
    	catch(Exception ex)
    	{
    		// Errors are logged and swallowed, so this key still reports success.
    		Logging.e("insertValueForRestore " + ex.getMessage());
    	}
    	finally
    	{
    		if(cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	
    	// Every path reaching this return yields RESULT_SUCCESS, so processRestore stops early
    	// only on cancel or on its own caught exception.
    	return RESULT_SUCCESS;
    }
    
    /**
     * Get file size
     * 
     */
    public long getBackupDataSize()
    {  
        // Measures the provider's database file on the device, not the backup; File.length gives 0
        // if that file is missing.
        File settingDBFile = new File(SettingProviderPath);
        return settingDBFile.length();
 
    }
    
    public int getBackupOrRestoreCount()
    {
    	int size = 0;
    	// Counts groups, not keys: 2, matching the increaseComposed calls of a full run.
    	size = dataList.size(); 
    	
        return size;
    }
}
