// Stand-in for the vendor vCard library's VCardEntryHandler (com.pim.vcard): receives each contact read from a file.
package com.pim.vcard;

public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
