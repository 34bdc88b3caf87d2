/*
 * Runs cloud backup, restore, history-list and history-delete requests and turns their outcomes
 * into CBCommonDefInterface status codes. Backup runs BackupEngineCloud over a temp directory and
 * uploads the resulting zip through CBTransModule. Restore goes the other way: it saves the
 * downloaded package as a zip beside that same temp directory and hands both to
 * RestoreEngineCloud. The backup path and both restore paths delete the temp directory and zip in
 * a finally block and report the outcome to the IProgressReporter. A volatile cancel flag, set by
 * cancelBackup along with cancel calls on the engines and transport, is checked between stages so
 * an operation can end as cancelled.
 */
package com.talletia.backup.cloudbackup;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpServerIsBusyException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBHttpUnauthorizedException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBRestoreNoDataException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CBTransModuleException;
import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.codec.CloudBackupDataCodec;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.cloudbackup.utils.http.HttpResult;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.engine.backup.BackupEngineCloud;
import com.talletia.backup.engine.restore.RestoreEngineCloud;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CBBackupStack {
    private static final String TAG = "CloudBackUpControl"; // tag
    /**
     * Fixed location where startGetHistoryDataList stores the server's history list. It is built
     * once when the class loads from FileHelper's default path, so every call writes to the same
     * file.
     */
    public static final String HISTORY_DATA_LIST_FILE_PATH = FileHelper.getDefaultFilepath()
            + "HistoryDataList.xml"; // 历史数据文件
    private Context mContext;
    /**
     * Created anew by each startBackup and kept in a field so cancelBackup can reach the running
     * engine; restoreEngine below plays the same part for both restore paths.
     */
    private BackupEngineCloud backupEngine; // 备份引擎
    private RestoreEngineCloud restoreEngine; // 恢复引擎
    private IProgressReporter mReporter; // 通知UI类，比如进度更新、备份完成等
    private CBTransModule mTransModule; // 发送命令类
    /**
     * Volatile, so a cancel set on another thread is seen by the thread running an operation.
     * Nothing in this class clears it, so once it is set, any later backup or restore on this
     * instance ends with CB_STATUS_CANCEL when it reaches a flag check.
     */
    private volatile boolean mCacncelFlag = false; // 取消标志

    /**
     * Backup and both restore paths call mReporter for start, download-status and finish events,
     * so they need the reporter passed here.
     */
    public CBBackupStack(Context context, IProgressReporter reporter) {
        mContext = context;
        mReporter = reporter;
        mTransModule = new CBTransModule(context); // 初始化发送命令类
    }

    /**
     * Leaves mReporter unset; startDelHistoryData and startGetHistoryDataList are the two
     * operations that never call the reporter.
     */
    public CBBackupStack(Context context) {
        mContext = context;
        mTransModule = new CBTransModule(context); // 初始化发送命令类
    }

    /**
     * 启动备份<br>
     */

    public long startBackup(List<DataType> dbTypeList) {
        // 获取备份所需要的临时文件路径,由于导出过程是分条进行的,因此需要传递给引擎一个路径,用来导出数据
        String backupDir = getBackupDirPath();
        // 用来记录压缩文件的路径
        String zipFilePath = null;
        // 读取压缩包时使用
        InputStream backupDataIs = null;
        // 备份结果
        long result;
        // Outcome mapping: IOException (engine export failed or zip unreadable) gives
        // CB_STATUS_DBERR, CBTransModuleException gives CB_STATUS_NET_ERR, CancelException gives
        // CB_STATUS_CANCEL, and anything else gives CB_STATUS_ERR. On success the result is the
        // zip length, or the upload's own code if that is not CB_STATUS_OK.
        try {
            // 创建备份参数列表<-传递用户选择的备份数据类型和备份目录给引擎
            List<BackupParameter> dbParamList = initBackupEngineParamsList(dbTypeList, backupDir);
            // 创建一个备份引擎实例<-前面的参数列表作为参数构建
            backupEngine = new BackupEngineCloud(mContext, mReporter, backupDir);
            // 启动备份引擎<-UI调用
            boolean backupDataResult = backupEngine.startBackup(dbParamList);
            // 如果取消了,就抛出取消异常<-用取消标志来判断是否取消
            if (mCacncelFlag) {
                // A cancel during export reaches the engine through cancelBackup, but this check
                // only runs after the engine's startBackup returns, so nothing is uploaded after a
                // cancel.
                throw new CancelException("Cloud backup cancel");
            }
            // 如果引擎导出分数据失败,就抛IO异常
            if (!backupDataResult) {
                Logging.e("backup data error.");
                throw new IOException("cloud backup,getBackupData failed");
            }
            // 读取导出时压缩输出的zip文件路径
            zipFilePath = backupEngine.getOutputPath();
            // 从zip文件读取流数据,发送时用
            backupDataIs = readDataFromFile(zipFilePath);
            // The whole zip size. It is sent with the stream and becomes the result on success.
            final long dataLen = new File(zipFilePath).length();
            // 通过输入流传递备份文件路径给传输类
            long startTime = System.currentTimeMillis();
            Log.v("LJM", "Trans BK start time =" + startTime);
            // 发送备份数据
            long rc = mTransModule.sendBackupRequest(backupDataIs, dataLen);
            long endTime = System.currentTimeMillis();
            Log.v("LJM", "Trans  BK end time =" + endTime);
            Log.v("LJM", "Trans BK use time =" + (endTime - startTime));
            // 处理备份的返回结果
            result = processBackupResponse(dataLen, rc);
        } catch (IOException e) {
            e.printStackTrace();
            // Covers both a false return from the engine and a failure opening the zip; both are
            // reported as a database error.
            result = CBCommonDefInterface.CB_STATUS_DBERR;
        } catch (CBTransModuleException e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
        } catch (CancelException e) {
            e.printStackTrace();
            Logging.e("Cloud backup canceled:" + e.getMessage());
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
            // Returning here skips updateCloudBackupFinish below, so the reporter gets no finish
            // call on cancel. The finally block still closes the stream and deletes the temp files
            // before the method returns CB_STATUS_CANCEL.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
        } finally {
            Logging.d("cloud backup clearBackupTmpFile");
            // 释放流
            if (backupDataIs != null) {
                try {
                    backupDataIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 删除临时文件<-这些临时文件在上传后就不需要了
            FileHelper fh = new FileHelper();
            // zipFilePath is still null if the run failed before getOutputPath, and it is passed
            // to delFile as it is.
            fh.delDir(backupDir);
            fh.delFile(zipFilePath);
        }
        // 告诉UI备份结束了(按照备份结果进行提示)
        mReporter.updateCloudBackupFinish((int) result);
        // The status reaches the UI only through updateCloudBackupFinish. The caller gets 0 on
        // every path except cancel, which returns CB_STATUS_CANCEL earlier.
        return 0L;
    }

    /*
     * 根据zip文件路径，得到文件的输入流
     * <p>
     * @param fileName 　压缩文件的路径
     * @return 指定文件的流
     * @throws IOException 错误异常
     */
    private InputStream readDataFromFile(String fileName) throws IOException {
        File file = new File(fileName);
        // Returns an open stream that the caller must close; startBackup closes it in its finally
        // block.
        return new FileInputStream(file);
    }

    /**
     * 创建备份参数列表
     * @return 创建的备份参数列表
     */
    private List<BackupParameter> initBackupEngineParamsList(List<DataType> dbTypeList,
            String path) {
        // One parameter per requested type, in input order, each with a null second argument and
        // the shared temp path. An empty type list gives an empty parameter list.
        ArrayList<BackupParameter> dbParamList = new ArrayList<BackupParameter>();
        for (DataType type : dbTypeList) {
            BackupParameter backupparameter = new BackupParameter(type, null);
            // 设置临时目录
            backupparameter.setPath(path);
            dbParamList.add(backupparameter);
        }
        return dbParamList;
    }

    /**
     * 获取备份的临时目录路径.
     * @return 以分隔符结尾的临时目录路径
     */
    private String getBackupDirPath() {
        FileHelper filehp = new FileHelper(); // 为了得到临时目录
        // Backup and restore share this directory. The trailing separator matters:
        // saveServerData2TmpFile cuts at the last separator to name the zip.
        return CloudBackupDataCodec.getInstance().getBackupDataDir(filehp)
                + File.separator;
    }

    /**
     * <功能描述> : 处理 备份的返回结果
     * @param len 备份数据长度<br>
     * @return 成功时返回数据长度，否则返回发送函数的错误码
     * @throws CancelException 取消异常
     */
    private long processBackupResponse(long len, long rc) throws CancelException {
        // 如果取消<-通过取消标志判断
        if (mCacncelFlag) {
            // Checked before rc, so a cancel that arrives during the upload yields
            // CB_STATUS_CANCEL even if the upload itself succeeded.
            throw new CancelException("cancel after sendBackupRequest");
        }
        // 发送成功<-发送函数返回成功-1
        else if (CBCommonDefInterface.CB_STATUS_OK == rc) {
            Log.v(TAG, "Backup success");
        }
        // 网络错误<-发送函数返回错误码
        else {
            Log.v(TAG, "sendBackupRequest return false, network err");
            // Example: with len 4096, an rc of CB_STATUS_NET_ERR (-3) returns -3, while an rc of
            // CB_STATUS_OK (-1) returns 4096.
            len = rc;
        }
        return len;
    }

    /**
     * <功能描述> : 启动恢复<br>
     * @param restoreList 要恢复的数据类型列表<br>
     * @return 成功时返回接收的数据长度，否则为错误码<br>
     */
    public long startRestore(List<DataType> restoreList) {
        // 恢复成功与否
        long result = CBCommonDefInterface.CB_STATUS_OK;
        // 接收到来自服务器的数据
        HttpResult httpResult = null;
        // 恢复文件的存放路径
        String restorePath = getBackupDirPath();
        // 恢复压缩包的存放路径
        String zipPath = null;
        // 通知UI，恢复开始了
        mReporter.cloudRestoreStart();
        // Exceptions map to status codes: CBRestoreNoDataException to NO_USER_DATA,
        // CBHttpServerIsBusyException to SERVER_IS_BUSY, CBHttpUnauthorizedException to
        // UNAUTHORIZED, CBTransModuleException to NET_ERR, and IOException or any other exception
        // to ERR.
        try {
            // 获取开始时间
            long startTime = System.currentTimeMillis();
            // 向协议层获取数据
            httpResult = mTransModule.sendRestoreRequest(restoreList);
            // 获取结束时间
            long endTime = System.currentTimeMillis();
            Logging.d("Trans RS use time =" + (endTime - startTime));
            // The received length is stored as the result here, so a run that completes returns
            // that size; each catch below replaces it with a status code.
            Logging.d("recv data len=" + httpResult.getLength());
            // 接收到的数据长度作为结果
            result = httpResult.getLength();
            // 如果取消了,就会抛异常,下载成功,也没有保存
            if (mCacncelFlag) {
                // Checked before saving, so a cancelled download is never written to the zip file.
                throw new CancelException("cancel after sendRestoreRequest");
            }
            // 保存从服务器接收的数据
            zipPath = saveServerData2TmpFile(httpResult, restorePath);
            // 进度为-1,通知UI执行解压命令
            mReporter.updateCloudDownloadStatus(-1);
            // 创建恢复引擎
            restoreEngine = new RestoreEngineCloud(mContext, mReporter, restorePath, zipPath);
            // 创建恢复参数
            List<BackupParameter> dbParamList = initBackupEngineParamsList(restoreList, restorePath);
            // 执行恢复
            boolean res = restoreEngine.startRestore(dbParamList);
            // 恢复失败就抛Io异常
            if (!res) {
                // A false return from the engine becomes CB_STATUS_ERR through the IOException
                // catch.
                throw new IOException("restore failed.");
            }
            // 如果取消了,就抛异常<-直到恢复结束的时候才检查
            if (mCacncelFlag) {
                // A cancel that arrives while the engine runs becomes CB_STATUS_CANCEL only here,
                // after the engine's startRestore returns.
                throw new CancelException("cancel after sendRestoreRequest");
            }
        } catch (CancelException eCancel) {
            Logging.e(eCancel.getMessage());
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
            // As in startBackup, this early return skips updateCloudRestoreFinish, but the finally
            // block still cleans up.
            return result;
        } catch (CBRestoreNoDataException eNoData) {
            result = CBCommonDefInterface.CB_STATUS_NO_USER_DATA;
        } catch (CBHttpServerIsBusyException e) {
            result = CBCommonDefInterface.CB_STATUS_SERVER_IS_BUSY;
        } catch (CBHttpUnauthorizedException ue) {
            result = CBCommonDefInterface.CB_STATUS_UNAUTHORIZED;
        } catch (CBTransModuleException eNet) {
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
        } catch (IOException e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
        } catch (Exception e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
        } finally {
            // Runs on every exit, including the cancel return. It releases the response and
            // removes the temp directory and the zip; the zip sits beside the directory, not
            // inside it, so it needs its own delFile.
            if (httpResult != null) {
                // 清理服务器返回数据
                httpResult.clear();
            }
            // 删除接收后的所有文件
            FileHelper fh = new FileHelper();
            // 删除恢复生成的所有文件
            fh.delDir(restorePath);
            // 这个是下载下来的压缩包,需要删除
            fh.delFile(zipPath);
        }
        // 通知恢复完成
        mReporter.updateCloudRestoreFinish((int) result);
        // A value of zero or more is the received length; a negative value is a status code.
        return result;
    }

    /*
     * 向服务器发送删除历史数据请求，获取操作结果信息
     * 
     * @param folder 目录
     * 
     * @return 删除的响应状态 -1：成功，其他为失败
     */
    public long startDelHistoryData(int dataType, List<String> folder) {
        // 默认为成功
        long result = CBCommonDefInterface.CB_STATUS_OK;
        // 响应信息
        HttpResult httpResult = null;
        // Success is any call that returns without throwing, including a null response. The
        // response body is never read, only released in finally, and the cancel flag is not
        // checked here.
        try {
            httpResult = mTransModule.sendDelHistoryDataRequest(dataType, folder);
            if (httpResult == null) {
                return result;
            }
        } catch (CancelException e) {
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
            return result;
        } catch (CBRestoreNoDataException eNoData) {
            result = CBCommonDefInterface.CB_STATUS_NO_USER_DATA;
            return result;
        } catch (CBHttpServerIsBusyException e) {
            result = CBCommonDefInterface.CB_STATUS_SERVER_IS_BUSY;
            return result;
        } catch (CBHttpUnauthorizedException ue) {
            result = CBCommonDefInterface.CB_STATUS_UNAUTHORIZED;
            return result;
        } catch (CBTransModuleException eNet) {
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
            return result;
        } finally {
            if (httpResult != null) {
                // 清理服务器返回数据
                httpResult.clear();
            }
        }
        // Reached only when a non-null response came back, so it returns CB_STATUS_OK; every catch
        // returns its code directly.
        return result;
    }

    /*
     * 根据历史时间恢复历史数据
     * 
     * @param folder 目录
     * 
     * @return 成功时返回接收的数据长度，否则为失败的提示码
     */
    public long startRestoreHistoryData(int dataType, String folder) {
        // 恢复成功与否
        long result = CBCommonDefInterface.CB_STATUS_OK;
        // 接收到来自服务器的数据
        HttpResult httpResult = null;
        // 恢复文件的存放路径
        String restorePath = getBackupDirPath();
        // 恢复压缩包的存放路径
        String zipPath = null;
        // 通知UI，恢复开始了
        mReporter.cloudRestoreStart();
        // Same flow as startRestore, except that the parameter list comes from getRestoreList, so
        // one data type, or none for an unknown code, is restored. IOException has no separate
        // catch here; it falls to the general case and still gives CB_STATUS_ERR.
        try {
            httpResult = mTransModule.sendRestoreHistoryDataRequest(dataType, folder);
            // 通过URL获取的数据
            result = httpResult.getLength();
            // 如果取消了,就会抛异常,下载成功,也没有保存
            if (mCacncelFlag) {
                throw new CancelException("cancel after sendRestoreRequest");
            }
            // 保存从服务器接收的数据,返回压缩包路径
            zipPath = saveServerData2TmpFile(httpResult, restorePath);
            // 进度为-1,通知UI执行解压命令
            mReporter.updateCloudDownloadStatus(-1);
            // 创建恢复引擎
            restoreEngine = new RestoreEngineCloud(mContext, mReporter, restorePath, zipPath);
            // 创建恢复参数
            List<BackupParameter> dbParamList = initBackupEngineParamsList(getRestoreList(dataType),
                    restorePath);
            // 执行恢复
            boolean res = restoreEngine.startRestore(dbParamList);
            // 恢复失败就抛IO异常
            if (!res) {
                throw new IOException("restore failed.");
            }
            // 如果取消了,就抛异常<-直到恢复结束的时候才检查
            if (mCacncelFlag) {
                throw new CancelException("cancel after sendRestoreRequest");
            }
        } catch (CancelException e) {
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
            // Skips updateCloudRestoreFinish but still runs the finally cleanup.
            return result;
        } catch (CBRestoreNoDataException eNoData) {
            result = CBCommonDefInterface.CB_STATUS_NO_USER_DATA;
        } catch (CBHttpServerIsBusyException e) {
            result = CBCommonDefInterface.CB_STATUS_SERVER_IS_BUSY;
        } catch (CBHttpUnauthorizedException ue) {
            result = CBCommonDefInterface.CB_STATUS_UNAUTHORIZED;
        } catch (CBTransModuleException eNet) {
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
        } catch (Exception e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
        } finally {
            if (httpResult != null) {
                // 清理服务器返回数据
                httpResult.clear();
            }
            // 删除接收后的所有文件
            FileHelper fh = new FileHelper();
            // 删除恢复生成的所有文件
            fh.delDir(restorePath);
            // 删除原始zip文件
            fh.delFile(zipPath);
        }
        // 通知恢复完成
        mReporter.updateCloudRestoreFinish((int) result);
        return result;
    }

    /**
     * Maps one CloudConstants type code to a one-element list. An unrecognised code is logged and
     * gives an empty list, which reaches the restore engine as an empty parameter list.
     */
    private ArrayList<DataType> getRestoreList(int dataType) {
        ArrayList<DataType> restoreList = new ArrayList<DataType>();
        switch (dataType) {
            case CloudConstants.DATA_TYPE_CODE_PHONEBOOK:
                restoreList.add(DataType.PHONEBOOK);
                break;
            case CloudConstants.DATA_TYPE_CODE_SMS:
                restoreList.add(DataType.SMS);
                break;
            case CloudConstants.DATA_TYPE_CODE_CALENDAR:
                restoreList.add(DataType.CALENDAR);
                break;
            case CloudConstants.DATA_TYPE_CODE_CALLHISTORY:
                restoreList.add(DataType.CALLHISTORY);
                break;
            default:
                Logging.e("type error");
                break;
        }
        return restoreList;
    }

    /*
     * 向服务器获取历史数据列表
     * 
     * @param dataType 数据类型
     * 
     * @return 是否成功的返回码
     */
    public long startGetHistoryDataList(int dataType) {
        // 默认为成功
        long result = CBCommonDefInterface.CB_STATUS_OK;
        // 响应信息
        HttpResult httpResult = null;
        // The list is stored at HISTORY_DATA_LIST_FILE_PATH. A cancel is mapped only when
        // sendGetHistoryDataListRequest throws CancelException, and an empty in-memory response
        // makes writeBuffer2TmpFile throw IOException, which the general case reports as
        // CB_STATUS_ERR.
        try {
            httpResult = mTransModule.sendGetHistoryDataListRequest(dataType);
            // 获取文件数据
            saveServerData(httpResult, HISTORY_DATA_LIST_FILE_PATH);
        } catch (CancelException e) {
            result = CBCommonDefInterface.CB_STATUS_CANCEL;
            return result;
        } catch (CBRestoreNoDataException eNoData) {
            result = CBCommonDefInterface.CB_STATUS_NO_USER_DATA;
            return result;
        } catch (CBHttpServerIsBusyException e) {
            result = CBCommonDefInterface.CB_STATUS_SERVER_IS_BUSY;
            return result;
        } catch (CBHttpUnauthorizedException ue) {
            result = CBCommonDefInterface.CB_STATUS_UNAUTHORIZED;
            return result;
        } catch (CBTransModuleException eNet) {
            result = CBCommonDefInterface.CB_STATUS_NET_ERR;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = CBCommonDefInterface.CB_STATUS_ERR;
            return result;
        } finally {
            if (httpResult != null) {
                // 清理服务器返回数据
                httpResult.clear();
            }
        }
        return result;
    }

    /**
     * 保存从服务器下载的文件<br>
     * @param httpResult 接收到的数据<br>
     * @param filePath 保存的文件路径
     * @throws IOException 接收不到的数据的异常
     */
    private void saveServerData(HttpResult httpResult, String filePath) throws IOException {
        File outFile = new File(filePath);
        // Large responses already sit in a temp file and are moved, not copied. File.renameTo
        // reports failure by returning false rather than throwing, hence the check below.
        if (httpResult.isLargeContent()) {
            // rename tmpFile to targetFile...
            boolean bRet = httpResult.getTmpFile().renameTo(outFile);
            Logging.d("renameTo bRet = " + bRet);
            if (!bRet) {
                throw new IOException("could not move the received data to " + filePath);
            }
        } else {
            // write buffer to targetFile.
            writeBuffer2TmpFile(httpResult, outFile);
        }
    }

    /**
     * 保存从服务器下载的文件<br>
     * @param httpResult 接收到的压缩包数据
     * @param restorePath 恢复的临时下载文件的路径
     * @return 保存成功返回包的绝对路径<br>
     * @throws IOException 接收不到的数据的异常
     */
    private String saveServerData2TmpFile(HttpResult httpResult, String restorePath)
            throws IOException {
        // 接收不到数据,抛异常
        if (httpResult == null) {
            // IllegalArgumentException is unchecked; the callers' general catch turns it into
            // CB_STATUS_ERR.
            throw new IllegalArgumentException("Error, can not receive data from server.");
        }
        // 构建文件路径
        String zipPath = restorePath.substring(0, restorePath.lastIndexOf(File.separator))
                + ".zip";
        // Example: restorePath "/tmp/backup/" is cut at its last separator to "/tmp/backup", and
        // ".zip" is appended, giving "/tmp/backup.zip", a sibling of the directory.
        File outFile = new File(zipPath);
        // httpResult在size较大时,数据保存在临时文件中
        if (httpResult.isLargeContent()) {
            // rename tmpFile to targetFile...
            // 重命名临时文件<-Http那边已经下载好了,这里只需要换个名字即可
            boolean bRet = httpResult.getTmpFile().renameTo(outFile);
            Logging.d("restore zipfile Paht=" + zipPath + " renameTo bRet = " + bRet);
            // A failed move becomes CB_STATUS_ERR in the restore callers through their catch
            // blocks.
            if (!bRet) {
                throw new IOException("could not move the received data to " + zipPath);
            }
        } else {
            // write buffer to targetFile.
            Logging.d("writeBuffer2TmpFile");
            // 如果以缓存实现,就写到输出文件
            writeBuffer2TmpFile(httpResult, outFile);
        }
        return zipPath;
    }

    /**
     * 将获取的缓存数据写到备份的临时zip文件中.<br>
     * @param httpResult 接收到的数据
     * @param outFile 输出文件
     * @throws IOException 数据为空或写入失败
     */
    private void writeBuffer2TmpFile(HttpResult httpResult, File outFile) throws IOException {
        // A zero length is rejected before the output file is opened, so no empty zip is created.
        if (httpResult.getLength() == 0) {
            throw new IOException("receive data lenght is 0");
        }

        // The buffer is sized from the reported length cast to int, and all of it is written to
        // the file below.
        final byte[] buffer = new byte[(int) httpResult.getLength()];
        FileOutputStream fos = null;
        try {
            InputStream is = httpResult.getContent();
            if (is == null) {
                throw new IOException("InputStream is null");
            }

            // A single read call into the buffer; the returned byte count is only logged.
            int iRet = is.read(buffer);
            Logging.d("the number of bytes is " + iRet);
            // 创建文件用来保存下载下来的数据
            fos = new FileOutputStream(outFile);
            // 把缓存中的数据存入文件
            fos.write(buffer);
            fos.flush();
        } finally {
            // Only the output stream is closed here; the content stream stays with httpResult,
            // which each caller clears in its finally block.
            if (fos != null) {
                fos.close();
            }
        }
    }

    public void cancelBackup() {
        // The flag is set before the components are cancelled, so a stage that returns because of
        // the cancel already sees it. Either engine field may still be null if no run has created
        // it.
        mCacncelFlag = true;
        if (backupEngine != null) {
            backupEngine.cancel();
        }
        if (restoreEngine != null) {
            restoreEngine.cancel();
        }
        if (mTransModule != null) {
            mTransModule.cancel();
        }
    }
}
