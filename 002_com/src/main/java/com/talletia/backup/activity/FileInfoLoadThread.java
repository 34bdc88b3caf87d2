/*
 * Rebuilds the activity's local backup list on its own thread. It first clears a fixed directory
 * under the storage root, then reads every backup entry for the activity's list type and wraps
 * each one in a LocalBackupDataItem. When it is done it posts message code 130828 to the
 * activity's handler. The reader also receives the activity's stop flag, and the flag is checked
 * again at the end, so a stopped load sends no message.
 */
package com.talletia.backup.activity;

import android.os.Message;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.StoragePaths;
import com.talletia.backup.data.RestoreFileEntry;
import com.talletia.backup.utils.DataRestoreFileInfo;

import java.util.List;

class FileInfoLoadThread extends Thread
{
    final LocalBackupDataListActivity activity;
    
    FileInfoLoadThread(LocalBackupDataListActivity activity)
    {
        super();
        // The activity supplies the context, list type, handler, stop flag and target dataList
        // that run() uses.
        this.activity=activity;
    }
    public void run()
    {
        // 预先清空该目录
        FileHelper.deleteDirectoryByPath(StoragePaths.getRootDirPath()
                + "hippopotomonstrosesquippedaliophobia");
        
        // 获取所有备份文件的信息
        List<RestoreFileEntry> restoreFileEntryList = new DataRestoreFileInfo().getFileInfoFromPath(activity.context, activity.listType, activity.handler, activity.loadStopFlag);
        
        // 转换成适配器中需要的Item
        activity.dataList.clear();
        for(RestoreFileEntry currentData : restoreFileEntryList)
        {
            LocalBackupDataItem localBackupDataItem = new LocalBackupDataItem(activity, currentData);
            activity.dataList.add(localBackupDataItem);
        }
        
        // 发送完成消息
        if(!activity.loadStopFlag.isbStopLoadThread())
        {
            Message msg = new Message();
            msg.what = 130828;
            activity.handler.sendMessage(msg);
        }
    } 
}
