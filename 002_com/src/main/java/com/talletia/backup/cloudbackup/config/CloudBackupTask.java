/*
 * Builds a backup package: it counts the items in each backed-up category, writes a count file
 * into each category folder and a backup info XML at the top of the backup directory, then zips
 * that directory to the target path. execute is the entry point and runs these steps in a fixed
 * order, so the info and count files are written before zipping starts. Entries come from the
 * data-type list or, when that list is null, from the composer list; the two sources are never
 * combined. An empty entry list raises IOException before any zipping.
 */
package com.talletia.backup.cloudbackup.config;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.CloudConstants;
import com.talletia.backup.cloudbackup.archive.CloudBackupManager;
import com.talletia.backup.cloudbackup.archive.ZipHelper;
import com.talletia.backup.cloudbackup.error.BackUpList;
import com.talletia.backup.cloudbackup.error.BackUpListCodec;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.error.ResultStatus;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CloudBackupTask
{
    /**
     * Name of the info XML, written directly under backupDir.
     */
    private static final String BACKUP_INFO_FILE = "backupinfo.xml";

    /**
     * Written into each category folder that has items; it holds that category's item count as
     * UTF-8 decimal text.
     */
    private static final String NUM_INFO_FILE = "num.info";

    private Context context = null;

    /**
     * Category paths are built by plain concatenation (backupDir + dirName), so this must end with
     * a separator, as getBackupDir's result does.
     */
    private String backupDir = null;

    private String zipPath = null;

    /**
     * When non-null, this list is the only source of entries and composers is ignored.
     */
    private List dataTypes = null;

    protected List composers = null;

    public CloudBackupTask(Context context, String backupDir, String zipPath,
            List dataTypes, List composers)
    {
        this.context = context;
        this.backupDir = backupDir;
        this.zipPath = zipPath;

        this.dataTypes = dataTypes;
        this.composers = composers;
    }

    /**
     * Describes one category. Its size is the total bytes of every file under backupDir + dirName,
     * counted recursively, and it is stamped with the current date string and the type's numeric
     * code.
     */
    private BackUpDataInfo createBackupItem(String backupDir, int itemCount,
            String dirName, DataType type)
    {
        String curTime = BackupCommonUtils.getCurrentDateString(false);
        String dirPath = backupDir + dirName;
        long dirSize = computeDirSize(new File(dirPath));

        int typeCode = CloudConstants.toTypeCode(type);
        return new BackUpDataInfo(typeCode, itemCount,
                dirSize, curTime, "Y", dirName);
    }

    private void addDataTypeItems(BackUpList bakupList)
    {
        VersionInfo3G.getInstance().readVerInfoFromXml(backupDir);
        for (Iterator iterator = dataTypes.iterator(); iterator.hasNext();)
        {
            DataType type = (DataType) iterator.next();
            int itemCount = BackupCommonUtils.getItemCount(type);
            // Types with zero items get no entry and no count file.
            if (itemCount > 0)
            {
                String dirName = BackupCommonUtils.getTypeDirName(type);
                BackUpDataInfo backupInfo = createBackupItem(backupDir,
                        itemCount, dirName, type);
                bakupList.addItem(backupInfo);
                // A failed count-file write is only logged; the entry already added stays in the
                // list.
                try
                {
                    writeNumInfo(backupDir + dirName, itemCount);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    private void addComposerItems(BackUpList bakupList)
    {
        for (Iterator iterator = composers.iterator(); iterator.hasNext();)
        {
            Composer composer = (Composer) iterator.next();
            int itemCount = composer.getTotalNum();
            // As in addDataTypeItems, composers that report zero items are skipped entirely.
            if (itemCount > 0)
            {
                String dirName = composer.getFolderDir();
                BackUpDataInfo backupInfo = createBackupItem(backupDir,
                        itemCount, dirName, composer.getType());
                bakupList.addItem(backupInfo);
                try
                {
                    writeNumInfo(backupDir + dirName, itemCount);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * The item count and result code 200 are set the same way whichever source filled the list;
     * writeBackupInfo checks this count for zero.
     */
    private BackUpList createBackupContent()
    {
        BackUpList backupList = new BackUpList();

        if (null != dataTypes)
        {
            addDataTypeItems(backupList);
        }
        else
        {
            addComposerItems(backupList);
        }

        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setBackUpCount(backupList.getItemCount());
        resultStatus.setResultCode(200);
        backupList.setResultStatus(resultStatus);

        return backupList;
    }

    /**
     * Uses the no-argument FileHelper, which has the default root dir, and appends a separator so
     * callers can concatenate folder names onto the result.
     */
    public static String getBackupDir()
    {
        FileHelper fileHelper = new FileHelper();
        return CloudBackupManager.getInstance().makeRootBackupDir(fileHelper)
                + File.separator;
    }

    /**
     * The path here is a category folder. The stream opens without append, so any earlier content
     * is replaced; for example, num=42 leaves exactly the two bytes "42".
     */
    private void writeNumInfo(String backupDir, int num) throws IOException
    {
        String numDir = backupDir + File.separator + NUM_INFO_FILE;
        File file = new File(numDir);
        if (!file.exists())
        {
            boolean bDel = file.createNewFile();//数目文件一次只写一个，未做删除功能;
            Logger.debug("bDel:" + bDel);
        }
        
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            fos.write(String.valueOf(num).getBytes("utf-8"));
            fos.flush();
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Uses the context-root FileHelper. The file is created if it is absent, and its contents are
     * replaced because append is false.
     */
    private void writeXmlFile(String dir, String content) throws IOException
    {
        FileHelper fileHelper = new FileHelper(context);
        // An IOException is logged here and passed on, so the caller stops before zipping.
        try
        {
            File file = fileHelper.createFile(backupDir + BACKUP_INFO_FILE);
            fileHelper.writeFile(file, content, false);
        }
        catch (IOException e)
        {
            Log.v("ZY", e.getMessage());
            throw e;
        }
    }

    private void writeBackupInfo() throws IOException
    {
        // An empty list means no category had data, so the method fails here instead of producing
        // an archive with nothing in it.
        BackUpList backupList = createBackupContent();
        if (0 == backupList.getItemCount())
        {
            final String INFO = "Backup failed, no data output.";
            Logger.error(INFO);
            throw new IOException(INFO);
        }

        String xml = BackUpListCodec.encodeBackUpList(backupList);

        writeXmlFile(backupDir, xml);
        // A file named backup.xml in the same directory is removed after the new info file is
        // written; deleteFile just returns false if it is absent.
        FileHelper.deleteFile(backupDir + "backup.xml");
    }

    /**
     * A null path fails fast with IllegalArgumentException; a zip IOException is logged and
     * rethrown to execute's caller.
     */
    private void zipDir(String dirPath, String zipPath) throws IOException
    {
        if (dirPath == null || zipPath == null)
        {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        try
        {
            new ZipHelper().zipDirectoryPath(dirPath, zipPath);
        }
        catch (IOException e)
        {
            Log.v("ZY", e.getMessage());
            throw e;
        }
    }

    /**
     * Recursive sum of file lengths. A missing or unlistable directory, where listFiles returns
     * null, counts as 0. For example, a 100-byte file plus a subfolder holding 50 bytes gives 150.
     */
    private long computeDirSize(File dir)
    {
        long size = 0;
        File[] list = dir.listFiles();
        if (null != list)
        {
            for (File file : list)
            {
                if (file.isDirectory())
                {
                    size += computeDirSize(file);
                }
                else
                {
                    size += file.length();
                }
            }
        }

        return size;
    }

    /**
     * An IOException from writing the info file propagates out of execute, so zipDir is never
     * reached after a failed write.
     */
    public void execute() throws IOException
    {
        writeBackupInfo();
        zipDir(backupDir, zipPath);
    }
}
