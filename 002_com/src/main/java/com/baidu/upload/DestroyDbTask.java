/*
 * Runnable that sleeps 100 ms and then releases the shared TaskDatabase, using TaskManager's
 * static context. If the sleep is interrupted, the release is skipped and the exception is only
 * printed.
 */
package com.baidu.upload;

import com.baidu.clouddisk.taskdb.TaskDatabase;

import java.io.IOException;

/**
 * 稍作等待后释放任务数据库
 */
class DestroyDbTask implements Runnable {
    final TaskManager taskManager;

    DestroyDbTask(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void run() {
        try {
            Logger.d("TaskManager", "waiting to destroy DB");
            Thread.sleep(100);
            TaskDatabase.getInstance(TaskManager.context).release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
