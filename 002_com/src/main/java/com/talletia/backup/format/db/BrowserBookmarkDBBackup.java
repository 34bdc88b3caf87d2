/*
 * Describes browser bookmarks to the generic database backup. The provider is chosen afresh on
 * each getURI call. The system bookmarks URI is tried first; the second URI is tried only if the
 * first gives no cursor and the alternative browser package is installed. The result is kept in a
 * static field that getQueryDBSelwhenBackup and getProjection read, so getURI has to run before
 * them. getConditionkeys records whether both the backup table and the provider carry
 * account_name, and getCheckExistKeys uses that for duplicate matching.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarkDBBackup extends DBBackup {

	public static final String BrowserBookmarkDBPath = "/data/data/com.android.browser/databases/browser.db";
	public static final String BrowserBookmarkDBPath2 = "/data/data/com.android.browser/databases/browser2.db";
	private static final String bookmarkUri = "content://browser/bookmarks";
	private static final String zteBrowserBookmarkUri = "content://com.ume.browser.bookmark/bookmarks";
	/**
	 * Static, so the provider found by the last probe is shared by all instances; null means
	 * neither URI answered.
	 */
	private static String realBookmarkUri = null;
	private String[] columnNames = null;
	private Context context;
	/**
	 * Both flags are set by getConditionkeys and stay false until it runs.
	 */
	private boolean isHaveAccountName;
	private boolean isProviderHaveAccountName;
	
	/**
	 * 构造方法
	 * 
	 * @param composer 备份目标文件
	 */
	public BrowserBookmarkDBBackup(Composer composer) {
		super(composer);

		context = composer.getContext();
		LOG_TAG = "BrowserBookmarkDBBackup";
	}

	/**
	 * 检测是否安装了zte浏览器
	 * @return true:安装ZTE浏览器 false:没有安装ZTE浏览器
	 */
	private static boolean isZteBrowserOK() {
		boolean result = false;
		try {
			BackupApplication.getContext().getPackageManager()
					.getPackageInfo("com.ume.browser", 0);
			result = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private static void checkUri(String browserUri){
		try {
			Cursor cursor = BackupApplication.getContext()
					.getContentResolver().query(Uri.parse(browserUri), null, null, null, null);
			if(cursor != null){
				realBookmarkUri = browserUri;
				cursor.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private static void checkBrowserApp(){
		// Reset first so that a provider which stopped answering is not reused from an earlier
		// probe.
		realBookmarkUri = null;
		//先按系统浏览器的URI来试
		checkUri(bookmarkUri);
		//系统URI失败，且已安装ZTE浏览器，试ZTE浏览器的URI
		if(realBookmarkUri == null && isZteBrowserOK()){
			checkUri(zteBrowserBookmarkUri);
		}
	}
	
	/**
	 * 获取浏览器Uri
	 * 
	 * @return Uri
	 */
	public Uri getURI() {
		//获取URL时进行一次检测
		checkBrowserApp();
		if(realBookmarkUri != null){
			return Uri.parse(realBookmarkUri);
		}
		// Falls back to the system URI even when the probe found no provider.
		return Uri.parse(bookmarkUri);
	}

	/**
	 * 获取浏览器数据的表名
	 * @return    浏览器数据的表名
	 */
	public String getTableName() {
		return "bookmarks";
	}

	/**
	 * 获取需要备份的数据库表的表名
	 * 
	 * @return bookmark.db
	 */
	public String getDBName() {
		return "bookmark.db";
	}

	/**
	 * 获取数据查询条件,用于备份
	 * 
	 * @return 拼接好的查询条件
	 */
	public String getQueryDBSelwhenBackup() {
		//使用ZTE浏览器的URI时返回空条件，全部读出
		if(realBookmarkUri == null || realBookmarkUri.equals(bookmarkUri)){
			//系统浏览器只读取书签
			return "bookmark = 1 AND url is NOT null";
		}
		
		return "";
	}
	
	/**
	 * 新老浏览器数据库差异处理
	 * 
	 * @param values 当前数据
	 * 
	 * @return 处理后数据
	 */
	@Override
	public ContentValues changeContentValues(ContentValues values) {
		ContentValues mValues = new ContentValues();

		// Column names come from the current provider with the same projection as the backup; they
		// are read once and cached.
		if (columnNames == null) {
			Cursor cursor = BackupApplication.getContext()
					.getContentResolver().query(getURI(), getProjection(), null, null, null);
			columnNames = cursor.getColumnNames();
			cursor.close();
		}

		for (int columnIdex = 0; columnIdex < columnNames.length; ++columnIdex) {
			String key = columnNames[columnIdex];
			
			//图片类字段以byte[]方式保存
			if(key.equals("icon") || key.equals("favicon") || key.equals("thumbnail") || key.equals("touch_icon"))
			{
				byte[] data = values.getAsByteArray(key);
				
				if (data == null) {
					// 如果指定的键不存在
					continue;
				}
				
				mValues.put(key, data);
			}
			else
			{
				String data = (String) values.get(key);
				if (data == null) {
					// 如果指定的键不存在
					continue;
				}
				mValues.put(key, data);
			}
		}

		return mValues;
	}

	/**
	 * 获取数据库中数据重复检测的关键字列表
	 * @return key的列表
	 */
	@Override
	public List<String> getCheckExistKeys() {
		final String title = "title";
		final String url = "url";

		final String deleteKey = "account_name";
		final String deleteKey2 = "bookmark";
		List<String> keys = new ArrayList<String>();
		keys.add(title);
		keys.add(url);
		// account_name joins the keys only when both the backup table and the provider have that
		// column.
		if(isHaveAccountName && isProviderHaveAccountName){
			keys.add(deleteKey);
		}
        // The bookmark flag is a duplicate key unless CommDefine.T40 or T41 is set.
        if(!(CommDefine.T40||CommDefine.T41)){
			keys.add(deleteKey2);
        }

		return keys;
	}

	/**
	 * 获取不同版本数据库中都存在的字段名
	 * @return key列表
	 */
	@Override
	public String[] getDiffDBVersionKeys() {
		String[] diffVerionHasKey = { "url", "visits", "date", "bookmark",
				"title", "favicon", "thumbnail", "touch_icon", "user_entered" };

		return diffVerionHasKey;
	}

	/**
	 * 获取浏览器Column
	 * 
	 */
	public String[] getProjection() {
		// An explicit column list for the alternative provider; null asks the system provider for
		// all columns.
		if(zteBrowserBookmarkUri.equals(realBookmarkUri)){
			//使用ZTE浏览器时，指定读取的列
			return new String[] {"_id","title","url","url_hostname","folder","parent","position",
								  "deleted","version","created","modified","dirty","sort","favicon"};
		}
		
		return null;
	}

	/**
	 * 获取数据库中的条件
	 * 
	 * @param db
	 *            okbDBBackup
	 */

	@Override
	public void getConditionkeys(OkbDBInterface db) {
		Cursor cur = null;

		try {
			// First the backup's own table is inspected, then the live provider; isHaveAccountName
			// closes each cursor it is given.
			cur = db.getDB().query(getTableName(), null, null, null, null, null, null);
			if (cur == null) {
				return;
			}

			if (isHaveAccountName(cur)) {
				isHaveAccountName = true;
			}
			
			DBProvider mProvider = new DBProvider(context, getURI());
			cur = mProvider.query(getQueryDBSelwhenBackup(), getProjection());
			if (isHaveAccountName(cur)) {
				isProviderHaveAccountName = true;
			}
		}
		catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
		}
		finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * True if any column is named account_name; a cursor error yields false, and a non-null cursor
	 * is closed before returning.
	 */
	private boolean isHaveAccountName(Cursor cur) {
		boolean bRet = false;
		try {
			int count = cur.getColumnCount();
			for (int i = 0; i < count; i++) {
				if (cur.getColumnName(i).equals("account_name")) {
					bRet = true;
				}
			}
			return bRet;
		}
		catch (Exception e) {
			return bRet;
		}
		finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 获取浏览器数据库大小，第一个数据库为空时取第二个数据库的大小
	 * @param strBkPath 数据库路径
	 * @param db2Path 备选数据库路径
	 * @return 数据库大小
	 */
	private long getDataSizeByBookMarkDBPath(String strBkPath, String db2Path) {
		long lDBSize = 0;
		try {
			if (strBkPath != null && db2Path != null) {
				File dbFile = new File(strBkPath);
				lDBSize = dbFile.length();

				// File.length gives 0 for a missing or empty file, so in either case the second
				// database is measured instead.
				if (lDBSize == 0) {
					File db2File = new File(db2Path);
					lDBSize = db2File.length();
				}
			}
		}
		catch (Exception ex) {

		}
		return lDBSize;
	}

	/**
	 * 获取数据库总大小
	 * @return 数据库总大小
	 */
	@Override
	public long getBackupDataSize()
	{
		long lUrlSize = 0;
		long iUrlCntNum = getItemCount();
		if (iUrlCntNum > 0) {
			lUrlSize = getDataSizeByBookMarkDBPath(BrowserBookmarkDBPath, BrowserBookmarkDBPath2);
		}
		return lUrlSize;
	}

	/**
	 * 获取数据库的版本号
	 * 
	 * @return int    版本号
	 */
	public int getDBVersionBySDKVersion()
	{
		int nowVersion = 0;
		// Version 1 only when the SDK string is "14" or "15"; every other level gives 0.
		if (Build.VERSION.SDK.equals("15")
				|| Build.VERSION.SDK.equals("14")) {
			nowVersion = 1;
		}
		return nowVersion;
	}

	/**
	 * 删除指定_id的数据
	 * @param c
	 * @return boolean
	 */
	@Override
	public boolean deleteRowsByID(Cursor c) {
		// Deletes row by row, one delete per _id in the cursor, and each delete re-probes the
		// provider through getURI; the method returns false after the loop.
		c.moveToFirst();
		do {
			String id = c.getString(c.getColumnIndex(BaseColumns._ID));

			context.getContentResolver().delete(getURI(), BaseColumns._ID
					+ " = " + id, null);

		} while (c.moveToNext());

		return false;
	}

	/**
	 * 校验恢复的数据
	 * 
	 * @param values
	 * @return boolean
	 */
	@Override
	public boolean validRowValues(ContentValues values) {
		// url为空的数据无效
		return values.get("url") == null || values.get("url").equals("") ? false
				: true;
	}
}
