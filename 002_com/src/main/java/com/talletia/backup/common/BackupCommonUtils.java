/*
 * Static helpers shared by the backup app, grouped by concern. One group maps SIM information
 * between message rows and the telephony sim-info provider. Another decides which data types can
 * be backed up and whether backup data exists in a folder or a zip. The rest cover screen-size
 * classes, network state, root detection and formatting of sizes, times, phone numbers and file
 * encodings. State is process-wide: setScreenMetrics must run before the screen checks,
 * rootCheckState caches the first root probe, nativeLibLoaded makes library loading one-time, and
 * setSmsSubInfo/setMmsSubInfo store provider column flags in ApplicationConfig.
 */
package com.talletia.backup.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.TokenManager;
import com.talletia.backup.common.view.DialogHelper;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.browser.BrowserRestoreComposer;
import com.talletia.backup.composer.calendar.CalendarZipRestoreComposer;
import com.talletia.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.composer.contact.VcfZipRestoreComposer;
import com.talletia.backup.composer.favorites.WallpaperComposer;
import com.talletia.backup.composer.mmszip.ZipMmsComposer;
import com.talletia.backup.composer.notes.NoteRestoreComposer;
import com.talletia.backup.composer.settings.SettingsRestoreComposer;
import com.talletia.backup.composer.sms.SmsZipComposer;
import com.talletia.backup.format.database.AlarmBackup;
import com.talletia.backup.format.database.CloudNotepadBackup;
import com.talletia.backup.format.database.NotepadDbBackup;
import com.talletia.backup.format.mms2.MmsBackupHandler;
import com.talletia.backup.format.mms2.SmsRestorer;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.RootCmdUtil;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.HanziToPinyin;
import com.talletia.backup.utils.UIUtils;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zx.AuthComp.IMyService;

/**
 * Implements BaseColumns only to inherit its column-name constants; every member is static, so
 * callers never need an instance.
 */
public class BackupCommonUtils implements BaseColumns {
    /**
     * Holds one of the three STATUS_ values below; checkRootAccess moves it from STATUS_NONE to
     * STATUS_ACTIVE when the root service connects, or to STATUS_PENDING otherwise, and it is
     * never reset afterwards.
     */
    static int rootCheckState = 0;
    static final int STATUS_NONE = 0;
    static final int STATUS_ACTIVE = 1;
    static final int STATUS_PENDING = 2;
    public static int currentState = 0;
    /**
     * Set only after loadNativeLibrary has copied and loaded the library, so a failed load leaves
     * it false and the next call retries.
     */
    private static boolean nativeLibLoaded = false;
    /**
     * Both stay 0 until setScreenMetrics runs; with zeros isSmallScreen is true and the other two
     * size checks are false.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public static final String DETAIL_KEY = "detail";
    /**
     * The what code that sendDetailMessage uses, with the text stored under DETAIL_KEY in the
     * message bundle.
     */
    public static final int MSG_WAITING = 130827;
    public static final int MSG_DONE = 130828;
    public static final int MSG_ERROR = 130829;
    public static final String ZTE_CLOUD_AUTH_PACKAGE = "org.zx.authenticator.ztecloud";
    /**
     * Queried by slot in getSimIdBySlot and by appended row ID in getSimSlotById.
     */
    private static final Uri SIM_INFO_URI = Uri.parse("content://telephony/siminfo");
    public static String pendingPath = null;
    private static String[] UNSUPPORTED_MODELS = { "", "" };

    /**
     * Binary-searches a list assumed sorted by case-insensitive pinyin, then inserts the pinyin of
     * name (not name itself) and returns its index. Example: list ["an","bo","ce"] and pinyin
     * "ca": probe 1 ("bo") is smaller so k=2, probe 2 ("ce") is larger so m=1 and the loop ends
     * with i=2; "ca" < "ce", so it goes in at 2. An empty list skips the loop and inserts at 0.
     */
    public static int insertSortedByPinyin(List list, String name) {
        int i = 0;
        int j = -1 + list.size();
        String pinyin = HanziToPinyin.getInstance().getFullPinYin(name);
        int k = 0;
        int m = j;
        while (k <= m) {
            i = (k + m) / 2;
            String middle = (String) list.get(i);
            if (pinyin.compareToIgnoreCase(middle) == 0)
                break;
            if (pinyin.compareToIgnoreCase(middle) > 0)
                k = i + 1;
            else
                m = i - 1;
        }
        // i is the last probed index, not the insertion point; if the new value is not smaller
        // than that element it goes after it, so an equal entry lands behind the existing one
        // ("bo" into the list above lands at 2).
        if ((i < list.size()) && (pinyin.compareToIgnoreCase((String) list.get(i)) >= 0))
            i++;
        list.add(i, pinyin);
        return i;
    }

    /**
     * Maps a task result code to its status icon, loading a fresh drawable each call. DBFULL and
     * APPFULL share the failed icon, NODATA and EXIST share bg_0, and any other code returns null.
     */
    public static Drawable getStatusDrawable(Context context, int status) {
        Drawable drawable = null;
        switch (status) {
            case CommDefine.OKB_TASK_SUCCESS:
                drawable = context.getResources().getDrawable(R.drawable.succeed);
                break;
            case CommDefine.OKB_TASK_FAIL:
                drawable = context.getResources().getDrawable(R.drawable.failed);
                break;
            case CommDefine.OKB_TASK_DBFULL:
                drawable = context.getResources().getDrawable(R.drawable.failed);
                break;
            case CommDefine.OKB_TASK_NODATA:
                drawable = context.getResources().getDrawable(R.drawable.bg_0);
                break;
            case CommDefine.OKB_TASK_EXIST:
                drawable = context.getResources().getDrawable(R.drawable.bg_0);
                break;
            case CommDefine.OKB_TASK_APPFULL:
                drawable = context.getResources().getDrawable(R.drawable.failed);
        }
        return drawable;
    }

    /**
     * A negative slot returns 1 without a query; otherwise the first sim-info row whose slot
     * matches supplies the value, and 1 is returned when no row matches. The finally block closes
     * the cursor on both return paths.
     */
    public static Long getSimIdBySlot(Context context, long slot) {
        if (slot < 0L)
            return Long.valueOf(1L);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SIM_INFO_URI, null, "slot=?", new String[] { String.valueOf(slot) }, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                return Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("")));
            }
            return Long.valueOf(1L);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the 1-based SIM slot of a message row as a string, or null for a null cursor. Three
     * column sets are checked in order and each later one overrides the earlier: sub_id plus one,
     * then sim_id resolved through getSimSlotById plus one, then sim_index plus one. Example:
     * sub_id 0 gives "1"; sim_id 5 mapped to slot 1 gives "2". Fresh SmsRestorer and
     * MmsBackupHandler objects are built only to read their has* flags.
     */
    public static String getSimSlotFromCursor(Cursor cursor, Context context) {
        if (cursor == null)
            return null;
        long slot = 0L;
        SmsRestorer smsRestorer = new SmsRestorer();
        MmsBackupHandler mmsBackupHandler = new MmsBackupHandler();
        // The sub_id column is used only when it exists and one of the two multi-SIM platform
        // flags from ApplicationConfig is on.
        if (((smsRestorer.hasSubId) || (mmsBackupHandler.hasSubId)) && ((ApplicationConfig.getInstance().getIsMsimQualcomm()) || (ApplicationConfig.getInstance().getIsMsimMarvell())))
            slot = cursor.getLong(cursor.getColumnIndex("sub_id")) + 1L;
        if ((smsRestorer.hasSimId) || (mmsBackupHandler.hasSimId)) {
            long simId = cursor.getLong(cursor.getColumnIndex("sim_id"));
            // A sim_id of 0 or less keeps the earlier value; a sim_id with no sim-info row yields
            // -1 + 1 = 0.
            if (simId > 0L)
                slot = 1 + getSimSlotById(context, simId);
        }
        if ((smsRestorer.hasSimIndex) || (mmsBackupHandler.hasSimIndex))
            slot = cursor.getLong(cursor.getColumnIndex("sim_index")) + 1L;
        // With this multi-SIM flag on, a 0 result (no usable column) is reported as slot 1.
        if ((ApplicationConfig.getInstance().getIsMsimMTK()) && (slot == 0L))
            slot = 1L;
        return String.valueOf(slot);
    }

    /**
     * Returns the slot column of the sim-info row with this ID, or -1 for an ID of 0 or less or
     * when no row exists; the cursor is closed in finally.
     */
    public static int getSimSlotById(Context context, long simId) {
        if (simId <= 0L)
            return -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(SIM_INFO_URI, simId), new String[] { "slot" }, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Turns a stored slot string back into the value the device expects, the reverse of
     * getSimSlotFromCursor. A null string counts as 0, and a non-numeric one makes Long.parseLong
     * throw NumberFormatException. Example with the sub_id condition met: "2" becomes 1. The
     * sim_index step applies the same 1/2 decrement on its own condition.
     */
    public static String convertSimIdForDevice(String simId, Context context) {
        SmsRestorer smsRestorer = new SmsRestorer();
        MmsBackupHandler mmsBackupHandler = new MmsBackupHandler();
        long id = 0L;
        if (simId != null)
            id = Long.parseLong(simId);
        if (((smsRestorer.hasSubId) || (mmsBackupHandler.hasSubId)) && ((ApplicationConfig.getInstance().getIsMsimQualcomm()) || (ApplicationConfig.getInstance().getIsMsimMarvell())) && ((id == 1L) || (id == 2L)))
            id -= 1L;
        if (((smsRestorer.hasSimIndex) || (mmsBackupHandler.hasSimIndex)) && ((id == 1L) || (id == 2L)))
            id -= 1L;
        // On this platform the value is read as a 1-based slot: slot = id - 1. A negative slot
        // gives -1, or 1 when the multi-SIM flag is on; otherwise the flag makes getSimIdBySlot
        // look up the SIM row ID, so "2" becomes the ID stored for slot 1.
        if (VersionInfo3G.getInstance().isMTKPlatform()) {
            long slot = id - 1L;
            if (0L > slot)
                id = -1L;
            if (ApplicationConfig.getInstance().getIsMsimMTK())
                if (0L > slot)
                    id = 1L;
                else
                    id = getSimIdBySlot(context, slot).longValue();
        }
        return String.valueOf(id);
    }

    public static String joinWithSemicolon(String part1, String part2, String part3, String part4) {
        return part1 + ";" + part2 + ";" + part3 + ";" + part4;
    }

    /**
     * Formats the current time with the default locale, as yyyy.MM.dd or yyyy.MM.dd HH:mm:ss.
     */
    public static String getCurrentDateString(boolean dateOnly) {
        String pattern;
        if (dateOnly)
            pattern = "yyyy.MM.dd";
        else
            pattern = "yyyy.MM.dd HH:mm:ss";
        Date date = Calendar.getInstance().getTime();
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Does nothing without a handler. A null detail is replaced by the waiting string, but only
     * when a context is given; otherwise nothing is sent. The text travels in the bundle under
     * DETAIL_KEY with what set to MSG_WAITING.
     */
    public static void sendDetailMessage(Context context, Handler handler, String detail) {
        if(handler == null){
            return;
        }
        if (detail == null) {
            if(context == null){
                return;
            }
            detail = context.getString(R.string.Waiting_Message).toString();
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(DETAIL_KEY, detail);
        message.setData(bundle);
        message.what = MSG_WAITING;
        handler.sendMessage(message);
    }

    /**
     * Returns the package versionCode as decimal text, or an empty string when the lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersionCode() {
        String versionCode;
        try {
            PackageManager packageManager = BackupApplication.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("", 0);
            versionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * Deletes any extracted copy of authcomp.apk first. If the auth package is installed and
     * autoChanged is true, it tries the service-driven add-account flow and launches the account
     * activity only when that returns false; with autoChanged false it launches the activity
     * directly. Without the package it shows the install dialog.
     */
    public static void checkAuthComponent(Context context, boolean autoChanged) {
        deleteFileIfExists("/data/data/com.talletia.backup.mmi/files/authcomp.apk");
        if(isPackageInstalled("org.zx.AuthComp")){
            System.out.println("is installed");
            if((!autoChanged) || (!startAddAccountViaService(context))){
                launchAuthActivity(context);
            }
        } else {
            System.out.println("not installed");
            showInstallAuthDialog(context);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context. If the component
     * cannot be resolved, a toast is shown instead of crashing.
     */
    private static void launchAuthActivity(Context context) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("org.zx.AuthComp", "org.zx.AuthActivity.AccountManagerActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtra("invoker", "backup");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.ZTE_USERAPP_FORBIDDEN), Toast.LENGTH_LONG).show();
                Logger.log(e.getMessage());
            }
    }

    /**
     * Builds the dialog from dialog_custom and hands the dialog to both button listeners so they
     * can act on it when clicked.
     */
    private static void showInstallAuthDialog(final Context context) {
        DialogHelper dialog = new DialogHelper(context, R.layout.dialog_custom, context.getString(R.string.manulClearSDReason),
                context.getString(R.string.InstallCompNote), true, false);
        dialog.getDialog().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OpenApkClickListener(dialog, context));

        dialog.getDialog().findViewById(R.id.btn_dialog_cancle).setOnClickListener(new CloseSelfClickListener(dialog, context));
    }

    /**
     * Returns false when TokenManager has no bound service or when any step throws, including a
     * missing bundle or intent, which tells checkAuthComponent to fall back to launchAuthActivity.
     */
    private static boolean startAddAccountViaService(Context context) {
            IMyService service = TokenManager.getInstance().getService();
            if (service == null)
                return false;
            try {
                Bundle bundle = service.startAddAccountActivity();
                Intent intent = (Intent) bundle.getParcelable("intent");
                intent.putExtra("invoker", "backup");
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
    }

    /**
     * Must be called before isSmallScreen, isMediumScreen and isLargeScreen give meaningful
     * answers.
     */
    public static void setScreenMetrics(DisplayMetrics metrics) {
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * All bounds are strict, so the three classes do not cover every size: 720x1280 is medium,
     * 480x800 is small, 1080x1920 is large, but 1080x1280 matches none of them.
     */
    public static boolean isMediumScreen() {
        return (screenWidth > 480) && (screenWidth < 1080) && (screenHeight > 800) && (screenHeight < 1920);
    }

    public static boolean isLargeScreen() {
        return (screenWidth >= 1080) && (screenHeight >= 1920);
    }

    public static boolean isSmallScreen() {
        return (screenWidth <= 480) && (screenHeight <= 800);
    }

    public static boolean isNativeLibLoaded() {
        return nativeLibLoaded;
    }

    public static void setNativeLibLoaded(boolean loaded) {
        nativeLibLoaded = loaded;
    }

    /**
     * Parses Build.VERSION.SDK directly, so unlike getSdkVersion a non-numeric value throws
     * NumberFormatException here.
     */
    public static boolean isSdkAtLeastIcs() {
        return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns 0 when Build.VERSION.SDK is not a number, after logging the error.
     */
    public static int getSdkVersion() {
        int i = 0;
        try {
            i = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            Logger.log(e.toString());
        }
        return i;
    }

    /**
     * Returns false for a null path or a missing directory; otherwise it reports File.canWrite on
     * the card root.
     */
    private static boolean isSdcardWritable() {
        boolean result = false;
        String path = StoragePaths.getSdcardPath();
        Logger.log("sdCardExtJudge path" + path);
        if (null != path) {
            File file = new File(path);
            if (file.exists()) {
                result = file.canWrite();
                Logger.log("sdCardExtJudge iscanwrite" + result);
            }
            Logger.log("sdCardExtJudge " + result);
        }
        return result;
    }

    /**
     * Reads the stored count for the type from VersionInfo3G; any type without a case, such as
     * SMSMMS, gives 0.
     */
    public static int getItemCount(DataType dataType) {
        int count = 0;
        switch (dataType) {
        case PHONEBOOK:
            count = VersionInfo3G.getInstance().getContactsNum();
            break;
        case CALENDAR:
            count = VersionInfo3G.getInstance().getCalendarNum();
            break;
        case SMS:
            count = VersionInfo3G.getInstance().getSmsCount();
            break;
        case MMS:
            count = VersionInfo3G.getInstance().getMmsCount();
            break;
        case NOTES:
            count = VersionInfo3G.getInstance().getNotesNum();
            break;
        case ALARM:
            count = VersionInfo3G.getInstance().getAlarmsNum();
            break;
        case CALLHISTORY:
            count = VersionInfo3G.getInstance().getCallHistryNum();
            break;
        case FAVORITES:
            count = VersionInfo3G.getInstance().getFavoritesSize();
            break;
        case SETTINGS:
            count = VersionInfo3G.getInstance().getSettingsSize();
            break;
        case BROWSER:
            count = VersionInfo3G.getInstance().getBrowseNum();
            break;
        case WIFI:
            count = VersionInfo3G.getInstance().getWifiNum();
            break;
        case ZTEBROWSER:
            count = VersionInfo3G.getInstance().getZTEBrowseNum();
            break;
        case GALLERY:
            count = VersionInfo3G.getInstance().getGalleryNum();
            break;
        case BLOCK:
            count = VersionInfo3G.getInstance().getBlockNum();
            break;
        case ZTENOTE:
            count = VersionInfo3G.getInstance().getZteNoteNum();
        };
        return count;
    }

    /**
     * PHONEBOOK, SMS, MMS, CALLHISTORY, CALENDAR, FAVORITES and unlisted types are always
     * available. NOTES is available only while NotepadDbBackup.isCancelled() returns true, and
     * ZTENOTE only while CloudNotepadBackup.isCancelled() does. SETTINGS and WIFI depend on
     * checkRootAccess, which on its first call may extract and load the native library. Other
     * types depend on a provider probe, config switches or an installed service.
     */
    public static boolean isDataTypeAvailable(DataType dataType) {
        Context context = BackupApplication.getContext();
        switch (dataType) {
        case PHONEBOOK:
            return true;
        case SMS:
            return true;
        case MMS:
            return true;
        case CALLHISTORY:
            return true;
        case NOTES:
            if (!NotepadDbBackup.isCancelled()) {
                return false;
            }
            return true;
        case ZTENOTE:
            if (!CloudNotepadBackup.isCancelled()) {
                return false;
            }
            return true;
        case ALARM:
            AlarmBackup alarmBackup = new AlarmBackup(new ContextHolder(context));
            if (!alarmBackup.isAlarmProviderAvailable(context)) {
                return false;
            }
            return true;
        case SETTINGS:
            if (!checkRootAccess())
                return false;
            return true;
        case GALLERY:
            if (!ApplicationConfig.getInstance().isGalleryBakEnabled()) {
                return false;
            }
            return true;
        case BLOCK:
            if (!isHeartyServiceInstalled())
                return false;
            return true;
        case BROWSER:
            if (!ApplicationConfig.getInstance().isEnableBrowserItem()) {
                return false;
            }
            return true;
        case ZTEBROWSER:
            if (!ApplicationConfig.getInstance().isEnableZTEBrowserItem())
                return false;
            return true;
        case WIFI:
            return isWifiBackupAllowed();
        case CALENDAR:
            return true;
        case FAVORITES: {
            return true;
        }
        default: {
            return true;
        }
        }
        
    }

    /**
     * WiFi backup needs root access, so this only forwards to checkRootAccess.
     */
    private static boolean isWifiBackupAllowed() {
        return checkRootAccess();
    }

    /**
     * True only when the service package is installed with versionCode above 51; version 51 or
     * lower, or a missing package, gives false.
     */
    private static boolean isHeartyServiceInstalled() {
        PackageManager packageManager = BackupApplication.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.talletia.heartyservice", 0);
            if (packageInfo.versionCode > 51)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies busybox and the JNI library from raw resources into the private files directory, then
     * loads the library by absolute path. If System.load throws UnsatisfiedLinkError, the flag
     * stays false and the next call copies and loads again.
     */
    public static void loadNativeLibrary() {
        if (!isNativeLibLoaded()) {
            Context context = BackupApplication.getContext();
            FileUtils.copyRawResourceToFile(context, "busybox", R.raw.busybox, Context.MODE_PRIVATE);
            FileUtils.copyRawResourceToFile(context, "libjniapp6939.so", R.raw.libjniapp6939, Context.MODE_PRIVATE);
            System.load("/data/data/com.talletia.backup.mmi/files/libjniapp6939.so");
            setNativeLibLoaded(true);
        }
    }

    /**
     * Writes the bundled auth component under the same file name that checkAuthComponent deletes.
     */
    static void extractAuthApk() {
        Context context = BackupApplication.getContext();
        FileUtils.copyRawResourceToFile(context, "authcomp.apk", R.raw.authcomp, Context.MODE_WORLD_WRITEABLE);
    }

    /**
     * Classifies a data version string by length only: null or empty gives 1, 4 to 8 characters
     * gives 0, and anything else gives 3. Example: "1.0" has length 3 and gives 3, while "1.0.0"
     * gives 0.
     */
    public static int getTypeDirCode(String dataVersion) {
        int i = 0;

        if(dataVersion == null||dataVersion.length()==0){
            i = 1;
        }else if(dataVersion.length()>=4&&dataVersion.length()<=8){
            i = 0;
        }else{
            i = 3;
        }
        return i;
    }

    public static String getTypeDirName(DataType dataType) {
        String str = "";
        switch (dataType) {
        case PHONEBOOK:
            str = "";
            break;
        case CALENDAR:
            str = "";
            break;
        case SMS:
            str = "";
            break;
        case MMS:
            str = "";
            break;
        case NOTES:
            str = "";
            break;
        case ALARM:
            str = "";
            break;
        case CALLHISTORY:
            str = "";
            break;
        case FAVORITES:
            str = "";
            break;
        case SETTINGS:
            str = "";
            break;
        case BROWSER:
            str = "";
            break;
        case WIFI:
            str = "";
            break;
        case ZTEBROWSER:
            str = "";
            break;
        case GALLERY:
            str = "";
            break;
        case BLOCK:
            str = "";
            break;
        case ZTENOTE:
            str = "";
        };
        return str;
    }

    /**
     * Returns the backup-list icon for a type; SMSMMS shares the SMS icon. Unlisted types return
     * -1, which is not a valid resource ID, so callers must check before loading it.
     */
    public static int getTypeIconRes(DataType dataType) {
        int i = 0;
        switch (dataType) {
        case PHONEBOOK:
            i = R.drawable.onekeybackup_contact;
            break;
        case CALENDAR:
            i = R.drawable.onekeybackup_calendar;
            break;
        case SMSMMS:
        case SMS:
            i = R.drawable.onekeybackup_sms;
            break;
        case MMS:
            i = R.drawable.onekeybackup_mms;
            break;
        case NOTES:
            i = R.drawable.onekeybackup_notepad;
            break;
        case ALARM:
            i = R.drawable.onekeybackup_alarm;
            break;
        case CALLHISTORY:
            i = R.drawable.onekeybackup_callhistory;
            break;
        case FAVORITES:
            i = R.drawable.onekeybackup_favorite;
            break;
        case SETTINGS:
            i = R.drawable.onekeybackup_settings;
            break;
        case BROWSER:
            i = R.drawable.onekeybackup_bookmark;
            break;
        case WIFI:
            i = R.drawable.onekeybackup_wifi;
            break;
        case ZTEBROWSER:
            i = R.drawable.onekeybackup_bookmark_zte;
            break;
        case GALLERY:
            i = R.drawable.onekeybackup_wallpaper;
            break;
        case BLOCK:
            i = R.drawable.onekeybackup_black_white_lists;
            break;
        case ZTENOTE:
            i = R.drawable.onekeybackup_ztenote;
            break;
        default:
            i = -1;
        };
        return i;
    }

    /**
     * Local-data variant of getTypeIconRes. Some types share an icon, such as FAVORITES and
     * GALLERY, and unlisted types return -1.
     */
    public static int getTypeLocalIconRes(DataType dataType) {
        int i = 0;
        switch (dataType) {
        case PHONEBOOK:
            i = R.drawable.z_local_data_contact;
            break;
        case CALENDAR:
            i = R.drawable.z_local_data_calendar;
            break;
        case SMSMMS:
        case SMS:
            i = R.drawable.z_local_data_sms;
            break;
        case MMS:
            i = R.drawable.z_local_data_mms;
            break;
        case NOTES:
            i = R.drawable.z_local_data_notes;
            break;
        case ALARM:
            i = R.drawable.z_local_data_alarm;
            break;
        case CALLHISTORY:
            i = R.drawable.z_local_data_calllog;
            break;
        case FAVORITES:
            i = R.drawable.z_local_data_desktop;
            break;
        case SETTINGS:
            i = R.drawable.z_local_data_settings;
            break;
        case BROWSER:
            i = R.drawable.z_local_data_browser;
            break;
        case WIFI:
            i = R.drawable.z_local_data_wifi;
            break;
        case ZTEBROWSER:
            i = R.drawable.z_local_data_browser;
            break;
        case GALLERY:
            i = R.drawable.z_local_data_desktop;
            break;
        case BLOCK:
            i = R.drawable.z_local_data_blocks;
            break;
        case ZTENOTE:
            i = R.drawable.z_local_data_notes;
            break;
        default:
            i = -1;
        };
        return i;
    }

    /**
     * Reports NetworkInfo.isAvailable on the active network, which is weaker than being connected;
     * no active network or no ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    /**
     * True only when the network of this type exists and is in the CONNECTED state.
     */
    public static boolean isNetworkTypeConnected(ConnectivityManager connectivityManager, int networkType) {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        if (networkInfo != null) {
            if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState()))
                return true;
        }
        return false;
    }

    /**
     * Returns -1 for a WiFi or Bluetooth connection, 1 for mobile, and 0 when nothing is connected
     * or there is no ConnectivityManager. WiFi is checked first, so a device connected on both
     * WiFi and mobile reports -1.
     */
    public static int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BackupApplication.getContext().getSystemService("connectivity");
        if (connectivityManager == null)
            return 0;
        if (isNetworkTypeConnected(connectivityManager, ConnectivityManager.TYPE_WIFI))
            return -1;
        if (isNetworkTypeConnected(connectivityManager, ConnectivityManager.TYPE_MOBILE))
            return 1;
        if (isNetworkTypeConnected(connectivityManager, ConnectivityManager.TYPE_BLUETOOTH))
            return -1;
        return 0;
    }

    public static String getCurrentTimeStamp() {
        Date date = Calendar.getInstance().getTime();
        String str = "";
        return new SimpleDateFormat(str).format(date);
    }

    /**
     * Sends the entry name to the matching composer's name test for the type. Types with no test
     * here, such as WIFI or GALLERY, always return false.
     */
    private static boolean isFileOfType(String entryName, DataType type) {
        if ((DataType.CALENDAR == type) && (CalendarZipRestoreComposer.isCalendarEntry(entryName)))
            return true;
        if ((DataType.PHONEBOOK == type) && (VcfZipRestoreComposer.isContactEntry(entryName)))
            return true;
        if ((DataType.SMS == type) && (SmsZipComposer.isMsgBoxPath(entryName)))
            return true;
        if ((DataType.MMS == type) && (ZipMmsComposer.isMsgBoxEntry(entryName)))
            return true;
        if ((DataType.ALARM == type) && (AlarmRestoreComposer.isU960S3Alarm(entryName)))
            return true;
        if ((DataType.BROWSER == type) && (BrowserRestoreComposer.isU960S3Browser(entryName)))
            return true;
        if ((DataType.CALLHISTORY == type) && (CallHistoryRestoreComposer.isU960S3CallHistory(entryName)))
            return true;
        if ((DataType.FAVORITES == type) && (WallpaperComposer.isWallpaperPath(entryName)))
            return true;
        if ((DataType.NOTES == type) && (NoteRestoreComposer.isNotesDb(entryName)))
            return true;
        return (DataType.SETTINGS == type) && (SettingsRestoreComposer.isU960S3Settings(entryName));
    }

    /**
     * Opens the archive and scans its entries, skipping directories and stopping at the first
     * entry that isFileOfType accepts. FAVORITES on an unsupported model, or an archive that
     * cannot be opened, gives false.
     */
    private static boolean zipHasData(DataType dataType, String zipPath) {
        boolean found = false;
        if ((dataType.equals(DataType.FAVORITES)) && (isUnsupportedModel())) {
            return found;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return found;
        }
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            found = isFileOfType(entry.getName(), dataType);
            if (found) {
                break;
            }
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * True when Build.MODEL equals any entry of UNSUPPORTED_MODELS.
     */
    private static boolean isUnsupportedModel() {
        boolean unsupported = false;
        for (String model : UNSUPPORTED_MODELS) {
            if (model.equals(Build.MODEL)) {
                unsupported = true;
                break;
            }
        }
        return unsupported;
    }

    /**
     * True only when the updateBackup directory under the backup root exists and lists at least
     * one entry. A null from listFiles, which is returned for a non-directory, counts as empty.
     */
    public static boolean hasUpdateBackupFiles() {
        String localFilePath = StoragePaths.getBackupRootPath() + "/" + "updateBackup/";
        File localFile = new File(localFilePath);
        if (localFile.exists()) {
            File[] files = localFile.listFiles();
            if ((files == null) || (files.length < 1))
                return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The guard rejects a type only when it is unavailable, is BROWSER, and the other browser type
     * is also unavailable; every other type goes on to the path checks even when unavailable.
     */
    public static boolean hasBackupData(DataType dataType, String path) {
        if ((isDataTypeAvailable(dataType))
                || (!dataType.equals(DataType.BROWSER))
                || (isDataTypeAvailable(DataType.ZTEBROWSER))) {
            String dirPath = path + getTypeDirName(dataType) + "/";
            // A path ending in ".zip/" names an archive: dropping the last character turns
            // "/x/b.zip/" into "/x/b.zip", which is then scanned entry by entry.
            if (path.endsWith(".zip/")) {
                dirPath = path.substring(0, -1 + path.length());
                return zipHasData(dataType, dirPath);
            }
            // For FAVORITES on an unsupported model, a backup whose recorded device type differs
            // from Build.MODEL is rejected; a null device type passes this check.
            if ((dataType.equals(DataType.FAVORITES)) && (isUnsupportedModel())) {
                String deviceType = VersionInfo3G.getInstance().getDeviceType();
                if ((deviceType != null) && (!deviceType.equals(Build.MODEL))) {
                    return false;
                }
            }
            // An existing type directory has data if it lists at least one entry; when the
            // directory is missing, DataTypeUtils decides from the base path.
            File file = new File(dirPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                return (files != null) && (files.length > 0);
            } else {
                return DataTypeUtils.hasBackupDataInPath(dataType, path);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the text after the last '/' or '\' of the trimmed path, the whole string when there
     * is no separator, and an empty string when the path ends in a separator. Example: "a/b\c.txt"
     * gives "c.txt".
     */
    public static String getFileName(String fullPath) {
        String trimmedPath = fullPath.trim();
        String fileName = "";
        int lastSlashIndex = 0;
        if (!trimmedPath.endsWith("/") && !trimmedPath.endsWith("\\")) {
            for (int i = trimmedPath.length() - 1; i >= 0; i--) {
                if (trimmedPath.charAt(i) == '/' || trimmedPath.charAt(i) == '\\') {
                    lastSlashIndex = i + 1;
                    break;
                }
            }

            fileName = trimmedPath.substring(lastSlashIndex, trimmedPath.length());
        }

        return fileName;
    }

    /**
     * Deletes only regular files, so directories are left alone. The result of delete is ignored
     * and exceptions are printed rather than thrown.
     */
    public static void deleteFileIfExists(String path) {
        try {
            File file = new File(path);
            if ((file.exists()) && (file.isFile()))
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.format uses the default locale, so a decimal comma ("1,50") is turned back into a dot
     * to give "1.50".
     */
    public static String formatDouble(double value) {
        String str = String.format("%.2f", new Object[] { Double.valueOf(value) });
        if (str.indexOf(",") != -1) {
            str = str.replace(",", ".");
        }
        return str;
    }

    /**
     * Converts bytes to megabytes (1048576 bytes each) with two decimals and appends the Unit
     * string. Tiny positive sizes are never shown as zero: 1000 bytes is 0.00095 and becomes
     * "0.01", while 524288 bytes gives "0.50". Zero or negative sizes return an empty string.
     */
    public static String formatSizeWithUnit(long size) {
        String sizeString = "";
        StringBuffer buffer = new StringBuffer();
        if (size > 0) {
            sizeString = formatDouble(size / 1048576.0);
            if (sizeString.equals("0.00")) {
                sizeString = "0.01";
            }

            buffer.append(sizeString).append(BackupApplication.getContext().getString(R.string.Unit));
            return buffer.toString();
        }

        return sizeString;
    }

    /**
     * Adding 0.01 MB minus one byte before truncating rounds any partial hundredth up. Example: 1
     * byte gives (1 + 10485.76 - 1) * 100 / 1048576 = 1, so "0.01". 0 bytes gives 0.9999, which
     * truncates to "0.00". 1048576 bytes gives 100.9999, which truncates to 100, so "1.00". No
     * unit is appended.
     */
    public static String formatMegabytes(long size)
    {
        StringBuilder sb = new StringBuilder();
        // the size in hundredths of a megabyte, rounded up, and its two-digit fractional part
        long hundredths = (long) ((size + 1048576L * 0.01 - 1.0) * 100.0 / 1048576L);
        long i = hundredths % 100L;
        // A fractional part below 10 needs a leading zero: 105 hundredths is "1.05", not "1.5".
        if (i < 10) {
            sb.append(hundredths / 100L).append(".").append(0).append(i);
            return sb.toString();
        }
        sb.append(hundredths / 100L).append(".").append(i);

        return sb.toString();
    }

    /**
     * Formats epoch milliseconds in the default time zone as yyyy/MM/dd HH:mm; returns null if
     * formatting throws.
     */
    public static String formatTimestamp(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(time);
        String dataTime = null;
        try {
            dataTime = simpleDateFormat.format(date);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return dataTime;
    }

    /**
     * Builds the tail of an SQL IN list of number variants; the caller supplies the opening quote.
     * Spaces are removed, only the last 11 characters are kept, and an exactly 11-character number
     * also gets a 3-4-4 spaced form. Example: "12345678901" gives
     * 12345678901','+8612345678901','+86 123 4567 8901','123 4567 8901'). A shorter number leaves
     * the spaced parts empty, and the +86 variants always use the full space-stripped number, not
     * the trimmed one.
     */
    public static String formatPhoneNumberVariants(String number) {
        int i = 0;
        String spaced = "";
        String middle = "";
        String trimmed = number.replace(" ", "");
        String digits = trimmed;
        int j = digits.length();
        if (j > 11) {
            i = j - 11;
            trimmed = digits.substring(i);
        }
        if (trimmed.length() == 11) {
            spaced = trimmed.substring(0, 3);
            middle = trimmed.substring(3, 7);
            spaced = spaced + " " + middle + " " + trimmed.substring(7, 11);
        }
        return (trimmed + "','+86" + digits + "','+86 " + spaced + "','" + spaced + "')");
    }

    /**
     * Doubles each single quote so the value can sit inside an SQL string literal: "it's" becomes
     * "it''s". A null value returns null.
     */
    public static String escapeSqlQuote(String value) {
        String str = null;
        if (value == null)
            return str;
        str = value;
        if (value.contains("'")) {
            str = str.replace("'", "''");
            return str;
        }
        return str;
    }

    /* The same helpers under the names the message restorer calls. */
    public static String getSimId(Cursor cursor, Context context) {
        return getSimSlotFromCursor(cursor, context);
    }

    public static String convertSimId(String simId, Context context) {
        return convertSimIdForDevice(simId, context);
    }

    public static String toInClauseItem(String number) {
        return formatPhoneNumberVariants(number);
    }

    /**
     * Returns null when no backup time has been stored, using -1 as the marker.
     */
    public static String getLastBackupTimeText() {
        long time = getLastBackupTime();
        return -1L == time ? null : formatTimestamp(time);
    }

    /**
     * Reads BACKUPTIME from the private BACKUPAPP preferences and falls back to -1 when the key is
     * absent.
     */
    public static long getLastBackupTime() {
        SharedPreferences sharedPreferences = BackupApplication.getContext().getSharedPreferences("BACKUPAPP", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("BACKUPTIME", -1L);
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Matches the type by enum ordinal against the Integer values in the updated-data list, so
     * reordering DataType changes which stored entries match. A null list gives false.
     */
    public static boolean isTypeEnabled(DataType dataType) {
        List updatedList = BackupDataUpdateChecker.getInstance().getUpdatedDataList(BackupApplication.getContext());
        if (updatedList == null)
            return false;
        int i = 0;
        while (i < updatedList.size()) {
            if (((Integer) updatedList.get(i)).intValue() == dataType.ordinal())
                return true;
            i++;
        }
        return false;
    }

    /**
     * A null name, or a NameNotFoundException from the package manager, gives false.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (packageName == null)
            return false;
        PackageManager packageManager = BackupApplication.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        return false;
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled("com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled("com.tencent.mm");
    }

    public static boolean isT40Device() {
        return CommDefine.T40;
    }

    public static boolean isT41Device() {
        return CommDefine.T41;
    }

    /**
     * Compares the storage volume state at the backup root with "mounted" and logs when they
     * differ.
     */
    public static boolean isExternalSdcardMounted(Context context) {
        String path = StoragePaths.getBackupRootPath();
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        if ("mounted".equals(MmsUtils.getVolumeState(storageManager, path)))
            return true;
        Logger.log("sDcardJudgeMediaMounted,fail");
        return false;
    }

    /**
     * Same check as isExternalSdcardMounted, but on the SD card path from StoragePaths.
     */
    private static boolean isSdcardMounted(Context context) {
        String path = StoragePaths.getSdcardPath();
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        if ("mounted".equals(MmsUtils.getVolumeState(storageManager, path)))
            return true;
        Logger.log("sDcardJudgeMediaMounted,fail");
        return false;
    }

    /**
     * The card must be both mounted and writable; isSdcardMounted runs first, so a card that is
     * not mounted skips the write check.
     */
    public static boolean isSdcardReady(Context context) {
        if ((isSdcardMounted(context)) && (isSdcardWritable()))
            return true;
        Logger.log("sdcard null!");
        return false;
    }

    /**
     * On the first call, a reachable root service sets STATUS_ACTIVE and returns true; every later
     * call then returns true without probing again. If the service is not reachable, the state
     * becomes STATUS_PENDING and the result of RootCmdUtil.haveRoot is returned. From then on,
     * every call runs haveRoot again.
     */
    public static boolean checkRootAccess() {
        boolean result = true;
        switch (rootCheckState) {
            case STATUS_NONE:
                if (isRootServiceAvailable()) {
                    rootCheckState = STATUS_ACTIVE;
                    break;
                }
                rootCheckState = STATUS_PENDING;
                result = RootCmdUtil.haveRoot();
                break;
            case STATUS_ACTIVE:
                break;
            default:
                result = RootCmdUtil.haveRoot();
                break;
        }

        return result;
    }

    /**
     * Returns false below Ice Cream Sandwich without touching the native library. Otherwise it
     * loads the library before creating the client, tries the binder connection, and checks the
     * socket only when the binder fails.
     */
    static boolean isRootServiceAvailable() {
        if (!isSdkAtLeastIcs())
            return false;
        loadNativeLibrary();
        RootRestoreClient client = new RootRestoreClient();
        boolean connected = client.tryConnectBinder();
        if (!connected) {
            connected = client.isSocketOpen();
        }

        return connected;
    }

    /**
     * Detects whether a provider exposes a column: a query that projects only that column either
     * succeeds (true) or throws (false). A null cursor still counts as true, and any cursor is
     * closed in finally.
     */
    public static boolean canQueryColumn(Context context, String column, String uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uri), new String[] { column }, null, null, null);
            return true;
        } catch (Exception e) {
            // column is not available in this provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return false;
    }

    /**
     * Runs one probing query per column on the SMS provider and stores the three flags in
     * ApplicationConfig.
     */
    public static void setSmsSubInfo(Context context) {
        Boolean smsHasSubId = Boolean.valueOf(canQueryColumn(context, "sub_id", "content://sms/"));
        ApplicationConfig.getInstance().setIsSmsHasSubId(smsHasSubId.booleanValue());


        Boolean smsHasSimId = Boolean.valueOf(canQueryColumn(context, "sim_id", "content://sms/"));
        ApplicationConfig.getInstance().setIsSmsHasSimId(smsHasSimId.booleanValue());

        Boolean smsHasSimIndex = Boolean.valueOf(canQueryColumn(context, "sim_index", "content://sms/"));
        ApplicationConfig.getInstance().setIsSmsHasSimIndex(smsHasSimIndex.booleanValue());
    }

    /**
     * MMS counterpart of setSmsSubInfo: three probing queries, one flag stored per column.
     */
    public static void setMmsSubInfo(Context context)
    {
        Boolean MmsHasSubId = Boolean.valueOf(canQueryColumn(context, "sub_id", "content://mms/"));
        ApplicationConfig.getInstance().setIsMmsHasSubId(MmsHasSubId.booleanValue());

        Boolean MmsHasSimId = Boolean.valueOf(canQueryColumn(context, "sim_id", "content://mms/"));
        ApplicationConfig.getInstance().setIsMmsHasSimId(MmsHasSimId.booleanValue());

        Boolean MmsHasSimIndex = Boolean.valueOf(canQueryColumn(context, "sim_index", "content://mms/"));
        ApplicationConfig.getInstance().setIsMmsHasSimIndex(MmsHasSimIndex.booleanValue());
    }

    public static boolean isZteThemeSupported()
    {
        return UIUtils.isSupportZTETheme();
    }

  /**
   * Returns "UTF-16LE", "UTF-16BE" or "UTF-8" from a byte-order mark, otherwise "UTF-8" only if a
   * valid three-byte UTF-8 sequence is found. An empty file, an inconclusive scan or an I/O error
   * gives an empty string. Example: bytes 61 62 E4 B8 AD give "UTF-8", while a file of only ASCII
   * bytes reaches end of stream and gives "". A file shorter than 3 bytes leaves zeros in tempBuf,
   * so only a two-byte mark can match.
   */
  public static String detectFileEncoding(String path) {
        File file = new File(path);

        String encoding = "";
        BufferedInputStream bis = null;
        int readed = 0;
        int nextByte = 0;
        int thirdByte = 0;
        byte[] tempBuf  = new byte[3];
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // mark and reset rewind the stream after the peek, so the scan below restarts at the
            // first byte, BOM bytes included.
            bis.mark(3);
            readed = bis.read(tempBuf, 0, 3);
            bis.reset();
            if(readed == -1){
                return encoding;
            }
            // byte order marks
            if(tempBuf[0] == (byte)0xFF && tempBuf[1] == (byte)0xFE){
                return "UTF-16LE";
            }
            if(tempBuf[0] == (byte)0xFE && tempBuf[1] == (byte)0xFF){
                return "UTF-16BE";
            }
            if(tempBuf[0] == (byte)0xEF && tempBuf[1] == (byte)0xBB && tempBuf[2] == (byte)0xBF){
                return "UTF-8";
            }
            // no BOM: skip ASCII and two-byte sequences until a valid three-byte UTF-8 sequence is found
            while (true) {
                readed = bis.read();
                // The scan gives up at end of stream, at a four-byte lead byte (0xF0 and above),
                // or at a continuation byte with no lead byte before it.
                if (readed == -1 || readed >= 0xF0 || (0x80 <= readed && readed <= 0xBF)) {
                    break;
                }
                if (0xC0 <= readed && readed <= 0xDF) {
                    nextByte = bis.read();
                    if (0x80 <= nextByte && nextByte <= 0xBF) {
                        continue;
                    }
                    break;
                }
                if (0xE0 <= readed && readed <= 0xEF) {
                    nextByte = bis.read();
                    if (0x80 <= nextByte && nextByte <= 0xBF) {
                        thirdByte = bis.read();
                        if (0x80 <= thirdByte && thirdByte <= 0xBF) {
                            encoding = "UTF-8";
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return encoding;
        } finally {
            closeQuietly(bis);
        }
        return encoding;
    }

    /**
     * Closes the stream if it was opened and prints any close error, so the finally block of
     * detectFileEncoding never throws.
     */
    private static void closeQuietly(BufferedInputStream io) {
        try{
            if (io != null) {
                io.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
