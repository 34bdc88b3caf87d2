package com.talletia.backup.cloudbackup.http;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The answer of the cloud backup server: status code and body. A large body is kept in a file
 * (isSavedToFile), a small one in memory.
 */
public class HttpResponse2 {
    private int statusCode;
    private InputStream body;
    private long contentLength;
    private boolean completed = true;
    private File savedFile;
    private HttpResponse2 innerResponse;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseCode(int responseCode) {
        setStatusCode(responseCode);
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * The body; for a body kept in a file, a new stream over the file.
     */
    public InputStream getInputStream() throws IOException {
        if (savedFile != null) {
            return new FileInputStream(savedFile);
        }
        return body;
    }

    public void setBody(InputStream body) {
        this.body = body;
    }

    void setBody(byte[] data) {
        this.body = new ByteArrayInputStream(data);
        this.contentLength = data.length;
    }

    /**
     * false while only the first part of the body is held; readBody then reads the rest.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Reads the whole body into memory, so the connection it came from may close; a body cut off
     * by a read error is kept as far as it came (callers go on by the status alone).
     */
    public void readBody() {
        if (completed || body == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = body.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setBody(out.toByteArray());
        completed = true;
    }

    /**
     * An answer that wraps another response holds it here; HttpClient2 reads every body itself,
     * so its answers hold none.
     */
    public boolean hasInnerResponse() {
        return innerResponse != null;
    }

    public HttpResponse2 getInnerResponse() {
        return innerResponse;
    }

    public boolean isSavedToFile() {
        return savedFile != null;
    }

    public File getSavedFile() {
        return savedFile;
    }

    void setSavedFile(File file) {
        this.savedFile = file;
        this.contentLength = file.length();
    }

    /**
     * Drops the body and deletes its file, unless the file was moved away.
     */
    public void release() {
        if (body != null) {
            try {
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            body = null;
        }
        if (savedFile != null && savedFile.exists()) {
            savedFile.delete();
        }
    }
}
