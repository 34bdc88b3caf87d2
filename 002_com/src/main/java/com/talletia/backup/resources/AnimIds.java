/*
 * Integer constants for animation resources: six consecutive values, each name repeating its
 * value.
 */
package com.talletia.backup.resources;

public final class AnimIds {
    public static final int animRes2130968576 = 2130968576;
    public static final int animRes2130968577 = 2130968577;
    public static final int animRes2130968578 = 2130968578;
    public static final int animRes2130968579 = 2130968579;
    public static final int animRes2130968580 = 2130968580;
    public static final int animRes2130968581 = 2130968581;
}
