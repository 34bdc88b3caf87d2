/*
 * A checked exception with no extra state. Each of its four constructors forwards an optional
 * message and an optional cause directly to Exception, and callers must catch or declare it.
 */
package com.talletia.backup.cloudbackup.error.exception;

public class CloudBackupParseException extends Exception {

    private static final long serialVersionUID = -5797916201411797872L;

    public CloudBackupParseException() {
        super();
    }

    public CloudBackupParseException(String detailMessage) {
        super(detailMessage);
    }

    public CloudBackupParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CloudBackupParseException(Throwable throwable) {
        super(throwable);
    }

}
