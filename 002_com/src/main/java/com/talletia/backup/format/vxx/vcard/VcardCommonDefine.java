/*
 * Static flag that ReadVCF_Impr reads and clears to report insert failures.
 */
package com.talletia.backup.format.vxx.vcard;

public class VcardCommonDefine {
	public static boolean endRestoreIfInsertError = false;
}
