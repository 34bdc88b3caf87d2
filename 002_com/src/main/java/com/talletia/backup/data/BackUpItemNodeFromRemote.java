package com.talletia.backup.data;

/**
 * One item of the last cloud backup as the server lists it: the type (a 1-based AppEnum number),
 * its size and its record count, each as the text the server sent.
 */
public class BackUpItemNodeFromRemote {
    private String type;
    private String size;
    private String number;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
