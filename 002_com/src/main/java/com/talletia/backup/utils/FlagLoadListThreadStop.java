/*
 * Wraps one mutable boolean stop flag, false until set, that callers share by passing this object.
 */
package com.talletia.backup.utils;

public class FlagLoadListThreadStop {
    /**
     * 标识加载列表的线程是否停止
     */
    private boolean bStopLoadThread = false;

    public boolean isbStopLoadThread() {
        return bStopLoadThread;
    }

    public void setbStopLoadThread(boolean bStopLoadThread) {
        this.bStopLoadThread = bStopLoadThread;
    }
}
