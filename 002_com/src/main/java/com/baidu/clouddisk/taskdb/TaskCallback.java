/*
 * Callback identified by getId that receives a transfer task's progress against its total and its
 * status changes with a message.
 */
package com.baidu.clouddisk.taskdb;

import com.baidu.upload.TransferTask2;

interface TaskCallback {
    long getId();

    void onTaskProgress(TransferTask2 task, long progress, long total);

    void onTaskStatus(TransferTask2 task, int status, String message);
}
