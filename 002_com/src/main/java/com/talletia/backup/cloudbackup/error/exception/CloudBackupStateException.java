/*
 * A checked exception adding no state. Its three constructors each need a message, a cause, or
 * both, since no no-argument constructor exists.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupStateException extends Exception {

    private static final long serialVersionUID = -5225986955425156348L;

    public CloudBackupStateException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupStateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupStateException(Throwable throwable) {
        super(throwable);
    }

}
