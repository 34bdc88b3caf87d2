/*
 * Restores contacts from a zip archive. setInPath records the archive and the folder it sits in.
 * compose walks the entries and takes only files named contacts/contact…vcf. Each such entry is
 * read as GBK text and rewritten with CRLF line ends into a temporary file beside the archive.
 * That file is imported through a VCardImporter and then deleted. Work stops at the first
 * non-success import or on cancellation, and onEnd passes a cancel on to the importer held in
 * restorer.
 */
package com.talletia.backup.composer.contact;

import android.content.Context;
import android.net.Uri;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.vxx.vcard.VCardImporter;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VcfZipRestoreComposer extends Composer {
    private VCardImporter restorer = null;
    private String zipDir = null;
    private ProcessingActivity activity = null;
    
    public VcfZipRestoreComposer(Context context,
            ProcessingActivity activity)
    {
        super(context);
        this.activity = activity;
        type = DataType.PHONEBOOK;
        totalNum = BackupCommonUtils.getItemCount(type);
    }

    public int compose()
    {
        int ret;
        InputStream in = null;
        ZipFile zFile = null;
        try {
            zFile = new ZipFile(path);
            Enumeration entries = zFile.entries();
            // restore failed unless an entry is imported
            ret = CommDefine.OKB_TASK_FAIL;
            // Cancellation is checked per entry and per line. A cancel during reading breaks out
            // before any temporary file is written, and the final check reports OKB_TASK_CANCEL
            // whatever was already imported.
            while (!isCancel() && entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entry_name = entry.getName();
                if (!isVcfContactEntry(entry_name)) {
                    continue;
                }

                in = zFile.getInputStream(entry);
                BufferedReader bf = new BufferedReader(new InputStreamReader(in, "GBK"));
                StringBuffer sb = new StringBuffer();
                String mLine = bf.readLine();
                while (!isCancel() && mLine!=null) {
                    // Lines are rejoined with CRLF whatever endings the entry used.
                    sb.append(mLine + "\r\n");
                    mLine = bf.readLine();
                }
                bf.close();
                if (isCancel()) break;
                FileHelper fh = new FileHelper(context);
                File tempFile = fh.createFile(tempFileName(entry_name));
                fh.writeFile(tempFile, sb.toString(), false);
                
                restorer = new VCardImporter(this, activity);
                // The importer gets a file URI for the same path the temporary file was created
                // at, so tempFileName must return the same name both times.
                Uri data = Uri.parse("file://" + tempFileName(entry_name));
                ret = restorer.importVCard(data, 0);
                boolean bDel = tempFile.delete();
                Logger.log("bDel:"+bDel);
                if(ret != CommDefine.OKB_TASK_SUCCESS){break;}
            }
            zFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            ret = CommDefine.OKB_TASK_FAIL;
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            try { if (zFile != null) zFile.close(); } catch (IOException ignored) { }
        }
        // cancelled by the user
        if(isCancel()) ret = CommDefine.OKB_TASK_CANCEL;
        return ret;
    }
    
    public String getFolderDir()
    {
        return null;
    }
    
    public boolean init()
    {
        return true;
    }
    
    public void onEnd(int engineState)
    {
        if (engineState == CommDefine.OKB_TASK_CANCEL && restorer != null)
        {
            restorer.cancel();
        }
        super.onEnd(engineState);
    }
    
    public void setInPath(String path) {
        this.path = path;
        File tempFile = new File(this.path);
        if (tempFile.exists()) {
            // The trailing slash lets tempFileName append the entry's suffix directly.
            zipDir = tempFile.getParent() + "/";
        }
    }
    
    public static boolean isContactEntry(String path) {
        return isVcfContactEntry(path);
    }
    private static boolean isVcfContactEntry(String path) {
        return path.endsWith(".vcf") && path.startsWith("contacts/contact");
    }
    // temporary file in the zip's folder, named after the last 10 characters of the entry name
    private String tempFileName(String src)
    {
        // Only names passing isVcfContactEntry reach here, and those are at least 20 characters
        // long, so the index is never negative. For example, contacts/contact12.vcf gives
        // tact12.vcf.
        return zipDir + src.substring(src.length() - 10);
    }

}
