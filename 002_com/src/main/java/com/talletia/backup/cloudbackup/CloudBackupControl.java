/*
 * Drives cloud backup and restore. It asks the CloudTransmitter for data, writes each response
 * body to a file, runs the zip backup or restore engine over a temporary decode directory, and
 * turns each outcome into a numeric result. Each data type to handle becomes a BackupItem labelled
 * with that temporary directory, and the directory and the downloaded or built zip are deleted in
 * finally blocks. Exceptions map to fixed negative codes, which the restore and backup paths pass
 * to the progress reporter. cancel() sets a shared flag that the long operations check between
 * steps, and stops the engine or client held in the fields.
 */
package com.talletia.backup.cloudbackup;

import android.content.Context;

import com.talletia.backup.cloudbackup.archive.CloudBackupManager;
import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.cloudbackup.config.CloudZipUploader;
import com.talletia.backup.cloudbackup.http.HttpResponse2;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupAuthException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupNetworkException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupStateException;
import com.talletia.backup.cloudbackup.error.exception.CloudBackupTimeoutException;
import com.talletia.backup.backup.CloudZipBackupEngine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.restore.CloudRestoreEngine;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudBackupControl {
    private static final String TAG = "CloudBackUpControl";
    
    private Context context;
    /**
     * Set only by the two-argument constructor, and restoreData, restoreDataList and backupData
     * call it with no null check, so those operations need that constructor.
     */
    private IProgressReporter progressReporter; 
    private CloudTransmitter cloudClient;
    /**
     * Hold the most recent engine so cancel() can stop a running restore or backup; each call
     * replaces them, and they are not cleared afterwards.
     */
    private CloudRestoreEngine restoreTask;
    private CloudZipBackupEngine backupTask;


    /**
     * Fixed target file for downloadHistoryData, built once from FileHelper's root when the class
     * loads.
     */
    public final static String historyDataListPath = FileHelper.getRootPath() + "HistoryDataList.xml"; 
    
    /**
     * Wraps each element, cast to DataType, in a BackupItem labelled with the temp directory path;
     * an element that is not a DataType throws ClassCastException, and an empty list gives no
     * tasks.
     */
    private List createTasks(List dataTypes, String backupPath){
        List tasks = new ArrayList();
        for(Iterator typeIterator = dataTypes.iterator(); typeIterator.hasNext();){
            DataType dataType = (DataType)typeIterator.next();
            BackupItem task = new BackupItem(dataType,null);
            task.setLabel(backupPath);
            tasks.add(task);
        }
        return tasks;
    }

    
    public CloudBackupControl(Context context){
         this.context = context;
         cloudClient = new CloudTransmitter(context);
    }
    
    public CloudBackupControl(Context context , IProgressReporter progressReporter ){
        this.context = context;
        this.progressReporter = progressReporter;
        cloudClient = new CloudTransmitter(context);
    } 
    
    /**
     * A zero content length is rejected up front. A negative length means the size is unknown, so
     * the loop copies until end of stream, while a positive length is copied exactly, each read
     * capped at the bytes still owed. For 20000 bytes the reads ask for 8192, 8192, then 3616, and
     * an early end of stream throws rather than leaving a short file. Only the output stream is
     * closed here; the callers release the response.
     */
    private void writeResponseToFile(HttpResponse2 response,File file)throws IOException {
        if (response.getContentLength() == 0L){
            throw new IOException("receive data lenght is 0");
        }
        long nLength = response.getContentLength();
        byte[] buffer = new byte[8192];
        FileOutputStream fs = null;
        try{
            InputStream stream = response.getInputStream();
            if(null == stream){
                throw new IOException("InputStream is null");
            }
            //write to file
            fs =  new FileOutputStream(file);
            long total = 0L;
            while (nLength < 0L || total < nLength) {
                int toRead = buffer.length;
                if (nLength > 0L && nLength - total < toRead) {
                    toRead = (int) (nLength - total);
                }
                int count = stream.read(buffer, 0, toRead);
                if (count == -1) {
                    if (nLength > 0L) {
                        throw new IOException("stream ended after " + total + " of " + nLength + " bytes");
                    }
                    break;
                }
                fs.write(buffer, 0, count);
                total += count;
            }
            Logger.debug("the number of bytes is " + total);
            fs.flush(); 
        }finally{
            if (fs != null){
                fs.close();
            }
        }
    }
    
    /**
     * Used for the history list; a body that was not spooled is streamed by writeResponseToFile. A
     * null response fails at the first call with a NullPointerException.
     */
    private void saveResponse(HttpResponse2 response, String savePath)throws IOException{
        File file = new File(savePath);
        // A body the client already spooled to disk is moved into place instead of copied. A
        // failed rename is thrown as an IOException.
        if(response.isSavedToFile()){
            boolean bRet = response.getSavedFile().renameTo(file);
            Logger.debug( "renameTo bRet = " + bRet );
            if (!bRet) {
                throw new IOException("could not move saved response to " + savePath);
            }
            return ;
        }
        writeResponseToFile(response,file);
    }
    /**
     * Returns the decode directory from the CloudBackupManager singleton with a trailing
     * separator; receiveZipFile relies on that separator to derive the zip name, and each
     * operation deletes this directory when it ends.
     */
    private String getBackupTempDir(){
        FileHelper helper = new FileHelper();
        String backupPath = CloudBackupManager.getInstance().getRootDecodeDir(helper);
        backupPath += File.separator;
        return backupPath;
    }
    
    /**
     * Stores the downloaded archive beside the temp directory: for "/x/decode/" the path is cut at
     * its last separator, giving "/x/decode.zip". A spooled body is renamed there, otherwise it is
     * streamed; a null response throws IllegalArgumentException, which callers report as -2.
     */
    private String receiveZipFile(HttpResponse2 response, String backupPath)throws IOException{//just receive the zip file
        if(null == response){
            throw new IllegalArgumentException("Error, can not receive data from server.");
        }
        backupPath = backupPath.substring(0, backupPath.lastIndexOf(File.separator)); //for it add File.separator last.
        String zipPath = backupPath + ".zip";
        File   file = new File(zipPath);
        if(response.isSavedToFile()){
            boolean bRet = response.getSavedFile().renameTo(file);
            Logger.debug( "restore zipfile Paht=" + zipPath + " renameTo bRet = " +bRet);
            if (!bRet) {
                throw new IOException("could not move saved response to " + zipPath);
            }
        }else {
            Logger.debug("writeBuffer2TmpFile");
            writeResponseToFile(response,file);
        }
        return zipPath;
    }
    
    
    /**
     * Maps one server data-type code to a single-element list; an unknown code is only logged and
     * yields an empty list, so a restore then runs with no tasks.
     */
    private ArrayList dataTypesFor(int type) {
        ArrayList dataTypes = new ArrayList() ;
        switch(type){
        case CloudConstants.DATA_TYPE_CODE_PHONEBOOK:
            dataTypes.add(DataType.PHONEBOOK);
            break;
        case CloudConstants.DATA_TYPE_CODE_CALENDAR:
            dataTypes.add(DataType.CALENDAR);
            break;
        case CloudConstants.DATA_TYPE_CODE_SMS:
            dataTypes.add(DataType.SMS);
            break;
        case CloudConstants.DATA_TYPE_CODE_CALLHISTORY:
            dataTypes.add(DataType.CALLHISTORY);
            break;
        default:
            Logger.e("type error");
        }
        return dataTypes;
    }
    
    /**
     * Saves the reply to historyDataListPath and returns -1 once it is saved, the same value it
     * starts with. Failures map to -4 network, -10 timeout, -11 general cloud error, -7 state, -3
     * auth and -2 for anything else, including a null response, which fails inside saveResponse.
     */
    public long downloadHistoryData(int type) {
        long nResult = -1L;
        HttpResponse2 response = null;
        try {
            response = cloudClient.requestById(type);
            saveResponse(response,historyDataListPath);
            if (null != response) {
                return nResult;
            }
        } catch (CloudBackupNetworkException e) {
            nResult = -4L;
        } catch (CloudBackupTimeoutException e) {
            nResult = -10L;
        } catch (CloudBackupException e) {
            nResult = -11L;
        } catch (CloudBackupStateException e) {
            nResult = -7L;
        } catch (CloudBackupAuthException e) {
            nResult = -3L;
        } catch (Exception e){
            e.printStackTrace();
            nResult = -2L;
        } finally {
            // Runs on every exit, including the early return above.
            if (null != response)
                response.release();
        }
        return nResult;
    }
    
    /**
     * On success the result is the response's content length, which is passed to
     * updateCloudRestoreFinish and returned. The cancel flag is checked after the request and
     * again after the restore.
     */
    public long restoreData(int type,String sessionId,ProcessingActivity activity) {
        long nResult;
        HttpResponse2 response = null;
    	
    	String backupPath = getBackupTempDir();
        String savePath = null; 
        progressReporter.cloudRestoreStart();
        try {
            response =  cloudClient.requestWithParam(type, sessionId);
            nResult = response.getContentLength();
            // Checked before the body is written, so a cancel during the request skips both the
            // download and the restore.
            if(cancelled ){
                throw new CloudBackupNetworkException("cancel after sendRestoreRequest");
            }
            savePath = receiveZipFile(response,backupPath);
            progressReporter.updateCloudDownloadStatus(-1);
            restoreTask = new CloudRestoreEngine(context ,progressReporter,backupPath ,savePath);
            // The engine gets one BackupItem for the requested type, labelled with the same temp
            // directory it unpacks into; a false result becomes an IOException and so -2.
            if(!restoreTask.restore(createTasks(dataTypesFor(type),backupPath),activity)){
                throw new IOException("restore failed.");
            }
            if(cancelled ){
                throw new CloudBackupNetworkException("cancel after sendRestoreRequest");
            }
        } catch (CloudBackupNetworkException e) {
            // a cancelled restore does not report a finish
            nResult = -4L;
            // Returning here skips the finish report, but the finally block still releases the
            // response and removes the temp files. A real network failure takes this same path.
            return nResult;
        } catch (CloudBackupTimeoutException e) {
            nResult = -10L;
        } catch (CloudBackupException e) {
            nResult = -11L;
        } catch (CloudBackupStateException e) {
            nResult = -7L;
        } catch (CloudBackupAuthException e) {
            nResult = -3L;
        } catch (Exception e){
            e.printStackTrace();
            nResult = -2L;
        } finally {
            if (null != response)
                response.release();
            // savePath is still null if the failure came before the zip was stored.
            FileHelper.deleteDirectoryByPath(backupPath);
            FileHelper.deleteFile(savePath);
        }
        progressReporter.updateCloudRestoreFinish((int)nResult);
        return nResult;
    }
    
    /**
     * Only sends the request: the body is never read, only released. It returns -1 whether or not
     * a response comes back, and the negative codes below on exceptions.
     */
    public long downloadCloudItems(int type,List searchModeList) {
        long nResult = -1L;
        HttpResponse2 response = null;
        try {
            response = cloudClient.requestWithList(type, searchModeList);
            if (null != response)
                return nResult;
        } catch (CloudBackupNetworkException e) {
            nResult = -4L;
        } catch (CloudBackupTimeoutException e) {
            nResult = -10L;
        } catch (CloudBackupException e) {
            nResult = -11L;
        } catch (CloudBackupStateException e) {
            nResult = -7L;
        } catch (CloudBackupAuthException e) {
            nResult = -3L;
        } catch (Exception e){
            e.printStackTrace();
            nResult = -2L;
        } finally {
            if (null != response)
                response.release();
        }
        return nResult;
    }
    
    
    /**
     * Set by cancel() and read between the steps of backupData, restoreData and restoreDataList;
     * nothing in this class sets it back to false.
     */
    private boolean cancelled = false;
    /**
     * Builds the zip from the given DataType list through CloudZipBackupEngine, then uploads it
     * with CloudZipUploader, whose return value becomes the finish result. An IOException from the
     * backup or upload gives -5, any other unexpected exception -2, and a cancel returns -4 with
     * no finish report. Apart from that early return the method returns 0, so callers read the
     * outcome from updateCloudBackupFinish, not from the return value.
     */
    public long backupData(List dataTypeList) {
        long nResult;
        CloudZipUploader uploader = null;
        String backupPath = getBackupTempDir();
        String zipPath = null;
        
        try {
            List tasks = createTasks(dataTypeList, backupPath);
            backupTask = new CloudZipBackupEngine(context, progressReporter, backupPath);
            // Cancel is checked even when the backup succeeded, and it takes precedence over a
            // failure.
            if((!backupTask.backup(tasks))||cancelled){
                if (cancelled) {
                    throw new CloudBackupNetworkException("Cloud backup cancel");
                }else {
                    Logger.e("backup data error.");
                    throw new IOException("cloud backup,getBackupData failed");
                }
            }
            zipPath = backupTask.getZipPath();
            
            //######all backup data have been copyed to zipPath, now can upload zipPath;
        
            uploader = new CloudZipUploader();
            nResult = uploader.uploadZip(zipPath,cloudClient);
            
            // A cancel that arrives during the upload still discards the upload result and returns
            // -4.
            if(cancelled ){
                throw new CloudBackupNetworkException("cancel after sendRestoreRequest");
            }
    
        } catch (IOException e){
            e.printStackTrace();
            nResult = -5L;
        }catch (CloudBackupNetworkException e) {
            e.printStackTrace();
            Logger.e("Cloud backup canceled:" + e.getMessage());
            // a cancelled backup does not report a finish
            return -4L;
        } catch (Exception e){
            e.printStackTrace();
            nResult = -2L;
        } finally {
            Logger.debug("cloud backup clearBackupTmpFile");
            FileHelper.deleteDirectoryByPath(backupPath);
            FileHelper.deleteFile(zipPath);
        }
        progressReporter.updateCloudBackupFinish((int)nResult);
        return 0;
    }
    
    
    /**
     * Same flow as restoreData, but the request carries the whole list. The same elements are cast
     * to DataType to build the restore tasks, so each must be a DataType or the cast fails and -2
     * results.
     */
    public long restoreDataList(List PosItemList,ProcessingActivity activity) {
        long nResult;
        String savePath = null;
        HttpResponse2 response = null;
        String backupPath = getBackupTempDir();
        progressReporter.cloudRestoreStart();
        try {
            long start = System.currentTimeMillis();
            response = cloudClient.requestWithParams(PosItemList);
            Logger.debug("Trans RS use time =" + (System.currentTimeMillis() - start));
            Logger.debug("recv data len=" + response.getContentLength());
            nResult = response.getContentLength();
            if(cancelled ){
                throw new CloudBackupNetworkException("cancel after sendRestoreRequest");
            }
            savePath = receiveZipFile(response,backupPath);
            progressReporter.updateCloudDownloadStatus(-1);

            restoreTask = new CloudRestoreEngine(context ,progressReporter, backupPath ,savePath);
            List taskList = createTasks(PosItemList, backupPath);
            if(!restoreTask.restore(taskList, activity)){
                throw new IOException("restore failed.");
            }
            if(cancelled ){
                throw new CloudBackupNetworkException("cancel after sendRestoreRequest");
            }

        } catch (CloudBackupNetworkException e) {
            Logger.e(e.getMessage());
            // a cancelled restore does not report a finish
            nResult = -4L;
            return nResult;
        } catch (CloudBackupTimeoutException e) {
            nResult = -10L;
        } catch (CloudBackupException e) {
            nResult = -11L;
        } catch (CloudBackupStateException e) {
            nResult = -7L;
        } catch (CloudBackupAuthException e) {
            nResult = -3L;
        }catch(IOException e){
            e.printStackTrace();
            nResult = -2L;
        } catch (Exception e){
            e.printStackTrace();
            nResult = -2L;
        }
        finally{
            if (null != response)
                response.release();
            FileHelper.deleteDirectoryByPath(backupPath);
            FileHelper.deleteFile(savePath);
        }
        progressReporter.updateCloudRestoreFinish((int)nResult);
        return nResult;
    }
    
    /**
     * Sets the flag first, then stops the engines held from the latest backup or restore and
     * releases the transmitter. The long operations only notice the flag at their next check, and
     * a cancel seen there returns -4.
     */
    public void cancel(){
        cancelled = true;
        if (backupTask != null) {
            backupTask.cancel();
        }
        if (restoreTask != null) {
            restoreTask.cancel();
        }
        if (cloudClient != null) {
            cloudClient.release();
        }
    }        
}
