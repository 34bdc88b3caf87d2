/*
 * Holds a private log tag and a debug flag, both unused here.
 */
package com.talletia.backup.format.mms2;

public final class TelephonyConstants {
    private static final String TAG = "Telephony";
    private static final boolean DEBUG = true;
}
