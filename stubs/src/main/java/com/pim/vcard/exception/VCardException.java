// Stand-in for the vendor vCard library's VCardException (com.pim.vcard), written for this project.
package com.pim.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
    }

    public VCardException(String message) {
        super(message);
    }
}
