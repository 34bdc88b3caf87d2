package com.talletia.backup.cloudbackup.utils;

/**
 * 可取消的线程，只有最后一次启动的线程处于存活状态
 */
public class AliveWithUIThread extends Thread {
    /**
     * Shared by every instance; only the thread whose id matches here counts as alive.
     */
    private static volatile long aliveThreadID = -1;

    @Override
    public synchronized void start() {
        // Set before the thread runs, so its first isCanceled() already sees it; the newest start wins.
        aliveThreadID = getId();
        super.start();
    }

    public static void cancelThread() {
        aliveThreadID = -1;
    }

    protected boolean isCanceled() {
        // Any thread other than the newest started one counts as canceled, as does every thread
        // once cancelThread() has run.
        long id = getId();
        if (id != aliveThreadID) {
            return true;
        }
        return false;
    }
}
