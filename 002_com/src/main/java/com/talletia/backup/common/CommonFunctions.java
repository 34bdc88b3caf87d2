/*
 * Static helpers for the backup app: they decide which data types this device can back up or
 * restore, map each DataType to its folder, file name, label, icon and item count, and check
 * storage, network, accounts and installed packages. A backup folder goes through encodeData,
 * which zips it, encrypts the zip via AesCrypto with a 16-character key padded from the password,
 * and deletes the plain zip; decodeData reverses this into a temp.zip and unzips it. Restore
 * checks run through isRestoreFileValid, which looks either inside a zip archive or at a per-type
 * folder built from getFolderFileByDataType. Process-wide static state is shared by every caller:
 * the socket probe result computed once at class load, the busybox-copied flag, and screen metrics
 * that setAppMetrics must fill before the density checks mean anything. The rest maps SIM slots
 * and ids for messages, validates file names and passwords with toasts, and guesses a text file's
 * charset.
 */
package com.talletia.backup.common;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.archive.AesCrypto;
import com.talletia.backup.cloudbackup.archive.ZipHelper;
import com.talletia.backup.cloudbackup.userinfo.UserInfoHelper;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.alarm.AlarmRestoreComposer;
import com.talletia.backup.composer.browser.BrowserRestoreComposer;
import com.talletia.backup.composer.calendar.CalendarU960S3RestoreCpmposer;
import com.talletia.backup.composer.callhistory.CallHistoryRestoreComposer;
import com.talletia.backup.composer.contact.ContactU960S3RestoreComposer;
import com.talletia.backup.composer.favorites.FavoritesRestoreComposer;
import com.talletia.backup.composer.mmspdu.MmsPduRestoreComposer;
import com.talletia.backup.composer.notepad.NotepadRestoreComposer;
import com.talletia.backup.composer.settings.SettingsRestoreComposer;
import com.talletia.backup.composer.sms.SmsU960S3RestoreComposer;
import com.talletia.backup.format.db.AlarmDBBackup;
import com.talletia.backup.format.db.NotepadDBBackup;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.RootCmdUtil;
import com.talletia.backup.service.RootRestoreClient;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.DataRestoreFileInfo;
import com.talletia.backup.utils.HanziToPinyin;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.backup.presenter.FillFileInfoPresenter;
import com.talletia.backup.view_blueBG.LauncherActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.zx.AuthComp.IMyService;

/**
 * Holds no instance state; the static fields below are shared process-wide and read and written
 * without synchronization.
 */
public class CommonFunctions implements BaseColumns {

    public static final String EXCHANGE_TYPE = "org.zx.authenticator.ztecloud";

    /**
     * Answers whether a data type is offered on this device; types without a case fall to default
     * and are always supported. BROWSER returns early, and every other case only flips result from
     * false to true when its condition holds.
     */
    public static boolean isSupportDataType(DataType ty) {
        boolean result = false;
        Context context = BackupApplication.getContext();
        switch (ty) {
            case NOTES:
                result = NotepadDBBackup.isSupport();
                break;
            case ALARM:
                // AlarmDBBackup needs a Composer to be built, so a throwaway anonymous one is made
                // whose methods do nothing useful; only its context is used here.
                Composer alarmComposer = new Composer(context) {

                    @Override
                    public int compose() {
                        return 0;
                    }

                    @Override
                    public boolean init() {
                        return false;
                    }

                    @Override
                    public String getFolderDir() {
                        return null;
                    }
                };
                AlarmDBBackup alarmDBBackup = new AlarmDBBackup(alarmComposer);
                // The alarm check is a runtime probe against the device, unlike the config-flag
                // checks used for GALLERY and BLOCK.
                if (!alarmDBBackup.isSouport(context)) {
                    break;
                }
                result = true;
                break;
            case SETTINGS:
                // Settings need either the local socket seen at class load or root access, because
                // isBSocket6939IsListen accepts either.
                if (!isBSocket6939IsListen()) {
                    break;
                }
                result = true;
                break;
            case GALLERY:
                if (!ApplicationConfig.getInstance().isGalleryBakEnabled()) {
                    break;
                }
                result = true;
                break;
            case BLOCK:
                // Blocking data needs both the config flag and the helper service package at a
                // high enough version, checked by isHandServiceOK.
                if (!(ApplicationConfig.getInstance().isBlockBakEnabled() && isHandServiceOK())) {
                    break;
                }
                result = true;
                break;
            case BROWSER:
                // Returns directly, so this answer rests only on the config item and skips any
                // runtime probe.
                return ApplicationConfig.getInstance().isEnableBrowserItem();
            case ZTEBROWSER:
                // The other browser type needs two separate config flags, the backup switch and
                // the visible item, both true.
                if (!(ApplicationConfig.getInstance().isZTEBrowserBakEnabled() && ApplicationConfig.getInstance()
                        .isEnableZTEBrowserItem())) {
                    break;
                }
                result = true;
                break;
            // Contacts, messages, calendar, call history, favorites and any other type reach here
            // and are always treated as supported.
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Reports false when the helper service package is not installed, and otherwise only when its
     * versionCode is above 51.
     */
    private static boolean isHandServiceOK() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BackupApplication.getContext().getPackageManager()
                    .getPackageInfo("com.talletia.heartyservice", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        int versionCode = packageInfo.versionCode;
        // Worked case: versionCode 52 passes, 51 fails, so the first accepted build is 52.
        if (versionCode > 51) {
            return true;
        }
        return false;
    }

    /**
     * Returns the path of the encrypted archive beside dirPath, or null on any failure. For
     * dirPath "/sd/backup/x" it writes "/sd/backup/x.zip", encrypts that to
     * "/sd/backup/x.zip.crypt", deletes the zip and returns the .crypt path.
     */
    public static String encodeData(Context context, String dirPath, String password) {
        if (dirPath == null) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        String filePath = null;
        String zipFilePath = dirPath + ".zip";
        String cryptFilePath = dirPath + ".zip.crypt";

        // zip原始文件
        ZipHelper zip = new ZipHelper();

        String ends = "PLACEHOLDER_KEY";

        // 密码需要扩成16位，用前面几个字节
        String s = (password + ends + ends).substring(0, 16);
        try {
            // The key is 16 characters, not bytes: a 6-character password keeps its 6 characters
            // plus 10 from the suffix, while a 20-character one is cut to its first 16, so two
            // passwords sharing those 16 give the same key. Non-ASCII characters encode to several
            // UTF-8 bytes and lengthen the key.
            byte[] key = s.getBytes("utf-8");
            // Zipping must finish before encryption, since AesCrypto reads the finished zip file
            // as its input.
            zip.zipDirectoryPath(dirPath, zipFilePath);

            // 对zip进行加密
            AesCrypto.encryptFile(zipFilePath, cryptFilePath, key);
        } catch (IOException e) {
            // On failure null is returned before the cleanup below runs, so the intermediate zip
            // is left in place.
            Log.v("encodeData", String.valueOf(e.getMessage()));
            return filePath;
        } catch (Exception ex) {
            Log.v("encodeData", ex.getMessage());
            return filePath;
        }

        // The result is set only after both zip and encrypt succeeded, so callers can treat a
        // non-null value as a complete archive.
        filePath = cryptFilePath;

        // 删除中间的zip文件
        File file = new File(zipFilePath);
        // Removing the plain zip leaves only the encrypted archive next to the source folder; the
        // delete result is only logged.
        if (file.exists()) {
            boolean bDel = file.delete();
            Logging.i("bDel:" + bDel);
        }
        return filePath;
    }

    /**
     * filePath is the archive path without its suffix, matching what encodeData received as
     * dirPath. Decryption writes outPath/temp.zip, which is then unzipped into outPath itself; a
     * failed decrypt raises IOException instead of returning null.
     */
    public static String decodeData(String filePath, String password, String outPath) throws IOException {
        if ((filePath == null) || (outPath == null)) {
            throw new IllegalArgumentException("dirPath must not be null.");
        }

        // Worked case: filePath "/sd/backup/x" with outPath "/sd/tmp" reads
        // "/sd/backup/x.zip.crypt" and writes "/sd/tmp/temp.zip".
        String srcFilePath = filePath + ".zip.crypt";
        String zipFilePath = outPath + "/temp.zip";
        Log.v("decodeData", "zipFilePath=" + zipFilePath);

        String ends = "PLACEHOLDER_KEY";

        // 密码需要扩成16位，用前面几个字节
        String strKey = (password + ends + ends).substring(0, 16);

        byte[] key = strKey.getBytes(Charset.defaultCharset());

        // 对源文件进行解密，生成zip文件
        boolean bRet = AesCrypto.decryptFile(srcFilePath, zipFilePath, key);
        // Checked before unzipping so a wrong password never reaches the unzip step with garbage
        // data.
        if (!bRet) {
            throw new IOException("AES decrypt failed.");
        }

        // unzip解密后的zip文件
        ZipHelper zip = new ZipHelper();
        zip.unzip(zipFilePath, outPath);
        Log.v("decodeData", "uzipDir: " + outPath);

        return outPath;

    }

    /**
     * Joins the four fields with semicolons in a fixed order; "a", "b", "7", "1" gives "a;b;7;1".
     * Null fields appear as the text "null".
     */
    public static String socketCommand(String src, String des, String uid, String flag) {
        String command = src + ";" + des + ";" + uid + ";" + flag;
        return command;
    }

    /**
     * Evaluated once, when the class is first loaded, so the probe runs at most once per process
     * and later changes to the socket are not seen through this field.
     */
    static final boolean bSocket6939IsListen = socket6939IsListen();

    /**
     * Opens a client and asks only whether its socket is open; the result seeds
     * bSocket6939IsListen.
     */
    static boolean socket6939IsListen() {
        boolean bHasRoot = false;
        // 初始化socket
        RootRestoreClient rc = new RootRestoreClient();
        // test sokcet port cmd is ok?
        bHasRoot = rc.isSocketOpen();

        return bHasRoot;
    }

    /**
     * 
     * 判断是否有存储设备(SD卡)
     * @return
     */
    public static boolean isDcardJudgeMediaMounted(Context context) {
        // Resolves the external card path from LauncherActivity, then asks StorageManager for that
        // volume's state; only MEDIA_MOUNTED counts as present.
        String sdPath = LauncherActivity.getSDExtCardName(context);
        String state = null;
        StorageManager sStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        LauncherActivity.getSdCardVolume(sStorageManager);
        state = sStorageManager.getVolumeState(sdPath);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        Logging.d("sDcardJudgeMediaMounted,fail");

        return false;
    }

    /**
     * 
     * 判断存储设备(sdcard)状态
     * @return
     */
    public static boolean sDcardJudge(Context context) {
        // Both conditions must hold: the card volume is mounted and the configured card path
        // exists and is writable.
        if (!isDcardJudgeMediaMounted(context) || !sdCardExtJudge()) {
            Logging.d("sdcard null!");
            return false;
        }
        return true;
    }

    /**
     * 
     * 判断外扩拆分卡
     * @return
     */
    static boolean sdCardExtJudge() {
        // False when no card path is configured, when the path does not exist, or when it cannot
        // be written.
        boolean bRet = false;
        String sTcardExtName = ApplicationConfig.getInstance().getSDCardExtName();

        String path = sTcardExtName;
        Logging.d("sdCardExtJudge path" + path);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                bRet = file.canWrite();
                Logging.d("sdCardExtJudge iscanwrite" + bRet);
            }
            Logging.d("sdCardExtJudge " + bRet);
        }

        return bRet;
    }

    public static boolean isBSocket6939IsListen() {
        // True if the socket probe at class load succeeded or root access is available now; the
        // root check runs on every call when the probe failed.
        return bSocket6939IsListen || RootCmdUtil.haveRoot();
    }

    /**
     * 
     * 检查FW版本是否为4.0
     * @return
     */
    public static boolean isPlatForm4_0() {
        // Reads a fixed flag from CommDefine, so the answer does not change while the app runs.
        return CommDefine.T40;
    }

    public static boolean isPlatForm4_1() {
        return CommDefine.T41;
    }

    /**
     * Diagonal size in inches above which isPad reports a tablet.
     */
    private static final int MINPADSCREENINTCH = 7;

    /**
     * 判断当前设备为Pad或者Phone
     * 
     * @param ac
     * @return 为Pad为true，否则为false
     */
    public static boolean isPad(Activity ac) {

        // Computes the diagonal from pixel size and densityDpi. Worked case: 800x1280 at 160 dpi
        // gives 5 and 8 inches, a diagonal of about 9.4, so true; 1080x1920 at 480 dpi gives about
        // 4.6, so false.
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenX = dm.widthPixels;
        int screenY = dm.heightPixels;
        int dpi = dm.densityDpi;

        // Both sides use the same densityDpi, so horizontal and vertical density are treated as
        // equal.
        float xInches = (float) screenX / dpi;
        float yInches = (float) screenY / dpi;
        double screenInches = Math.sqrt(xInches * xInches + yInches * yInches);

        if (screenInches > MINPADSCREENINTCH) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkResotreIsEnabled(Context context) {
        // Restore is offered when either a local backup can be read from the card or a cloud
        // account is logged in.
        return (checkTRestoreIsEnabled(context) || checkAccountIsLogin(context));
    }

    public static boolean checkTRestoreIsEnabled(Context context) {
        // Card availability is checked first so no file lookup runs when there is no card.
        if (!checkSDCardIsEnabled(context)) {
            return false;
        }

        return checkRestoreDataIsExisted(context);
    }

    public static boolean checkRestoreDataIsExisted(Context context) {
        boolean result = false;
        result = DataRestoreFileInfo.getInstance().isExistRestoreDataFile(context);

        return result;
    }

    public static boolean checkAccountIsLogin(Context context) {
        return UserInfoHelper.getInstance().verifyUserinfoAvailable(context);
    }

    public static boolean checkSDCardIsEnabled(Context context) {
        return sDcardJudge(context);
    }

    public static String[] getFolderName() {
        // A new array is built on each call, so callers may change it without affecting others;
        // the names match those returned by getFolderFileByDataType for the same types.
        String[] item = { "Contact", "Sms", "Mms",
                "Calendar", "CallHistory", "Browser",
                "Setting", "Alarm", "Note",
                "Desktop", "ZTEBrowser" };
        return item;
    }

    /**
     * Table of SIM records queried by the slot and id lookups near the end of the class.
     */
    private static final Uri SIMINFO_CONTENT_URI = Uri.parse("content://telephony/siminfo");

    public static long getSdCardAvailLongSpace() {

        long availSpace = 0;
        // Returns 0 unless primary external storage is mounted. The configured card name is used
        // when set; otherwise ApplicationConfig.getExtCardName supplies it and it is stored back
        // for later calls.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sTcardExtName = ApplicationConfig.getInstance().getSDCardExtName();
            if (sTcardExtName == null) {
                sTcardExtName = ApplicationConfig.getExtCardName();
                ApplicationConfig.getInstance().setExtCardName(sTcardExtName);
            }

            File SDFile = new File(sTcardExtName);
            String path = SDFile.getAbsolutePath();
            StatFs statfs = null;

            try {
                statfs = new StatFs(path);
                long blocSize = statfs.getBlockSize();
                long availaBlock = statfs.getAvailableBlocks();
                // Worked case: 1,000 free blocks of 4,096 bytes give 4,096,000 bytes; both values
                // are longs, so large cards do not overflow int.
                availSpace = availaBlock * blocSize;
            } catch (IllegalArgumentException e) {
                Log.e("SDPath", "SDFile.getPath()=" + path);
            }
        }
        return availSpace;
    }

    public static int temp_position = 0;

    /**
     * Shows an install prompt. OK copies the bundled package out of the raw resources, makes it
     * readable with chmod 644 and hands it to the system installer; Cancel only closes the dialog.
     */
    protected static void installAPKdialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.InstallCompNote).toString());

        builder.setTitle(context.getString(R.string.manulClearSDReason).toString());

        builder.setPositiveButton(context.getString(R.string.OK).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The copy must finish before the installer intent starts, since the installer
                // reads the file by path.
                loadAuthCompApk();
                Intent i = new Intent(Intent.ACTION_VIEW);
                String filePath = "/data/data/com.talletia.backup.mmi/files/authcomp.apk";
                try{
                    // runtime.exec is not waited on, so the permission change may still be running
                    // when the installer opens.
                    String command = "chmod 644 " + filePath;
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec(command);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The fixed path must match the files directory written by loadAuthCompApk and
                // removed by delAuthCompApk.
                i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                context.startActivity(i);
            }

        });

        builder.setNegativeButton(context.getString(R.string.CANCLE).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Always deletes a leftover install package first. If the account package is missing it offers
     * to install it; otherwise it opens the add-account screen when isLogIn is true, falling back
     * to the account manager screen when that fails.
     */
    public static void prepareAuthEnvir(Context context, boolean isLogIn) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("org.zx.AuthComp", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        delAuthCompApk();
        if (packageInfo == null) {
            System.out.println("not installed");
            installAPKdialog(context);
        } else {
            System.out.println("is installed");
            // With isLogIn false the login attempt is skipped and the account manager screen opens
            // directly.
            if (isLogIn) {
                if (!startLogInActivity(context)) {
                    startZteAuthComp(context);
                }
            } else {
                startZteAuthComp(context);
            }
        }
    }

    /**
     * Launches the account app's manager activity in a new task, tagged with the invoker extra; if
     * the activity cannot be found a long toast is shown instead of an exception.
     */
    private static void startZteAuthComp(Context context) {
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName comp = new ComponentName("org.zx.AuthComp",
                "org.zx.AuthActivity.AccountManagerActivity");
        mIntent.setComponent(comp);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.putExtra("invoker", "backup");
        try {
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.ZTE_USERAPP_FORBIDDEN),
                    Toast.LENGTH_LONG).show();
            Logging.d(e.getMessage());
        }
    }

    /**
     * Returns true only when the bound account service exists and returns a bundle whose intent
     * could be started. Any exception, such as a missing bundle or intent, is caught and gives
     * false, letting prepareAuthEnvir fall back.
     */
    private static boolean startLogInActivity(Context context) {
        boolean result = false;
        IMyService myService = CBZteAccountStatus.getInstance().getService();
        if (myService != null) {
            try {
                Bundle mapInfo = myService.startAddAccountActivity();
                // The service supplies the intent, and the invoker extra is added before starting
                // it, as startZteAuthComp does.
                Intent intent = (Intent) mapInfo.getParcelable("intent");
                intent.putExtra("invoker", "backup");
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies the busybox binary to private files once per process. The flag is set only when the
     * file exists afterwards, so a failed copy is retried on the next call.
     */
    public static void loadBusyBox() {
        if (!isbInitLoaded()) {
            copyRawToFiles(BackupApplication.getContext(), "busybox", R.raw.busybox,
                    Context.MODE_PRIVATE);
            if (BackupApplication.getContext().getFileStreamPath("busybox").exists()) {
                setbInitLoaded(true);
            }
        }
    }

    public static void delAuthCompApk() {
        delAuthCompApk("/data/data/com.talletia.backup.mmi/files/authcomp.apk");
    }

    /**
     * Deletes a left-over install package of an account app.
     */
    public static void delAuthCompApk(String filePath) {
        // Removes the package only when it is a regular file; any exception is printed and
        // ignored, so the caller always continues.
        try {
            File authcomp = new File(filePath);
            if (authcomp.exists() && authcomp.isFile()) {
                authcomp.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Written world-readable so the system installer, another app, can open it.
     */
    private static void loadAuthCompApk() {
        copyRawToFiles(BackupApplication.getContext(), "authcomp.apk", R.raw.authcomp,
                Context.MODE_WORLD_READABLE);
    }

    /**
     * copy original file
     */
    public static void copyRawToFiles(Context c, String DestName, int resID, int FileMode) {
        // Streams a raw resource into the app's files directory in 2,048-byte chunks under the
        // given file mode. On an IOException the partial file is deleted, so callers can test for
        // the file to know whether the copy finished.
        InputStream in = c.getResources().openRawResource(resID);
        FileOutputStream out = null;
        try {
            out = c.openFileOutput(DestName, FileMode);
            byte[] buffer = new byte[2048];
            int byteread;
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
        } catch (IOException e) {
            e.printStackTrace();
            c.deleteFile(DestName);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Create the path plrl on sdcard
     *
     * @param path
     *            cannot null
     * @return the path is exists or create success return true,otherwise return false
     */
    public static boolean mkSdDir(String path) {
        // Creates each missing directory along the path, one level at a time. "/a/b" splits into
        // "", "a", "b" and builds "/", "/a/", "/a/b/"; it stops with false at the first mkdir that
        // fails, keeping the levels already made.
        String[] fileList = path.split("/");
        StringBuffer sdPath = new StringBuffer();
        for (int i = 0; i < fileList.length; i++) {

            sdPath.append(fileList[i] + "/");

            File file = new File(sdPath.toString());
            if (!file.exists()) {
                boolean bRet = file.mkdir();
                if (!bRet) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Delegates to FileHelper.delDir and returns its result.
     */
    public static boolean deleteDirRecursion(String dirPath) {
        FileHelper fileHelper = new FileHelper();
        return fileHelper.delDir(dirPath);
    }

    // use for xml
    public static NodeList getNodeListByName(Document doc, String name) {
        // Searches the whole document below the root element, at any depth, for tags with this
        // name.
        Element root = doc.getDocumentElement();
        return root.getElementsByTagName(name);
    }

    public static boolean nodelistHaveChildren(Node node) {
        // Counts child nodes of any kind, so text nodes such as whitespace also make this true.
        int leng = node.getChildNodes().getLength();
        return leng == 0 ? false : true;
    }

    /**
     * read file from file path
     */
    public static String readXmlFile(String xmlPath) {
        // Returns the file contents decoded as UTF-8, or null when the path is null or reading
        // fails.
        byte[] data = null;
        if (xmlPath == null) {
            Log.v("client", "backupInfoParser is null");
        } else {
            FileInputStream is = null;
            try {
                is = new FileInputStream(xmlPath);
                // The buffer is sized from available() and filled by one read call.
                data = new byte[is.available()];
                is.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String str = null;
        if (null != data) {
            try {
                str = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    
    /**
     * Doubles single quotes so the text can sit inside an SQL string literal: "O'Neil" becomes
     * "O''Neil". Null is returned unchanged.
     */
    public static String transformString(String str) {
        if (str == null) {
            str = null;
        } else if (str.contains("'")) {
            str = str.replace("'", "''");
        }
        return str;
    }
    
    /**
     * Adds up the byte lengths of all files below dir, recursing into subdirectories; directories
     * themselves add nothing.
     */
    public static long dirSize(File dir) {
        long result = 0;
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // Recursive call if it's a directory
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                result += fileList[i].length();
            }
        }
        return result;
    }

    /**
     * False when the connectivity service is absent, when there is no active network, or when that
     * network reports itself unavailable.
     */
    public static boolean networkIsAvailable(Context context) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null) {
                if (networkinfo.isAvailable()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        // Produces year.month.day, four spaces, then 24-hour time with seconds, in the default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd    HH:mm:ss");
        strDate.append(formatter.format(date));
        return strDate.toString();
    }

    /**
     * Returns the label string resource for a type, or -1 for a type not listed.
     */
    public static int getDataNameRes(DataType type) {
        int resId = -1;
        switch (type) {

            case NOTES:
                resId = R.string.Sel_Notes;
                break;

            case ALARM:
                resId = R.string.Sel_Alarms;
                break;
            case SETTINGS:
                resId = R.string.Sel_Settings;
                break;

            case GALLERY:
                resId = R.string.Sel_Gallery;
                break;

            case BLOCK:
                resId = R.string.Sel_Block;
                break;
            case BROWSER:
                resId = R.string.Sel_Browser;
                break;
            case ZTEBROWSER:
                resId = R.string.Sel_Browser_ZTE;
                break;

            case PHONEBOOK:
                resId = R.string.Sel_Contacts;
                break;

            case SMS:
                resId = R.string.Sel_Messages;
                break;

            case MMS:
                resId = R.string.Sel_MMS;
                break;

            case CALENDAR:
                resId = R.string.Sel_Calendar;
                break;

            case CALLHISTORY:
                resId = R.string.Sel_CallHistory;
                break;

            case FAVORITES:
                resId = R.string.Sel_Favorites;
                break;

            case SMSMMS:
                // SMSMMS runs on into default, which only breaks, so its label is kept.
                resId = R.string.Sel_SMSMMS;
            default:
                break;
        }

        return resId;
    }

    /**
     * The initial SMS icon is overwritten on every path, so unlisted types get -1 from default,
     * not the SMS icon.
     */
    public static int getDataIconRes(DataType type) {
        int resId = R.drawable.onekeybackup_sms;
        switch (type) {

            case NOTES:
                resId = R.drawable.onekeybackup_notepad;
                break;

            case ALARM:
                resId = R.drawable.onekeybackup_alarm;
                break;

            case SETTINGS:
                resId = R.drawable.onekeybackup_settings;
                break;

            case GALLERY:
                resId = R.drawable.onekeybackup_gallery;
                break;

            case BLOCK:
                resId = R.drawable.onekeybackup_block;
                break;
            case BROWSER:
                resId = R.drawable.onekeybackup_bookmark;
                break;
            case ZTEBROWSER:
            	resId = R.drawable.onekeybackup_bookmark_zte;
                break;

            case PHONEBOOK:
                resId = R.drawable.onekeybackup_contact;
                break;

            case SMS:
                resId = R.drawable.onekeybackup_sms;
                break;

            case MMS:
                resId = R.drawable.onekeybackup_mms;
                break;

            case CALENDAR:
                resId = R.drawable.onekeybackup_calendar;
                break;

            case CALLHISTORY:
                resId = R.drawable.onekeybackup_callhistory;
                break;

            case FAVORITES:
                resId = R.drawable.onekeybackup_favorite;
                break;
            case SMSMMS:
                resId = R.drawable.onekeybackup_sms;
                break;
            default:
                resId = -1;
                break;
        }

        return resId;
    }

    /**
     * Formats bytes as megabytes with exactly two decimals and a trailing space, rounding up to
     * the next hundredth.
     */
    public static String getSizelongStr(long size) {
        StringBuilder sb = new StringBuilder();

        long sizeUnit = 1024 * 1024;
        // Adding 0.01 MB minus one byte before truncating gives a ceiling: 0 bytes gives "0.00 ",
        // 1 byte gives "0.01 ", and 1,048,576 bytes gives "1.00 ".
        long hundredths = (long) ((size + sizeUnit * 0.01 - 1) * 100 / sizeUnit);
        long dot = hundredths % 100;
        // Pads one-digit hundredths, so 5 becomes ".05" rather than ".5".
        if (dot < 10) {
            sb.append(hundredths / 100).append(".").append(0).append(dot).append(" ");
        } else {
            sb.append(hundredths / 100).append(".").append(dot).append(" ");
        }

        return sb.toString();
    }

    /**
     * Returns the folder name under a backup root for each type, or "" for an unlisted type such
     * as SMSMMS.
     */
    public static String getFolderFileByDataType(DataType dataType) {
        String folderPath = "";
        switch (dataType) {

            case NOTES:
                folderPath = "Note";
                break;

            case ALARM:
                folderPath = "Alarm";
                break;

            case SETTINGS:
                folderPath = "Setting";
                break;

            case GALLERY:
                folderPath = "Pictures";
                break;

            case BLOCK:
                folderPath = "Block";
                break;
            case BROWSER:
                folderPath = "Browser";
                break;
            case ZTEBROWSER:
            	folderPath = "ZTEBrowser";
                break;

            case PHONEBOOK:
                folderPath = "Contact";
                break;

            case SMS:
                folderPath = "Sms";
                break;
                
            case MMS:
                folderPath = "Mms";
                break;

            case CALENDAR:
                folderPath = "Calendar";
                break;
                
            case CALLHISTORY:
                folderPath = "CallHistory";
                break;
                
            case FAVORITES:
                // Favorites are stored under "Desktop", the same name getFolderName uses.
                folderPath = "Desktop";
                break;

            default:
                break;
        }

        return folderPath;
    }

    /**
     * Returns the data file name inside the type's folder; settings, gallery and block have ""
     * because they do not map to one fixed file here.
     */
    public static String getFileNameByDataType(DataType dataType) {
        String folderPath = "";
        switch (dataType) {

            case NOTES:
                folderPath = "note.db";
                break;

            case ALARM:
                folderPath = "alarm.db";
                break;

            case SETTINGS:

                folderPath = "";
                break;

            case GALLERY:

                folderPath = "";
                break;

            case BLOCK:
                folderPath = "";
                break;
            case BROWSER:

                folderPath = "bookmark.db";
                break;
            case ZTEBROWSER:

                folderPath = "bookmark.db";
                break;

            case PHONEBOOK:

                folderPath = "contact.vcf";
                break;

            case SMS:

                folderPath = "sms.vmsg";
                break;
            case MMS:

                folderPath = "mms.vmsg";
                break;

            case CALENDAR:

                folderPath = "calendar.vcs";
                break;

            case CALLHISTORY:

                folderPath = "CallHistory.db";
                break;

            case FAVORITES:

                // Favorites map to "wallpaper".
                folderPath = "wallpaper";
                break;

            default:
                break;
        }

        return folderPath;
    }

    /**
     * Maps a task result code to its status icon; unlisted codes give null, so callers must handle
     * a missing drawable.
     */
    public static Drawable getStatusDrawableByServiceRet(Context context, int res) {
        Drawable drawable = null;
        switch (res) {
            case CommDefine.OKB_TASK_SUCCESS:
                drawable = context.getResources().getDrawable(R.drawable.succeed);
                break;
            case CommDefine.OKB_TASK_FAIL:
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
            	break;
            case CommDefine.OKB_TASK_DBFULL:
            	drawable = context.getResources().getDrawable(R.drawable.failed);
            	break;
            default:
                break;
        }

        return drawable;
    }

    /**
     * Reads item counts from the VersionInfo3G singleton, so those counts reflect whatever backup
     * description was last loaded into it; unlisted types give 0.
     */
    public static int getItemCountFromBackupXml(DataType dataType) {
        int itemCount = 0;
        switch (dataType) {
            case NOTES:
                itemCount = VersionInfo3G.getInstance().getNotesNum();

                break;
            case ALARM:
                itemCount = VersionInfo3G.getInstance().getAlarmsNum();
                break;
            case SETTINGS:
                itemCount = VersionInfo3G.getInstance().getSettingsSize();
                break;
            case GALLERY:
                itemCount = VersionInfo3G.getInstance().getGalleryNum();
                break;
            case BLOCK:
                itemCount = VersionInfo3G.getInstance().getBlockNum();
                break;
            case BROWSER:
                itemCount = VersionInfo3G.getInstance().getBrowseNum();
                break;
            case ZTEBROWSER:
                itemCount = VersionInfo3G.getInstance().getZTEBrowseNum();
                break;
            case PHONEBOOK:
                itemCount = VersionInfo3G.getInstance().getContactsNum();
                break;
            case SMS:
                itemCount = VersionInfo3G.getInstance().getSmsCount();
                break;
            case MMS:
                itemCount = VersionInfo3G.getInstance().getMmsCount();
                break;
            case CALENDAR:
                itemCount = VersionInfo3G.getInstance().getCalendarNum();
                break;
            case CALLHISTORY:
                itemCount = VersionInfo3G.getInstance().getCallHistryNum();
                break;
            case FAVORITES:
                itemCount = VersionInfo3G.getInstance().getFavoritesSize();
                break;

            default:
                break;
        }
        return itemCount;
    }

    /**
     * Maps a task result code to its message text, or null for an unlisted code.
     */
    public static String getResultString(Context context, int ret) {
        String contentString = null;
        switch (ret) {
            case CommDefine.OKB_TASK_SUCCESS:
                contentString = context.getString(R.string.BackResSuccess).toString();
                break;
            case CommDefine.OKB_TASK_FAIL:
                contentString = context.getString(R.string.BackResFail).toString();
                break;
            case CommDefine.OKB_TASK_DBFULL:
                contentString = context.getString(R.string.BackResDbFull).toString();
                break;
            case CommDefine.OKB_TASK_NODATA:
                contentString = context.getString(R.string.BackResNoData).toString();
                break;
            case CommDefine.OKB_TASK_EXIST:
                contentString = context.getString(R.string.BackResExist);
                break;
            case CommDefine.OKB_TASK_APPFULL:
            	contentString = context.getString(R.string.AppInstall_insufficient_storage);
            	break;
            
            default:
                break;
        }

        return contentString;
    }

    /**
     * Returns the part after the last slash or backslash, after trimming. "dir/sub\\f.txt" gives
     * "f.txt", "abc" gives "abc", and a path ending in a separator gives "".
     */
    public static String getFileNameFromPath(String path) {
        String s = path.trim();
        String fileName = "";
        if (s.endsWith("/") || s.endsWith("\\")) {
            return fileName;
        }
        // Staying at 0 when no separator is found makes the whole trimmed string the name.
        int lastSpIndex = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) == '/' || s.charAt(i) == '\\') {
                lastSpIndex = i + 1;
                break;
            }
        }

        fileName = s.substring(lastSpIndex, s.length());
        return fileName;
    }

    /**
     * Null or empty names give false at once. The lookup flag also finds packages removed with
     * their data kept.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        boolean result = false;
        if ((packageName == null) || "".equals(packageName))
            return result;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }
    
    /**
     * True only when the given network type exists and is in the CONNECTED state.
     */
    private static boolean isConnected(ConnectivityManager conManager, int networkType) {
        NetworkInfo info = conManager.getNetworkInfo(networkType);
        if (info != null) {
            NetworkInfo.State btState = info.getState();
            if (NetworkInfo.State.CONNECTED.equals(btState))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 for Wi-Fi or Bluetooth, 1 for mobile data and 0 when none is connected or the
     * service is absent. Wi-Fi is tested first, so a device on both Wi-Fi and mobile reports -1.
     */
    public static int getNetworkConnectivityStatus() {
        ConnectivityManager conManager = (ConnectivityManager) BackupApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = 0;
        if (conManager != null) {
            if (isConnected(conManager, ConnectivityManager.TYPE_WIFI)) {
                // connected wifi
                result = -1;
            } else if (isConnected(conManager, ConnectivityManager.TYPE_MOBILE)) {
                // connected mobile
                result = 1;
            } else if (isConnected(conManager, ConnectivityManager.TYPE_BLUETOOTH)) {
                // connected bluetooth
                result = -1;
            }
        }
        return result;
    }

    /**
     * Reads this app's own versionName; if the package lookup fails it falls back to "1.0.1".
     */
    public static String getSoftVersion() {
        String versionName = null;
        try {
            PackageInfo packInfo = BackupApplication.getContext().getPackageManager()
                    .getPackageInfo("com.talletia.backup.mmi", 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0.1";
        }
        return versionName;
    }
    
    
	/**
	 * Sends the entry name to the static test of the restore composer matching dataType. A type
	 * with no clause here, such as GALLERY or BLOCK, always yields false.
	 */
	private static boolean isU960S3DataValid(String name, DataType dataType) {
		return ((DataType.CALENDAR == dataType && CalendarU960S3RestoreCpmposer   
                				.isU960S3Calendar(name))
	                || (DataType.PHONEBOOK == dataType && ContactU960S3RestoreComposer
	                		.isU960S3Contact(name))
	                || (DataType.SMS == dataType && SmsU960S3RestoreComposer.isU960S3Sms(name))
	                || (DataType.MMS == dataType && MmsPduRestoreComposer.isU960S3Mms(name))
	                || (DataType.ALARM == dataType && AlarmRestoreComposer.isU960S3Alarm(name))
	                || (DataType.BROWSER == dataType && BrowserRestoreComposer.isU960S3Browser(name))
	                || (DataType.CALLHISTORY == dataType && CallHistoryRestoreComposer.isU960S3CallHistory(name))
	                || (DataType.FAVORITES == dataType && FavoritesRestoreComposer.isU960S3Favorites(name))
	                || (DataType.NOTES == dataType && NotepadRestoreComposer.isU960S3Note(name))
	                || (DataType.SETTINGS == dataType && SettingsRestoreComposer.isU960S3Settings(name)));
    }
    
	/**
	 * Opens fileName as a zip and returns true at the first non-directory entry whose name the
	 * per-type test accepts. An archive that cannot be opened, or one with no match, gives false.
	 */
	private static boolean isRestoreFileValidU960S3(DataType dataType, String fileName) {
		ZipFile zipFile = null;
        boolean bValid = false;
        try {
            zipFile = new ZipFile(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return bValid;
        }
        
        // Directory entries are skipped because the tests apply to file names only.
        Enumeration<?> en = zipFile.entries();
        while (en.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) en.nextElement();
            if (zipEntry.isDirectory()) {
                continue;
            }
            String name = zipEntry.getName();
            bValid = isU960S3DataValid(name, dataType);
            if (bValid) {
                bValid = true;
                break;
            }
        }
        
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bValid;
	}

	/**
	 * Extracts the single entry srcFile from the archive into desFile. Returns false when the
	 * entry is missing or is a directory, or on any error; desFile is created or truncated before
	 * copying.
	 */
	public static boolean unZipFile(String zipFileName, String srcFile, String desFile)
    {
	    boolean bResult = false ;
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            zipFile = new ZipFile(zipFileName) ;
            ZipEntry zipEntry = zipFile.getEntry(srcFile) ;
            if (zipEntry != null && !zipEntry.isDirectory())
            {
                File f = new File(desFile);
                // The createNewFile result is only logged; FileOutputStream opens the file either
                // way.
                boolean bCreat = f.createNewFile();
                Logging.i("bCreat:"+bCreat);
                in = zipFile.getInputStream(zipEntry);
                out = new FileOutputStream(f);
                byte[] by = new byte[1024];
                int c;
                while ((c = in.read(by)) != -1) 
                {
                    out.write(by, 0, c);
                }
                out.close();
                in.close();
                bResult = true ;
            }
            // The finally block closes every stream again, so an exception thrown mid-copy still
            // releases them.
            zipFile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

	/**
	 * A path ending in ".zip/" is treated as an archive with its trailing slash stripped;
	 * otherwise the type's folder under path must exist and hold at least one entry, and when it
	 * is missing TDCompatibleTools decides.
	 */
	public static boolean isRestoreFileValid(DataType dataType, String path) {
		boolean result = false;
		// Since && binds tighter than ||, this reads: supported type, or else both the notes and
		// the browser conditions hold. Any type other than NOTES or BROWSER passes the second
		// part, so the body runs for it even when isSupportDataType is false.
		if (isSupportDataType(dataType) ||
				(!dataType.equals(DataType.NOTES) || NotepadDBBackup.isSupportZteCloudNotepad()) &&
				(!dataType.equals(DataType.BROWSER) || isSupportDataType(DataType.ZTEBROWSER))) {
            String folder = getFolderFileByDataType(dataType);
            // Worked case: path "/sd/backup/x/" with PHONEBOOK gives "/sd/backup/x/Contact/"; path
            // must already end with a separator.
            String folderPath = path + folder + "/";
            if (path.endsWith(".zip/")) {
            	result = isRestoreFileValidU960S3(dataType, path.substring(0, path.length() - 1));
            } else {
                File file = new File(folderPath);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    // Only a missing folder falls through here; an existing but empty folder gives
                    // false without this check.
                    result = TDCompatibleTools.checkCompatibleData(dataType, path);
                }
            }
        }
        return result;
	}
	
	/**
	 * True only when the updateBackup folder under the SD root exists and lists at least one
	 * entry.
	 */
	public static boolean checkBackupDataForSettingsUpdate() {
        boolean result = true;
        String path = PathInfo.getRootSDPath()
                + "/updateBackup/";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length < 1) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

	/**
	 * check input password
	 * 
	 * @return 0 if valid, 1 if empty, 3 if the length is not 4 to 8
	 */
	public static int checkInputPwd(String input) {
		if (input == null || input.length() == 0) {
			return 1;
		}
		if (input.length() < 4 || input.length() > 8) {
			return 3;
		}
		return 0;
	}

	/**
	 * check password ,2 input cannot be null or not equals
	 * 
	 * @return 0 if valid, 2 if the inputs differ, otherwise the checkInputPwd result
	 */
	public static int checkPassWord(String pwdInput, String pwdInputConfim) {
		// The second input is checked only if the first passed, and equality only if both passed.
		// Worked cases: "1234" and "1235" give 2; "12" and "12" give 3; "" and anything give 1.
		int ret = checkInputPwd(pwdInput);
		if (ret == 0) {
			ret = checkInputPwd(pwdInputConfim);
			ret = ret != 0 ? ret
					: pwdInput.equals(pwdInputConfim) ? 0
							: 2;
		}

		return ret;
	}

	public static void toastPwdErrorMessage(Context context, int ret) {
		// Code 0 and any other unlisted code show no toast.
		switch (ret) {
		case 1: // empty password
			Toast.makeText(context, R.string.PWDNull, Toast.LENGTH_SHORT)
					.show();
			break;
		case 2: // passwords differ
			Toast.makeText(context, R.string.PasswordErrorContent,
					Toast.LENGTH_SHORT).show();
			break;
		case 3: // length out of range
			Toast.makeText(context, R.string.sd_Password_rule,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
     * Check whether the input legal
     */
    public static boolean isValidFileName(Activity activity, Context context,String strName){
    	// Hides the soft keyboard first, then applies checks in order: empty name, forbidden
    	// characters, then an existing backup with that name. Only the first failing check shows
    	// its toast.
    	boolean result = false;
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
    	if(strName.length() == 0){
    		Toast.makeText(context, R.string.FilenameEmptyContent,Toast.LENGTH_SHORT).show();
    	}else if(fileNameInputJudge(strName)){
    		Toast.makeText(context, R.string.InputFileNameInvalid,Toast.LENGTH_SHORT).show();
    	}else if(fileNameJudge(strName)){
    		Toast.makeText(context, R.string.FileNameExistErrorContent,Toast.LENGTH_SHORT).show();
    	}else{
    		result = true;
    	}
    	return result;
    }
    
    /**
     * filename input legitimacy judgement
     *
     */
    public static boolean fileNameInputJudge(String strFileName) {
        boolean bRet = false;
        
        // Thirteen forbidden strings; the dot and space are included, so "my backup" and "a.b" are
        // both rejected.
        String[] tmp = { "/", "\\", ":", "*", "?", "\"", "<", ">", "(", ")", "|", ".", " " };
        for (int i = 0; i < tmp.length; i++) {
            if (strFileName.indexOf(tmp[i]) != -1) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    
    /*
     * return true, if existed
     */
    public static boolean fileNameJudge(String strFileName)
    {
        boolean bRet = false;
        bRet = judgeFileNameExist(strFileName);
        return bRet;
    }
    
    /**
     * Returns null when primary external storage is not mounted; judgeFileNameExist reads that
     * null as no card.
     */
    private static String setFilePath(){
        String mFullPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFullPath = PathInfo.getDataFullPath();
            Logging.d(mFullPath);
        }
        return mFullPath;
    }
    
    /*
     * return true, if existed
     */
    public static boolean judgeFileNameExist(String strFileName)
    {
        // Null is treated as an empty name so the path building below never fails.
        if(null==strFileName)
        {
            strFileName = "";
        }
        boolean bFind = false;
        String mFullPath =setFilePath();
        // Without a card the name is reported as existing, so isValidFileName refuses it and no
        // backup is started.
        if(mFullPath == null)
        {
            //no sdcard
            bFind = true;
        }
        else
        {
            StringBuffer tmp = new StringBuffer();
            tmp.append(mFullPath).append("/").append(strFileName);

            File sdPath = new File(tmp.toString());
            bFind = sdPath.exists();
            if(!bFind)
            {
                // A name free as a folder may still be taken by an encrypted archive, so that form
                // is checked too.
                bFind = judgeCryptFile(strFileName, mFullPath);
            }
        }
        return bFind;
    }

    static boolean judgeCryptFile(String strFileName, String mFullPath)
    {
        // Joins mFullPath, the name and ".zip.crypt" directly, with no separator added between the
        // first two.
        String cryptPath = mFullPath + strFileName + ".zip.crypt";
        File cryptFile = new File(cryptPath.toString());
        return cryptFile.exists();
    }

    /**
     * Returns "GBK" unless a byte-order mark or a UTF-8 three-byte sequence is found; errors also
     * leave "GBK".
     */
    public static String getCharset(String filePath) {
        BufferedInputStream bis = null;
        String charset = "GBK";
        try {
            File file = new File(filePath);
            byte[] first3Bytes = new byte[3];

            bis = new BufferedInputStream(new FileInputStream(file));
            // Mark and reset return the stream to byte 0, so the scan below starts over the same
            // bytes the BOM test looked at.
            bis.mark(3);
            int read = bis.read(first3Bytes, 0, 3);
            bis.reset();

            if (read == -1) {
                return charset; // 文件编码为 ANSI
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE"; // 文件编码为 Unicode
                return charset;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE"; // 文件编码为 Unicode big endian
                return charset;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8"; // 文件编码为 UTF-8
                return charset;
            }

            // The scan walks from the start and stops at the first byte pattern it can decide on.
            // Single-byte ASCII continues, and a valid two-byte sequence continues without
            // changing the result.
            while ((read = bis.read()) != -1) {
                if (read >= 0xF0) {
                    break; // 单独出现BF以下的，也算是GBK
                }

                // A continuation byte with no lead byte before it ends the scan, keeping "GBK".
                if (0x80 <= read && read <= 0xBF) {
                    break; // 双字节 (0xC0 - 0xDF), (0x80
                    // - 0xBF),也可能在GB编码内
                }

                if (0xC0 <= read && read <= 0xDF) {
                    read = bis.read();

                    if (0x80 <= read && read <= 0xBF) { // 双字节 (0xC0
                        // - 0xDF) (0x80 - 0xBF),也可能在GB编码内
                        continue;
                    }
                    break;

                } else if (0xE0 <= read && read <= 0xEF) { // 也有可能出错，但是几率较小
                    read = bis.read();

                    if (0x80 <= read && read <= 0xBF) {
                        read = bis.read();

                        if (0x80 <= read && read <= 0xBF) {
                            charset = "UTF-8";
                            break;

                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            closeBufInputStream(bis);
        }
        return charset;
    }

    private static void closeBufInputStream(BufferedInputStream bis) {
        if (null != bis) {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the card number as text: 0 when unknown, otherwise slot plus one. Null cursor gives
     * null; the cursor must already be on a row.
     */
    public static String getCardID(Cursor cur, Context mContext) {
        if (null == cur) {
            return null;
        } else {
            MessageSmsInterface message = new MessageSmsInterface();
            long cardId = 0;
            if (message.bDoubleCard
                    && (ApplicationConfig.getInstance().getIsMsimQualcomm() || ApplicationConfig
                            .getInstance().getIsMsimMarvell())) {
                // On the dual-card platforms named by the config flags the stored sub_id is
                // zero-based, so one is added: sub_id 0 becomes card "1".
                cardId = cur.getLong(cur.getColumnIndex("sub_id")) + 1;
            }
            if (message.bHasSimId) {
                long simId = cur.getLong(cur.getColumnIndex("sim_id"));
                if (simId > 0) {
                    // A positive sim_id is mapped to its slot through the siminfo table; a lookup
                    // miss gives -1, so cardId becomes 0.
                    int slot = getMtkCardIdById(mContext, simId);
                    cardId = slot + 1;
                }
            }
            // On that multi-SIM platform a still-unknown card defaults to card 1.
            if (ApplicationConfig.getInstance().getIsMsimMTK() && cardId == 0) {
                cardId = 1;
            }
            return String.valueOf(cardId);
        }
    }

    /**
     * Turns a stored card number back into a SIM id string for restore; a null messageId is read
     * as 0, and a non-numeric one throws NumberFormatException.
     */
    public static String getSimID(String messageId, Context mContext) {
        MessageSmsInterface message = new MessageSmsInterface();
        long simId = (null == messageId ? 0 : Long.parseLong(messageId));
        if (message.bDoubleCard
                && (ApplicationConfig.getInstance().getIsMsimQualcomm() || ApplicationConfig
                        .getInstance().getIsMsimMarvell())) {
            // Reverses getCardID's plus one on the dual-card platforms: "2" becomes 1 and "1"
            // becomes 0; other values pass through.
            if (simId == 1 || simId == 2)
                simId = simId - 1;
        }
        // Here the value is treated as slot plus one. Without a slot, 0 or below, the id becomes
        // -1, or 1 on the multi-SIM flag; otherwise the slot's id comes from the siminfo lookup.
        if (VersionInfo3G.getInstance().isMTKPlatform()) {
            long soltid = simId - 1;
            if (soltid < 0)
                simId = -1;
            if (ApplicationConfig.getInstance().getIsMsimMTK()) {
                if (soltid < 0)
                    simId = 1;
                else
                    simId = getMtkSimId(mContext, soltid);
            }
        }
        return String.valueOf(simId);
    }

    /**
     * Returns the _ID of the first siminfo row for this slot, or 1 when the slot is negative or no
     * row is found.
     */
    public static Long getMtkSimId(Context ctx, long cardSlot) {
        long mSimId = 1;
        if (cardSlot < 0) {
            return mSimId;
        }
        Cursor cursor = ctx.getContentResolver().query(SIMINFO_CONTENT_URI, null, "slot=?",
                new String[] {
                    String.valueOf(cardSlot)
                }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSimId;
    }

    /**
     * Reverse of the slot lookup: reads the slot column of the row with this id, or -1 when the id
     * is not positive or has no row.
     */
    public static int getMtkCardIdById(Context ctx, long simId) {
        if (simId <= 0) {
            return -1;
        }
        final Cursor cursor = ctx.getContentResolver().query(
                ContentUris.withAppendedId(SIMINFO_CONTENT_URI, simId), new String[] {
                    "slot"
                }, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Both stay 0 until setAppMetrics runs, so the density checks below return false before then.
     */
    private static int widthPixels = 0;
    private static int heightPixels = 0;

    public static void setAppMetrics(DisplayMetrics outMetrics){
        widthPixels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;
    }
    
    public static boolean isXhdipPhone(){
        boolean result = false;
        // Strict bounds on all four sides: 720x1280 is true, while 480x800 and 1080x1920 are
        // false.
        if(widthPixels > 480
                && widthPixels < 1080
                && heightPixels > 800 
                && heightPixels < 1920){
            result = true;
        }
        return result;
    }

    public static boolean isXXhdipPhone(){
        boolean result = false;
        // Inclusive lower bounds: 1080x1920 and above in both sides is true, so no size is in both
        // classes.
        if(widthPixels >= 1080
        		&& heightPixels >= 1920){
            result = true;
        }
        return result;
    }
    
    /**
     * Inserts the name's pinyin into the already sorted list and returns its index, keeping the
     * case-insensitive order. Worked case: in ["an","bo","chen"], "bo" goes to index 2 after the
     * equal entry, and "dong" goes to 3; an empty list gives 0.
     */
    public static int getPinyinInsertPosByName(List<String> pinyinList, String name) {
        int start = 0;
        int end = pinyinList.size() - 1;
        int index = 0;
        String namePinYin = HanziToPinyin.getInstance().getFullPinYin(name);
        while (start <= end) {
            index = (start + end) / 2;
            String curNamePinYin = pinyinList.get(index);
            if (namePinYin.compareToIgnoreCase(curNamePinYin) == 0) {
                break;
            } else if (namePinYin.compareToIgnoreCase(curNamePinYin) > 0) {
                start = index + 1;
            } else {
                end = index - 1;
            }
        }
        // Binary search leaves index at the last probe, so one comparison decides whether to
        // insert before it or after it.
        if (index < pinyinList.size()) {
            String curNamePinYin = pinyinList.get(index);
            if (namePinYin.compareToIgnoreCase(curNamePinYin) >= 0) {
                index++;
            }
        }
        pinyinList.add(index, namePinYin);
        return index;
    }

    /**
     * Rounds to two decimals with the default locale, then turns a decimal comma into a dot:
     * 3.14159 gives "3.14" even where the locale writes "3,14".
     */
    public static String formatDouble(double value) {
        String temp = String.format("%.2f", value);
        if (temp.indexOf(",") != -1) {
            temp = temp.replace(",", ".");
        }
        return temp;
    }
    
    /**
     * Set only by loadBusyBox after the copy; lasts until the process ends.
     */
    private static boolean bInitLoaded = false;
    public static boolean isbInitLoaded() {
        return bInitLoaded;
    }
    public static void setbInitLoaded(boolean bInit) {
        CommonFunctions.bInitLoaded = bInit;
    }
    /**
     * Asks for just this column; the provider throws when the column is absent, which leaves
     * false. A query that returns null still counts as found.
     */
    private static boolean isHasSpecificColumn(Context context, String msgCardId, String url) {
        Cursor cur = null;
        boolean bFind = false;
        try {
            cur = context.getContentResolver().query(
                    Uri.parse(url), new String[] {
                        msgCardId
                    }, null, null, null);
            bFind = true;
        } catch (Exception e){
            // the column does not exist
        } finally {
            if (cur != null){
                cur.close();
            }
        }
        return bFind;
    }
    
    /**
     * Stores, for the SMS table, whether sub_id and sim_id exist, which ApplicationConfig then
     * exposes to the message code.
     */
    public static void setSmsIsHasSpecificColumn(Context context){
        ApplicationConfig.getInstance().setIsSmsHasSubId(isHasSpecificColumn(context, "sub_id", "content://sms/"));
        ApplicationConfig.getInstance().setIsSmsHasSimId(isHasSpecificColumn(context, "sim_id", "content://sms/"));
    }
    
    /**
     * Same probe as for SMS, run against the MMS table.
     */
    public static void setMmsIsHasSpecificColumn(Context context){
        ApplicationConfig.getInstance().setIsMmsHasSubId(isHasSpecificColumn(context, "sub_id", "content://mms/"));
        ApplicationConfig.getInstance().setIsMmsHasSimId(isHasSpecificColumn(context, "sim_id", "content://mms/"));
    }
    

    /** The system language seen last; a screen rebuilds itself when it changes. */
    public static String systemLanguage = null;

    public static String getSystemLanguage() {
        return BackupCommonUtils.getLanguageCode();
    }

    public static boolean getIsZTETheme() {
        return BackupCommonUtils.isZteThemeSupported();
    }

    /** The default name of a new backup: the current date and time. */
    public static String getDefaultFileNameTxt() {
        return FillFileInfoPresenter.getDefaultFileNameTxt();
    }

    /** A size in bytes as megabytes with the unit, for the storage lines. */
    public static String getUnitMB(long size) {
        return BackupCommonUtils.formatSizeWithUnit(size);
    }

    public static boolean isInsertExternalSdcard(Context context) {
        return BackupCommonUtils.isExternalSdcardMounted(context);
    }

    public static void sendDetailMsg(Context context, Handler handler, String detail) {
        BackupCommonUtils.sendDetailMessage(context, handler, detail);
    }

    /** The time of the last backup as text, or null when there was none. */
    public static String getLastBackupTime() {
        return BackupCommonUtils.getLastBackupTimeText();
    }

    public static boolean isPakInstalled(String packageName) {
        return BackupCommonUtils.isPackageInstalled(packageName);
    }

    public static boolean isInstalledQQ(Context context) {
        return BackupCommonUtils.isQqInstalled(context);
    }

    public static boolean isInstalledWeChat(Context context) {
        return BackupCommonUtils.isWeChatInstalled(context);
    }

    /** True from Android 4.0 (API 14) on. */
    public static boolean isAndroid14() {
        return BackupCommonUtils.isSdkAtLeastIcs();
    }

    public static int getLocalDataNoteIconRes(DataType type) {
        return BackupCommonUtils.getTypeLocalIconRes(type);
    }

    public static String createQuerySelectionByNumString(String number) {
        return BackupCommonUtils.formatPhoneNumberVariants(number);
    }

    /** True when the data of this type changed since the last backup. */
    public static boolean isBackupDataUpdated(DataType type) {
        return BackupCommonUtils.isTypeEnabled(type);
    }
}
