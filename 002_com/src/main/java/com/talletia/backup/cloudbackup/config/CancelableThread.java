package com.talletia.backup.cloudbackup.config;

/**
 * Only the most recently started instance is live. Starting another one, or calling cancelThread,
 * makes isCanceled true for all others.
 */
public class CancelableThread extends Thread {
    private static volatile long aliveThreadID = -1;
    /**
     * cancel the thread
     */
    public static void cancelThread(){
        aliveThreadID = -1;
    }
    
    /**
     * determine if current thread has been cancelled.
     */
    protected boolean isCanceled() {
        return (getId() != aliveThreadID);
    }
    
    /**
     * starts the thread and marks it as the alive one
     */
    @Override
    public synchronized void start() {
        aliveThreadID = getId();
        super.start();
    }
}
