/*
 * Turns backup and restore progress events into Android messages and sends each one to the single
 * Handler given at construction. Each method builds a new Message whose what field is a REPORT_
 * code from the implemented interface, and puts its data in arg1, arg2 or obj. Messages go through
 * sendMessage, so the handler's thread processes them later, not the caller.
 */
package com.talletia.backup.reporter;

import android.os.Handler;
import android.os.Message;

import com.talletia.backup.composer.Composer;

import junit.framework.Assert;

/**
 * 进度报告器实现类
 */
public class ProgressReporter implements IProgressReporter {

    /**
     * Set only in the constructor; every report goes to this handler.
     */
    private Handler handler = null;

    public ProgressReporter(Handler h) {
        handler = h;
        // junit's assertNotNull throws AssertionFailedError on null, so a missing handler fails
        // here rather than at the first report.
        Assert.assertNotNull(handler);
    }

    /**
     * Function Description: 更新开始备份/恢复状态
     * 
     * @param composer
     * @see IProgressReporter#updateStartStauts(Composer)
     */
    public void updateStartStauts(Composer composer) {
        Message msg = new Message();
        msg.what = REPORT_START;
        // arg1 holds the enum ordinal, so the receiver must map it back by position; reordering
        // the enum's constants changes what a message means.
        msg.arg1 = composer.getType().ordinal();
        // arg2 is the total count here, while REPORT_PROCESS puts the current count in arg2; for
        // example, 3 and 10 give 30% progress.
        msg.arg2 = composer.getTotalNum();
        handler.sendMessage(msg);
    }

    /**
     * Function Description:更新中间备份/恢复状态
     * 
     * @param composer
     * @see IProgressReporter#updateProcessStatus(Composer)
     */
    public void updateProcessStatus(Composer composer) {
        Message msg = new Message();
        msg.what = REPORT_PROCESS;
        msg.arg1 = composer.getType().ordinal();
        msg.arg2 = composer.getCurNum();
        // This is the only message that fills obj, carrying the composer's attached object.
        msg.obj = composer.getAttached();
        handler.sendMessage(msg);
    }

    /**
     * Function Description: 更新结束备份/恢复状态
     * 
     * @param result
     * @see IProgressReporter#updateEndStatus(int, int)
     */
    public void updateEndStatus(int type, int result) {
        Message msg = new Message();
        msg.what = REPORT_END;
        // type arrives as a raw int, so callers should pass the same ordinal encoding the start
        // and process messages use.
        msg.arg1 = type;
        msg.arg2 = result;
        handler.sendMessage(msg);
    }

    /**
     * 此方法用于发送所有ComposerData的数量
     * @param size:ComposerData的数量
     */
    public void postMsgAllComposerDataCount(int size) {
        Message msg = new Message();
        msg.what = REPORT_COMPOSER_COUNTS;
        // Only arg1 is set; arg2 stays 0.
        msg.arg1 = size;
        handler.sendMessage(msg);
    }
    
    /**
     * 此方法用于通知所有Composer已完成
     */
    public void postMsgAllComposerCompleted() {
        Message msg = new Message();
        // Carries no data; the what code alone is the signal.
        msg.what = REPORT_COMPLETED;
        handler.sendMessage(msg);
    }
    
    /**
     * 此方法用于通知所有composerData压缩完成
     * @param type:用于区分是哪一个成功或失败
     */
    public void postMsgComposerZipedCompleted(int type) {
        Message msg = new Message();
        msg.what = REPORT_ZIPPED;
        msg.arg1 = type;
        handler.sendMessage(msg);
    }
    
    /**
     * Function Description: 更新云备份结束状态
     * 
     * @param result
     * @see IProgressReporter#updateCloudBackupFinish(int)
     */
    public void updateCloudBackupFinish(int result) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDBACKUP_FINISH;
        // The result code travels in arg1, as in the other cloud reports below.
        msg.arg1 = result;
        handler.sendMessage(msg);
    }
    
    /**
     * Function Description: 更新云恢复结束状态
     * 
     * @param result
     * @see IProgressReporter#updateCloudRestoreFinish(int)
     */
    public void updateCloudRestoreFinish(int result) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDRESTORE_FINISH;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    /**
     * Function Description: 更新云下载状态
     * 
     * @param result
     * @see IProgressReporter#updateCloudDownloadStatus(int)
     */
    public void updateCloudDownloadStatus(int result) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDDOWNLOAD_STATUS;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }
    
    public void cloudRestoreStart() {
        Message msg = new Message();
        msg.what = REPORT_CLOUD_RESTORE_START;
        // No arguments are set; receipt of the code marks the start.
        handler.sendMessage(msg);
    }

    @Override
    public void cryptStatus(int cryptStat) {
        Message msg = new Message();
        msg.what = REPORT_CRYPT_STATUS;
        msg.arg1 = cryptStat;
        handler.sendMessage(msg);
    }

    @Override
    public void updateRestoreFailed() {
        Message msg = new Message();
        // This failure notice carries no detail beyond its what code.
        msg.what = REPORT_RESTORE_CONTACT_FAIL;
        handler.sendMessage(msg);
    }
}
