/*
 * A checked exception with no state beyond Exception. Its four constructors pass along an optional
 * message and cause unchanged, so any method throwing it must declare it.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupTimeoutException extends Exception {

    private static final long serialVersionUID = -5475276627020837383L;

    public CloudBackupTimeoutException() {
        super();
    }

    public CloudBackupTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupTimeoutException(Throwable throwable) {
        super(throwable);
    }

}
