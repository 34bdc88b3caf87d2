// Stand-in for the vendor vCard library's VCardConfig (com.pim.vcard): vCard type flags.
package com.pim.vcard;

public class VCardConfig {
    /** vCard 2.1, UTF-8: the type the app writes and reads. */
    public static final int VCARD_TYPE_V21_GENERIC = 0xc0000000;
    public static final int VCARD_TYPE_V30_GENERIC = 0xc0000001;

    public static int getVCardTypeFromString(String name) {
        return "v30_generic".equalsIgnoreCase(name) ? VCARD_TYPE_V30_GENERIC : VCARD_TYPE_V21_GENERIC;
    }

    public static boolean showPerformanceLog() {
        return false;
    }
}
