package com.talletia.backup.format.mms;

/**
 * MmsRecord is the logical mms record item in the xml.
 */
public class MmsRecord {

    private String id;
    private String read;
    private String localDate;
    private String st;
    private String msgBox;
    private String date;
    private String size;
    private String simId;
    private String locked;

    /**
     * @return the id
     */
    public String getId() {
        return id == null ? "" : id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the read
     */
    public String getRead() {
        return read == null ? "" : read;
    }

    /**
     * @param read the read to set
     */
    public void setRead(String read) {
        this.read = read;
    }

    /**
     * @return the localDate
     */
    public String getLocalDate() {
        return localDate == null ? "" : localDate;
    }

    /**
     * @param localDate the localDate to set
     */
    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    /**
     * @return the st
     */
    public String getSt() {
        return st == null ? "" : st;
    }

    /**
     * @param st the st to set
     */
    public void setSt(String st) {
        this.st = st;
    }

    /**
     * @return the msgBox
     */
    public String getMsgBox() {
        return msgBox == null ? "" : msgBox;
    }

    /**
     * @param msgBox the msgBox to set
     */
    public void setMsgBox(String msgBox) {
        this.msgBox = msgBox;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date == null ? "" : date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the size
     */
    public String getSize() {
        return size == null ? "" : size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @return the simId
     */
    public String getSimId() {
        return simId == null ? "0" : simId;
    }

    /**
     * @param simId the simId to set
     */
    public void setSimId(String simId) {
        this.simId = simId;
    }

    /**
     * @return the locked
     */
    public String getLocked() {
        return locked == null ? "0" : locked;
    }

    /**
     * @param locked the locked to set
     */
    public void setLocked(String locked) {
        this.locked = locked;
    }

}
