/*
 * A checked exception that holds nothing beyond what Exception holds. Its four constructors accept
 * any mix of an optional detail message and cause, and pass them on unchanged.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupNetworkException extends Exception {

    private static final long serialVersionUID = -5797916201411797872L;

    public CloudBackupNetworkException() {
        super();
    }

    public CloudBackupNetworkException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupNetworkException(Throwable throwable) {
        super(throwable);
    }

}
