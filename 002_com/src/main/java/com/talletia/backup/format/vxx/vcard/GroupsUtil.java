/*
 * Reads, creates and counts contact groups through a ContentResolver. It uses the standard
 * ContactsContract groups table, or a local-groups provider when a query to that provider returns
 * a cursor. The first instance created in a process decides, through static fields, which backend
 * to use and which default account new groups get, and that choice steers every later query,
 * insert and membership mimetype. allGroup is a cache of title/ID pairs filled by
 * initAllContactsGroup and extended by createGroup; name and ID lookups search only this cache.
 * Membership lookups go from a group ID to raw contact IDs in the data table, then to contact IDs,
 * collecting ContactData records that list each contact's group names.
 */
package com.talletia.backup.format.vxx.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.talletia.backup.common.Logging;
import com.talletia.backup.utils.VersionInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupsUtil {

    /**
     * Empty until initAllContactsGroup runs. getGroupNameByID and getGroupIdByName find nothing
     * before that, apart from groups made by createGroup.
     */
    private List<GroupsData> allGroup = null; // 存储所有分组的名字和ID
    /**
     * Filled only through addBackupGroup and handed out by getBackupGroups. Nothing else in this
     * class reads it.
     */
    private List<GroupsData> backupGroup = null;
    private ContentResolver mContentResolver = null;

    /**
     * Static, so every instance shares the account found by the first initAccount. Both stay null
     * in local-groups mode.
     */
    private static String DEFAULT_ACCOUNT_NAME = null;
    private static String DEFAULT_ACCOUNT_TYPE = null;

    /**
     * Set before the probe runs, so a failed probe is not retried. Later instances keep the first
     * result, even with another resolver.
     */
    private static boolean mAccountInited = false;
    private static final String LOCAL_GROUPS_URI = "content://com.android.contacts.groups/local-groups/";
    private static final String LOCAL_GROUPS_MIME_TYPE = "vnd.android.cursor.item/local-groups";

    /**
     * Static and never reset. Once true, all instances use the local-groups URI and mimetype.
     */
    private static boolean mUseLocalGroups = false;

    /**
     * initAccount queries through mContentResolver, so the resolver must be stored before that
     * call.
     */
    public GroupsUtil(ContentResolver resolver) {
        mContentResolver = resolver;
        allGroup = new LinkedList<GroupsData>();
        backupGroup = new LinkedList<GroupsData>();
        initAccount();
    }

    public void clear() {
        allGroup = null;
        mContentResolver = null;
        backupGroup = null;
    }

    public List<GroupsData> getAllGroups() {
        return allGroup;
    }

    public List<GroupsData> getBackupGroups() {
        return backupGroup;
    }

    /**
     * No duplicate check: adding the same group twice lists it twice.
     */
    public void addBackupGroup(GroupsData groupData) {
        backupGroup.add(groupData);
    }

    /**
     * 新建分组
     * 
     * @param groupName 分组名称
     * @return 成功返回true，失败返回false
     */
    public boolean createGroup(String groupName) {
        boolean bRet = false;
        Uri uriGrop = null;
        try {
            ContentValues contentValues = new ContentValues();
            // Local groups get only a title. Standard groups also get the default account, which
            // may still be null if discovery failed.
            if (mUseLocalGroups) {
                contentValues.put(ContactsContract.Groups.TITLE, groupName);

                uriGrop = mContentResolver.insert(Uri.parse(LOCAL_GROUPS_URI), contentValues);
            } else {
                contentValues.put(ContactsContract.Groups.ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME);
                contentValues.put(ContactsContract.Groups.ACCOUNT_TYPE, DEFAULT_ACCOUNT_TYPE);
                contentValues.put(ContactsContract.Groups.TITLE, groupName);

                uriGrop = mContentResolver.insert(ContactsContract.Groups.CONTENT_URI, contentValues);
            }

            if (uriGrop == null) {
                Log.i("group", "error");
            } else {
                // The new row ID is the last path segment of the returned URI, kept as a string to
                // match the IDs read from cursors.
                String id = ContentUris.parseId(uriGrop) + "";

                // Appending to the cache lets autoCreateGroupAndReturnID find the group right
                // after creating it. Any exception leaves the result false.
                allGroup.add(new GroupsData(groupName, id));

                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    private void initAccount() {
        if (!mAccountInited) {
            mAccountInited = true;
            // In local-groups mode there is no account to discover, and the defaults stay null.
            if (checkUseLocalGroups()) {
                return;
            }

            // 插入临时联系人以获取默认账户，获取后删除
            ContentValues values = new ContentValues();
            // Inserts a throwaway raw contact with a null account so the provider fills in its
            // default account. The account is read back by row ID, and the row is then deleted
            // with the same selection.
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);

            Uri rawContactUri;
            try {
                rawContactUri = mContentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                long rawContactId = ContentUris.parseId(rawContactUri);

                String section = ContactsContract.RawContacts._ID + "=" + rawContactId;

                String[] projection = {
                        ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE
                };
                Cursor cur = mContentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, section, null,
                        null);
                if (cur.moveToFirst()) {
                    DEFAULT_ACCOUNT_NAME = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    DEFAULT_ACCOUNT_TYPE = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    cur.close();
                } else {
                    cur.close();
                    return;
                }
                Logging.i(DEFAULT_ACCOUNT_NAME + " " + DEFAULT_ACCOUNT_TYPE);
                mContentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, section, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fallback account is applied only on that platform, and only when discovery left
            // the name null.
            if (VersionInfo.getInstance().isMTKPlatform()) {
                if (DEFAULT_ACCOUNT_NAME == null) {
                    DEFAULT_ACCOUNT_NAME = "Phone";
                    DEFAULT_ACCOUNT_TYPE = "Local Phone Account";
                }
            }
        }
    }

    /**
     * The mimetype for group-membership data rows. It matches what getDataSearchCursor filters on.
     */
    public String getMimeType() {
        return mUseLocalGroups ? LOCAL_GROUPS_MIME_TYPE
                : ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
    }

    /**
     * Any non-null cursor, even an empty one, selects local groups. A null cursor or an exception
     * keeps the standard table.
     */
    private boolean checkUseLocalGroups() {
        try {
            Cursor localGrps = mContentResolver.query(Uri.parse(LOCAL_GROUPS_URI), null, null, null, null);
            if (localGrps != null) {
                mUseLocalGroups = true;
                localGrps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUseLocalGroups;
    }

    /**
     * Exact, case-sensitive match against the cache only. Returns null when the ID is not cached.
     */
    public String getGroupNameByID(String groupID) {
        String title = null;
        for (GroupsData item : allGroup) {
            if (item.getID().equals(groupID)) {
                title = item.getTitle();
                break;
            }
        }
        return title;
    }

    /**
     * With duplicate titles, the first cached entry wins.
     */
    public String getGroupIdByName(String groupName) {
        String groupId = null;
        for (GroupsData item : allGroup) {
            if (item.getTitle().equals(groupName)) {
                groupId = item.getID();
                break;
            }
        }
        return groupId;
    }

    /**
     * Returns null when the group is missing and creation fails. Otherwise the second lookup finds
     * the entry createGroup just appended.
     */
    public String autoCreateGroupAndReturnID(String groupName) {
        String groupID = getGroupIdByName(groupName);
        if (groupID == null) {
            // 自动建立分组
            boolean bSuc = createGroup(groupName);
            if (bSuc) {
                groupID = getGroupIdByName(groupName);
            }
        }
        return groupID;
    }

    /**
     * Unlike the cache lookups, this asks the provider directly. It always returns null in
     * local-groups mode.
     */
    public String queryGroupIDByName(String groupName) {
        if (mUseLocalGroups) {
            return null;
        }
        String groupID = null;
        String[] projection = {
                ContactsContract.Groups.TITLE, ContactsContract.Groups._ID
        };
        String section = ContactsContract.Groups.TITLE + "=?" + " AND " + getGroupSQL();

        Cursor cur = null;
        try {
            cur = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, projection, section, new String[] {
                    groupName
            }, null);
            if (cur == null) {
                return groupID;
            }
            // The row-count and position checks each return null early. When several groups share
            // the name, the first row's ID is taken.
            if (cur.getCount() < 1) {
                return groupID;
            }
            if (!cur.moveToFirst()) {
                return groupID;
            }
            if (cur.isAfterLast()) {
                return groupID;
            }
            groupID = cur.getString(cur.getColumnIndex(ContactsContract.Groups._ID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return groupID;
    }

    private void closeCursor(Cursor cur) {
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Returns without doing anything after clear(). Otherwise the cache is emptied first, so a
     * reload replaces it, and any early return below leaves it empty.
     */
    public void initAllContactsGroup() { // 初始化系统的组信息
        if (allGroup == null) {
            return;
        }
        allGroup.clear();

        String[] projection = {
                ContactsContract.Groups.TITLE, ContactsContract.Groups._ID
        };
        String section = getGroupSQL();

        Cursor cur = null;
        try {
            // The local provider is read unfiltered; the standard table is filtered by
            // getGroupSQL.
            if (mUseLocalGroups) {
                cur = mContentResolver.query(Uri.parse(LOCAL_GROUPS_URI), projection, null, null, null);
            } else {
                cur = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, projection, section, null, null);
            }
            if (cur == null) {
                return;
            }
            if (cur.getCount() < 1) {
                return;
            }
            if (!cur.moveToFirst()) {
                return;
            }
            while (!cur.isAfterLast()) {
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Groups.TITLE));
                String groupId = cur.getString(cur.getColumnIndex(ContactsContract.Groups._ID));
                allGroup.add(new GroupsData(name, groupId));
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
    }

    /**
     * In local mode, reads a "count" column from the group's own row. Otherwise, counts membership
     * data rows. Any exception gives 0.
     */
    private int getGroupMemberCount(String groupID) {
        int count = 0;
        Cursor cur = null;
        try {
            if (mUseLocalGroups) {
                cur = mContentResolver.query(Uri.parse(LOCAL_GROUPS_URI), null, "_id=" + groupID, null, null);
                if (cur != null && cur.getColumnCount() > 0 && cur.moveToFirst()) {
                    count = cur.getInt(cur.getColumnIndex("count"));
                }
            } else {
                cur = getDataSearchCursor(groupID);
                if (cur != null) {
                    count = cur.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return count;
    }

    /**
     * Deleted groups are always excluded. The account filters only require non-null columns, and
     * only once a default is known. With both known the result is "deleted=0  AND account_name NOT
     * NULL  AND account_type NOT NULL ".
     */
    private String getGroupSQL() {
        String sql = ContactsContract.Groups.DELETED + "=0 ";// 过滤掉删除保留的数据，形成缓存，但是对外不可见的分组

        if (DEFAULT_ACCOUNT_NAME != null) {
            sql += " AND " + ContactsContract.Groups.ACCOUNT_NAME + " NOT NULL ";
        }
        if (DEFAULT_ACCOUNT_TYPE != null) {
            sql += " AND " + ContactsContract.Groups.ACCOUNT_TYPE + " NOT NULL ";
        }
        return sql;
    }

    /**
     * Linear search by contact ID. Returns null when absent.
     */
    public ContactData getContactByID(List<ContactData> contactList, String contactID) {
        ContactData fndContact = null;
        for (ContactData contact : contactList) {
            if (contact.getID().equals(contactID)) {
                fndContact = contact;
                break;
            }
        }
        return fndContact;
    }

    public void getContactsIDByGroupID(String id, String groupName, List<ContactData> contactList) {
        List<String> rawIDList = getGroupContactsRawIDs(id);
        if (rawIDList.size() < 1) {
            return;
        }
        StringBuilder selection = new StringBuilder();
        selection.append("deleted=0 AND ");
        // The leading "0" keeps the IN list valid and lets each ID be prefixed with a comma; raw
        // IDs 5 and 9 give "deleted=0 AND _id IN ( 0,5,9)".
        selection.append("_id").append(" IN ( ");
        selection.append("0");

        for (String contactID : rawIDList) {
            selection.append(',').append(contactID);
        }
        selection.append(')');

        Cursor cur = null;
        try {
            cur = mContentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                    "contact_id"
            }, selection.toString(), null, null);
            if (cur == null) {
                return;
            }
            if (!cur.moveToFirst()) {
                return;
            }
            // Each raw contact row maps to its contact, which is created on first sight. A contact
            // with several member raw contacts gets the group name once per raw contact.
            while (!cur.isAfterLast()) {
                String contacID = cur.getString(cur.getColumnIndex("contact_id"));
                ContactData contact = getContactByID(contactList, contacID);
                if (contact == null) {
                    contact = new ContactData(contacID);
                    contactList.add(contact);
                }
                contact.addGroup(groupName);
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
    }

    /**
     * Never returns null: on a null cursor, an empty result or an exception, the list is just
     * shorter or empty.
     */
    private List<String> getGroupContactsRawIDs(String gid) {
        Cursor cur = null;
        List<String> rawIDList = new LinkedList<String>();
        try {
            cur = getDataSearchCursor(gid);
            if (cur == null) {
                return rawIDList;
            }
            if (!cur.moveToFirst()) {
                return rawIDList;
            }
            while (!cur.isAfterLast()) {
                String rawID = cur.getString(cur.getColumnIndex("raw_contact_id"));
                rawIDList.add(rawID);
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return rawIDList;
    }

    /**
     * The group ID goes unquoted into data1's comparison, so it must be a plain number. The
     * mimetype follows the same mode as getMimeType.
     */
    private Cursor getDataSearchCursor(final String groupID) {
        String where = "mimetype = '";
        if (mUseLocalGroups) {
            where += LOCAL_GROUPS_MIME_TYPE;
        } else {
            where += ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
        }

        return mContentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
                "raw_contact_id"
        }, where + "' AND " + "data1=" + groupID, null, null);
    }

    /**
     * The two lists are parallel by index, and groupsName needs at least as many entries as
     * groupsID. One shared contactList means a contact in two groups collects both names.
     */
    public List<ContactData> getContactsIDByGroupsID(List<String> groupsID, List<String> groupsName) {
        List<ContactData> contactList = new LinkedList<ContactData>();

        for (int i = 0; i < groupsID.size(); i++) {
            String id = groupsID.get(i);
            String groupName = groupsName.get(i);

            getContactsIDByGroupID(id, groupName, contactList);
        }
        return contactList;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////////////////内部类////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    public static class ContactData {
        /**
         * The contact_id of a raw contact, not a raw contact ID.
         */
        String id;
        /**
         * Group names in the order added, possibly repeated.
         */
        List<String> groupsName = new LinkedList<String>();

        public ContactData(String id) {
            this.id = id;
        }

        public List<String> getGroups() {
            return groupsName;
        }

        public void addGroup(String groupName) {
            groupsName.add(groupName);
        }

        public String getID() {
            return id;
        }
    }

    /**
     * Inner, not static, so initGroupMemberCount can query through the owning instance's resolver
     * and mode.
     */
    public class GroupsData {
        private static final String GROUP_TITLE = "name";
        private static final String GROUP_ID = "id";
        private static final String GROUP_MEMBER_COUNT = "member_count";

        /**
         * Holds the title and ID from construction. The member count appears only after
         * initGroupMemberCount.
         */
        Map<String, Object> data = new HashMap<String, Object>();

        public GroupsData(String str, String id) {
            this.data.put(GROUP_TITLE, str);
            this.data.put(GROUP_ID, id);
        }

        public String getTitle() {
            return data.get(GROUP_TITLE).toString();
        }

        public String getID() {
            return data.get(GROUP_ID).toString();
        }

        /**
         * Queries the provider on every call and stores the result in the map, replacing any
         * earlier count.
         */
        public int initGroupMemberCount() {
            int count = getGroupMemberCount(data.get(GROUP_ID).toString());
            data.put(GROUP_MEMBER_COUNT, count);
            return count;
        }
    }

}
