/*
 * Cloud variant of the zip engine. After the composers run, it writes a backupinfo.xml summary and
 * a num.info count file for each data folder, and deletes backup.xml. It then zips the backup
 * directory into a sibling .zip and sets outputPath to it. The constructor clears filePath first,
 * and an IOException is thrown when no composer produced items, which stops the run before
 * zipping.
 */
package com.talletia.backup.engine.backup;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackUpInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackUpStatusInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackupInfoXmlCodecHelper;
import com.talletia.backup.cloudbackup.codec.Zip;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupEngineCloud extends BackupEngineZip {

    private static final String NUMIFNO_PROPERTY_FILE = "num.info";

    private static final String BACKUPINFO_XML_FILE_NAME = "backupinfo.xml";

    public BackupEngineCloud(Context context, IProgressReporter reporter, String filePath) {
        super(context, reporter, filePath);
        // Deletes anything already at filePath before this engine writes there.
        CommonFunctions.deleteDirRecursion(filePath);
    }

    @Override
    public void transDataAfterBackup() throws IOException {

        generateBakcupinfoXmlAndNumInfo();

        // The zip path is path up to its last separator plus .zip; for example, /sd/cloud/ gives
        // /sd/cloud.zip, which sits outside the zipped directory.
        String zipPath = path.substring(0, path.lastIndexOf(File.separator)) + ".zip";
        zipBackupData(path, zipPath);

        outputPath = zipPath;

        // Posted only after the zip is written; any IOException above skips it.
        reporter.postMsgComposerZipedCompleted(100);
    }

    /**
     * 产生目录下备份信息列表的备份个数的属性文件
     *
     * @throws IOException
     */
    private void generateBakcupinfoXmlAndNumInfo() throws IOException {
        BackUpInfo backupInfo = createBackupInfo();

        // Zero entries means no composer reported a positive total, and throwing here stops
        // transDataAfterBackup before it zips anything.
        if (backupInfo.getDataListLength() == 0) {
            Logging.e("Backup failed, no data output.");
            throw new IOException("Backup failed, no data output.");
        }

        String strXml = BackupInfoXmlCodecHelper.encode(backupInfo);
        saveContent(path, strXml);

        FileHelper fh = new FileHelper();
        // Deleted after the summary is saved, and before zipping, so the archive made next does
        // not contain it.
        fh.delFile(path + "backup.xml");

    }

    /**
     * Write failures are logged and thrown, so no zip is made without the xml.
     */
    private void saveContent(String filepath, String xmlStr) throws IOException {
        FileHelper fh = new FileHelper(context);
        try {
            // The target is always the engine's path plus backupinfo.xml.
            File file = fh.creatFile(path + BACKUPINFO_XML_FILE_NAME);
            fh.writeStrToFile(file, xmlStr, false);
        } catch (IOException e) {
            Log.v("BackupEngine", e.getMessage());
            throw e;
        }
    }

    private BackUpInfo createBackupInfo() throws IOException {

        BackUpInfo backupInfo = new BackUpInfo();
        int count;
        // Only composers with a positive total get an entry and a num.info file; if num.info
        // fails, the error is logged and the entry is kept.
        for (Composer composer : composerList) {
            count = composer.getTotalNum();
            if (count > 0) {
                backupInfo.addBackUpData(createBackupDataInfoItem(path, count,
                        composer.getFolderDir(), composer.getType()));
                try {
                    createNumberInfoFile(path + composer.getFolderDir(), count);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logging.e(ex.getMessage());
                }
            }
        }

        BackUpStatusInfo status = new BackUpStatusInfo();
        // The status count equals the number of entries added, and the code is fixed at 200.
        status.setCount(backupInfo.getDataListLength());
        status.setCode(200);

        backupInfo.setStatusInfo(status);

        return backupInfo;
    }

    /**
     * Writes the count as decimal UTF-8 text and replaces any earlier content; for example, 42
     * becomes two bytes.
     */
    private void createNumberInfoFile(String path, int nNumber) throws IOException {
        String filePathName = path + File.separator + NUMIFNO_PROPERTY_FILE;

        File fxml = new File(filePathName);
        if (!fxml.exists()) {
            boolean bDel = fxml.createNewFile();
            Logging.i("bDel:" + bDel);
        }

        FileOutputStream pbfos = new FileOutputStream(fxml);
        try {
            byte[] b_count = String.valueOf(nNumber).getBytes("utf-8");
            pbfos.write(b_count);
            pbfos.flush();
        } finally {
            pbfos.close();
        }
    }

    private BackUpDataInfo createBackupDataInfoItem(String dbpath, int nNumber, String strName,
            DataType type) {
        String bakDate = CommonFunctions.getCurrentDate();

        // strName is appended with no separator, so dbpath must end in one for the folder to
        // resolve.
        String filepath = dbpath + strName;
        File pathFile = new File(filepath);

        long nDataSize = getDirSize(pathFile);

        int cbdbType = CBCommonDefInterface.getCBDbType(type);

        return (new BackUpDataInfo(cbdbType, nNumber, nDataSize, bakDate, "Y", strName));
    }

    /**
     * Adds up file lengths recursively; a missing or unreadable directory counts as 0.
     */
    private long getDirSize(File path) {
        long nTotal = 0;
        File[] fList = path.listFiles();

        if (fList == null)
            return 0;

        for (File file : fList) {
            if (file.isDirectory())
                nTotal = nTotal + getDirSize(file);
            else
                nTotal = nTotal + file.length();
        }
        return nTotal;
    }

    private void zipBackupData(String dirPath, String outPath) throws IOException {
        if (null == dirPath || null == outPath) {
            // The same message is used whichever argument is null.
            throw new IllegalArgumentException("dirPath must not be null.");
        }
        try {
            Zip zip = new Zip();
            zip.zip(dirPath, outPath);
        } catch (IOException e) {
            Log.v("BackupEngine", String.valueOf(e.getMessage()));
            throw e;
        }
    }

}
