// Stand-in for the vendor vCard library's VCardEntryCounter (com.pim.vcard): counts the vCards of a file.
package com.pim.vcard;

import ezvcard.VCard;

public class VCardEntryCounter implements VCardInterpreter {
    private int count;

    public void start() {
    }

    public void onVCard(VCard card) {
        count++;
    }

    public void end() {
    }

    public int getCount() {
        return count;
    }
}
