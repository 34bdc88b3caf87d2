/*
 * A checked exception that adds no fields or logic, so callers must catch or declare it, and its
 * constructors only forward to Exception.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class CBHttpUnauthorizedException extends Exception {

    private static final long serialVersionUID = -5225986955425156348L;

    public CBHttpUnauthorizedException(String detailMessage) {
        super(detailMessage);
    }

    public CBHttpUnauthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * With only a cause, the message becomes cause.toString(), or null when the cause is null.
     */
    public CBHttpUnauthorizedException(Throwable throwable) {
        super(throwable);
    }

}
