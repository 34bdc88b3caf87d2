/*
 * A checked exception that forwards its optional message and cause to Exception and adds no
 * behavior, so handlers match it purely by class.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class TokenInvalidException extends Exception {

    private static final long serialVersionUID = -6336986955425156348L;

    public TokenInvalidException() {
        super();
    }

    public TokenInvalidException(String detailMessage) {
        super(detailMessage);
    }

    public TokenInvalidException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * The cause's toString() becomes the message here, unless the cause is null, in which case the
     * message is null too.
     */
    public TokenInvalidException(Throwable throwable) {
        super(throwable);
    }

}
