// Stand-in for the vendor vCard library's VCardNestedException (com.pim.vcard), written for this project.
package com.pim.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException() {
    }

    public VCardNestedException(String message) {
        super(message);
    }
}
