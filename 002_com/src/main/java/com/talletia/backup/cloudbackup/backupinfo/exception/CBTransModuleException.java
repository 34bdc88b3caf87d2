/*
 * A checked exception that carries only an optional message and cause, all held by Exception;
 * catching it by type is its sole distinction.
 */
package com.talletia.backup.cloudbackup.backupinfo.exception;

public class CBTransModuleException extends Exception {

    /**
     * The fixed serialVersionUID keeps serialized instances readable across recompiles as long as
     * this value stays unchanged.
     */
    private static final long serialVersionUID = -2682306320702960298L;

    public CBTransModuleException() {
        super();
    }

    public CBTransModuleException(String detailMessage) {
        super(detailMessage);
    }

    public CBTransModuleException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CBTransModuleException(Throwable throwable) {
        super(throwable);
    }
}
