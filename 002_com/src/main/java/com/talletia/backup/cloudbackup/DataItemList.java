/*
 * Collects DataItem entries in insertion order; getItem throws IndexOutOfBoundsException for any
 * index outside 0 to size() minus 1.
 */
package com.talletia.backup.cloudbackup;

import java.util.ArrayList;

public class DataItemList
{
    private ArrayList items = new ArrayList();

    public int size()
    {
        return this.items.size();
    }

    public DataItem getItem(int index)
    {
        return (DataItem)this.items.get(index);
    }

    public void add(DataItem item)
    {
        this.items.add(item);
    }
}
