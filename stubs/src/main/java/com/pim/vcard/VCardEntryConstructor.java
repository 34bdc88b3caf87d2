// Stand-in for the vendor vCard library's VCardEntryConstructor (com.pim.vcard): turns each vCard read into a VCardEntry for its handlers.
package com.pim.vcard;

import android.accounts.Account;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class VCardEntryConstructor implements VCardInterpreter {
    private final List<VCardEntryHandler> handlers = new ArrayList<VCardEntryHandler>();
    private final int vcardType;

    public VCardEntryConstructor(String inputCharset, String targetCharset, boolean strictLineBreaking,
            int vcardType, Account account) {
        this.vcardType = vcardType;
    }

    public void addEntryHandler(VCardEntryHandler handler) {
        handlers.add(handler);
    }

    /** Forgets a half-read file before it is read again. */
    public void clear() {
    }

    public void start() {
        for (VCardEntryHandler h : handlers) h.onStart();
    }

    public void onVCard(VCard card) {
        VCardEntry entry = new VCardEntry(card, vcardType);
        for (VCardEntryHandler h : handlers) h.onEntryCreated(entry);
    }

    public void end() {
        for (VCardEntryHandler h : handlers) h.onEnd();
    }
}
