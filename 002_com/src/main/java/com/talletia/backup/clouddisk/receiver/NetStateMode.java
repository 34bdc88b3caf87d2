/*
 * Two-valued mode flag with constants MEDIA_TYPE and NONE.
 */
package com.talletia.backup.clouddisk.receiver;

public enum NetStateMode {

	MEDIA_TYPE,
	NONE
}
