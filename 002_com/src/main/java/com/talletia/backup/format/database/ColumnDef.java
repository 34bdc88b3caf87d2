package com.talletia.backup.format.database;

/**
 * One column of a backup table: its name, SQL type, and flags (0 for a plain column).
 */
public class ColumnDef {
    public final String name;
    public final String type;
    public final int flags;

    public ColumnDef(String name, String type, int flags) {
        this.name = name;
        this.type = type;
        this.flags = flags;
    }
}
