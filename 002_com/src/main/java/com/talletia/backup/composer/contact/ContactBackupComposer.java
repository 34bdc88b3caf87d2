/*
 * Backs up contacts into a single vCard file. The constructor unpacks the ComposerBundle carried
 * by the BackupItem, and the root list holds the contacts. When an item list of group keys is
 * present, group memberships are built from it and the result list, and their ids become the
 * contact names; otherwise the result list itself supplies the names. A PhoneBookExporter built
 * from these provides the contact count that the size estimate and compose depend on. compose
 * writes contact.vcf under path. The static getGroupsVcardLine reads the memberships kept in a
 * static field, so it needs no instance.
 */
package com.talletia.backup.composer.contact;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.engine.ComposerBundle;
import com.talletia.backup.format.vxx.QuotedPrintableUtil;
import com.talletia.backup.format.vxx.vcard.ContactGroupManager;
import com.talletia.backup.format.vxx.vcard.GroupMembers;
import com.talletia.backup.format.vxx.vcard.PhoneBookExporter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactBackupComposer extends Composer
{
    private static String TAG = "ContactBakcupComposer";
    private static final int HEADER_SIZE = 512;
    private static final int CONTACT_SIZE = 6 * 1024;
    
    private PhoneBookExporter backupWriter = null;
    
    // 新增联系人备份记录
    private List contacts = null;
    private List contactNames = null;
    
    // 新增联系人分组key和组ids
    private List groupIds = null;
    private List groupKeys = null;
    /**
     * Static, so every instance and getGroupsVcardLine share it. Each constructor resets it to
     * null and refills it only when group keys are given, so the most recently built composer's
     * groups are the ones seen.
     */
    private static List groups = null;
    
    public ContactBackupComposer(Context context, BackupItem content) {
        super(context);
        groups = null;
        
        if (content.getContent() != null)
        {
            contacts = ((ComposerBundle)content.getContent()).getRootList();
            groupKeys = ((ComposerBundle)content.getContent()).getItemList();
            if (groupKeys != null) {
                groupIds = ((ComposerBundle)content.getContent()).getResultList();
                groups = new ContactGroupManager(context
                        .getContentResolver()).buildGroupMembers(groupIds,
                        groupKeys);
                contactNames = new LinkedList();
                // Each built membership entry contributes its id as one contact name, so the
                // exporter gets exactly one name per group entry.
                for(GroupMembers item : (List<GroupMembers>) groups)
                {
                    contactNames.add(item.getId());
                }
            } else {
                contactNames = ((ComposerBundle)content.getContent()).getResultList();
            }
        }
        
        type = DataType.PHONEBOOK;
        backupWriter = new PhoneBookExporter(this, contacts, contactNames);
        totalNum = backupWriter.getContactCount();

        /* get approximate size of backup file */
        size = 0;
        // The estimate is rough. For example, 3 contacts give 512 + 3 * 6144 = 18944 bytes, while
        // no contacts leave it at 0.
        if (totalNum > 0) {
            size += HEADER_SIZE;
            size += totalNum * CONTACT_SIZE;
        }
    }

    public static String getGroupsVcardLine(String name)
    {
        /*
         * vCard property: X-CONTACT-GROUPS
         * Example: X-CONTACT-GROUPS;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:GroupOne;GroupTwo
         * Group names are separated by ";".
         */
        String text = null; 
        
        // The result is null in four cases: no groups were built, name matches no group id, the
        // group has no members, or every member name is null or empty. Otherwise each non-empty
        // name is quoted-printable encoded and the names are joined with semicolons after the
        // colon.
        if(groups != null){
            GroupMembers group = null;
            for(GroupMembers item : (List<GroupMembers>) groups){
                if (item.getId().equals(name)) {
                    group = item;
                    break;
                }
            }
            if(group == null)
                return null;
            
            List members = group.getMembers();
            if(members.size() < 1)
                return null;
            
            StringBuffer buff = new StringBuffer
                ("X-CONTACT-GROUPS;");
            buff.append("CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
            boolean isFirst = true;
            for(String member : (List<String>) members)
            {
                if (member != null && member.length() >= 1)
                {
                    if (!isFirst)
                    {
                        buff.append(";");
                    }
                    buff.append(QuotedPrintableUtil.encode(member));
                    isFirst = false;
                }
            }
            
            // no non-empty group name was written
            text = isFirst ? null : buff.toString();
        }
        
        return text;
    }
    
    public int compose()
    {
        Log.d(TAG, "backup compose begin");
        int ret;
  
        // 备份导出
        if (0 == totalNum)
        {
            // nothing to back up
            ret = CommDefine.OKB_TASK_NODATA;
        }
        else
        {
            String backupName = "contact.vcf";
            String fullPath = path + "/" + backupName;
            
            ret = backupWriter.exportToFile(fullPath);
            
            // on failure, remove the partly written backup folder
            if (ret != CommDefine.OKB_TASK_SUCCESS)
            {
                File file = new File(path);
                if (file.exists())
                {
                    FileHelper.deleteDirectoryByPath(path);
                }
            }
        }
        
        return ret;
    }
    
    public HashMap getBackupCountIDsMap()
    {
        return backupWriter.getContactChangeInfo();
    }
    
    public String getFolderDir()
    {
        return "Contact";
    }
    
    public boolean init()
    {
        return false;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getTotalNum() {
        return totalNum;
    }
    
    
}
