package com.talletia.backup.activity.lock;

/**
 * Represents the way the lock pattern view shows its patterns.
 */
public enum DisplayMode {
    /**
     * The pattern drawn is correct (i.e draw it in a friendly color)
     */
    Correct,

    /**
     * The pattern is animating, for example when the user drags her finger across the grid.
     */
    Animate,

    /**
     * The pattern is wrong (i.e draw a foreboding color)
     */
    Wrong,
}
