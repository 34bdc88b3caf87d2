package com.talletia.backup.listener;

/**
 * Callbacks that DetectionManager's scan threads invoke, so they arrive off the caller's thread.
 */
public interface DetectionListener
{
    public void onProgressChanged();
    public void onRetriesExhausted();
    
    public boolean isStopped();
}
