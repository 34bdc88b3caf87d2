/*
 * Finds and names one-key backup folders on storage: each folder name is the fixed prefix followed
 * by a 14-digit yyyyMMddHHmmss timestamp, 29 characters in all. generateNewFileName builds such a
 * name from the current time. isOneKeyFile accepts only non-empty directories whose name has that
 * length and contains the prefix. getSingleName applies that test to the entries of a root folder
 * and uses a timestamp-ordering comparator to pick the newest match. getDisplayDate turns such a
 * name back into a year/month/day string.
 */
package com.talletia.backup.view_blueBG;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.Logging;

import java.io.File;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OneKeyFile
{
    private static final String ONEKEY_FILE_PREFIX = "ONEKEYDATAFILE_"; //一键换机备份文件名前缀
    // 一键换机目录名固定长度：前缀15位 + 时间14位 = 29
    private static final int ONEKEY_FILE_LEN = 29;

    //按时间升序比较器
    private static final Comparator<String> sLastestTimeComparator = new Comparator<String>() {
        private final Collator collator = Collator.getInstance();
        // Skips the 15-character prefix and compares only the timestamps; because every stamp has
        // the same 14 digits, most significant first, text order follows time order, so an
        // ascending sort puts the newest name last.
        public int compare(String fileNameA, String fileNameB)
        {
            return collator.compare(fileNameA.substring(ONEKEY_FILE_PREFIX.length()),
                            fileNameB.substring(ONEKEY_FILE_PREFIX.length()));
        }
    };

    public String generateNewFileName()
    {
        // Uses the device's current local time to the second, so two calls within the same second
        // produce the same name.
        String filename = ONEKEY_FILE_PREFIX + getDefaultFileNameTxt();
        return filename;
    }

    private String getDefaultFileNameTxt()
    {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }   

    // 此方法得到备份文件列表中的最新文件
    public String getSingleName(String rootPathStr)
    {
        String path = null;
        File rootPath = new File(rootPathStr);
        if (rootPath.exists())
        {
            // listFiles returns null when the path cannot be listed, hence the null check before
            // the loop.
            File[] itemList = rootPath.listFiles();
            List<String> onekeyDataList = new ArrayList<String>();
            if (itemList != null)
            {
                for (File item : itemList)
                {
                    if (!item.isFile() && isOneKeyFile(item))
                    {
                        // Only the bare folder name is kept, not its full path, so the returned
                        // value is relative to rootPathStr.
                        onekeyDataList.add(item.getName());
                    }
                }
            }
            //若返回结果为0，则返回null，由于有时返回的是空文件夹，认为其是不存在的
            switch (onekeyDataList.size())
            {
                case 0:
                    return path;
                case 1:
                    return onekeyDataList.get(0);
                default:
                    // With two or more matches the list is sorted ascending by timestamp and the
                    // last element, the newest, is returned.
                    Collections.sort(onekeyDataList, sLastestTimeComparator);
                    return onekeyDataList.get(onekeyDataList.size() - 1);
            }
        }
        return path;
    }
    
    /**
     * <br>功能简述: 判断传入的目录中是否是一键换机备份的文件夹
     * <br>功能详细描述:名称长度为29且包含“ONEKEYDATAFILE_”、目录下存在子文件
     * @param filePath
     * @return 是一键换机备份的文件夹时返回true
     */
    public boolean isOneKeyFile(File filePath)
    {        
        if(!filePath.isDirectory())
        {
            return false;
        }
        String pathName = filePath.getName();        
        // contains is used rather than startsWith, so the prefix may sit anywhere within the 29
        // characters; a name that is only the prefix plus 14 digits passes, while any longer or
        // shorter name fails.
        if (pathName.length() == ONEKEY_FILE_LEN && pathName.contains(ONEKEY_FILE_PREFIX))
        {
            File[] itemList = filePath.listFiles();
            // An empty or unlistable directory is rejected even if its name matches.
            if(itemList == null || itemList.length == 0)
            {
                return false;
            }
            return true;
        }
        
        return false;
        
    }
    
    private void delOtherFile(String rootPathStr, List<String> fileList)
    {
        for(int i = 0; i < fileList.size() - 1; i++)
        {
            FileHelper.delDir(rootPathStr + fileList.get(i));
            Logging.d("CHANGEPHONE:del--" + fileList.get(i));
        }
    }

    public String getDisplayDate(String datestring)
    {
        if (null != datestring)
        {
            // Assumes the argument starts with the 15-character prefix; the remaining 14 digits
            // are parsed and reformatted as yyyy/MM/dd, and a stamp that cannot be parsed yields
            // null.
            String data = datestring.substring(ONEKEY_FILE_PREFIX.length());
            try
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = formatter.parse(data);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                return format.format(date);
            }
            catch (ParseException e)
            {
                return null;
            }
        }
        return null;
    }
}
