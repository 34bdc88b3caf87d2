/*
 * A checked exception that adds no fields. All three constructors require a message, a cause, or
 * both, because there is no no-argument form.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupException extends Exception {

    private static final long serialVersionUID = 5027959557622298657L;

    public CloudBackupException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupException(Throwable throwable) {
        super(throwable);
    }

}
