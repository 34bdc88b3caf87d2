/*
 * Holds nine Android id resource IDs, entries 0x0000 to 0x0008 of type byte 0x05 in package 0x7f.
 */
package com.talletia.backup.resources;

/**
 * A class to store android resources type: id.
 */
public final class IdRes {

    public static final int idRes2131034118 = 0x7f050006;
    public static final int idRes2131034117 = 0x7f050005;
    public static final int idRes2131034116 = 0x7f050004;
    public static final int idRes2131034115 = 0x7f050003;
    public static final int idRes2131034114 = 0x7f050002;
    public static final int idRes2131034119 = 0x7f050007;
    public static final int idRes2131034120 = 0x7f050008;
    /**
     * 0x7f050000 is 2131034112 in decimal, the base to which the other eight add their entry
     * numbers.
     */
    public static final int idRes2131034112 = 0x7f050000;
    public static final int idRes2131034113 = 0x7f050001;
}
