/*
 * Declaration order has no meaning: 2131361799 comes first and 2131361792 near the end. Each of
 * the 13 values in the range still appears exactly once, and each name repeats its value.
 */
package com.talletia.backup.resources;

/**
 * Resource ID constants (IDs 2131361792-2131361804).
 */
public final class ViewIds2 {
    public static final int viewRes2131361799 = 2131361799;
    public static final int viewRes2131361798 = 2131361798;
    public static final int viewRes2131361801 = 2131361801;
    public static final int viewRes2131361802 = 2131361802;
    public static final int viewRes2131361794 = 2131361794;
    public static final int viewRes2131361796 = 2131361796;
    public static final int viewRes2131361795 = 2131361795;
    public static final int viewRes2131361797 = 2131361797;
    public static final int viewRes2131361793 = 2131361793;
    public static final int viewRes2131361792 = 2131361792;
    public static final int viewRes2131361800 = 2131361800;
    public static final int viewRes2131361803 = 2131361803;
    public static final int viewRes2131361804 = 2131361804;
}
