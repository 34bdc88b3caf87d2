/*
 * Turns each backup and restore progress callback into an android.os.Message and posts it to the
 * Handler given at construction. The message's what field carries one of the IProgressReporter
 * codes, integer details travel in arg1 and arg2, and one object can ride in obj. The receiving
 * Handler therefore handles every event on its own Looper thread rather than on the worker thread
 * that reported it.
 */
package com.talletia.backup.reporter;

import android.os.Handler;
import android.os.Message;

import com.talletia.backup.composer.Composer;

import junit.framework.Assert;

public class HandlerProgressReporter implements IProgressReporter {

    /**
     * The target for every message; only the constructor assigns it.
     */
    private Handler handler = null;

    public HandlerProgressReporter(Handler handler) {
        this.handler = handler;
        // A null handler fails here with a JUnit assertion error, rather than later on the first
        // progress event.
        Assert.assertNotNull(this.handler);
    }

    @Override
    public void cloudRestoreStart() {
        Message msg = new Message();
        msg.what = REPORT_CLOUD_RESTORE_START;
        this.handler.sendMessage(msg);

    }

    @Override
    public void cryptStatus(int currentState) {
        Message msg = new Message();
        msg.what = REPORT_CRYPT_STATUS;
        msg.arg1 = currentState;
        this.handler.sendMessage(msg);
    }

    @Override
    public void postMsgAllComposerCompleted() {
        final Message msg = new Message();
        msg.what = REPORT_COMPLETED;
        this.handler.sendMessage(msg);
    }

    @Override
    public void postMsgAllComposerDataCount(int count) {
        final Message msg = new Message();
        msg.what = REPORT_COMPOSER_COUNTS;
        msg.arg1 = count;
        this.handler.sendMessage(msg);
    }

    @Override
    public void postMsgComposerZipedCompleted(int prosessState) {
        final Message msg = new Message();
        msg.what = REPORT_ZIPPED;
        msg.arg1 = prosessState;
        this.handler.sendMessage(msg);

    }

    @Override
    public void updateCloudBackupFinish(int currentState) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDBACKUP_FINISH;
        msg.arg1 = currentState;
        this.handler.sendMessage(msg);

    }

    @Override
    public void updateCloudDownloadStatus(int currentState) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDDOWNLOAD_STATUS;
        msg.arg1 = currentState;
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateCloudRestoreFinish(int currentState) {
        Message msg = new Message();
        msg.what = REPORT_CLOUDRESTORE_FINISH;
        msg.arg1 = currentState;
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateEndStatus(int currentState, int errorNumber) {
        final Message msg = new Message();
        msg.what = REPORT_END;
        // The caller's state and error number pass through unchanged in arg1 and arg2.
        msg.arg1 = currentState;
        msg.arg2 = errorNumber;
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateProcessStatus(Composer composer) {
        final Message msg = new Message();
        msg.what = REPORT_PROCESS;
        // arg1 is the composer type's enum ordinal, so the receiver must map it back using the
        // same enum order. arg2 is the current count: type ordinal 2 at item 5 gives arg1 2 and
        // arg2 5.
        msg.arg1 = composer.getType().ordinal();
        msg.arg2 = composer.getCurNum();
        // obj carries whatever object getAttached returns.
        msg.obj = composer.getAttached();
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateRestoreFailed() {
        Message msg = new Message();
        msg.what = REPORT_RESTORE_CONTACT_FAIL;
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateStartStauts(Composer composer) {
        final Message msg = new Message();
        msg.what = REPORT_START;
        msg.arg1 = composer.getType().ordinal();
        // Unlike the process message, arg2 here is the composer's total, which a receiver can set
        // against later REPORT_PROCESS counts for the same type.
        msg.arg2 = composer.getTotalNum();
        this.handler.sendMessage(msg);
    }

}
