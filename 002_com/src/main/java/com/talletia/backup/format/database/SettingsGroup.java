/*
 * Holds one named group of settings keys with the content URI they are read from and written to;
 * SettingsBackup reads its public fields directly.
 */
package com.talletia.backup.format.database;

import java.util.ArrayList;

class SettingsGroup {
    public String groupName;
    public String uri;
    public ArrayList keys = null;

    /***
     * 构造
     * 
     * @param name 备份对象名称
     * @param uriAttr
     * @param eys
     */
    public SettingsGroup(String name, String uriAttr, ArrayList eys) {
        this.groupName = name;
        this.uri = uriAttr;
        this.keys = eys;
    }
}
