/*
 * Restores notes from a parsed backup file rather than from a database copy. init builds a list of
 * nodes from path and returns false when that list is null. compose reads the list directly, so
 * init must succeed first. compose casts each node to Notepad, maps it to four columns and inserts
 * the notes one row at a time.
 */
package com.talletia.backup.composer.notepad;

import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.NotepadDBBackup;
import com.talletia.backup.format.td.Notepad;
import com.talletia.backup.format.td.SuperNode;

import java.util.List;

public class NotepadXmlRestoreComposer extends Composer
{
    private List<SuperNode> list = null;

    public NotepadXmlRestoreComposer(Context context)
    {
        super(context);
        type = DataType.NOTES;
    }

    @Override
    public boolean init()
    {
        list = TDCompatibleTools.createSuperNodeList(path, type);
        if (list == null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int compose()
    {
        // With an empty list this stays 0, and that 0 is what the final clearSpeedIncrementalData
        // call receives.
        int iRet = 0;
        NotepadDBBackup dbBackup = new NotepadDBBackup(this);
        for (int i = 0; i < list.size(); i++)
        {
            ContentValues values = CreateNotepadValues((Notepad) list.get(i));
            iRet = dbBackup.insertOneValuesToDB(values);
            // A failed insert passes its code to clearSpeedIncrementalData, but the loop goes on
            // to the next note. Only the code from the last insert reaches the return.
            if (iRet != CommDefine.OKB_TASK_SUCCESS)
            {
                dbBackup.clearSpeedIncrementalData(iRet);
            }
        }

        return dbBackup.clearSpeedIncrementalData(iRet);
    }

    private ContentValues CreateNotepadValues(Notepad notepad)
    {
        ContentValues values = new ContentValues();

        values.put("title", notepad.getTitle());
        values.put("created", notepad.getCreated());
        values.put("note", notepad.getNote());
        values.put("modified", notepad.getModified());

        return values;
    }

    @Override
    public String getFolderDir()
    {
        return TDCompatibleTools.getFolderFileByDataType(type);
    }
}
