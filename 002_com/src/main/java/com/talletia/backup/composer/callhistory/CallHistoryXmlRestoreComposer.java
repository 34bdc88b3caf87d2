/*
 * Restores call-log records from a data set read through TDCompatibleTools. init parses path into
 * a list of SuperNode objects and fails if the parse yields null. compose converts each node, cast
 * to CallLog, into ContentValues and inserts them one at a time, so init must succeed before
 * compose runs.
 */
package com.talletia.backup.composer.callhistory;

import com.talletia.backup.composer.DataType;
import android.content.ContentValues;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.db.CalllogDataDBBackup;
import com.talletia.backup.format.td.CallLog;
import com.talletia.backup.format.td.SuperNode;

import java.util.List;

public class CallHistoryXmlRestoreComposer extends Composer
{
    private List<SuperNode> list = null;

    public CallHistoryXmlRestoreComposer(Context context)
    {
        super(context);
        type = DataType.CALLHISTORY;
    }

    public boolean init()
    {
        boolean bRet = true;
        // A null list makes init return false.
        list = TDCompatibleTools.createSuperNodeList(path, type);
        if (list == null)
        {
            bRet = false;
        }
        return bRet;
    }

    public int compose()
    {
        // An empty list skips the loop and returns this initial 0.
        int result = 0;
        CalllogDataDBBackup db = new CalllogDataDBBackup(this, null);
        for (int i = 0; i < list.size(); i++)
        {
            ContentValues values = CreateCallLogValues((CallLog) list.get(i));
            result = db.insertOneValuesToDB(values);
            // Insertion stops at the first failure; rows inserted before it are not removed, and
            // the failing code is returned.
            if (result != CommDefine.OKB_TASK_SUCCESS)
            {
                break;
            }
        }
        return result;
    }

    public String getFolderDir()
    {
        return TDCompatibleTools.getFolderFileByDataType(type);
    }

    /**  
     * @brief(将通话记录节点转换为数据库插入值)  
     * @param call - 通话记录节点  
     * @return (返回插入用的ContentValues)  
     */
    private ContentValues CreateCallLogValues(CallLog call)
    {
        ContentValues values = new ContentValues();
        values.put("numbertype", call.getNumberType());
        values.put("new", call.getNew());
        values.put("duration", call.getDuration());
        values.put("numberlabel", call.getNumberLabel());
        values.put("name", call.getName());
        values.put("mode_id", call.getModeId());
        values.put("number", call.getNumber());
        values.put("type", call.getType());
        values.put("date", call.getData());
        return values;
    }
}
