package com.talletia.backup.cloudbackup.backupinfo;

/**
 * One data type of a cloud backup: its type code, item count, size in bytes, backup time,
 * availability flag ("Y") and the name under which its data is stored.
 */
public class BackUpDataInfo {
    private int type;
    private int num;
    private long size;
    private String time;
    private String available;
    private String url;

    public BackUpDataInfo() {
    }

    public BackUpDataInfo(int type, int num, long size, String time, String available, String url) {
        this.type = type;
        this.num = num;
        this.size = size;
        this.time = time;
        this.available = available;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
