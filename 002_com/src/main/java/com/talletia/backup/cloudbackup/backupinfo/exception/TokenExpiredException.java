package com.talletia.backup.cloudbackup.backupinfo.exception;

/**
 * The server refused the access token because it has expired; it can be refreshed.
 */
public class TokenExpiredException extends Exception {

    private static final long serialVersionUID = 4279613460815239102L;

    public TokenExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
