// Stand-in for the vendor vCard library's VCardInterpreter (com.pim.vcard): what a parser feeds each vCard to.
package com.pim.vcard;

import ezvcard.VCard;

public interface VCardInterpreter {
    void start();

    void onVCard(VCard card);

    void end();
}
