/*
 * Decides from three checks whether isJumpTips reports true. It is true only when the app has not
 * yet been used, the device language is Chinese or English, and at least one restore path lists as
 * a directory. The checks are evaluated left to right with short-circuiting, so once the app
 * counts as used, the language and directory checks and their log lines are skipped.
 */
package com.talletia.backup.common;

import android.content.Context;

import com.talletia.backup.service.AppUseTip;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FirstBootRestoreDirExistence
{
    private Context context;
    
    /**
     * Holds the result of the last isJumpTips call; it is recomputed on every call.
     */
    private boolean jumpTips;
    
    public FirstBootRestoreDirExistence(Context con)
    {
        context = con;
    }
    
    /**
     * Once this apk was opened which means clicked, or the language setting didn't meet our need ,or the backup dir
     * didn't contain any data, we regard it as not first in.
     * */
    public boolean isJumpTips()
    {
        if (isClickThisApk() || !isLanguageUsed() || !isRestoreDirContainsData())
        {
            jumpTips = false;
        }
        else
        {
            jumpTips = true;
        }
        
        Logging.d("firstImported finally:" + jumpTips);
        return jumpTips;
    }
    
    private boolean isClickThisApk()
    {
        boolean bClicked = false;
        bClicked = AppUseTip.getInstance().isUseApp(context);
        Logging.d("firstImported step1::" + bClicked);
        
        return bClicked;
    }
    
    private boolean isRestoreDirUsefull()
    {
        boolean bUseFull = false;
        if (!CommonFunctions.sDcardJudge(context))
        {
            // it can not be used.
            Logging.d("firstImported step3:checkSDCardIsEnabled false");
            bUseFull = false;
        }
        else
        {
            bUseFull = isRestoreDirContainsData();
        }
        
        return bUseFull;
    }
    
    private boolean isLanguageUsed()
    {
        String fixLanguage[] = new String[] {"zh", "en"};
        String curLanguage = Locale.getDefault().getLanguage();
        // Only the language code is compared, so any region variant such as zh_TW or en_GB
        // matches.
        boolean bLanguage = Arrays.asList(fixLanguage).contains(curLanguage);
        
        Logging.d("firstImported step2:" + bLanguage);
        return bLanguage;
    }
    
    private boolean isRestoreDirContainsData()
    {
        boolean bContainsData = false;
        List<String> Data_ApK_PathList = PathInfo.getRestorePathList();
        Data_ApK_PathList.addAll(PathInfo.getRestoreApkPathList());
        for (String fullPath : Data_ApK_PathList)
        {
            File sdPath = new File(fullPath);
            // listFiles returns null for a path that does not exist or is not a directory, so an
            // existing directory counts as containing data even when it is empty. The first such
            // path ends the search.
            File[] files = sdPath.listFiles();
            if (null != files)
            {
                bContainsData = true;
                break;
            }
        }
        Logging.d("firstImported step3:" + bContainsData);
        
        return bContainsData;
    }
}
