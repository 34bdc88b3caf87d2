/*
 * A checked exception with no state of its own. Its four constructors pass an optional message and
 * cause straight to Exception, so callers must catch or declare it.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupAuthException extends Exception {

    private static final long serialVersionUID = -2682306320702960298L;

    public CloudBackupAuthException() {
        super();
    }

    public CloudBackupAuthException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupAuthException(Throwable throwable) {
        super(throwable);
    }

}
