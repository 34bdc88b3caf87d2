/*
 * Pairs one contact ID with the titles of the groups it belongs to. loadMembers adds one title per
 * matching row, so titles can repeat.
 */
package com.talletia.backup.format.vxx.vcard;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个联系人ID及其所属群组标题的列表
 * 
 */
public class GroupMembers
{
    List members = new LinkedList();

    String id;

    public GroupMembers(String id)
    {
        this.id = id;
    }

    public List getMembers()
    {
        return members;
    }

    public void addMember(String title)
    {
        members.add(title);
    }

    public String getId()
    {
        return id;
    }
}
