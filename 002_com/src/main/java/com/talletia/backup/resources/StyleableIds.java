/*
 * Three arrays of attribute IDs, plus index constants that give positions within them. Together
 * the arrays hold 22 consecutive values from 2130771968 to 2130771989: one in the single array,
 * then nine, then twelve. Each index equals its suffix, so nineAttrStyleable[nineAttrIndex8]
 * yields 2130771977 and twelveAttrStyleable[twelveAttrIndex11] yields 2130771989.
 */
package com.talletia.backup.resources;

/**
 * Resource ID constants for styleable attributes.
 */
public final class StyleableIds {

    // ── Styleable attribute arrays ──

    /**
     * Styleable with 1 attr.
     */
    public static final int[] singleAttrStyleable = {
        2130771968
    };

    /**
     * Styleable with 12 attrs.
     */
    public static final int[] twelveAttrStyleable = {
        2130771978, 2130771979, 2130771980, 2130771981,
        2130771982, 2130771983, 2130771984, 2130771985,
        2130771986, 2130771987, 2130771988, 2130771989
    };

    /**
     * Styleable with 9 attrs.
     */
    public static final int[] nineAttrStyleable = {
        2130771969, 2130771970, 2130771971, 2130771972,
        2130771973, 2130771974, 2130771975, 2130771976,
        2130771977
    };

    // ── Index constants ──

    // Indices into nineAttrStyleable
    public static final int nineAttrIndex0 = 0;

    // Indices into nineAttrStyleable
    public static final int nineAttrIndex1 = 1;
    /**
     * Declared out of order, but together with the two above they cover each index from 0 to 8
     * exactly once.
     */
    public static final int nineAttrIndex2 = 2;
    public static final int nineAttrIndex8 = 8;
    public static final int nineAttrIndex5 = 5;
    public static final int nineAttrIndex3 = 3;
    public static final int nineAttrIndex7 = 7;
    public static final int nineAttrIndex4 = 4;
    public static final int nineAttrIndex6 = 6;

    // Indices into twelveAttrStyleable (singleAttrIndex0 indexes singleAttrStyleable)
    public static final int twelveAttrIndex0 = 0;
    /**
     * Each index from 0 to 11 appears once, so every element of the twelve-element array can be
     * reached.
     */
    public static final int twelveAttrIndex1 = 1;
    public static final int singleAttrIndex0 = 0;
    public static final int twelveAttrIndex2 = 2;
    public static final int twelveAttrIndex3 = 3;
    public static final int twelveAttrIndex4 = 4;
    public static final int twelveAttrIndex5 = 5;
    public static final int twelveAttrIndex6 = 6;
    public static final int twelveAttrIndex7 = 7;
    public static final int twelveAttrIndex8 = 8;
    public static final int twelveAttrIndex9 = 9;
    public static final int twelveAttrIndex10 = 10;
    public static final int twelveAttrIndex11 = 11;
}
