/*
 * Forwards task progress to a Handler: what 0 carries the item index as obj, what 1 carries the
 * index and the result as arg1 and arg2, and what 2 carries the final result as obj.
 */
package com.talletia.backup.clouddisk.controller;

import android.os.Handler;

public class TaskMessenger {
    private Handler handler;

    public TaskMessenger(Handler handler) {
        this.handler = handler;
    }

    public void sendItemStart(int index) {
        handler.obtainMessage(0, Integer.valueOf(index))
                .sendToTarget();
    }

    public void sendItemResult(int index, int result) {
        handler.obtainMessage(1, index, result).sendToTarget();
    }

    public void sendFinish(int result) {
        handler.obtainMessage(2, Integer.valueOf(result)).sendToTarget();
    }

}
