/*
 * Exports contacts to a vCard file. The constructor resolves which contacts to include. With group
 * names it takes the ID list as group IDs and expands them through GroupsUtil; otherwise it takes
 * the ID list as contact IDs. It then builds a PhoneBookExport and fixes the count and the size
 * estimate. compose writes "contact.vcf" under path. The static contactsList links the latest
 * constructed instance to the static encodeContactGroupWithQP, which formats group membership for
 * a contact.
 */
package com.talletia.backup.composer.contact;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.vxx.Vxx;
import com.talletia.backup.format.vxx.vcard.GroupsUtil;
import com.talletia.backup.format.vxx.vcard.PhoneBookExport;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @brief(通讯录备份组件)
 */
public class ContactBakcupComposer extends Composer
{

    /**
     * Estimated bytes per contact entry.
     */
    private static final int PHONEBOOK_ITEM_SIZE = 6 * 1024;
    /**
     * Fixed overhead added once when at least one contact exists.
     */
    private static final int ADD_PHONEBOOK_SIZE = 512;
    private PhoneBookExport pbExport = null;

    private static String LOG_TAG = "ContactBakcupComposer";

    private List<String> phoneList = null;
    private List<String> contactsID = null;

    private List<String> groupsID = null;
    private List<String> groupsName = null;
    /**
     * Static, so it is shared by all instances; each constructor clears it, and only the group
     * branch fills it again.
     */
    private static List<GroupsUtil.ContactData> contactsList = null;

    /**
    * @brief(构造函数)
    * 
    * @param (Context context) context
    * @param (backupParameter param) param
    */
    public ContactBakcupComposer(Context context, BackupParameter param)
    {
        super(context);
        // Clearing first keeps a previous instance's group data from reaching
        // encodeContactGroupWithQP when this instance has no groups.
        contactsList = null;
        if (param.getParam() != null)
        {
            phoneList = ((BackupParameter.PhoneNumberParameter) param.getParam()).getPhoneList();
            groupsName = ((BackupParameter.PhoneNumberParameter) param.getParam()).getGroupsNameList();

            if (groupsName != null)
            {
                // In this branch getIDList holds group IDs, not contact IDs.
                groupsID = ((BackupParameter.PhoneNumberParameter) param.getParam()).getIDList();
                GroupsUtil groupManager = new GroupsUtil(context.getContentResolver());
                contactsList = groupManager.getContactsIDByGroupsID(groupsID, groupsName);
                // parse contactID list
                contactsID = new LinkedList<String>();
                for (GroupsUtil.ContactData contactData : contactsList)
                {
                    contactsID.add(contactData.getID());
                }
            }
            else
            {
                // Without group names, getIDList is used directly as the contact IDs.
                contactsID = ((BackupParameter.PhoneNumberParameter) param.getParam()).getIDList();
            }
        }

        type = DataType.PHONEBOOK;

        pbExport = new PhoneBookExport(this, phoneList, contactsID);

        // 获取总条目和估计大小
        totalNum = pbExport.getPhoneBookItemNum();
        // For 10 contacts the estimate is 512 + 10 * 6144 = 61952 bytes; with none it stays 0.
        size = 0;
        if (totalNum > 0)
        {
            size += ADD_PHONEBOOK_SIZE;
            size += totalNum * PHONEBOOK_ITEM_SIZE;
        }

    }

    /**
    * @brief(初始化操作)
    * @return (初始化操作结果)
    */
    public boolean init()
    {
        return false;
    }

    /**
    * @brief(组合操作)
    * @return (组合操作结果)
    */
    public int compose()
    {
        int result;
        Log.d(LOG_TAG, "backup compose begin");
        if(totalNum == 0)
        {
            result = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            String fileName = path + "/" + "contact.vcf";
            // A non-success code from the writer is returned after the cleanup below.
            result = pbExport.WriteVCF_Exp(fileName);
            if (CommDefine.OKB_TASK_SUCCESS != result)
            {
                File f = new File(path);
                if (f.exists())
                {
                    // The output folder is removed recursively so a failed export leaves no
                    // partial file.
                    CommonFunctions.deleteDirRecursion(path);
                }
            }
        }
        return result;
    }

    /**
    * @brief(获取通讯录文件夹目录)
    * @return (返回目录名字符串)
    */
    public String getFolderDir()
    {
        return "Contact";
    }

    /**
    * @brief(获取通讯录总条目)
    * @return (返回通讯录总条目数)
    */
    public int getTotalNum()
    {
        return totalNum;
    }

    /**
    * @brief(获取通讯录备份所需总空间)
    * @return (返回备份通讯录所需总空间)
    */
    public long getSize()
    {
        return size;
    }
    
    /**
     * @brief (用QP编码方式编码联系人所属组信息)
     * @param contactID (联系人ID)
     * @return 返回编码后的字符串
     */
    public static String encodeContactGroupWithQP(String contactID)
    {
        // Returns null when no group data was loaded, when the ID is not found, when the contact
        // has no groups, or when every group name is null or empty.
        if (contactsList == null)
        {
            return null;
        }

        GroupsUtil.ContactData contactRet = null;
        // This is a linear search by exact ID match, and the first match wins.
        for (GroupsUtil.ContactData contactData : contactsList)
        {
            if (contactData.getID().equals(contactID))
            {
                contactRet = contactData;
                break;
            }
        }

        if (contactRet == null)
        {
            return null;
        }

        List<String> groupsList = contactRet.getGroups();
        if (groupsList.size() < 1)
        {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("X-CONTACT-GROUPS;");
        buf.append("CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        // 如果至少一个记录成功写入了，則返回编码后的字串
        boolean written = false;
        for (String strGroup : groupsList)
        {
            if (strGroup == null || strGroup.length() < 1)
            {
                continue;
            }
            // For groups ["Family", "", "Work"], the empty name is skipped and the value is the
            // encoded "Family", then ";", then the encoded "Work".
            if (written)
            {
                // 同时有多个组存在，则增加分隔符
                buf.append(";");
            }
            buf.append(Vxx.encodeQuotedPrintable(strGroup));
            written = true;
        }
        String retStr = null;
        if (written)
        {
            retStr = buf.toString();
        }
        return retStr;
    }
    /**
     * @brief(获取通讯录ID和ID列表的map)
     * @return (返回通讯录ID和ID列表的map)
     */
    public HashMap<String, Object> getBackupCountIDsMap()
    {
    	return pbExport.getBackupCountAndID();
    }
}
