/*
 * Writes a backup manifest and per-folder count files into a staging directory, then compresses
 * that directory into a zip. build() drives the steps in a fixed order: the item list is collected
 * either from localDataList (when it is non-null) or from composerList, and the list is encoded as
 * backupinfo.xml. A num.info file is written in each counted folder, and zipping runs last so the
 * archive holds these files. Paths are joined by plain string concatenation, so the output path is
 * expected to end with a separator, as getBackupDirPath() produces.
 */
package com.talletia.backup.cloudbackup.utils;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.CBCommonDefInterface;
import com.talletia.backup.cloudbackup.backupinfo.BackUpDataInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackUpInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackUpStatusInfo;
import com.talletia.backup.cloudbackup.backupinfo.BackupInfoXmlCodecHelper;
import com.talletia.backup.cloudbackup.codec.CloudBackupDataCodec;
import com.talletia.backup.cloudbackup.codec.Zip;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CloudZipBuilder {
    private Context context = null;
    private String path = null;
    private String zipPath = null;
    private List<DataType> localDataList = null;// 记录本地存在的备份数据列表
    /**
     * 备份xml文件名称
     */
    private final static String BACKUPINFO_XML_FILE_NAME = "backupinfo.xml";

    /**
     * 多联盘备份，每个目录下保存一个num.info文件，里面保存该目录下的数据值
     */
    private final static String NUMIFNO_PROPERTY_FILE = "num.info";
    /**
     * 存储各类数据备份信息的实例
     */
    protected List<Composer> composerList = null;

    /**
     * 构造函数
     * 
     * @param cx
     * @param outputPath 输出路径
     */
    public CloudZipBuilder(Context cx, String outputPath, String zipPath, List<DataType> localDataList, List<Composer> composerList) {
        context = cx;
        path = outputPath;
        this.zipPath = zipPath;
        this.localDataList = localDataList;
        this.composerList = composerList;
    }

    /**
     * The manifest step throws IOException when no data type has items, so no archive is produced
     * in that case.
     */
    public void build() throws IOException {
        generateBakcupinfoXmlAndNumInfo();
        zipBackupData(path, zipPath);
    }

    /**
     * 获取本地备份根目录
     */
    public static String getBackupDirPath() {
        FileHelper fileHelper = new FileHelper();
        String backupDataDir = CloudBackupDataCodec.getInstance().getBackupDataDir(fileHelper);
        // Callers append folder and file names directly to this path, so the trailing separator is
        // required.
        backupDataDir += File.separator;
        return backupDataDir;
    }

    /**
     * 生成backupinfo.xml文件
     */
    private void generateBakcupinfoXmlAndNumInfo() throws IOException {

        BackUpInfo bpInfo = createBackupInfo();
        // Only types with a positive count become items, so a length of zero means nothing would
        // be backed up.
        if (bpInfo.getDataListLength() == 0) {
            Logging.e("Backup failed, no data output.");
            throw new IOException("Backup failed, no data output.");
        }
        String strXML = BackupInfoXmlCodecHelper.encode(bpInfo);
        saveContent(path, strXML);
        
        // This runs only after every count has been collected, and it leaves backupinfo.xml as the
        // manifest in the staged directory before zipping.
        String strPathBackUp = path + "backup.xml";
        FileHelper.delFile(strPathBackUp);
    }

    /**
     * 创建备份BackupInfo对象
     * 
     * @return BackUpInfo
     */
    private BackUpInfo createBackupInfo() throws IOException {
        BackUpInfo backupInfo = new BackUpInfo();

        // A non-null localDataList takes precedence; otherwise composerList is iterated and must
        // then be non-null.
        if (null != localDataList) {
            createByLocalData(backupInfo);
        } else {
            createByComposers(backupInfo);
        }

        BackUpStatusInfo statusInfo = new BackUpStatusInfo();
        // The count is the number of data-type items, not the number of records; for example,
        // contacts with 10 and messages with 5 give a count of 2.
        statusInfo.setCount(backupInfo.getDataListLength());
        statusInfo.setCode(200);
        backupInfo.setStatusInfo(statusInfo);
        return backupInfo;
    }
    
    /**
     * A failure writing num.info is logged and skipped, so the item stays in the manifest even
     * without its count file.
     */
    private void createByComposers(BackUpInfo backupInfo) {
        for (Composer composer : composerList) {
            int nCount = composer.getTotalNum();
            if (nCount > 0) {
                BackUpDataInfo backupInfoItem = createBackupDataInfoItem(path,
                        nCount, composer.getFolderDir(), composer.getType());
                backupInfo.addBackUpData(backupInfoItem);
                try {
                    createNumberInfoFile(path + composer.getFolderDir(), nCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logging.e(e.getMessage());
                }
            }
        }
    }

    /**
     * The version info is read from the staging directory before any counts are taken; each count
     * comes from the backup XML for that data type rather than from a composer.
     */
    private void createByLocalData(BackUpInfo backupInfo) {
        VersionInfo3G.getInstance_2().readVerInfoFromXml(path);
        for (DataType dataType : localDataList) {
            int nCount = CommonFunctions.getItemCountFromBackupXml(dataType);
            if (nCount > 0) {
                String folderDirStr = CommonFunctions.getFolderFileByDataType(dataType);
                BackUpDataInfo backupInfoItem = createBackupDataInfoItem(path, nCount, folderDirStr, dataType);
                backupInfo.addBackUpData(backupInfoItem);
                try {
                    createNumberInfoFile(path + folderDirStr, nCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logging.e(e.getMessage());
                }
            }
        }
    }
    
    /**
     * Each item gets its own timestamp, the total size of its folder under dbpath, the numeric
     * type from getCBDbType and the fixed flag "Y".
     */
    private BackUpDataInfo createBackupDataInfoItem(String dbpath, int nCount, String folderDirStr, DataType dataType) {

        String strCreateTime = CommonFunctions.getCurrentDate();

        String filepath = dbpath + folderDirStr;
        File folder = new File(filepath);
        long fileSize = getDirSize(folder);

        int nDataType = CBCommonDefInterface.getCBDbType(dataType);

        return new BackUpDataInfo(nDataType, nCount, fileSize, strCreateTime, "Y", folderDirStr);
    }

    /**
     * 生成多媒体数字文件
     * 
     * @param path
     *            文件路径
     * @param nCount
     *            单个盘符下的文件个数
     * @return void
     */
    private void createNumberInfoFile(String path, int nCount) throws IOException {
        // The count is written as UTF-8 decimal text, so 42 becomes the two bytes "42". Opening
        // the stream without append replaces any earlier content.
        String filePath = path + File.separator + NUMIFNO_PROPERTY_FILE;
        File myfile = new File(filePath);
        if (!myfile.exists()) {
            // The result of createNewFile is only logged; the stream below creates or truncates
            // the file either way.
            boolean bDel = myfile.createNewFile();
            Logging.i("bDel:" + bDel);
        }

        FileOutputStream outFile = new FileOutputStream(myfile);
        try {
            outFile.write(String.valueOf(nCount).getBytes("utf-8"));
            outFile.flush();
        } finally {
            outFile.close();
        }
    }

    /**
     * 保存xml文件
     * 
     * @param filePath
     *            文件路径
     * @param content
     *            文档内容
     */
    private void saveContent(String filePath, String content) throws IOException {
        FileHelper fileHelper = new FileHelper(context);
        try {
            // The target is always backupinfo.xml under the path field, whatever filePath is
            // passed.
            String filepath = path + BACKUPINFO_XML_FILE_NAME;
            File file = fileHelper.creatFile(filepath);
            fileHelper.writeStrToFile(file, content, false);
        } catch (IOException e) {
            Log.v("ZY", e.getMessage());
            throw e;
        }
    }

    /**
     * 计算文件夹大小
     * 
     * @param dir
     * @return
     */
    private long getDirSize(File dir) {
        // Recursively sums file lengths; for example, a 100-byte file plus a subfolder holding a
        // 50-byte file gives 150. A missing folder, or one that cannot be listed, counts as 0.
        long nDirSize = 0;
        File[] fileList = dir.listFiles();
        if (null != fileList) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    nDirSize += getDirSize(file);
                } else {
                    nDirSize += file.length();
                }
            }

            return nDirSize;
        } else {
            return 0;
        }
    }

    /**
     * 
     * 压缩备份数据
     * 
     * @param dirPath
     * @throws IOException
     */
    private void zipBackupData(String dirPath, String zipPath) throws IOException {
        // A null path raises an unchecked IllegalArgumentException rather than an IOException.
        if (dirPath == null || zipPath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        try {
            Zip zipManager = new Zip();
            // 压缩结果输出

            zipManager.zip(dirPath, zipPath);

        } catch (IOException e) {
            Log.v("ZY", e.getMessage());
            // The exception is logged and rethrown, so build() fails on a zip error.
            throw e;
        }
    }
}
