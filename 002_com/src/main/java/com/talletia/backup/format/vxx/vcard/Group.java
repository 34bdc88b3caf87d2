/*
 * Holds one group's title and ID in a map and asks its ContactGroupManager for the member count on
 * demand.
 */
package com.talletia.backup.format.vxx.vcard;

import java.util.HashMap;
import java.util.Map;

/**
 * 对应一个联系人分组
 * 
 */
public class Group
{
    private static final String NAME_KEY = "name";

    private static final String ID_KEY = "id";

    private static final String MEMBER_COUNT_KEY = "member_count";

    final ContactGroupManager manager;

    Map att;

    public Group(ContactGroupManager man, String title, String id)
    {
        manager = man;
        att = new HashMap();
        att.put(NAME_KEY, title);
        att.put(ID_KEY, id);
    }

    /**
     * The title and ID given to the constructor must be non-null, because toString is called on
     * the stored values.
     */
    public String getName()
    {
        return att.get(NAME_KEY).toString();
    }

    public String getId()
    {
        return att.get(ID_KEY).toString();
    }

    /**
     * Queries the manager on every call and also stores the result in the map under member_count.
     */
    public int getMemberCount()
    {
        int count = manager.countMembers(att.get(ID_KEY).toString());
        att.put(MEMBER_COUNT_KEY, count);
        return count;
    }
}
