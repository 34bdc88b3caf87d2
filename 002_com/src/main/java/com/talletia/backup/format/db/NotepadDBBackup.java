/*
 * Backs up and restores notes through whichever of two notes providers answers a query, checked
 * again on each call. The chosen URI lives in the static RealNotesURI, which checkNotePadApp
 * resets and then fills, so isSupport, isSupportZteCloudNotepad and getURI each depend on that
 * probe running first. Rows are matched by title and note, and a type value is added when only the
 * second provider is present.
 */
package com.talletia.backup.format.db;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotepadDBBackup extends DBBackup
{
	private static final String NotesURI = "content://talletia.com.cn.provider.NotePad/notes";
	
	// 对云蜘蛛的支持
	private static final String cloudnotepadAUTHORITY = "talletia.com.cn.cloudnotepad.data";
	private static final String cloudnotepadUri = "content://" + cloudnotepadAUTHORITY + "/" + "notes";
	
	/**
	 * Shared by all instances and changed on every probe; null means no provider answered.
	 */
	private static String RealNotesURI = null;
	
	private static final String NotesTable = "notes";
	private static final String NotesDB = "note.db";
	public static final String NotesDBPath="/data/data/talletia.com.cn.notepad/databases/note_pad.db";
	
	public static boolean isSupport()
	{
		checkNotePadApp();
		if(RealNotesURI != null){
			return RealNotesURI.equals(NotesURI);
		}
		
		return false;
	}
	
	public static boolean isSupportZteCloudNotepad()
	{
		checkNotePadApp();
		if(RealNotesURI != null){
			return RealNotesURI.equals(cloudnotepadUri);
		}
		
		return false;
	}
	
	
	/**
	 * The first URI is tried first. The second is tried only if the first does not answer and the
	 * package check in isCloudNotepadOK passes.
	 */
	private static void checkNotePadApp(){
		RealNotesURI = null;
		checkUri(NotesURI);
		if(RealNotesURI == null && isCloudNotepadOK()) {
			checkUri(cloudnotepadUri);
		}	
	}
	
	
	private static boolean isCloudNotepadOK(){
		PackageInfo	pkgInfo;
		try {
			pkgInfo = BackupApplication.getContext().getPackageManager().getPackageInfo("talletia.com.cn.cloudnotepad", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		// Only versionCode values above 1 are accepted; a missing package gives false.
		return ( pkgInfo.versionCode > 1 );
	}
	
	private static void checkUri(String uri) {
		Cursor cursor = null;
		try {
			cursor = BackupApplication.getContext().getContentResolver().query(Uri.parse(uri), null,
					null, null, null);
			if( cursor != null ){
				// A non-null cursor is the only sign of support, and the cursor is closed at once.
				RealNotesURI = uri; 
				cursor.close();
			}			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	public NotepadDBBackup(Composer composer)
	{
		super(composer);
		LOG_TAG = "NotepadDBBackup";
	}

	
	@Override
	public Uri getURI()
	{
		checkNotePadApp();
		if(RealNotesURI != null){
			return Uri.parse(RealNotesURI);
		}
		
		// Falls back to the first URI when neither provider answers.
		return Uri.parse(NotesURI);
	}

	@Override
	public String getTableName()
	{
		return NotesTable;
	}

	@Override
	public String getDBName()
	{
		return NotesDB;
	}

	@Override
	public String getQueryDBSelwhenBackup()
	{
		// A null selection means backup copies, and a covering restore deletes, every row.
		return null;
	}

	@Override
	public void getConditionkeys(OkbDBInterface inter) 
	{
	}

	@Override
	public String[] getProjection()
	{
		return null;
	}
	
	@Override
	public ContentValues changeContentValues(ContentValues values)
	{
		if (values != null){
			
			// 如果设备支持云蜘蛛,而不支持 zte便签
			if(!isSupport() && isSupportZteCloudNotepad()){
				values.put("type", "notepad");
			}
			
			return values;		
		}
		return values;
	}

	
	@Override
	public List<String> getCheckExistKeys()
	{
		// Restore treats a saved note as already present when a live row has the same title and
		// note, with an empty value matching null or "".
		String title = "title";
		String note = "note";
		
		List<String> listKeys = new ArrayList<String>();

		listKeys.add(title);
		listKeys.add(note);
		return listKeys;
	}
	
	public String[] getDiffDBVersionKeys()
	{
		// Null means all columns are restored even when the file's version differs.
		return null;
	}
	
	public int getDBVersionBySDKVersion()
	{
		int defaultVerion = 0;
		// Every backup file gets user version 0, and restore compares against the same 0.
		return defaultVerion;
	}
	
	@Override
	public long getBackupDataSize() {
		// Reports the size of the fixed database file when the provider has any rows, and 0
		// otherwise. File.length is 0 for a missing file.
		long totalSize = 0;

		long count = this.getItemCount();

		if (count > 0 && NotesDBPath != null )
		{
			File file = new File(NotesDBPath);
			totalSize = file.length();
		}
		
		return totalSize;
	}

	/**
	 * Ends a run of single inserts (insertOneValuesToDB). No incremental lookup data is kept
	 * between them, so nothing is left to clear; the run's result code is passed back.
	 */
	public int clearSpeedIncrementalData(int result) {
		return result;
	}

}
