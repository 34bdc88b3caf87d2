// Stand-in for the vendor vCard library's VCardVersionException (com.pim.vcard), written for this project.
package com.pim.vcard.exception;

public class VCardVersionException extends VCardException {
    public VCardVersionException() {
    }

    public VCardVersionException(String message) {
        super(message);
    }
}
