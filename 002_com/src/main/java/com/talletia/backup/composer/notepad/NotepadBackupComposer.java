/*
 * Backs up notes by handing the work to a NotepadDBBackup built over this composer. The item count
 * and data size are read once in the constructor, so getTotalNum and getSize report values fixed
 * at construction time. compose uses that count to skip an empty backup, and it removes the partly
 * written output directory when the database backup fails.
 */
package com.talletia.backup.composer.notepad;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.db.DBBackup;
import com.talletia.backup.format.db.NotepadDBBackup;

import java.io.File;
import java.util.HashMap;

public class NotepadBackupComposer extends Composer
{
    private DBBackup db = null;

    public NotepadBackupComposer(Context context)
    {
        super(context);
        type = DataType.NOTES;
        db = new NotepadDBBackup(this);

        // The count is taken once here, so notes added after construction do not change the zero
        // check in compose.
        totalNum = db.getItemCount();
        size = db.getBackupDataSize();
    }

    @Override
    public boolean init()
    {
        return true;
    }

    @Override
    public int compose()
    {
        int iResult;
        if (totalNum == 0)
        {
            iResult = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            iResult = db.startBackup();
            // Any result other than success deletes the whole directory at path, so a partial
            // backup is not left behind.
            if (iResult != CommDefine.OKB_TASK_SUCCESS)
            {
                File file = new File(path);
                if (file.exists())
                {
                    FileHelper.delDir(path);
                }
            }
        }
        return iResult;
    }

    @Override
    public String getFolderDir()
    {
        return "Note";
    }

    @Override
    public int getTotalNum()
    {
        return totalNum;
    }

    @Override
    public long getSize()
    {
        return size;
    }

    @Override
    public HashMap<String, Object> getBackupCountIDsMap()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String[] mapKeyArray = new String[] { "note_count", "note_changelog" };

        // Both keys get defaults before the map is handed to getBackupCountAndID along with the
        // key array and the "modified" column name.
        map.put(mapKeyArray[0], Integer.valueOf(0));
        map.put(mapKeyArray[1], "");

        String[] project = new String[] { "modified" };
        db.getBackupCountAndID(map, mapKeyArray, project);

        return map;
    }
}
