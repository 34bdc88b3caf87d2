/*
 * Maps contact group titles to group IDs through a cache of Group objects, creates groups when a
 * title is missing, and collects which contacts belong to which groups. The constructor runs
 * initAccount. On first use it decides whether the provider offers a local-groups URI, and that
 * choice, kept in static fields with the account name and type, selects the URI, MIME type and
 * selection for the queries and inserts. loadGroups and createGroup fill the cache that
 * getGroupId, getGroupTitle and resolveGroupId search. buildGroupMembers and loadMembers turn
 * group IDs into per-contact title lists.
 */
package com.talletia.backup.format.vxx.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.talletia.backup.common.Logger;
import com.talletia.backup.utils.VersionInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 联系人群组管理器：根据群组标题得到群组ID，或根据群组ID得到标题，
 * 必要时创建群组，并可查询群组中的联系人成员关系
 */
public class ContactGroupManager
{
    private static final String MIMETYPE_LOCAL_GROUP = "vnd.android.cursor.item/local-groups";

    private static final String LOCAL_GROUPS_URI = "content://com.android.contacts.groups/local-groups/";

    /**
     * accountName and accountType are set at most once by initAccount and shared by all instances;
     * createGroup writes them into new groups, and buildAccountSelection checks them.
     */
    private static String accountName = null;

    private static String accountType = null;

    /**
     * Set before the setup work starts, so a setup that fails is not retried.
     */
    private static boolean accountInitialized = false;

    /**
     * 是否支持本地分组URI
     */
    private static boolean localGroupsSupported = false;

    /**
     * 一个出现过的联系人群组的列表
     */
    private List groups = null;

    /**
     * 通过addGroup加入的群组列表
     */
    private List groupMembers = null;

    private ContentResolver resolver = null;

    public ContactGroupManager(ContentResolver ContentResolver)
    {
        resolver = ContentResolver;
        groups = new LinkedList();
        groupMembers = new LinkedList();
        initAccount();
    }

    private void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * With local groups, the count comes from the group row's "count" column. Otherwise it is the
     * number of membership data rows whose DATA1 is this id. An exception, a null cursor or no row
     * gives 0, and the cursor is closed either way.
     */
    final int countMembers(String id)
    {
        Cursor cursor = null;
        try
        {
            if (localGroupsSupported)
            {
                cursor = resolver.query(Uri.parse(LOCAL_GROUPS_URI), null, ContactsContract.Groups._ID + "=" + id, null,
                    null);
                if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst())
                {
                    int columnIndex = cursor.getColumnIndex("count");
                    return cursor.getInt(columnIndex);
                }
            }
            else
            {
                cursor = queryDataByGroup(id);
                if (cursor != null)
                {
                    return cursor.getCount();
                }
            }
            return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * 不支持本地分组时，通过插入并删除一个临时raw contact来获取默认账户信息
     */
    private void initAccount()
    {
        /**
         * accountInitialized确保只初始化一次
         */
        if (!accountInitialized)
        {
            // The flag is static, so this setup runs at most once per process even when several
            // managers are built.
            accountInitialized = true;
            if (!checkLocalGroupSupport())
            {
                Cursor cursor = null;
                String selection = null;
                ContentValues values = new ContentValues();
                // A raw contact with no account lets the provider fill in its default account,
                // which is then read back.
                values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String)null);
                values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String)null);
                try
                {
                    Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                    long rawId = android.content.ContentUris.parseId(rawContactUri);
                    // selection is set only after the insert succeeds. The finally block uses it
                    // to delete the temporary row, and that still happens when the early return
                    // below is taken.
                    selection = ContactsContract.RawContacts._ID + "=" + rawId;
                    String[] projection = new String[] {ContactsContract.RawContacts.ACCOUNT_NAME,
                        ContactsContract.RawContacts.ACCOUNT_TYPE};
                    // 查询刚插入的raw contact的accountName和accountType
                    cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, null);
                    // An empty result returns here, before the MTK fallback below.
                    if (!cursor.moveToFirst())
                    {
                        cursor.close();
                        return;
                    }
                    accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    cursor.close();
                    Logger.log(accountName + " " + accountType);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (selection != null)
                    {
                        try
                        {
                            // 删除刚插入的raw contact
                            resolver.delete(ContactsContract.RawContacts.CONTENT_URI, selection, null);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Applies only when no account name was read, including when the insert or query
                // threw.
                if (VersionInfo.getInstance().isMTKPlatform() && null == accountName)
                {
                    accountName = "Phone";
                    accountType = "Local Phone Account";
                }
            }
        }
    }

    /**
     * Returns the raw contact IDs, as strings, from the rows found by queryDataByGroup. An
     * exception or a null cursor gives an empty list, not null.
     */
    private List queryRawContactIds(String id)
    {
        List<String> rawContactIds = new LinkedList<String>();
        Cursor cursor = null;
        try
        {
            cursor = queryDataByGroup(id);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        String rawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                        rawContactIds.add(rawContactId);
                        cursor.moveToNext();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
        return rawContactIds;
    }

    /**
     * Any non-null cursor from the local-groups URI marks support. An exception leaves the static
     * flag false, which sends every later call down the account-based path.
     */
    private boolean checkLocalGroupSupport()
    {
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(Uri.parse(LOCAL_GROUPS_URI), null, null, null, null);
            if (null != cursor)
            {
                localGroupsSupported = true;
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return localGroupsSupported;
    }

    /**
     * Selects data rows of the membership MIME type whose DATA1 equals the group ID, giving text
     * such as "mimetype = '<type>' AND data1=5" for id 5. The id is joined into the text rather
     * than passed as an argument.
     */
    private Cursor queryDataByGroup(String id)
    {
        String mimeType = localGroupsSupported ? MIMETYPE_LOCAL_GROUP
            : ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
        String where = "mimetype = '" + mimeType;
        where = where + "' AND " + ContactsContract.Data.DATA1 + "=" + id;

        return resolver.query(ContactsContract.Data.CONTENT_URI,
            new String[] {ContactsContract.Data.RAW_CONTACT_ID}, where, null, null);
    }

    /**
     * Always excludes deleted groups. Each NOT NULL clause is added only when the matching static
     * field is set; with both set it gives "deleted=0  AND account_name NOT NULL  AND account_type
     * NOT NULL ". The clauses check that the columns are filled, not that they equal this account.
     */
    private String buildAccountSelection()
    {
        String selection = ContactsContract.Groups.DELETED + "=" + 0 + " ";
        if (accountName != null)
        {
            selection += " AND " + ContactsContract.Groups.ACCOUNT_NAME + " NOT NULL ";
        }
        if (accountType != null)
        {
            selection += " AND " + ContactsContract.Groups.ACCOUNT_TYPE + " NOT NULL ";
        }
        return selection;
    }

    /**
     * 在GroupMembers 列表中寻找特定ID的成员列表,如果有返回，否则返回null
     * 
     */
    public GroupMembers findMember(List list, String id)
    {
        // Linear search by contact ID; every element of list must be a GroupMembers.
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            GroupMembers members = (GroupMembers)iterator.next();
            if (members.getId().equals(id))
            {
                return members;
            }
        }
        return null;
    }

    /**
     * ids and groupTitles are parallel lists, so groupTitles must be at least as long as ids. All
     * groups share one result list, so a contact in two groups ends up as one GroupMembers holding
     * two titles.
     */
    public List buildGroupMembers(List ids, List groupTitles)
    {
        List list = new LinkedList();
        for (int i = 0;; i++)
        {
            if (i >= ids.size())
            {
                return list;
            }
            String id = (String)ids.get(i);
            String title = (String)groupTitles.get(i);
            loadMembers(id, title, list);
        }
    }

    /**
     * After this call, loadGroups returns at once, and methods that use the resolver or the lists
     * need a new manager.
     */
    public void clear()
    {
        groups = null;
        resolver = null;
        groupMembers = null;
    }

    /**
     * Adds to the list returned by getGroupMembers, not to the title cache that getGroupId
     * searches.
     */
    public void addGroup(Group group)
    {
        groupMembers.add(group);
    }

    /**
     * Works in two steps: membership rows give raw contact IDs, then one RawContacts query maps
     * the non-deleted ones to contact IDs. Each resulting row adds title to that contact's
     * GroupMembers in list, creating the entry the first time, so a contact with two raw contacts
     * in the group gets the title twice. If the group has no member rows, list is left untouched.
     */
    public void loadMembers(String id, String title, List list)
    {
        List rawContactIds = queryRawContactIds(id);
        if (rawContactIds.size() < 1)
        {
            return;
        }
        StringBuilder select = new StringBuilder(ContactsContract.RawContacts.DELETED + "=" + 0 + " AND ");
        // The leading 0 lets each real ID be appended as ",id"; for IDs 12 and 15 the selection
        // ends "_id IN ( 0,12,15)".
        select.append(ContactsContract.RawContacts._ID + " IN ( " + 0);
        Iterator iterator = rawContactIds.iterator();
        while (true)
        {
            if (!iterator.hasNext())
            {
                select.append(')');
                Cursor cursor = null;
                try
                {
                    cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] {ContactsContract.RawContacts.CONTACT_ID}, select.toString(), null, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        while (!cursor.isAfterLast())
                        {
                            String contactID = cursor.getString(cursor.getColumnIndex( ContactsContract.RawContacts.CONTACT_ID));
                            GroupMembers members = findMember(list, contactID);
                            if (members == null)
                            {
                                members = new GroupMembers(contactID);
                                list.add(members);
                            }
                            members.addMember(title);
                            cursor.moveToNext();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    closeCursor(cursor);
                }
                return;
            }
            String id2 = (String)iterator.next();
            select.append(',').append(id2);
        }
    }

    /**
     * Local groups need only a title; otherwise the group is tied to the account found by
     * initAccount. On success the ID from the returned URI goes into the cache, so getGroupId
     * finds it without a reload. A null URI or an exception returns false.
     */
    public boolean createGroup(String title)
    {
        Uri uri = null;
        try
        {
            ContentValues cv = new ContentValues();
            if (localGroupsSupported)
            {
                cv.put(ContactsContract.Groups.TITLE, title);
                uri = resolver.insert(Uri.parse(LOCAL_GROUPS_URI), cv);
            }
            else
            {
                cv.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
                cv.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
                cv.put(ContactsContract.Groups.TITLE, title);
                uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, cv);
            }
            if (null == uri)
            {
                Log.i("group", "error");
                return false;
            }
            else
            {
                String id = android.content.ContentUris.parseId(uri) + "";
                groups.add(new Group(this, title, id));
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Searches only the cache filled by loadGroups and createGroup; no query is made.
     */
    public String getGroupTitle(String id)
    {
        Iterator ig = groups.iterator();
        while (ig.hasNext())
        {
            Group group = (Group)ig.next();
            if (group.getId().equals(id))
            {
                return group.getName();
            }
        }
        return null;
    }

    public List getGroupMembers()
    {
        return groupMembers;
    }

    public String getGroupId(String title)
    {
        Iterator ig = groups.iterator();
        while (ig.hasNext())
        {
            Group group = (Group)ig.next();
            if (group.getName().equals(title))
            {
                return group.getId();
            }
        }
        return null;
    }

    /**
     * Checks the cache first and creates the group only on a miss, returning null if creation
     * fails. A title missing from the cache is created even if the provider already has it, so the
     * cache alone decides whether a group exists.
     */
    public String resolveGroupId(String name)
    {
        String id = getGroupId(name);
        if (id == null)
        {
            if (createGroup(name))
            {
                return getGroupId(name);
            }
        }
        return id;
    }

    public List getGroups()
    {
        return groups;
    }

    /**
     * Returns the same MIME type that queryDataByGroup matches on.
     */
    public String getMimeType()
    {
        return localGroupsSupported ? MIMETYPE_LOCAL_GROUP
            : ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
    }

    /**
     * Queries the provider directly instead of the cache and returns the first matching ID. With
     * local groups it returns null without querying.
     */
    public String queryGroupIdByTitle(String name)
    {
        if (localGroupsSupported)
        {
            return null;
        }

        Cursor cursor = null;
        String[] projection = new String[] {ContactsContract.Groups.TITLE, ContactsContract.Groups._ID};
        String selection = ContactsContract.Groups.TITLE + "=? AND "
            + buildAccountSelection();
        try
        {
            cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection, selection, new String[] {name},
                null);
            if (cursor == null || cursor.getCount() < 1)
            {
                return null;
            }
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Rebuilds the cache from the provider. The cache is cleared first, so a failed or empty query
     * leaves it empty. The local-groups query takes no selection, so buildAccountSelection filters
     * only the account-based path.
     */
    public void loadGroups()
    {
        if (groups == null)
        {
            return;
        }
        groups.clear();
        String[] projection = new String[] {ContactsContract.Groups.TITLE, ContactsContract.Groups._ID};
        String where = buildAccountSelection();
        Cursor cursor = null;
        try
        {
            if (localGroupsSupported)
            {
                cursor = resolver.query(Uri.parse(LOCAL_GROUPS_URI), projection, null, null, null);
            }
            else
            {
                cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection, where, null, null);
            }
            if (cursor == null || cursor.getCount() < 1)
            {
                return;
            }
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    String title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
                    String groid = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                    groups.add(new Group(this, title, groid));
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
    }
}
