/*
 * Holds one DataType entry together with integer start, length and flags values, all of which can
 * be changed through setters.
 */
package com.talletia.backup.cloudbackup;

import com.talletia.backup.composer.DataType;

public class DataItem
{
    private DataType type;
    private int start;
    private int length;
    /**
     * The only constructor overwrites this initial value, so every instance holds the flags value
     * it was built with.
     */
    private int flags = 8197;

    public DataItem(DataType type, int start, int length, int flags)
    {
        this.type = type;
        this.start = start;
        this.length = length;
        this.flags = flags;
    }

    public int getFlags()
    {
        return this.flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setType(DataType type)
    {
        this.type = type;
    }

    public DataType getType()
    {
        return this.type;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getStart()
    {
        return this.start;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getLength()
    {
        return this.length;
    }
}
