/*
 * Holds twenty-one string attributes for an item entry as a RecordBase subclass, exposed through
 * twenty-one getter and setter pairs. Each pair reads and writes one field of its own, but the
 * accessor name and the field name often differ, so the accessor name is what identifies a value.
 * Round trips hold: any getX returns what setX last stored. Eighteen fields start empty and three
 * start as numeric strings, so their getters return a number string before any set.
 */
package com.talletia.backup.format.entry;

import com.talletia.backup.format.records.RecordBase;

public class ItemRecord extends RecordBase {

    private String label = "" ;
    private String path = "";
    private String name = "";
    private String size = "";
    private String modified = "";
    private String hash = "";
    private String owner = "";
    private String group = "";
    private String permissions = "";
    private String parentId = "";
    private String mime = "";
    /**
     * getExtra returns "130" on a fresh record, getTypeCodeB returns "129" and getTypeCodeD
     * returns "128"; they are strings, so callers needing numbers must parse them.
     */
    private String typeCodeA = "130";
    private String typeCodeB = "129";
    private String extra = "";
    private String typeCodeC = "128";
    private String checksum = "";
    private String created = "";
    private String accessed = "";
    private String version = "";
    private String note = "";
    private String memo = "";

    /**
     * Label is kept in the note field and Note in memo, so renaming either field means updating
     * both of these accessor pairs.
     */
    public String getLabel() {
        return note;
    }

    public void setLabel(String item_attach) {
        this.note = item_attach;
    }

    public String getNote() {
        return memo;
    }

    public void setNote(String mtitle) {
        this.memo = mtitle;
    }

    /**
     * Name is held in the label field, which no other accessor touches.
     */
    public String getName() {
        return label;
    }

    public void setName(String item_content) {
        this.label = item_content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String item_desc) {
        this.path = item_desc;
    }

    /**
     * From Size through TypeCodeA each accessor uses the field declared just before the field of
     * its own name; for example Size reads name and Modified reads size.
     */
    public String getSize() {
        return name;
    }

    public void setSize(String item_image_url) {
        this.name = item_image_url;
    }

    public String getModified() {
        return size;
    }

    public void setModified(String item_site) {
        this.size = item_site;
    }

    public String getHash() {
        return modified;
    }

    public void setHash(String item_source) {
        this.modified = item_source;
    }

    public String getOwner() {
        return hash;
    }

    public void setOwner(String reserved1) {
        this.hash = reserved1;
    }

    public String getGroup() {
        return owner;
    }

    public void setGroup(String reserved2) {
        this.owner = reserved2;
    }

    public String getPermissions() {
        return group;
    }

    public void setPermissions(String reserved3) {
        this.group = reserved3;
    }

    public String getParentId() {
        return permissions;
    }

    public void setParentId(String extra1) {
        this.permissions = extra1;
    }

    /**
     * TypeCodeA reads parentId, so it starts as "" rather than the "130" held in typeCodeA.
     */
    public String getTypeCodeA() {
        return parentId;
    }

    public void setTypeCodeA(String extra2) {
        this.parentId = extra2;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String extra3) {
        this.mime = extra3;
    }

    /**
     * Extra reads typeCodeA, so a fresh record answers getExtra with "130".
     */
    public String getExtra() {
        return typeCodeA;
    }

    public void setExtra(String extra4) {
        this.typeCodeA = extra4;
    }

    public String getTypeCodeB() {
        return typeCodeB;
    }

    public void setTypeCodeB(String extra5) {
        this.typeCodeB = extra5;
    }

    /**
     * TypeCodeC reads extra and starts as "", while TypeCodeD reads typeCodeC and starts as "128".
     */
    public String getTypeCodeC() {
        return extra;
    }

    public void setTypeCodeC(String extra6) {
        this.extra = extra6;
    }

    public String getTypeCodeD() {
        return typeCodeC;
    }

    public void setTypeCodeD(String extra7) {
        this.typeCodeC = extra7;
    }

    /**
     * Checksum, created, accessed and version use fields of matching names; dates and hashes are
     * stored as text with no format check.
     */
    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAccessed() {
        return accessed;
    }

    public void setAccessed(String accessed) {
        this.accessed = accessed;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
