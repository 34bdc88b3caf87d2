/*
 * Holds Android color resource IDs as int constants, each named by the decimal form of its hex
 * value. All 33 use package byte 0x7f and type byte 0x06 and cover entries 0x0000 through 0x0020
 * once each; declaration order differs from numeric order and has no effect on any value.
 */
package com.talletia.backup.resources;

/**
 * A class to store android resources type: color.
 */
public final class ColorRes {

    /**
     * Worked example: 0x7f060016 is the base 0x7f060000 (2131099648) plus 22, giving 2131099670,
     * the digits in the name; if a value is edited, its name no longer matches it.
     */
    public static final int colorRes2131099670 = 0x7f060016;
    public static final int colorRes2131099672 = 0x7f060018;
    public static final int colorRes2131099674 = 0x7f06001a;
    public static final int colorRes2131099673 = 0x7f060019;
    public static final int colorRes2131099653 = 0x7f060005;
    public static final int colorRes2131099652 = 0x7f060004;
    public static final int colorRes2131099651 = 0x7f060003;
    public static final int colorRes2131099671 = 0x7f060017;
    /**
     * The lowest entry equals the type's base, 2131099648; since the top byte 0x7f is below 0x80,
     * every value here is a positive int.
     */
    public static final int colorRes2131099648 = 0x7f060000;
    public static final int colorRes2131099675 = 0x7f06001b;
    public static final int colorRes2131099676 = 0x7f06001c;
    public static final int colorRes2131099677 = 0x7f06001d;
    public static final int colorRes2131099654 = 0x7f060006;
    public static final int colorRes2131099649 = 0x7f060001;
    public static final int colorRes2131099655 = 0x7f060007;
    public static final int colorRes2131099678 = 0x7f06001e;
    public static final int colorRes2131099679 = 0x7f06001f;
    public static final int colorRes2131099650 = 0x7f060002;
    public static final int colorRes2131099658 = 0x7f06000a;
    public static final int colorRes2131099659 = 0x7f06000b;
    public static final int colorRes2131099660 = 0x7f06000c;
    public static final int colorRes2131099680 = 0x7f060020;
    public static final int colorRes2131099657 = 0x7f060009;
    public static final int colorRes2131099656 = 0x7f060008;
    public static final int colorRes2131099666 = 0x7f060012;
    public static final int colorRes2131099664 = 0x7f060010;
    public static final int colorRes2131099665 = 0x7f060011;
    public static final int colorRes2131099663 = 0x7f06000f;
    public static final int colorRes2131099661 = 0x7f06000d;
    public static final int colorRes2131099662 = 0x7f06000e;
    public static final int colorRes2131099667 = 0x7f060013;
    public static final int colorRes2131099668 = 0x7f060014;
    public static final int colorRes2131099669 = 0x7f060015;
}
