/*
 * Holds Android attr resource IDs as compile-time int constants, each named by the decimal
 * spelling of its own value, so attrRes2130771968 is 0x7f010000. All 22 sit in package byte 0x7f
 * with type byte 0x01 and cover entries 0x0000 to 0x0015 once each, declared out of numeric order.
 */
package com.talletia.backup.resources;

/**
 * A class to store android resources type: attr.
 */
public final class AttrRes {

    /**
     * Because each field is static final with a constant initializer, javac copies the number into
     * every class that reads it, so an edited value only takes effect once those classes are
     * rebuilt.
     */
    public static final int attrRes2130771968 = 0x7f010000;
    public static final int attrRes2130771975 = 0x7f010007;
    public static final int attrRes2130771980 = 0x7f01000c;
    public static final int attrRes2130771983 = 0x7f01000f;
    public static final int attrRes2130771978 = 0x7f01000a;
    public static final int attrRes2130771981 = 0x7f01000d;
    public static final int attrRes2130771985 = 0x7f010011;
    public static final int attrRes2130771987 = 0x7f010013;
    public static final int attrRes2130771986 = 0x7f010012;
    public static final int attrRes2130771984 = 0x7f010010;
    public static final int attrRes2130771989 = 0x7f010015;
    public static final int attrRes2130771988 = 0x7f010014;
    public static final int attrRes2130771979 = 0x7f01000b;
    public static final int attrRes2130771982 = 0x7f01000e;
    public static final int attrRes2130771969 = 0x7f010001;
    public static final int attrRes2130771970 = 0x7f010002;
    public static final int attrRes2130771971 = 0x7f010003;
    public static final int attrRes2130771977 = 0x7f010009;
    public static final int attrRes2130771974 = 0x7f010006;
    public static final int attrRes2130771972 = 0x7f010004;
    public static final int attrRes2130771976 = 0x7f010008;
    public static final int attrRes2130771973 = 0x7f010005;
}
