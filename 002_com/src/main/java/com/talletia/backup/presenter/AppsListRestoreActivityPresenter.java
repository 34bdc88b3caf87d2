/*
 * Drives a restore screen that lists backed-up apk files, lets the user check rows, and then
 * installs, hands off, or deletes the checked apps. Loading asks AppsAction for the apks under the
 * restore paths and builds one row map per apk, so fileList and mapList stay aligned by index;
 * each sort reorders mapList and rebuilds fileList to match. Check state lives in each row's
 * "itemCheck" entry and is read by the counting, sizing, restore and delete methods. Restoring
 * either starts the system installer for the first checked apk and expects
 * handlerNextRestoreForInstall once per finished install, or passes the whole checked list to
 * another activity in one intent. Context, list view and layout views must be set through the
 * setters before the other methods run.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.FlagLoadListThreadStop;
import com.talletia.backup.utils.HanziToPinyin;
import com.talletia.backup.utils.Sorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the shared list state: fileList (apk records) and mapList (row maps), which must keep
 * matching indices because the restore and delete methods read both with the same row index.
 */
public class AppsListRestoreActivityPresenter extends AppPresenter {
    /**
     * Id given to activity.removeDialog when the delete confirmation is cancelled without holding
     * the event.
     */
    private static final int DIALOG_DELETE_APPSFILES = 1; // 删除应用提示框

    private static final int DIALOG_DELETE_APPS_NOSELECTED = 3; // 不选择任何应用进行删除时提示框

    protected Context context = null;

    private List<ApkInfo> fileList = new ArrayList<ApkInfo>(); // 保存apk文件信息

    protected List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(); // listView的邦定数据

    private TextView empty; // 列表为空时显示的文本框

    protected ListView listView = null; // 应用列表

    private Button mMarkAllButton; // 标记全部按钮

    /**
     * Paths of the checked apks, packed from index 0; the array is sized to the whole list, so the
     * slots after the last checked row stay null.
     */
    private String[] strNeedRestore = null;

    /**
     * Display names at the same indices as strNeedRestore; the first null entry marks the end for
     * buildRestoreAppListItem and writeLogFile.
     */
    private String[] strRestoreFinish = null;

    private String[] strRestoreResult = null;

    /**
     * Number of installs still to be started after the one now running;
     * handlerNextRestoreForInstall counts it down to zero.
     */
    private int nNeedRestore = 0;

    private int nRestoreIndex = 0;

    /**
     * Set when an installer run starts, so that the finishing branch of
     * handlerNextRestoreForInstall only fires after handlerRestoreAppsInstall has run.
     */
    private boolean bStartRestore = false; // 是否开始恢复的标志

    private Activity activity = null;

    /**
     * Shared with the loading loop; stopLoad sets it and the loop checks it before each apk.
     */
    private FlagLoadListThreadStop stopFlag = new FlagLoadListThreadStop();

    /**
     * Only the value 0 enables the installer sequence in handlerNextRestoreForInstall and the
     * success marking in writeLogFile; any other value skips them.
     */
    protected int mRestoreMethord = 1;// 获取到恢复方式

    public void setmRestoreMethord(int mRestoreMethord) {
        this.mRestoreMethord = mRestoreMethord;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param context to set context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param mAppsMainListView to set
     */
    public void setListView(ListView mAppsMainListView) {
        this.listView = mAppsMainListView;
    }

    public void setLayoutView(Button mMarkAll, TextView emptyView) {
        this.mMarkAllButton = mMarkAll;
        this.empty = emptyView;
    }

    public void setLayoutView(TextView emptyView) {
        this.empty = emptyView;
    }

    /**
     * @return the fileList
     */
    public List<ApkInfo> getFileList() {
        return fileList;
    }

    /**
     * @param filelist the fileList to set
     */
    public void setFileList(List<ApkInfo> filelist) {
        // Appends rather than replaces, so clearFileList must run first to avoid duplicate
        // entries.
        if (filelist != null) {
            this.fileList.addAll(filelist);
        }
    }

    /**
     * 清空fileList
     */
    public void clearFileList() {
        if (fileList != null) {
            fileList.clear();
        }
    }

    /**
     * 区分是否显示empty view
     */
    public void setOtherView() {
        // empty must have been set through one of the setLayoutView overloads before this is
        // called.
        if (mapList != null && mapList.size() != 0) {
            // 如果不为空，则隐藏掉empty
            this.empty.setVisibility(View.GONE);
        } else {
            this.empty.setVisibility(View.VISIBLE);
            this.empty.setText(R.string.appRestoreEmpty);
        }
    }

    public ProgressDialog showWaitingDialog(Activity activity) {
        this.activity = activity;
        return showWaitingDialog();
    }

    public ProgressDialog showWaitingDialog() {
        // Uses context, not the activity argument of the other overload; the caller owns the
        // returned dialog and must dismiss it.
        ProgressDialog waitDlg = new ProgressDialog(context);
        waitDlg.setCanceledOnTouchOutside(false);
        waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDlg.setMessage(context.getString(R.string.Waiting_Message).toString());
        waitDlg.show();
        return waitDlg;
    }

    /**
     * Every row built here starts checked. If AppsAction returns null, fileList becomes null and
     * the returned list is empty.
     */
    public List<Map<String, Object>> loadAppsList() {
        // 加载列表之前，先清空list集合
        if (fileList != null) {
            fileList.clear();
        }
        if (mapList != null) {
            mapList.clear();
        }
        int num = 0;// 列表的行数

        // fileList is replaced by the returned list, so the clear above only emptied the previous
        // list object.
        fileList = AppsAction.getInstance().getApkInfoListFromPath();
        if (fileList != null) {
            num = fileList.size();
        }

        for (int i = 0; i < num; i++) {
            mapList.add(buildAppMap(fileList.get(i), true));
        }
        return mapList;
    }

    /**
     * Loads the rows on a worker thread; stopLoad ends the loop early.
     */
    @Override
    public List<Map<String, Object>> loadAppsList(Handler myHandler, boolean isAllChecked) {
        // Clears any earlier stopLoad so a fresh load is not cut short; the new fileList keeps
        // rows from an earlier load out of this one.
        stopFlag.setbStopLoadThread(false);
        fileList = new ArrayList<ApkInfo>();
        mapList = loadAppsList(myHandler, isAllChecked, fileList, stopFlag);
        return mapList;
    }

    /**
     * Fills fileList with the apks found under the restore paths and returns one row for each.
     */
    public static List<Map<String, Object>> loadAppsList(Handler myHandler, boolean isAllChecked, List<ApkInfo> fileList,
            FlagLoadListThreadStop flagThreadStop) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<ApkInfo> apks = AppsAction.getInstance().getApkInfoListFromPath();
        // Stops at the end of the list, on a null list, or once stopLoad has set the flag;
        // fileList and rows grow together, so row i always describes fileList.get(i).
        for (int i = 0; apks != null && i < apks.size() && !flagThreadStop.isbStopLoadThread(); i++) {
            fileList.add(apks.get(i));
            rows.add(buildAppMap(apks.get(i), isAllChecked));
        }
        return rows;
    }

    /**
     * Builds the row map whose keys the rest of the class reads: "itemCheck" for selection,
     * "m_size" for getSelectSize, "apkInfo" for syncFileList. For an apk of 2.5 MB with a 1.5 MB
     * tar beside it, "m_size" is 4.0 and "size" is the formatted 4.0 followed by "MB".
     */
    private static Map<String, Object> buildAppMap(ApkInfo apk, boolean itemCheck) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", apk.getApkIcon());
        String appDisplayName = apk.getApkName(); // 取ICON下面的标题
        map.put("appName", appDisplayName);
        map.put("appNamePinyin", HanziToPinyin.getInstance().getFullPinYin(appDisplayName));
        map.put("isInstalled", apk.isInstalled());
        map.put("appGeneration", apk.isGenerationOne());
        float sz = getApkSize(apk);
        map.put("m_size", (double) sz);
        map.put("size", CommonFunctions.formatDouble(sz) + "MB");
        // File.lastModified gives 0 when the apk file does not exist, so such rows sort as the
        // oldest.
        map.put("lastUpdateTime", new File(apk.getApkDir()).lastModified());
        map.put("itemCheck", itemCheck);
        map.put("apkDir", apk.getApkDir());
        map.put("apkInfo", apk);
        return map;
    }

    /**
     * The row of the backup app itself, so that it can be shared too; null when its apk is unknown.
     */
    public Map<String, Object> getBackupAndRestoreMap() {
        // The row lacks "apkInfo", "appNamePinyin" and "lastUpdateTime", so syncFileList drops it
        // and sorts that use those keys see nulls. Its size is the installed apk's byte length
        // over 1048576, so 5242880 bytes gives 5.0.
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        float sz = new File(info.sourceDir).length() / 1048576F;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", info.loadIcon(pm));
        map.put("appName", info.loadLabel(pm).toString());
        map.put("isInstalled", true);
        map.put("m_size", (double) sz);
        map.put("size", CommonFunctions.formatDouble(sz) + "MB");
        map.put("itemCheck", false);
        map.put("apkDir", info.sourceDir);
        return map;
    }

    public void setMapList(List<Map<String, Object>> mapList) {
        this.mapList = mapList;
    }

    @Override
    public void stopLoad() {
        stopFlag.setbStopLoadThread(true);
    }

    /**
     * Not installed first, each group by name.
     */
    @Override
    public void defaultSort() {
        // Collections.sort is stable, so sorting by name first and then by installed state leaves
        // each installed group in alphabetical order.
        Collections.sort(mapList, Sorter.sort_Pin_yin_A_Z);
        Collections.sort(mapList, Sorter.sort_Unstall_install);
        syncFileList();
    }

    @Override
    public void createSortSingleChoice(int sortPosition, BaseAdapter adapter) {
        // Positions 0 to 3 pick a sort; any other value keeps the current order but still syncs
        // fileList and refreshes the adapter.
        switch (sortPosition) {
        case 0:
            defaultSort();
            break;
        case 1:
            Collections.sort(mapList, Sorter.sort_Pin_yin_A_Z);
            break;
        case 2:
            Collections.sort(mapList, Sorter.sort_updateTime_Desc);
            break;
        case 3:
            Collections.sort(mapList, Sorter.sort_size_asc);
            break;
        default:
            break;
        }
        syncFileList();
        adapter.notifyDataSetChanged();
    }

    public void createSortSingleChoice(DialogInterface dialog, int sortPosition, TwoLineContainsPicAdapter adapter) {
        createSortSingleChoice(sortPosition, adapter);
        dialog.dismiss();
    }

    /** Puts fileList back in the row order of mapList after a sort (rows without an apk are left out). */
    private void syncFileList() {
        fileList = new ArrayList<ApkInfo>();
        for (Map<String, Object> map : mapList) {
            if (map.get("apkInfo") != null) {
                fileList.add((ApkInfo) map.get("apkInfo"));
            }
        }
    }

    /**
     * @return the size in MB of the checked rows
     */
    @Override
    public double getSelectSize() {
        double size = 0;
        for (Map<String, Object> map : mapList) {
            // Every row must carry an "itemCheck" value, because equals is called on it directly.
            // With checked rows of 4.0 and 1.5, the result is 5.5.
            if (map.get("itemCheck").equals(true) && map.get("m_size") != null) {
                size += (Double) map.get("m_size");
            }
        }
        return size;
    }

    @Override
    public boolean handlerMarkAll() {
        return handlerMarkAll(true);
    }

    @Override
    public void handlerItemClick(int position) {
        handlerItemClick(position, true);
    }

    /**
     * Deletes the checked apps and loads the list again.
     */
    @Override
    public List<Map<String, Object>> deleteApps(Handler progressHandler) {
        // Deletion uses the current checks; the reload then builds every row unchecked and
        // replaces both fileList and mapList.
        deleteApps();
        return loadAppsList(progressHandler, false);
    }

    public boolean handlerCloudDiskRestore() {
        return false;
    }

    /**
     * @param apk
     * @return 应用大小,单位MB
     */
    private static float getApkSize(ApkInfo apk) {
        // apkDir is taken to end in "apk"; its last three characters are swapped for "tar" to find
        // the data archive, so "/x/foo.apk" checks "/x/foo.tar". A 1048576-byte tar adds 1.0 to
        // apk.getApkSize().
        float apkSize = apk.getApkSize();
        float dataSize = 0;

        String pathT = apk.getApkDir().substring(0, apk.getApkDir().length() - 3);
        String path = pathT + "tar";
        File file = new File(path);
        if (file.exists()) {
            long appSize = file.length();
            dataSize = appSize / 1048576F;
        }
        return apkSize + dataSize;
    }

    /**
     * @return 是否已标记全部
     */
    public boolean isMarkAll() {
        boolean bResult = true;
        // An empty list counts as fully marked, so handlerMarkAll on an empty list returns true
        // and changes nothing.
        for (int i = 0; i < mapList.size(); i++) {
            // 如果有一个没选中，那么全部标记是错误的
            if (mapList.get(i).get("itemCheck").equals(false)) {
                bResult = false;
                break;
            }
        }
        return bResult;
    }

    public boolean handlerRestoreAppsInstall() {
        // 总共列表的行数
        int count = listView.getCount();

        int nMark = 0;

        strNeedRestore = new String[count];
        strRestoreFinish = new String[count];
        strRestoreResult = new String[count];

        if (mapList != null) {
            // 获取选中的复选框，增加到list中去
            for (int i = 0; i < count; i++) {
                // Checked rows are packed to the front: with rows 0 and 2 of 4 checked, index 0
                // holds row 0, index 1 holds row 2, and indices 2 and 3 stay null.
                if (((Boolean) mapList.get(i).get("itemCheck")).equals(true)) {
                    strNeedRestore[nMark] = fileList.get(i).getApkDir();
                    strRestoreFinish[nMark] = fileList.get(i).getApkName();
                    nMark++;
                }
            }
        } else {
            return false;
        }
        if (nMark == 0) {
            return false;
        }

        // Every checked app starts as failed; writeLogFile later overwrites the slots that the
        // install receiver reports as installed.
        for (int i = 0; i < nMark; i++) {
            setRestoreResult(i, false);
        }

        // The first install starts below, so the remaining count is one less: three checked apps
        // leave nNeedRestore at 2 with nRestoreIndex 0.
        nNeedRestore = nMark;

        String fileName = strNeedRestore[0];
        nRestoreIndex = 0;
        nNeedRestore--; // 待恢复完成的

        // 开始记录将要开始的标志
        bStartRestore = true;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);
        // A missing file is only logged; the installer intent is still sent.
        if (!file.exists()) {
            Log.i("OKB", "-------------------not exist");
        }
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The receiver is told the array slot of the running install; the indices it later returns
        // from getInstallResult are used as slots in setRestoreResult.
        AppInstallBroadcastReceiver.getInstance().setCurrAppIndex(nRestoreIndex);
        // 恢复之前清空原有的安装结果
        AppInstallBroadcastReceiver.getInstance().clearRestoreResult();
        context.startActivity(intent);
        return true;
    }

    /**
     * 设置恢复结果
     */
    public void setRestoreResult(int nIndex, boolean bResult) {
        // nIndex must be inside the arrays built by the last restore handler, and it indexes the
        // same slot as strRestoreFinish.
        if (bResult == true) {
            strRestoreResult[nIndex] = this.context.getString(R.string.BackResSuccess).toString();
        } else {
            strRestoreResult[nIndex] = this.context.getString(R.string.BackResFail).toString();
        }
    }

    /**
     * Collects the checked apps the same way as handlerRestoreAppsInstall, but leaves the results
     * unset and hands the whole list to the activity cls in one intent.
     */
    public boolean handlerRestoreAppsPmInstall(Class<? extends Activity> cls) {
        // 总共列表的行数
        int count = listView.getCount();

        int nMark = 0;

        strNeedRestore = new String[count];
        strRestoreFinish = new String[count];
        strRestoreResult = new String[count];

        if (mapList == null) {
            return false;
        }
        // 获取选中的复选框，增加到list中去
        for (int i = 0; i < count; i++) {
            if (((Boolean) mapList.get(i).get("itemCheck")).equals(true)) {
                strNeedRestore[nMark] = fileList.get(i).getApkDir();
                strRestoreFinish[nMark] = fileList.get(i).getApkName();
                nMark++;
            }
        }

        if (nMark == 0) {
            return false;
        }

        startAppProcessActivity(cls);
        return true;
    }

    private void startAppProcessActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();

        mBundle.putInt("ProcessType", 2);
        mBundle.putParcelableArrayList("backupAppInfoList", buildRestoreAppListItem());
        intent.putExtras(mBundle);

        intent.setClass(context, cls);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of cls in the
        // task instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns null until a restore handler has filled the arrays. Each entry gets the apk path
     * through setApkName and the display name through setAppname.
     */
    private ArrayList<BackupAppInfo> buildRestoreAppListItem() {
        ArrayList<BackupAppInfo> appInfoList = null;

        if (strNeedRestore == null || strRestoreFinish == null) {
            return null;
        }
        appInfoList = new ArrayList<BackupAppInfo>();
        BackupAppInfo appItem;

        // Stops at the first null name, since unchecked rows leave the trailing slots empty.
        for (int item = 0; item < strRestoreFinish.length; item++) {
            if (strRestoreFinish[item] == null) {
                break;
            }
            appItem = new BackupAppInfo();
            appItem.setApkName(strNeedRestore[item]);
            String appName = strRestoreFinish[item];
            appItem.setAppname(appName);

            boolean bVersionSame = isApkVersionSame(appName);
            appItem.setSameVersionCode(bVersionSame);

            appInfoList.add(appItem);
        }

        return appInfoList;
    }

    /**
     * @param appName
     * @return always false
     */
    private boolean isApkVersionSame(String appName) {
        return false;
    }

    /**
     * 提示未选择应用对话框
     */
    public void showNoSelectedApp(final boolean m_bHoldEvent) {
        // When m_bHoldEvent is false, OK also removes the managed dialog with this id from
        // activity, so activity must have been set first.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.Restore_NoSelected_Title).setMessage(R.string.Restore_NoSelected_Message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (m_bHoldEvent == false) {
                            activity.removeDialog(DIALOG_DELETE_APPS_NOSELECTED);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 删除应用文件确认提示框
     */
    public void showDeleteAppsDialog(final boolean m_bHoldEvent, DialogInterface.OnClickListener deleteAppsListener) {
        String buf = context.getString(R.string.DialogDelSelFiles).toString();
        // The positive button runs the caller's listener, which does the deleting; Cancel only
        // removes the managed dialog when the event is not held.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.DeleteRestoreFileTitle).setMessage(buf)
                .setPositiveButton(R.string.OK, deleteAppsListener)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (m_bHoldEvent == false) {
                            activity.removeDialog(DIALOG_DELETE_APPSFILES);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 删除应用文件progress显示
     */
    public ProgressDialog showAppDeletingDialog() {
        // Not cancelable, so it stays until the caller dismisses it after deletion ends.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(context.getString(R.string.DialogDelSelFilesProcess));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    /**
     * 根据勾选状态，删除应用文件
     */
    public void deleteApps() {
        // 遍历列表的每一条，如果选中，则删除
        int count = listView.getCount();
        // For each checked row whose apk exists, a successful parse by AppsAction also deletes the
        // same-named .apk and .tar from every restore path; the row's own apk is deleted whether
        // or not the parse succeeds.
        for (int i = 0; i < count; i++) {
            // 如果复选框选中，则删除文件
            if (((Boolean) mapList.get(i).get("itemCheck")).equals(true)) {
                File file = new File(fileList.get(i).getApkDir());
                if (file.exists()) {
                    ApkInfo apk = new ApkInfo();
                    boolean bRet = AppsAction.getInstance().getApkInfoFromAPKEx(context, fileList.get(i).getApkDir(), apk);
                    if (bRet) {
                        String pathT = file.getPath();
                        String pakageName = "";
                        int namePosStart = pathT.lastIndexOf("/");
                        if (-1 != namePosStart) {
                            pakageName = pathT.substring(namePosStart + 1);
                        }
                        // 去掉文件名末尾的扩展名"apk"
                        String filename = pakageName.substring(0, pakageName.length() - 3);
                        List<String> apkPathList = PathInfo.getRestoreApkPathList();
                        for (String apkPath : apkPathList) {
                            String tarFile = apkPath + filename + "tar";
                            String apkFile = apkPath + filename + "apk";

                            File tarfile = new File(tarFile);
                            if (tarfile.exists()) {
                                boolean deleteRet = tarfile.delete();
                                Logging.d("delete file " + tarFile + "result=" + deleteRet);
                            }

                            File apkfile = new File(apkFile);
                            if (apkfile.exists()) {
                                boolean apkDelRet = apkfile.delete();
                                Logging.d("delete file " + apkFile + "result=" + apkDelRet);
                            }
                        }
                    }

                    // If the row's apk lies in one of the restore paths, the loop above has
                    // already removed it, and this delete then logs false.
                    boolean delRet = file.delete();
                    Logging.d("delete file " + fileList.get(i).getApkDir() + "result=" + delRet);
                }
            }
        }
    }

    /**
     * @param is4_0
     * @return 操作前是否已标记全部
     */
    public boolean handlerMarkAll(boolean is4_0) {
        // Toggles everything: if all rows are checked they are all unchecked, otherwise all are
        // checked. With 2 of 3 checked, all 3 become checked and false is returned.
        boolean bMarkAll = isMarkAll();
        for (int i = 0; i < listView.getCount(); i++) {
            // Both the row map and the list view's check state are updated, so they stay in step.
            mapList.get(i).put("itemCheck", !bMarkAll);
            listView.setItemChecked(i, !bMarkAll);
        }
        return bMarkAll;
    }

    /**
     * @return 设置标题内容
     */
    public String getTitleString() {
        String buffer;
        int selectedCount = getSelectCount();
        if (selectedCount > 0) {

            // The SelectedNumber resource is formatted with the count, so it needs a matching
            // format specifier.
            buffer = context.getString(R.string.SelectedNumber);
            buffer = String.format(buffer, selectedCount);

        } else {
            buffer = context.getString(R.string.TapToSelect);
        }
        return buffer;
    }

    /**
     * @return 获取选中的复选框数量
     */
    public int getSelectCount() {
        int nCount = 0;
        for (int i = 0; i < mapList.size(); i++) {
            if (mapList.get(i).get("itemCheck").equals(true)) {
                nCount++;
            }
        }
        return nCount;
    }

    /**
     * 设置标记全部按钮的文字
     */
    public void setMarkAllText(boolean bMarkAll) {
        if (bMarkAll == true) {
            mMarkAllButton.setText(R.string.UnDeleteMark);
        } else {
            mMarkAllButton.setText(R.string.DeleteMark);
        }
    }

    /**
     * register the broadcast
     */
    public void setSDCardBroadcastReceiver(ControlEventActivity active) {
        // Registers the context with the SD-card receiver in its Usual mode and records the
        // activity that unmount handling should use.
        SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.Usual);
        ActivityForUnMountTCard.getInstance().setTopActivity(active);
    }

    /**
     * 恢复安装下一个
     * 
     * @param cls
     */
    public void handlerNextRestoreForInstall(Class<? extends Activity> cls, boolean is4_0) {
        // With three apps, handlerRestoreAppsInstall leaves index 0 and need 2; later calls run
        // index 1 with need 1, then index 2 with need 0; the call after that takes the finishing
        // branch.
        if (mRestoreMethord == 0) {
            if (nNeedRestore != 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The pre-increment moves past the slot whose install just finished to the next
                // packed path.
                File file = new File(strNeedRestore[++nRestoreIndex]);
                if (!file.exists()) {
                    Log.i("OKB", "-------------------not exist");
                }
                nNeedRestore--;
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

                AppInstallBroadcastReceiver.getInstance().setCurrAppIndex(nRestoreIndex);
                context.startActivity(intent);

            } else if (bStartRestore) {
                // Runs only after a sequence started here; the log records every checked app with
                // its final result text.
                writeLogFile(false);
                if (is4_0) {
                    // SINGLE_TOP with CLEAR_TOP brings an existing cls instance to the front,
                    // without the result arrays.
                    Intent in = new Intent(context, cls);
                    in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(in);
                } else {
                    if (CommonFunctions.isBSocket6939IsListen()) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // Only this branch passes the names and results to cls and clears
                        // bStartRestore.
                        mBundle.putStringArray("AppRestoredList", strRestoreFinish);
                        mBundle.putStringArray("AppRestoredListResult", strRestoreResult);
                        intent.putExtras(mBundle);
                        intent.setClass(context, cls);
                        context.startActivity(intent);
                        bStartRestore = false;
                    } else {
                        Intent in = new Intent(context, cls);
                        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(in);
                    }

                }
            }
        }
    }

    private void writeLogFile(boolean bCancled) {
        // get the install result from install receiver
        if (mRestoreMethord == 0) {
            // Each returned value is a slot index recorded by the receiver, and it flips that slot
            // from the preset fail text to success.
            List<Integer> restoreResult = AppInstallBroadcastReceiver.getInstance().getInstallResult();
            for (int i = 0; i < restoreResult.size(); i++) {
                setRestoreResult(restoreResult.get(i), true);
            }
        }

        // need record the log file

        int processType = 4; // restore process type

        String strDate = CommonFunctions.getCurrentDate();

        // num is the full array length, not the number of checked apps; the null check below ends
        // the walk at the packed end.
        int num = strRestoreFinish.length;
        StringBuffer buf = new StringBuffer();

        if (bCancled) {
            buf.append(context.getString(R.string.ProcessRestoreCancleTitle));
            // add next line for the first index
            if (num > 0) {
                buf.append("\n");
            }
        }

        for (int i = 0; i < num; i++) {
            if (strRestoreFinish[i] == null) {
                break;
            }
            // Each line is "name result". For names [A, B, null] the text is "A" plus its result,
            // a newline, then "B" plus its result, with no trailing newline because of the check
            // below.
            buf.append(strRestoreFinish[i] + " " + strRestoreResult[i]);
            // add next line for the next index
            if (i != num - 1 && strRestoreFinish[i + 1] != null) {
                buf.append("\n");
            }

        }

        LogEntry entry = new LogEntry(processType,
                                      "",
                                      1,
                                      strDate,
                                      buf.toString());
        LogFile.getInstance().setLogFile(entry);

    }

    /**
     * 处理列表项的单击事件
     */
    public void handlerItemClick(int position, boolean is4_0) {
        // Flips only the row map's "itemCheck"; unlike handlerMarkAll it leaves the list view's
        // check state alone. position must be a valid row index.
        if (mapList != null) {
            // 记录单击后的结果，是未选中还是已选中
            boolean bCheck = (Boolean)(mapList.get(position).get("itemCheck"));
            // 将某项的选中情况置反
            mapList.get(position).put("itemCheck", !bCheck);
        }
    }
}
