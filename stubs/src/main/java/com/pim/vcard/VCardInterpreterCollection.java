// Stand-in for the vendor vCard library's VCardInterpreterCollection (com.pim.vcard): feeds several interpreters at once.
package com.pim.vcard;

import ezvcard.VCard;

import java.util.Collection;

public class VCardInterpreterCollection implements VCardInterpreter {
    private final Collection<VCardInterpreter> interpreters;

    public VCardInterpreterCollection(Collection<VCardInterpreter> interpreters) {
        this.interpreters = interpreters;
    }

    public void start() {
        for (VCardInterpreter i : interpreters) i.start();
    }

    public void onVCard(VCard card) {
        for (VCardInterpreter i : interpreters) i.onVCard(card);
    }

    public void end() {
        for (VCardInterpreter i : interpreters) i.end();
    }
}
