/*
 * Restores contacts from a zip archive given as path. compose walks the entries and selects those
 * named "contacts/contact…vcf". It reads each one as GBK text with CRLF line endings and writes it
 * to a temporary file beside the archive. It then imports that file with PhoneBookImport and
 * deletes it. The walk stops at the first failed import or on cancellation. setInPath must run
 * first because it sets rootDir, which the temporary file names depend on.
 */
package com.talletia.backup.composer.contact;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.net.Uri;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vcard.PhoneBookImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ContactU960S3RestoreComposer extends Composer
{
    private PhoneBookImport pbImport = null;
    private String rootDir = null;

    public ContactU960S3RestoreComposer(Context context)
    {
        super(context);
        type = DataType.PHONEBOOK;
        totalNum = CommonFunctions.getItemCountFromBackupXml(type);
    }

    public static boolean isU960S3Contact(String path)
    {
        return isContactFile(path);
    }

    public boolean init()
    {
        return true;
    }

    public int compose()
    {
        // With no matching entries the loop imports nothing and FAIL is returned.
        int result = CommDefine.OKB_TASK_FAIL;
        ZipFile zf = null;
        try
        {
            zf = new ZipFile(path);
            Enumeration<?> entries = zf.entries();
            // Cancellation is checked before each entry, while reading lines, and after reading,
            // so a cancel takes effect within one line.
            while (!isCancel() && entries.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                if (ze.isDirectory())
                {
                    continue;
                }
                String zipEntryName = ze.getName();
                if (!isContactFile(zipEntryName))
                {
                    continue;
                }
                InputStream is = zf.getInputStream(ze);
                BufferedReader br;

                // Entries are decoded as GBK, whatever encoding the temporary file is later
                // written in.
                br = new BufferedReader(new InputStreamReader(is, "GBK")); // 按GBK编码读取

                StringBuffer sb = new StringBuffer();
                String line;
                try
                {
                    line = br.readLine();
                    while (!isCancel() && line != null)
                    {
                        // Each line gets a CRLF ending, so the text ends with "\r\n" even if the
                        // entry did not.
                        sb.append(line + "\r\n");
                        line = br.readLine();
                    }
                }
                finally
                {
                    br.close();
                }
                if (isCancel())
                {
                    break;
                }
                FileHelper fileHelper = new FileHelper(context);
                File f = fileHelper.creatFile(getTempFileName(zipEntryName));
                fileHelper.writeStrToFile(f, sb.toString(), false);
                // A new importer is created for each entry, so onEnd can stop only the latest one.
                pbImport = new PhoneBookImport(this, null);
                String fName = "file://" + getTempFileName(zipEntryName);
                Uri uri = Uri.parse(fName);
                result = pbImport.ReadVCF_Impr(uri, 0);
                boolean bDel = f.delete();
                Logging.i("bDel:" + bDel);
                // Entries already imported stay imported when a later one fails.
                if(result != CommDefine.OKB_TASK_SUCCESS)
                {
                    break;
                }
            }
            zf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = CommDefine.OKB_TASK_FAIL;
        }
        finally
        {
            if (zf != null)
            {
                try
                {
                    zf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Cancellation overrides any earlier result, including success from entries already
        // imported.
        if (isCancel())
        {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        return result;
    }

    private static boolean isContactFile(String zipEntryName)
    {
        // Both tests must hold, so a matching name has at least 20 characters.
        if (zipEntryName.endsWith(".vcf") && zipEntryName.startsWith("contacts/contact"))
        {
            return true;
        }
        return false;
    }

    public String getFolderDir()
    {
        // Returns null because this restore reads the archive path directly, not a subfolder.
        return null;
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

    @Override
    public void setInPath(String path)
    {
        this.path = path;
        File file = new File(path);
        if (file.exists())
        {
            // rootDir is set only when the archive exists; it ends with "/" so a file name can be
            // appended.
            rootDir = file.getParent() + "/";
        }
    }

    private String getTempFileName(String zipEntryName)
    {
        // Keeps the last ten characters of the entry name; "contacts/contact1.vcf" becomes rootDir
        // + "ntact1.vcf". isContactFile guarantees the name is long enough for this.
        return rootDir + zipEntryName.substring((zipEntryName.length() - 10));
    }
}
