package com.talletia.backup.activity.lock;

import java.util.List;

/**
 * Implement this interface to receive update events from the lock pattern view.
 */
public interface LockPatternListener {
    /**
     * Called when the user starts a pattern.
     */
    void onPatternStart();


    /**
     * Called when the user has completed drawing the pattern correctly.
     *
     * @param pattern The pattern the user completed.
     */
    void onPatternDetected(List<LockPatternView.Cell> pattern);

    /**
     * Called when the pattern is cleared.
     */
    void onPatternCleared();

    /**
     * Called when the user extends the pattern currently being drawn by one cell.
     *
     * @param pattern The pattern with newly added cell.
     */
    void onPatternCellAdded(List<LockPatternView.Cell> pattern);


}
