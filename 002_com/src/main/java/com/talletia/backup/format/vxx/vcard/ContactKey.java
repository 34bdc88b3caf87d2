/*
 * Pairs a parsed vCard entry with an ImportAction and an integer id, and defines equality by name
 * alone so keys can be matched or kept in hash collections. Two keys are equal when the middle,
 * family, given, prefix, suffix and three phonetic name fields all match, where two nulls count as
 * a match and one null as a mismatch. The action and id can be changed through setters and play no
 * part in equals or hashCode.
 */
package com.talletia.backup.format.vxx.vcard;

import com.pim.vcard.VCardEntry;

class ContactKey {
    VCardEntry entry;
    ImportAction action;
    int entryId;

    /**
     * Leaves entryId at its default of 0 until setEntryId is called.
     */
    public ContactKey(VCardEntry cardEntry, ImportAction importAction) {
        this.entry = cardEntry;
        this.action = importAction;
    }

    public ContactKey(VCardEntry cardEntry, ImportAction importAction, int id) {
        this.entry = cardEntry;
        this.action = importAction;
        this.entryId = id;
    }

    private boolean isNullString(String a) {
        return a == null;
    }

    /**
     * Two nulls are equal and exactly one null is unequal; otherwise String.equals decides, so an
     * empty string does not match null.
     */
    private boolean equalsNullSafe(String a, String b) {
        if (isNullString(a) && isNullString(b)) {
            return true;
        } else {
            return !isNullString(a) && !isNullString(b) ? a.equals(b) : false;
        }
    }

    /**
     * Checks the middle name first and stops at the first field that differs; all eight name
     * fields must match.
     */
    private boolean matchesName(ContactKey another) {
        return !equalsNullSafe(this.entry.getMiddleName(), another.entry.getMiddleName()) ? false : equalsNullSafe(this.entry.getFamilyName(), another.entry.getFamilyName()) && equalsNullSafe(this.entry.getGivenName(), another.entry.getGivenName()) && equalsNullSafe(this.entry.getPrefix(), another.entry.getPrefix()) && equalsNullSafe(this.entry.getSuffix(), another.entry.getSuffix()) && equalsNullSafe(this.entry.getPhoneticFamilyName(), another.entry.getPhoneticFamilyName()) && equalsNullSafe(this.entry.getPhoneticMiddleName(), another.entry.getPhoneticMiddleName()) && equalsNullSafe(this.entry.getPhoneticGivenName(), another.entry.getPhoneticGivenName());
    }

    public VCardEntry getEntry() {
        return this.entry;
    }

    public void setEntryId(int id) {
        this.entryId = id;
    }

    public void setEntry(VCardEntry cardEntry) {
        this.entry = cardEntry;
    }

    public void setAction(ImportAction action) {
        this.action = action;
    }

    public ImportAction getAction() {
        return this.action;
    }

    public int getEntryId() {
        return this.entryId;
    }

    /**
     * Because the classes are compared exactly, an instance of a subclass never equals a
     * ContactKey.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (this == obj) {
                return true;
            } else {
                return obj.getClass() == this.getClass() ? this.matchesName((ContactKey) obj) : false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the middle name only, which agrees with equals because equal keys share it.
        // A null middle name hashes to 0.
        return this.entry.getMiddleName() == null ? 0 : this.entry.getMiddleName().hashCode();
    }

    /**
     * Joins middle, family and given names with no separators, and a null part prints as "null".
     */
    @Override
    public String toString() {
        return this.entry.getMiddleName() + this.entry.getFamilyName() + this.entry.getGivenName();
    }
}
