/*
 * Describes one backup or restore job handed to the engines. A job is either a DataType with an
 * optional payload, or a cloud disk media type with its payload. The output path is set later
 * through setPath. The nested classes are payload holders for contact and app jobs.
 */
package com.talletia.backup.engine;

import com.talletia.backup.composer.DataType;

import java.util.List;

public class BackupParameter {
    private DataType type;
    private String path;
    /**
     * Opaque payload; consumers cast it to the holder they expect, such as PhoneNumberParameter or
     * AppParameter.
     */
    private Object parameter = null;
    /**
     * Stays -1 for jobs built from a DataType. Only the int constructor sets a media type, and
     * that constructor leaves type null.
     */
    private int cloudDiskType = -1;

    public BackupParameter(DataType type) {
        this.type = type;
    }

    public BackupParameter(DataType type, Object data) {
        this.type = type;
        this.parameter = data;
    }

    /**
     * A cloud disk job: the media type (MediaConstants IMAGE_TYPE .. APPS_TYPE) and its file list.
     */
    public BackupParameter(int cloudDiskType, Object data) {
        this.cloudDiskType = cloudDiskType;
        this.parameter = data;
    }

    public int getCloudDiskType() {
        return cloudDiskType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public DataType getType() {
        return type;
    }

    public Object getParam() {
        return this.parameter;
    }

    /**
     * Contact selection payload. Each list stays null until the constructor or its setter supplies
     * it, so readers must handle null.
     */
    public static class PhoneNumberParameter {
        private List<String> phoneList = null;
        private List<String> id = null;
        private List<String> groupName = null;

        public PhoneNumberParameter() {

        }

        public PhoneNumberParameter(List<String> phoneList) {
            this.phoneList = phoneList;
        }

        public List<String> getIDList() {
            return id;
        }

        public void setIDList(List<String> id) {
            this.id = id;
        }

        public List<String> getGroupsNameList() {
            return groupName;
        }

        public void setGroupsNameList(List<String> groupName) {
            this.groupName = groupName;
        }

        public List<String> getPhoneList() {
            return phoneList;
        }

        public void setPhoneList(List<String> phoneList) {
            this.phoneList = phoneList;
        }
    }

    /**
     * Payload that carries the list of app entries for an app job.
     */
    public static class AppParameter {
        private List<String> appList;

        public AppParameter(List<String> appList) {
            this.appList = appList;
        }

        public List<String> getAppList() {
            return this.appList;
        }

        public void setAppList(List<String> appList) {
            this.appList = appList;
        }

    }

}
