/*
 * A checked exception that carries only what Exception carries. Its four constructors accept an
 * optional detail message and an optional cause and forward them to the superclass unchanged.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupStorageException extends Exception {

    private static final long serialVersionUID = -7447986955425156348L;

    public CloudBackupStorageException() {
        super();
    }

    public CloudBackupStorageException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupStorageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupStorageException(Throwable throwable) {
        super(throwable);
    }

}
