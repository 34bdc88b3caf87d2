/*
 * A checked exception whose constructors forward unchanged to Exception, so it differs from its
 * parent only by type, which lets catch blocks single it out.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class CBRestoreNoDataException extends Exception {

    private static final long serialVersionUID = -5475276627020837383L;

    /**
     * Leaves both message and cause null, so getMessage() returns null for instances built this
     * way.
     */
    public CBRestoreNoDataException() {
        super();
    }

    public CBRestoreNoDataException(String detailMessage) {
        super(detailMessage);
    }

    public CBRestoreNoDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CBRestoreNoDataException(Throwable throwable) {
        super(throwable);
    }
}
