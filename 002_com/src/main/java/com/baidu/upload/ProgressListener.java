package com.baidu.upload;

/**
 * Receives progress and total. Subclasses may override isEnabled and the default update interval
 * of 200.
 */
public abstract class ProgressListener {
    public abstract void onProgress(long progress, long total);

    /**
     * Asked while a transfer runs; false stops it.
     */
    public boolean toContinue() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * @return minimal update interval
     */
    public long getUpdateInterval() {
        return 200L;
    }
}
