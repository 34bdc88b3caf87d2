/*
 * A checked exception with no extra state; its four constructors cover every mix of message and
 * cause that Exception accepts.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class NoContentException extends Exception {

    private static final long serialVersionUID = -5797916201411797872L;

    public NoContentException() {
        super();
    }

    public NoContentException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Chaining the cause keeps the original failure reachable through getCause().
     */
    public NoContentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NoContentException(Throwable throwable) {
        super(throwable);
    }

}
