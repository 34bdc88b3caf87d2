/*
 * Orders files newest first by last-modified time, so sorting with it puts the most recently
 * changed file at index 0, which getLatestApkDate relies on.
 */
package com.talletia.backup.application;

import java.io.File;
import java.util.Comparator;

class FileModifiedComparator implements Comparator<File> {

    /** {@inheritDoc} */
    @Override
    public int compare(File file1, File file2) {
        return compareLastModified(file1, file2);
    }

    /**
     * 按修改时间降序比较两个文件
     */
    public int compareLastModified(File file1, File file2) {
        long file1_long = file1.lastModified();
        long file2_long = file2.lastModified();
        // Returning the sign instead of the long difference avoids narrowing; times 2000 and 1000
        // give -1, placing file1 first.
        long res = file1_long - file2_long;
        // 如果结果大于0，说明file1.lastModified() > file2.lastModified()
        if (res > 0) {
            return -1;
        }
        // 如果结果小于0，说明file1.lastModified() < file2.lastModified()
        else if (res < 0) {
            return 1;
        }
        // 如果结果等于0，说明file1.lastModified() = file2.lastModified()
        else {
            return 0;
        }
    }
}
