/*
 * A checked exception without fields of its own. Its four constructors take an optional detail
 * message and an optional cause, and hand both directly to Exception.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupQuotaException extends Exception {

    private static final long serialVersionUID = -6336986955425156348L;

    public CloudBackupQuotaException() {
        super();
    }

    public CloudBackupQuotaException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupQuotaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupQuotaException(Throwable throwable) {
        super(throwable);
    }

}
