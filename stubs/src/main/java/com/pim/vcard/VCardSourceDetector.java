// Stand-in for the vendor vCard library's VCardSourceDetector (com.pim.vcard): names the charset of the file read.
package com.pim.vcard;

import ezvcard.VCard;
import ezvcard.property.VCardProperty;

public class VCardSourceDetector implements VCardInterpreter {
    private String charset;

    public void start() {
    }

    /** The first CHARSET parameter seen names the file's charset; without one it is UTF-8. */
    public void onVCard(VCard card) {
        for (VCardProperty p : card.getProperties()) {
            if (charset == null && p.getParameters().getCharset() != null) {
                charset = p.getParameters().getCharset();
            }
        }
    }

    public void end() {
    }

    public String getEstimatedCharset() {
        return charset == null ? "UTF-8" : charset;
    }
}
