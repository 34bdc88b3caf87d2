// Stand-in for the vendor vCard library's VCardParser_V21 (com.pim.vcard): reads vCards, handing the text format on to ez-vcard.
package com.pim.vcard;

import com.pim.vcard.exception.VCardException;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;

import java.io.IOException;
import java.io.InputStream;

public class VCardParser_V21 {
    private volatile boolean canceled;

    public VCardParser_V21() {
    }

    public VCardParser_V21(VCardSourceDetector detector) {
    }

    /** Versions this parser takes; a file of another version is still read. */
    protected VCardVersion version() {
        return VCardVersion.V2_1;
    }

    /**
     * Reads every vCard of the stream into the interpreter. owner is the caller's job (unused);
     * cancel stops before the next vCard.
     */
    public void parse(InputStream is, String charset, VCardInterpreter interpreter, boolean cancel, Object owner)
            throws IOException, VCardException {
        canceled = canceled || cancel;
        VCardReader reader = new VCardReader(is, version());
        if (charset != null) {
            try {
                reader.setDefaultQuotedPrintableCharset(java.nio.charset.Charset.forName(charset));
            } catch (IllegalArgumentException e) {
                throw new VCardException("unknown charset " + charset);
            }
        }
        interpreter.start();
        VCard card;
        while (!canceled && (card = reader.readNext()) != null) {
            interpreter.onVCard(card);
        }
        interpreter.end();
    }

    public void cancel() {
        canceled = true;
    }
}
