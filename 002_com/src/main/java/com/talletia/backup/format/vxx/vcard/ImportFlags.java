/*
 * Static abort flag that VCardImporter checks and clears after importing.
 */
package com.talletia.backup.format.vxx.vcard;

public class ImportFlags {
    public static boolean aborted = false;

}
