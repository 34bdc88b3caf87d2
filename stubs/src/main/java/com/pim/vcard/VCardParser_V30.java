// Stand-in for the vendor vCard library's VCardParser_V30 (com.pim.vcard): reads vCard 3.0 files through ez-vcard.
package com.pim.vcard;

import ezvcard.VCardVersion;

public class VCardParser_V30 extends VCardParser_V21 {
    @Override
    protected VCardVersion version() {
        return VCardVersion.V3_0;
    }
}
