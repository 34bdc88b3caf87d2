/*
 * Imports contacts from a vCard file in the backup folder. compose first finds the file name in
 * path. It then counts the contacts already on the device through a fresh ContactBakcupComposer
 * and stores the result in the static needIncrementRestore flag, which other code reads through
 * needIncrementRestore(). Finally it imports the file through PhoneBookImport. onEnd stops the
 * import when the task ends in cancellation.
 */
package com.talletia.backup.composer.contact;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.vxx.vcard.PhoneBookImport;

import java.io.File;

public class ContactRestoreComposer extends Composer
{
    /**
     * Used as is if the folder holds no file whose path contains ".vcf".
     */
    private String contactFileName = "contact.vcf";
    PhoneBookImport pbImport = null;

    private static String LOG_TAG = "ContactRestoreComposer";

    /**
     * True when the device already had contacts before this import; it is reset to true after each
     * import.
     */
    private static boolean needIncrementRestore = true;

    public ContactRestoreComposer(Context context)
    {
        super(context);
        type = DataType.PHONEBOOK;
        this.totalNum = CommonFunctions.getItemCountFromBackupXml(type);
    }

    /**  
     * @return (返回是否需要增量恢复通讯录) 
     */
    public static boolean needIncrementRestore()
    {
        return needIncrementRestore;
    }

    // 初始化操作
    public boolean init()
    {
        return true;
    }

    public int compose()
    {
        Log.d(LOG_TAG, "restore compose begin");
        int iRet;
        pbImport = new PhoneBookImport(this, null);
        // Returns NODATA only when the folder cannot be listed; an empty folder still goes ahead
        // with the default name.
        if (getContactFileName() == false)
        {
            iRet = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            // 在数据库中判断是否有通讯录，来决定下是否需要增量恢复通讯录
            checkContactsNumInDB();
            // path is joined directly to the file name, so it must end with a separator.
            String fName = "file://" + path + contactFileName;
            Uri uri = Uri.parse(fName);
            iRet = pbImport.ReadVCF_Impr(uri, 0);
            needIncrementRestore = true;
        }
        return iRet;
    }

    private void checkContactsNumInDB()
    {
        // Building this backup composer counts the contacts on the device, and its constructor
        // also clears ContactBakcupComposer's static group list.
        ContactBakcupComposer contactBackup = new ContactBakcupComposer(super.context,
                new BackupParameter(DataType.PHONEBOOK));
        needIncrementRestore = ((contactBackup.getTotalNum() > 0) ? true : false);
    }

    public String getFolderDir()
    {
        return "Contact";
    }

    @Override
    public void onEnd(int iRet)
    {
        if (iRet == CommDefine.OKB_TASK_CANCEL && pbImport != null)
        {
            pbImport.stopImport();
        }

        super.onEnd(iRet);
    }

    private boolean getContactFileName()
    {
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files == null)
        {
            return false;
        }

        // 取第一个vcf文件作为通讯录文件
        if (files.length > 0)
        {
            File tempFile = null;
            for (int i = 0; i < files.length; i++)
            {
                tempFile = files[i];
                String filePath = tempFile.getPath();

                // The first match in listFiles order wins, and that order is not sorted.
                if (filePath.contains(".vcf"))
                {
                    contactFileName = CommonFunctions.getFileNameFromPath(filePath);
                    break;
                }
            }
        }

        return true;
    }
}
