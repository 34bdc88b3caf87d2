/*
 * Casts both arguments to File and ranks them by lastModified, reducing the millisecond difference
 * to its sign.
 */
package com.talletia.backup.utils;

import java.io.File;
import java.util.Comparator;

// orders files from newest to oldest
class LastModifiedComparator implements Comparator
{

	@Override
	public int compare(Object obj1, Object obj2) {

		File file1 = (File)obj1;
		File file2 = (File)obj2;
		long diff = file1.lastModified() - file2.lastModified();
		if(diff > 0L) {
			return -1;
		}
		// Equal timestamps give 0, and an older first file gives 1.
		return diff != 0L ? 1 : 0;
	}

}
