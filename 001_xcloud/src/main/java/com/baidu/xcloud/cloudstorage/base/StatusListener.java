package com.baidu.xcloud.cloudstorage.base;

/**
 * 状态监听器
 *
 */
public abstract class StatusListener {

    /**
     * 任务进度通知回调
     *
     * @param finished 当前任务已完成的量
     * @param total    当前任务的总量
     */
    public abstract void onProgress(long finished, long total);

    /**
     * 是否需要继续执行
     */
    public boolean toContinue() {
        // By default this never asks to stop; override it to return false when the task should
        // end.
        return true;
    }

    public long progressInterval() {
        return 200L;
    }
}
