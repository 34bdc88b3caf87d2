/*
 * Aborts a task's in-flight HTTP request off the caller's thread: under the task's request lock it
 * aborts any current request and clears the field, and it logs abort failures instead of
 * rethrowing them.
 */
package com.baidu.upload;

/**
 * 在单独的线程中执行request.abort操作
 *
 */
class AbortRequestRunnable implements Runnable
{
    final TransferTask2 task;

    AbortRequestRunnable(TransferTask2 task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        synchronized (task.requestLock) {
            try {
                if (task.request != null) {
                    task.request.abort();
                    task.request = null;
                }
            } catch (Exception e) {
                Logger.d("TransferTask", "pause--------request abort failed : " + e.getMessage());
            }
        }
    }
}
