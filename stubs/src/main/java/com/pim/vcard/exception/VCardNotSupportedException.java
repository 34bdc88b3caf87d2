// Stand-in for the vendor vCard library's VCardNotSupportedException (com.pim.vcard), written for this project.
package com.pim.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
    }

    public VCardNotSupportedException(String message) {
        super(message);
    }
}
