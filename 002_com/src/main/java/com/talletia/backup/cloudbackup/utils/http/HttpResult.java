package com.talletia.backup.cloudbackup.utils.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Status code and body of one call to the cloud backup server. A large body is kept in a file
 * (isLargeContent, getTmpFile), a small one is getContent with getLength bytes.
 */
public class HttpResult {
    private int statusCode;
    private InputStream content;
    private long length;
    private boolean largeContent;
    private File tmpFile;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }

    public long getLength() {
        return length;
    }

    void setLength(long length) {
        this.length = length;
    }

    public boolean isLargeContent() {
        return largeContent;
    }

    public void setLargeContent(boolean largeContent) {
        this.largeContent = largeContent;
    }

    public File getTmpFile() {
        return tmpFile;
    }

    void setTmpFile(File tmpFile) {
        this.tmpFile = tmpFile;
    }

    /**
     * Closes the body and deletes its file, unless the file was moved away.
     */
    public void clear() {
        if (content != null) {
            try {
                content.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            content = null;
        }
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
    }
}
