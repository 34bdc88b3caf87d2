/*
 * A checked exception that holds nothing beyond Exception's message and cause, set through
 * whichever constructor the caller picks.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class CancelException extends Exception {

    private static final long serialVersionUID = -5797916201411797872L;

    public CancelException() {
        super();
    }

    public CancelException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeping the cause preserves the original stack trace alongside this type's own.
     */
    public CancelException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CancelException(Throwable throwable) {
        super(throwable);
    }

}
