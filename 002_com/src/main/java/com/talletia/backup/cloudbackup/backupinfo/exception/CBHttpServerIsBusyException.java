/*
 * A checked exception with no state of its own; each constructor passes its message or cause
 * straight to Exception.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

/**
 * There is no no-arg constructor, so every throw site must supply a message or a cause.
 */
public class CBHttpServerIsBusyException extends Exception {
    
    private static final long serialVersionUID = 5027959557622298657L;

    public CBHttpServerIsBusyException(String detailMessage) {
        super(detailMessage);
    }

    public CBHttpServerIsBusyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CBHttpServerIsBusyException(Throwable throwable) {
        super(throwable);
    }
    
}
