/*
 * Immutable record of a data type, a list position and an id, tied to a FriendsDetailActivity.
 * Only getters expose the values, and the activity reference is kept but not read here.
 */
package com.talletia.backup.activity;

import com.talletia.backup.composer.DataType;

public class DetailEntry {
    final FriendsDetailActivity activity;

    public DetailEntry(FriendsDetailActivity activity, DataType dataType, int position, long id) {
        this.activity = activity;
        this.dataType = dataType;
        this.position = position;
        this.id = id;
    }

    private DataType dataType;
    private int position;
    private long id;

    public DataType getDataType() {
        return dataType;
    }

    public int getPosition() {
        return position;
    }

    public long getId() {
        return id;
    }

}
