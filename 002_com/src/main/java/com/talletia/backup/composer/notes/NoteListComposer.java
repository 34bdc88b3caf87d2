/*
 * Rebuilds notes from parsed backup items. init parses the items under path for the notes type
 * into a list. compose maps each NoteEntry to ContentValues and inserts it through a new
 * NotepadDbBackup. init must succeed before compose, because compose iterates the list that init
 * fills.
 */
package com.talletia.backup.composer.notes;

import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.database.NotepadDbBackup;
import com.talletia.backup.format.records.NoteEntry;

import java.util.List;

public class NoteListComposer extends Composer{
	private List notes = null;
	
	public NoteListComposer(Context context) {
		super(context);
		
		type = DataType.NOTES;
	}
	
	/**
	 * Copies four entry fields into a fresh ContentValues under the keys title, created, note and
	 * modified.
	 */
	private ContentValues toContentValues(NoteEntry entry)
	{
		ContentValues values = new ContentValues();
        values.put("title", entry.getTitle());
        values.put("created", entry.getCreatedDate());
        values.put("note", entry.getNote());
        values.put("modified", entry.getModifiedDate());
        
        return values;
	}

	@Override
	public int compose() {
		int iRet = 0;
		
		NotepadDbBackup backup = new NotepadDbBackup(this);
		for(int i = 0 ; i < notes.size() ; i++)
		{
			iRet = backup.insertRow(toContentValues((NoteEntry)notes.get(i)));
			// Any insert result other than 8193 ends the loop at once and is handed to
			// finishInsert, so the remaining notes are not inserted.
			if(iRet != 8193)
			{
				return backup.finishInsert(iRet);
			}
		}
		
		// With an empty list, iRet is still 0 when it is passed to finishInsert.
		iRet = backup.finishInsert(iRet);		
		return iRet;
	}

	@Override
	public String getFolderDir() {
		return DataTypeUtils.getFolderName(type);
	}

	@Override
	public boolean init() {
		notes = DataTypeUtils.parseItems(path, type);
		if(notes == null)
		{
			return false;
		}
		
		return true;
	}

}
