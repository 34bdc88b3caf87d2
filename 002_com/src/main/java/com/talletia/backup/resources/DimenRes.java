/*
 * Holds the 12 Android dimen resource IDs as int constants, entries 0x0000 to 0x000b under type
 * byte 0x07 in package 0x7f.
 */
package com.talletia.backup.resources;

/**
 * A class to store android resources type: dimen.
 */
public final class DimenRes {

    /**
     * Base case: 0x7f070000 is 2131165184, matching the name; each other field adds its entry
     * number to it.
     */
    public static final int dimenRes2131165184 = 0x7f070000;
    public static final int dimenRes2131165190 = 0x7f070006;
    public static final int dimenRes2131165191 = 0x7f070007;
    public static final int dimenRes2131165187 = 0x7f070003;
    public static final int dimenRes2131165188 = 0x7f070004;
    public static final int dimenRes2131165185 = 0x7f070001;
    public static final int dimenRes2131165186 = 0x7f070002;
    public static final int dimenRes2131165189 = 0x7f070005;
    public static final int dimenRes2131165193 = 0x7f070009;
    public static final int dimenRes2131165192 = 0x7f070008;
    public static final int dimenRes2131165194 = 0x7f07000a;
    public static final int dimenRes2131165195 = 0x7f07000b;
}
