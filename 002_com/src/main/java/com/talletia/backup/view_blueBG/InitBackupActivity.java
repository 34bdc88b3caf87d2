/*
 * Acts as an entry point for other apps: it accepts an intent only if its action is one of three
 * known strings, reads a "startType" string extra, and dispatches on it to one of fifteen
 * handlers. Most handlers first check for an SD card or for cloud support and a network, then
 * forward to another screen (Process, DataRestoreListActivity, CheckCloudAccount, AppProcess) with
 * extras describing the job. Privacy backup results come back through onActivityResult and are
 * passed on to PrivacyProcess. The needResetDefaultSms flag links onNewIntent and onResume,
 * keeping the activity alive until this app stops being the default SMS app.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.DefaultSmsUtil;
import com.talletia.backup.utils.PrivacyUtil;

import java.util.ArrayList;

public class InitBackupActivity extends Activity {

    /**
     * Extra key under which forwarded intents carry InitBackupActivity.class.toString(), which is
     * "class " plus the fully qualified name, marking this activity as the starting point of the
     * flow.
     */
    public static final String START_ACTIITY = "startActiity";

    /**
     * 8个备份恢复的入口
     */
    public static final String BACKUP_CONTACTS2SD = "backupContacts2SD";
    public static final String RESTORE_CONTACTS_FROM_SD = "restoreContactsFromSD";
    public static final String BACKUP_CONTACTS2CLOUD = "backupContacts2Cloud";
    public static final String RESTORE_CONTACTS_FROM_CLOUD = "restoreContactsFromCloud";
    public static final String BACKUP_MESSAGES_SD = "backupMessages2SD";
    public static final String RESTORE_MESSAGES_SD = "restoreMessagesFromSD";
    public static final String BACKUP_MESSAGES_CLOUD = "backupMessages2Cloud";
    public static final String RESTORE_MESSAGES_CLOUD = "restoreMessagesFromCloud";

    /**
     * Start type for APK backup; the package names to back up come in the extra named by
     * ZTE_BACKUP_APK_NAMES.
     */
    public static final String BACKUP_APK2SD = "backupApk2SD";
    /**
     * Key of an ArrayList<String> extra of package names; backupApk returns false when it is
     * absent or empty.
     */
    private static final String ZTE_BACKUP_APK_NAMES = "apkPakNames";

    public static final String BACKUP_PRIVACY = "backupPrivacy";
    public static final String RESTORE_PRIVACY = "restorePrivacy";

    public static final String BACKUP_ZTEBROWSER_SD = "backupZteBrowser2SD";
    public static final String RESTORE_ZTEBROWSER_SD = "restoreZteBrowserFromSD";
    public static final String BACKUP_ZTEBROWSER_CLOUD = "backupZteBrowser2Cloud";
    public static final String RESTORE_ZTEBROWSER_CLOUD = "restoreZteBrowserFromCloud";



    /**
     * Key of the String extra that getArgs reads to pick the handler; the cloud handlers reuse it
     * to pass their type on to CheckCloudAccount.
     */
    public static final String ZTE_BACKUP_START_TYPE = "startType";
    /**
     * Only these three actions are accepted, and any other action or none makes getArgs return
     * null. The action does not choose the handler; any of the three may carry any start type.
     */
    private static final String[] ZTE_BACKUP_START_ACTIONS = { "com.talletia.backup.action.startApk", "com.talletia.backup.action.backupApk",
                                                                "com.talletia.backup.action.privacy"};
    
    /**
     * Set in onNewIntent once a default-SMS reset has started, so that onResume keeps asking until
     * this app is no longer the default SMS app and then finishes.
     */
    private boolean needResetDefaultSms = false;
    
    /**
     * A handler that has already called finish(), for example because no SD card is present, still
     * makes doFunction return true, so the InfoMgr counters are updated on those paths as well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the external card name in the shared ApplicationConfig singleton before dispatch,
        // so it is already set when any handler runs.
        ApplicationConfig.getInstance().setExtCardName(LauncherActivity.getSDExtCardName(this));
        String startType = getArgs();
        if (startType == null) {
            finish();
            return;
        }
        if (doFunction(startType)) {
            InfoMgr.increaseUseTimes();
            InfoMgr.invokeByOther(startType);
        } else {
            // Unknown types are only printed to standard output; the user sees nothing before the
            // activity closes.
            System.out.println("InitBackupActivity not support type:" + startType);
            finish();
        }
    }

    /**
     * A later intent delivered to this instance is never dispatched again, because getIntent still
     * returns the first one. The new intent only either starts the default-SMS reset or closes the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (DefaultSmsUtil.needSetDefaultSms() && DefaultSmsUtil.isSmsDefaultApp()) {
            needResetDefaultSms  = true;
            DefaultSmsUtil.checkResetDefaultSms(this);
        } else {
            finish();
        }
    }
    
    /**
     * Does nothing unless the flag is set. While it is set and this app is still the default SMS
     * app, the reset request is repeated on each return to the foreground. Once the app is no
     * longer the default, the flag is cleared and the activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needResetDefaultSms) {
            if (DefaultSmsUtil.isSmsDefaultApp()) {
                DefaultSmsUtil.checkResetDefaultSms(this);
            } else {
                needResetDefaultSms = false;
                finish();
            }
        }
    }

    /**
     * Returns a type only when the intent, its action, a matching action and a non-null extras
     * bundle are all present, and null otherwise. For example, action
     * "com.talletia.backup.action.backupApk" with startType "backupContacts2SD" returns
     * "backupContacts2SD".
     */
    private String getArgs() {
        String result = null;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                boolean valid = false;
                for (String ele : ZTE_BACKUP_START_ACTIONS) {
                    if (ele.equals(action)) {
                        valid = true;
                        break;
                    }
                }
                if (valid) {
                    Bundle data = intent.getExtras();
                    if (data != null) {
                        result = data.getString(ZTE_BACKUP_START_TYPE);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Matching is exact and case-sensitive. The twelve void handlers for contacts, messages and
     * browser always count as handled whatever they did. Only the APK and privacy handlers report
     * their own result, and an unmatched type gives false so that onCreate finishes.
     */
    private boolean doFunction(String startType) {
        boolean result = true;
        if (startType.equals(BACKUP_CONTACTS2SD)) {
            backupContacts2SD();
        } else if (startType.equals(RESTORE_CONTACTS_FROM_SD)) {
            restoreContactsFromSD();
        } else if (startType.equals(BACKUP_CONTACTS2CLOUD)) {
            backupContacts2Cloud();
        } else if (startType.equals(RESTORE_CONTACTS_FROM_CLOUD)) {
            restoreContactsFromCloud();
        } else if (startType.equals(BACKUP_MESSAGES_SD)) {
            backupMessagesSD();
        } else if (startType.equals(BACKUP_MESSAGES_CLOUD)) {
            backupMessagesCloud();
        } else if (startType.equals(RESTORE_MESSAGES_SD)) {
            restoreMessagesSD();
        } else if (startType.equals(RESTORE_MESSAGES_CLOUD)) {
            restoreMessagesCloud();
        } else if (startType.equals(BACKUP_ZTEBROWSER_SD)) {
            backupZteBrowserSD();
        } else if (startType.equals(BACKUP_ZTEBROWSER_CLOUD)) {
            backupZteBrowserCloud();
        } else if (startType.equals(RESTORE_ZTEBROWSER_SD)) {
            restoreZteBrowserSD();
        } else if (startType.equals(RESTORE_ZTEBROWSER_CLOUD)) {
            restoreZteBrowserCloud();
        } else if (startType.equals(BACKUP_APK2SD)) {
            result = backupApk();
        } else if (startType.equals(BACKUP_PRIVACY)) {
            result = backupPrivacy();
        } else if (startType.equals(RESTORE_PRIVACY)) {
            result = restorePrivacy();
        } else {
            result = false;
        }
        return result;

    }

    /**
     * Always reports success and closes the activity straight after PrivacyUtil.restorePrivacy
     * returns.
     */
    private boolean restorePrivacy() {
        PrivacyUtil pu = new PrivacyUtil(this);
        pu.restorePrivacy();
        finish();
        return true;
    }

    /**
     * Unlike restorePrivacy, it does not call finish. A true result from preBackupPrivacy leaves
     * the activity open, while false makes onCreate finish it.
     */
    private boolean backupPrivacy() {
        PrivacyUtil pu = new PrivacyUtil(this);
        return pu.preBackupPrivacy();
    }

    /**
     * requestCode and resultCode are not checked; only null data closes the activity. Otherwise
     * the returned intent is copied, with its action and extras, redirected to PrivacyProcess,
     * tagged with START_ACTIITY and started, and this activity stays open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            finish();
        } else {
            Intent intent = new Intent(data);
            intent.setClass(this, PrivacyProcess.class);
            intent.putExtra(START_ACTIITY, InitBackupActivity.class.toString());
            this.startActivity(intent);
        }
    }

    /**
     * With no SD card it shows a toast, finishes and still returns true. getExtras() is non-null
     * here because getArgs only yields a type when extras existed. A missing or empty package list
     * returns false, and onCreate then finishes the activity.
     */
    private boolean backupApk() {
        boolean result = true;
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return result;
        }

        ArrayList<String> apkNames = getIntent().getExtras().getStringArrayList(ZTE_BACKUP_APK_NAMES);
        if (apkNames == null || apkNames.size() < 1) {
            return false;
        }
        try {
            // Any exception from loadBusyBox, the lookups or starting AppProcess turns into false,
            // so onCreate finishes the activity.
            CommonFunctions.loadBusyBox();
            PackageManager pm = this.getPackageManager();
            ArrayList<BackupAppInfo> backupAppInfoList = new ArrayList<BackupAppInfo>();

            // Packages that are not installed come back as null and are skipped without notice.
            // With names ["a", "b"] and only "b" installed, one entry is sent; if none are
            // installed, AppProcess still starts with an empty list.
            for (String apkPak : apkNames) {
                BackupAppInfo newInfo = getApkInfo(pm, apkPak);
                if (newInfo != null) {
                    backupAppInfoList.add(newInfo);
                }
            }
            startBackupApkActivity(backupAppInfoList);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Sends the list under "backupAppInfoList" with ProcessType 1, the same value the SD backup
     * handlers put for Process.
     */
    private void startBackupApkActivity(ArrayList<BackupAppInfo> backupAppInfoList) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("backupAppInfoList", backupAppInfoList);
        bundle.putInt("ProcessType", 1);
        intent.putExtras(bundle);
        intent.putExtra(START_ACTIITY, InitBackupActivity.class.toString());
        intent.setClass(this, AppProcess.class);
        startActivity(intent);
    }

    /**
     * NameNotFoundException is caught and turned into a null return, which the caller treats as
     * "skip this package".
     */
    private BackupAppInfo getApkInfo(PackageManager pm, String apkPak) {
        PackageInfo pkInfo = null;
        try {
            pkInfo = pm.getPackageInfo(apkPak, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkInfo == null) {
            return null;
        }

        // The APK file name is the text after the last '/'. For "/data/app/foo-1.apk", lastIndexOf
        // gives 9 and substring(10) gives "foo-1.apk"; with no slash the index is -1, so the whole
        // path is kept.
        String publicSourceDir = pkInfo.applicationInfo.publicSourceDir;
        int apklen = publicSourceDir.length();
        int indexOfLastSlash = publicSourceDir.lastIndexOf("/");
        String apkString = publicSourceDir.substring(indexOfLastSlash + 1, apklen);

        BackupAppInfo newInfo = new BackupAppInfo();
        // An empty label falls back to the package name, so the entry always has a display name.
        String appName = pkInfo.applicationInfo.loadLabel(pm).toString();
        if ((appName != null) && (appName.length() > 0)) {
            newInfo.setAppname(appName);
        } else {
            newInfo.setAppname(pkInfo.packageName);
        }
        newInfo.setApkResourceDir(publicSourceDir);
        newInfo.setApkName(apkString);
        newInfo.setPackageName(pkInfo.packageName);
        newInfo.setDataDir(pkInfo.applicationInfo.dataDir);
        newInfo.setPackageName(pkInfo.packageName);
        newInfo.setUid(pkInfo.applicationInfo.uid);
        newInfo.setVersionName(pkInfo.versionName);
        newInfo.setVisionCode(pkInfo.versionCode);
        newInfo.setIcon(pkInfo.applicationInfo.loadIcon(pm));
        newInfo.setLastUpdateTime(pkInfo.lastUpdateTime);
        return newInfo;
    }

    /**
     * Each cloud handler follows the same steps. If cloud is not supported, it finishes silently
     * with no toast. If there is no network, it shows a long toast and finishes. Otherwise it
     * starts CheckCloudAccount with CLEAR_TOP and leaves this activity open.
     */
    private void restoreContactsFromCloud() {
        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        CBZteAccountStatus.getInstance();
        Intent intent = new Intent();
        intent.setClass(this, CheckCloudAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This literal equals RESTORE_CONTACTS_FROM_CLOUD; the receiver gets the text, so the two
        // must match if either changes.
        intent.putExtra(ZTE_BACKUP_START_TYPE, "restoreContactsFromCloud");
        startActivity(intent);
    }

    /**
     * Same checks and order as restoreContactsFromCloud; only the forwarded type,
     * "backupContacts2Cloud", differs.
     */
    private void backupContacts2Cloud() {

        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        CBZteAccountStatus.getInstance();
        Intent intent = new Intent();
        intent.setClass(this, CheckCloudAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ZTE_BACKUP_START_TYPE, "backupContacts2Cloud");
        startActivity(intent);

    }

    /**
     * The numeric "type" extra selects the restore category in DataRestoreListActivity. Each SD
     * restore handler sends its own value (101, 102, 103), so they must stay distinct.
     */
    private void restoreContactsFromSD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DataRestoreListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtra("type", 101);// 恢复通讯录
        startActivity(intent);
    }

    /**
     * Builds the job for Process as a list of DataType ordinals, here PHONEBOOK alone, plus
     * ProcessType 1, a default file name, a note string and SETPASS false. Ordinals follow the
     * declaration order of DataType, so reordering that enum changes the values sent.
     */
    private void backupContacts2SD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
        mIntTypeList.add(DataType.PHONEBOOK.ordinal());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("AppList", mIntTypeList);
        bundle.putInt("ProcessType", 1);
        bundle.putString("NAME", CommonFunctions.getDefaultFileNameTxt());
        bundle.putString("NOTE", getString(R.string.Sel_Contacts));
        bundle.putBoolean("SETPASS", false);
        bundle.putString(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtras(bundle);
        intent.setClass(this, Process.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Same job layout as backupContacts2SD, but the AppList carries two ordinals, SMS then MMS,
     * and the note names both.
     */
    private void backupMessagesSD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
        mIntTypeList.add(DataType.SMS.ordinal());
        mIntTypeList.add(DataType.MMS.ordinal());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("AppList", mIntTypeList);
        bundle.putInt("ProcessType", 1);
        bundle.putString("NAME", CommonFunctions.getDefaultFileNameTxt());
        bundle.putString("NOTE", getString(R.string.Sel_SMSMMS));
        bundle.putBoolean("SETPASS", false);
        bundle.putString(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtras(bundle);
        intent.setClass(this, Process.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as restoreContactsFromSD, with restore category 102.
     */
    private void restoreMessagesSD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DataRestoreListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtra("type", 102);// 恢复短信彩信
        startActivity(intent);
    }

    /**
     * Same checks as the other cloud handlers; forwards "backupMessages2Cloud", which matches
     * BACKUP_MESSAGES_CLOUD.
     */
    private void backupMessagesCloud() {

        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        CBZteAccountStatus.getInstance();
        Intent intent = new Intent();
        intent.setClass(this, CheckCloudAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ZTE_BACKUP_START_TYPE, "backupMessages2Cloud");
        startActivity(intent);
    }

    /**
     * Uses if/else instead of an early return, but behaves the same as the other cloud handlers.
     */
    private void restoreMessagesCloud() {

        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
        } else {
            CBZteAccountStatus.getInstance();
            Intent intent = new Intent();
            intent.setClass(this, CheckCloudAccount.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(ZTE_BACKUP_START_TYPE, "restoreMessagesFromCloud");
            startActivity(intent);
        }
    }

    /**
     * Same job layout as the other SD backups, with the single ZTEBROWSER ordinal and the browser
     * note.
     */
    private void backupZteBrowserSD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();
        mIntTypeList.add(DataType.ZTEBROWSER.ordinal());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("AppList", mIntTypeList);
        bundle.putInt("ProcessType", 1);
        bundle.putString("NAME", CommonFunctions.getDefaultFileNameTxt());
        bundle.putString("NOTE", getString(R.string.Sel_Browser));
        bundle.putBoolean("SETPASS", false);
        bundle.putString(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtras(bundle);
        intent.setClass(this, Process.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as restoreContactsFromSD, with restore category 103.
     */
    private void restoreZteBrowserSD() {
        if (CommonFunctions.sDcardJudge(this) == false) {
            Toast.makeText(this, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, DataRestoreListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_ACTIITY, InitBackupActivity.class.toString());
        intent.putExtra("type", 103);// ZTE浏览器
        startActivity(intent);
    }

    /**
     * Same cloud checks; forwards "backupZteBrowser2Cloud", which matches BACKUP_ZTEBROWSER_CLOUD.
     */
    private void backupZteBrowserCloud() {

        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        CBZteAccountStatus.getInstance();
        Intent intent = new Intent();
        intent.setClass(this, CheckCloudAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ZTE_BACKUP_START_TYPE, "backupZteBrowser2Cloud");
        startActivity(intent);
    }

    /**
     * Same if/else form as restoreMessagesCloud; forwards "restoreZteBrowserFromCloud", which
     * matches RESTORE_ZTEBROWSER_CLOUD.
     */
    private void restoreZteBrowserCloud() {

        if (!ApplicationConfig.getInstance().isSupportcloud()) {
            finish();
            return;
        }
        if (!CommonFunctions.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_LONG).show();
            finish();
        } else {
            CBZteAccountStatus.getInstance();
            Intent intent = new Intent();
            intent.setClass(this, CheckCloudAccount.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(ZTE_BACKUP_START_TYPE, "restoreZteBrowserFromCloud");
            startActivity(intent);
        }
    }

}
