/*
 * Holds app-wide switches, server addresses and device facts in one lazily built instance reached
 * through getInstance. The first call creates the object and copies keys from a bundled properties
 * resource over the field defaults through AppConfigHelper, and later calls reuse it without
 * reloading. Several flags do not come from the file. Callers write the SMS/MMS column flags and
 * the batch-insert flag through setters. The multi-SIM flags are filled only when their
 * no-argument setters probe the device by reflection, and the two browser-item checks query the
 * package manager on every call.
 */
package com.talletia.backup.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.contact.ContactRestoreComposer;
import com.talletia.backup.view_blueBG.DataRestoreListView;
import com.talletia.backup.view_blueBG.DateRestoreFragmentPagerActivity;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 用于为APP的界面和逻辑统一配置和管理参数，所以写为单态。
 * 调用方式：ApplicationConfig.getInstance().getExtCardName();
 */
public class ApplicationConfig {

    /**
     * Initializers act as defaults only while the properties resource fails to load; once it
     * loads, initFromProperty overwrites every property-backed field, even with false or an empty
     * string for absent keys.
     */
    private boolean backupnotify = true;
    private boolean smsmms = true;
    private boolean isContactIncrementRestore = true;
    private boolean INCREMENTAL = true;
    private boolean isSupportCloud = true;
    private boolean isRestoreDataButtonEnable = false;
    private String defaultBackupUrl = "http://192.168.1.100:8080/";
    private String defaultLoginURL = "https://192.168.1.100:8443/authorise/userlogin";
    private String authoriseServerAddr = "https://192.168.1.100:8445/authorise";
    /**
     * Null until setExtCardName stores a path; no property key sets it.
     */
    private String SDCARDEXTNAME = null;
    private boolean isDebug = false;
    /**
     * No initializer: the three version paths stay null unless the properties resource loads, and
     * then an absent key gives an empty string.
     */
    private String versionPath2_3;
    private String versionPath4_0;
    private String versionPathLight4_0;
    private boolean isLocalVersionSupportUpdate = false;
    private boolean enableSelContactBak = true;
    private boolean enableSelGroupsBak = true;
    private boolean enableGalleryBak = true;
    private boolean enableBlockBakup = true;
    private boolean enableZTEBrowserBak = true;
    /**
     * enableBrowserItem and enableZTEBrowserItem are overwritten from package-manager queries each
     * time their getter runs, so these initial values are never returned.
     */
    private boolean enableBrowserItem = true;
    private boolean enableZTEBrowserItem = false;
    private String MmsFormat = "VMSG";
    private String cloudSupport = "1111111111";
    private int autoVersionInterval = 7;
    private boolean enableGuideActivity = true;
    private boolean isDefaultEncryption = false;
    private boolean openRestoreAppService = false;
    private boolean isMobileStorageVersion = false;
    private boolean isP340IVTcardUpdate = false;
    /**
     * Column-presence flags written by callers through the setters below; nothing in this class
     * derives them.
     */
    private boolean bSmsHasSubId = false;
    private boolean bSmsHasSimId = false;
    private boolean bMmsHasSubId = false;
    private boolean bMmsHasSimId = false;
    private boolean helpActivity2_2 = false;
    private boolean backgroundRunning2_3 = false;
    /**
     * The three multi-SIM flags stay false until the matching no-argument setter runs, probes the
     * device and caches the answer here.
     */
    private boolean isMsimQualcomm = false;
    private boolean isMsimMarvell = false;
    private boolean isMsimMTK = false;
    private boolean openFirstBootRestoreTip = true;
    private boolean enableSendDefEvent = false;
    private boolean bSmsHasSimIndex = false;
    private boolean bMmsHasSimIndex = false;
    private boolean patchInsertContacts = false;
    private boolean newFunctionversion204 = false;
    private boolean weChatSdCardDataBackupOpen = false;
    // Store editions that carry a first-release badge on the splash; this build is neither.
    public boolean isBaiduFirstpublished = false;
    private boolean is360Firstpublished = false;

    /**
     * Package whose activities decide whether the stock browser item is offered.
     */
    private static final String browserPackageName = "com.android.browser";

    private ApplicationConfig() {
    }

    public boolean is360Firstpublished() {
        return is360Firstpublished;
    }

    public boolean enableSendDefEvent() {
        return enableSendDefEvent;
    }

    public boolean isOpenFirstBootRestoreTip() {
        return openFirstBootRestoreTip;
    }

    public boolean getIsMsimQualcomm() {
        return isMsimQualcomm;
    }

    public void setIsMsimQualcomm() {
        isMsimQualcomm = isMSimByReflection();
    }

    public boolean getIsMsimMarvell() {
        return isMsimMarvell;
    }

    public void setIsMsimMarvell() {
        isMsimMarvell = isMsimMarvell();
    }

    public boolean getIsMsimMTK() {
        return isMsimMTK;
    }

    public void setIsMsimMTK() {
        isMsimMTK = VersionInfo3G.getInstance().getIsMTKDouble();
    }

    public boolean isHelpActivity2_2() {
        return helpActivity2_2;
    }

    public boolean isBackgroundRunning2_3() {
        return backgroundRunning2_3;
    }

    public boolean getIsSmsHasSubId() {
        return bSmsHasSubId;
    }

    public boolean getIsSmsHasSimId() {
        return bSmsHasSimId;
    }

    public boolean getIsMmsHasSubId() {
        return bMmsHasSubId;
    }

    public boolean getIsMmsHasSimId() {
        return bMmsHasSimId;
    }

    public void setIsSmsHasSubId(boolean issubid) {
        bSmsHasSubId = issubid;
    }

    public void setIsSmsHasSimId(boolean issimid) {
        bSmsHasSimId = issimid;
    }

    public void setIsMmsHasSubId(boolean issubid) {
        bMmsHasSubId = issubid;
    }

    public void setIsMmsHasSimId(boolean issimid) {
        bMmsHasSimId = issimid;
    }

    /** Whether the sms table has a sim_index column (set when a backup or restore starts). */
    public boolean getIsSmsHasSimIndex() {
        return bSmsHasSimIndex;
    }

    public void setIsSmsHasSimIndex(boolean hasSimIndex) {
        bSmsHasSimIndex = hasSimIndex;
    }

    public boolean getIsMmsHasSimIndex() {
        return bMmsHasSimIndex;
    }

    public void setIsMmsHasSimIndex(boolean hasSimIndex) {
        bMmsHasSimIndex = hasSimIndex;
    }

    /** Whether contacts are inserted in batches during the running restore. */
    public boolean isPatchInsertContacts() {
        return patchInsertContacts;
    }

    public void setPatchInsertContacts(boolean patchInsert) {
        patchInsertContacts = patchInsert;
    }

    public boolean isNewFunctionversion204() {
        return newFunctionversion204;
    }

    public boolean isWeChatSdCardDataBackupOpen() {
        return weChatSdCardDataBackupOpen;
    }

    public boolean isP340IVTcardUpdate() {
        return isP340IVTcardUpdate;
    }

    public boolean isMobileStorageVersion() {
        return isMobileStorageVersion;
    }

    public boolean isOpenRestoreAppService() {
        // Logs the current flag at debug level on every call before returning it.
        Log.d("ApplicationConfig", "open service:" + openRestoreAppService);
        return openRestoreAppService;
    }

    public boolean isDefaultEncryption() {
        return isDefaultEncryption;
    }

    public boolean isEnableGuideActivity() {
        return enableGuideActivity;
    }

    public boolean isLocalVersionSupportUpdate() {
        return isLocalVersionSupportUpdate;
    }

    public int getAutoVersionInterval() {
        // Returns 7 unless the properties resource loaded, in which case it is the parsed
        // autoVersionInterval value.
        return autoVersionInterval;
    }

    public String getCloudSupport() {
        return cloudSupport;
    }

    public String getMmsFormat() {
        return MmsFormat;
    }

    public boolean isSelContactsBakEnabled() {
        // Selective contact backup needs both the isDebug key and its own key: with isDebug false
        // the result is false whatever enableSelContactBak holds.
        return isDebug && enableSelContactBak;
    }

    public boolean isSelGroupsBakEnabled() {
        // Uses the same isDebug gate as selective contact backup.
        return isDebug && enableSelGroupsBak;
    }

    public boolean isDubeg() {
        return isDebug;
    }

    public boolean isBlockBakEnabled() {
        return enableBlockBakup;
    }

    public boolean isZTEBrowserBakEnabled() {
        return enableZTEBrowserBak;
    }

    public boolean isGalleryBakEnabled() {
        return enableGalleryBak;
    }

    /**
     * 初始化参数
     */
    private void initFromProperty() {
        // Only getInstance calls this, once, on a fresh helper.
        AppConfigHelper cp = new AppConfigHelper();
        // On a failed load every field keeps its initializer; on success each key below replaces
        // its field, so leaving out isSupportCloud turns its true default into false.
        if (cp.initAppConfigProperties()) {
            backupnotify = cp.getBoolProperty("backupnotify");
            smsmms = cp.getBoolProperty("smsmms");
            isContactIncrementRestore = cp.getBoolProperty("isContactIncrementRestore");
            INCREMENTAL = cp.getBoolProperty("INCREMENTAL");
            isSupportCloud = cp.getBoolProperty("isSupportCloud");
            isRestoreDataButtonEnable = cp.getBoolProperty("isRestoreDataButtonEnable");
            defaultBackupUrl = cp.getProperty("defaultBackupUrl");
            defaultLoginURL = cp.getProperty("defaultLoginURL");
            authoriseServerAddr = cp.getProperty("authoriseServerAddr");
            versionPath2_3 = cp.getProperty("versionPath2_3");
            versionPath4_0 = cp.getProperty("versionPath4_0");
            versionPathLight4_0 = cp.getProperty("versionPathLight4_0");
            MmsFormat = cp.getProperty("MmsFormat");
            cloudSupport = cp.getProperty("cloudSupport");
            // An empty or non-numeric value makes Integer.parseInt throw NumberFormatException,
            // which is not caught here, so it leaves the fields after this line at their
            // initializers and propagates out of getInstance.
            autoVersionInterval = Integer.parseInt(cp.getProperty("autoVersionInterval"));
            enableSelContactBak = cp.getBoolProperty("enableSelContactBak");
            enableSelGroupsBak = cp.getBoolProperty("enableSelGroupsBak");
            enableGalleryBak = cp.getBoolProperty("enableGalleryBak");
            enableBlockBakup = cp.getBoolProperty("enableBlockBakup");
            enableZTEBrowserBak = cp.getBoolProperty("enableZTEBrowserBak");
            // The key is localVersionSupportUpdate, without the is prefix the field has.
            isLocalVersionSupportUpdate = cp.getBoolProperty("localVersionSupportUpdate");
            enableGuideActivity = cp.getBoolProperty("enableGuideActivity");
            isDefaultEncryption = cp.getBoolProperty("isDefaultEncryption");
            isDebug = cp.getBoolProperty("isDebug");
            openRestoreAppService = cp.getBoolProperty("openRestoreAppService");
            isMobileStorageVersion = cp.getBoolProperty("isMobileStorageVersion");
            isP340IVTcardUpdate = cp.getBoolProperty("isP340IVTcardUpdate");
            helpActivity2_2 = cp.getBoolProperty("helpActivity2_2");
            backgroundRunning2_3 = cp.getBoolProperty("backgroundRunning2_3");
            enableSendDefEvent = cp.getBoolProperty("enableSendDefEvent");
            newFunctionversion204 = cp.getBoolProperty("newFunctionversion204");
            weChatSdCardDataBackupOpen = cp.getBoolProperty("weChatSdCardDataBackupOpen");
        }
    }


    /**
     * Assigned in getInstance before initFromProperty runs.
     */
    private static ApplicationConfig instance = null;

    public static ApplicationConfig getInstance() {
        // The first call builds the instance and loads the properties; later calls return the same
        // object with no reload.
        if (instance == null) {
            instance = new ApplicationConfig();
            instance.initFromProperty();
        }
        return instance;
    }

    public String getDefaultBackupURL() {
        return defaultBackupUrl;
    }

    public String getDefaultLoginURL() {
        return defaultLoginURL;
    }

    public String getAuthoriseServerAddr() {
        return authoriseServerAddr;
    }

    public boolean isRestoredatabuttonenable() {
        return isRestoreDataButtonEnable;
    }

    public boolean isSupportcloud() {
        return isSupportCloud;
    }

    public boolean isIncremental() {
        return INCREMENTAL;
    }

    public boolean isContactincrementrestore() {
        // The class flag is checked first, so ContactRestoreComposer.needIncrementRestore is
        // consulted only when it is true, and again on every call.
        return isContactIncrementRestore && ContactRestoreComposer.needIncrementRestore();
    }

    public void setExtCardName(String sdPath) {
        // Writes through the static instance field rather than this; both refer to the same object
        // once getInstance has run.
        instance.SDCARDEXTNAME = sdPath;
    }

    /**
     * 获取外置sd卡名称
     */
    public String getSDCardExtName() {
        return SDCARDEXTNAME;
    }

    public boolean isBackupNotify() {
        return backupnotify;
    }

    public boolean isSmsMms() {
        return smsmms;
    }

    public String getVersionPath2_3() {
        return versionPath2_3;
    }

    public String getVersionPath4_0() {
        return versionPath4_0;
    }

    public String getVersionPathLight4_0() {
        return versionPathLight4_0;
    }

    /**
     * Static and independent of SDCARDEXTNAME: it returns the primary external storage directory
     * path, while getSDCardExtName returns whatever setExtCardName stored.
     */
    public static String getExtCardName() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean isMSimByReflection() {
        final String property = "persist.multisim.config";
        boolean is3G = false;
        try {
            // SystemProperties is reached by reflection because it is not public API; if the
            // class, method or call fails, the exception is caught and the answer stays false.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", new Class<?>[]{String.class});
            String value = (String) method.invoke(null, property);
            // Only the exact values dsds and dsda count as multi-SIM; any other value, including
            // an empty one, gives false.
            if ((value.equals("dsds")) || (value.equals("dsda"))) {
                is3G = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is3G;
    }

    public boolean isMsimMarvell() {
        String TAG = "isMsimMarvell";
        boolean isDualSim = false;
        try {
            Class<?> dsdsClz = Class.forName("com.android.internal.telephony.Dsds");
            Method isDualmethod = dsdsClz.getMethod("isDualSimSolution");
            // A missing class or method, or a null result that fails unboxing, is caught below and
            // leaves the answer false.
            isDualSim = (Boolean) isDualmethod.invoke(dsdsClz);
            Logging.d(TAG + " isDualSim = " + isDualSim);
        } catch (Exception e) {
            Logging.d(TAG + " Exception");
            e.printStackTrace();
        }

        return isDualSim;
    }

    public Class<?> getDataRestoreViewByChooseMode() {
        Class<?> clazz;
        if (isDebug) {
            clazz = DateRestoreFragmentPagerActivity.class;
        } else {
            clazz = DataRestoreListView.class;
        }

        return clazz;
    }

    public boolean isEnableBrowserItem() {
        // Re-queries the package manager on every call and caches the answer in the field.
        enableBrowserItem = hasOriginalBrowser();
        return enableBrowserItem;
    }

    public boolean isEnableZTEBrowserItem() {
        enableZTEBrowserItem = hasZTEBrowser();
        return enableZTEBrowserItem;
    }

    public boolean hasOriginalBrowser() {
        PackageManager pm = BackupApplication.getContext().getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(browserPackageName);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // A null list and an empty list both count as no stock browser.
        return null != apps && apps.size() >= 1;
    }

    private boolean hasZTEBrowser() {
        PackageInfo zteBrowser = null;
        try {
            // Flag 0 asks for basic package info only; an uninstalled package throws
            // NameNotFoundException, which leaves zteBrowser null and the result false.
            zteBrowser = BackupApplication.getContext().getPackageManager().getPackageInfo("com.ume.browser", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != zteBrowser) {
            return true;
        } else {
            return false;
        }
    }
}
