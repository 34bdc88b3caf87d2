package com.talletia.backup.listener;

/**
 * Callbacks that DetectionManager's scan threads invoke, so they arrive off the caller's thread.
 */
public interface DetectionListener
{
    public void onProgressChanged();

    /** The scan gave up; a listener that only waits for a peer may ignore it. */
    default void onRetriesExhausted() {
    }

    /** The peer phone was found; only the phone-change search listens for it. */
    default void onDetected() {
    }
    
    public boolean isStopped();
}
