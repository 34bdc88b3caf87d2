/*
 * Actions a ContactKey can carry for an imported vCard entry.
 */
package com.talletia.backup.format.vxx.vcard;

enum ImportAction {
    add, update, addQueryFirst
}
