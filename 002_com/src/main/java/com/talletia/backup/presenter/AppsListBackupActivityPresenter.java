/*
 * Backs an app-backup selection screen. loadAppsList reads the installed apps and builds one row
 * map per app, holding the icon, the name, its pinyin, the size text and a check flag. It keeps
 * apkinfo in the same row order as list, and rows flagged hasUpdate come before the others.
 * nBackappDesc holds the total size of the checked rows. Item and mark-all clicks update it, it is
 * compared with free SD-card space to colour the labels, and handlerNextClick checks it before
 * passing the checked apps to the next activity. setContext must come first, because nearly every
 * method reads context, and setLayoutTextView must come before setBackupSpaceInfo.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.application.AppsAction;
import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.application.BackupAppInfo;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.HanziToPinyin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppsListBackupActivityPresenter extends AppPresenter {

    private static final String LogString = "AppsListBackupActivityPresenter";

    /**
     * Null until setContext is called; it is used for string lookups, the waiting dialog and
     * startActivity.
     */
    private Context context = null;

    private TextView mBackStatus; // 备份状态
    private TextView mBackupNeedSpace; // 本次备份所需要空间
    private TextView mAvailStatus; // 可用状态
    private TextView mAvailSpace; // 可用空间

    /**
     * Kept parallel to list: entry i is the app shown in row i, which handlerItemClick,
     * handlerMarkAllClick and getListViewSelectedItem rely on when they index both lists with the
     * same position.
     */
    private ArrayList<BackupAppInfo> apkinfo = new ArrayList<BackupAppInfo>();// 内置APK的信息
    /**
     * Starts as the sum of every loaded app's size, because every row starts checked.
     */
    protected float nBackappDesc = 0; // 选择备份的APP包总空间大小   
    protected List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 填充ListView的列表
    /**
     * availSize is in bytes; availSizeM is whole MB from integer division, refreshed by
     * setBackupSpaceInfo and getAvailSpaceString.
     */
    private long availSize = 0; // 可用空间大小 sdcard
    private long availSizeM = 0;

    /**
     * The mark-all loop and the selection loop run up to this count rather than list.size(), so it
     * must not exceed the number of rows.
     */
    private int listViewCount = 0;
    /**
     * Set when the waiting dialog is cancelled; loadAppsList checks it before each row and stops
     * adding rows once it is true.
     */
    protected boolean bStopLoadThread = false;

    // 是否与已备份的APK列表比较更新状态，目前未启用
    private final boolean bUseUpdatedMsg = false;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLayoutTextView(TextView backStatus, TextView backupNeedSpace, TextView availStatus, TextView availSpace) {
        mBackStatus = backStatus;
        mBackupNeedSpace = backupNeedSpace;
        mAvailStatus = availStatus;
        mAvailSpace = availSpace;
    }

    public void setListViewCount(int count) {
        listViewCount = count;
    }

    // 显示正在等待的窗体
    public ProgressDialog showWaitingDialog(final Activity activity) {
    	 final ProgressDialog dialog = new ProgressDialog(context);
    	
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.Waiting_Message).toString());
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling sets the stop flag first, so a running loadAppsList stops adding rows, and
        // then closes the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bStopLoadThread = true; // 首先置其停止加载其余的列表
                activity.finish();
            }
        });

        dialog.show();
        return dialog;
    }

    // 检索APK列表信息
    public List<Map<String, Object>> loadAppsList() {
        AppsGetAppsInfo gai = new AppsGetAppsInfo(context, true);
        int num = 0;
        ArrayList<BackupAppInfo> apkInfoUnBackuped = new ArrayList<BackupAppInfo>();

        // A null result leaves num at 0, so no rows are added and the merged list is returned as
        // it was.
        ArrayList<BackupAppInfo> apkInfoTemp = gai.getAppsDetailInfo();

        if (null != apkInfoTemp) {
            num = apkInfoTemp.size();
        }

        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();

        List<ApkInfo> apkList = null;

        List<String> pinyinList = new LinkedList<String>();// 存放已更新的应用的名子的拼音字符
        List<String> tempPinyinList = new LinkedList<String>();// 存放未更新的应用的名子的拼音字符

        // list and apkinfo are fields and are not cleared here, so each call appends to any rows
        // already loaded and adds to nBackappDesc again.
        for (int k = 0; k < num && false == bStopLoadThread; k++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", apkInfoTemp.get(k).getIcon());
            map.put("appName", apkInfoTemp.get(k).getAppname());
            map.put("appNamePinyin", HanziToPinyin.getInstance().getFullPinYin(apkInfoTemp.get(k).getAppname()));
            map.put("lastUpdateTime", apkInfoTemp.get(k).getLastUpdateTime());
            map.put("appInfo", apkInfoTemp.get(k));

            nBackappDesc += apkInfoTemp.get(k).getAppSize();

            // Must run before the branch below, because it is what puts hasUpdate and itemCheck
            // into the map.
            setApkSizeToMap(map, apkList, apkInfoTemp.get(k));

            // 将列表进行分拣保存
            if (map.get("hasUpdate").equals(true)) {
            	// 再进行插入多个Map
            	int index = CommonFunctions.getPinyinInsertPosByName(pinyinList, map.get("appName").toString());
            	// The same index is used for both lists so that row and app stay aligned within
            	// the hasUpdate group.
            	list.add(index, map);
            	apkinfo.add(index, apkInfoTemp.get(k));
            	
            } else {
                int index = CommonFunctions.getPinyinInsertPosByName(tempPinyinList, map.get("appName").toString());
                tempList.add(index, map);
                apkInfoUnBackuped.add(index, apkInfoTemp.get(k));
            }

        }

        // 最后进行合并
        list.addAll(tempList);
        // Apps without hasUpdate are appended after the hasUpdate group, keeping their own pinyin
        // order.
        apkinfo.addAll(apkInfoUnBackuped);

        return list;
    }

    private void setApkSizeToMap(Map<String, Object> map, List<ApkInfo> apkList, BackupAppInfo apkInfo) {
        int iApkUpdated;
        String apkUpdated = "";
        // bUseUpdatedMsg is false, and loadAppsList passes a null apkList, so the result comes
        // from isApkBackuped. That method returns only 0 or 1, so the value-2 branch is reachable
        // only through apkIsUpdated.
        if (!bUseUpdatedMsg || null == apkList) {
            iApkUpdated = isApkBackuped(apkInfo);
        } else {
            iApkUpdated = AppsAction.getInstance().apkIsUpdated(apkInfo.getPackageName(), apkInfo.getVersionCode(), apkList);
        }

        if (iApkUpdated == 2) {
            map.put("hasUpdate", true);
            map.put("UnBackup", false);
            apkUpdated = context.getString(R.string.AppBackup_HasUpdate).toString();
        } else if (iApkUpdated == 1) {
            map.put("hasUpdate", true);
            map.put("UnBackup", true);
            apkUpdated = context.getString(R.string.app_unbackup).toString();
        } else {
            map.put("hasUpdate", false);
        }

        // include the prefix zero
        float allSize = apkInfo.getAppSize();
        // Reads the hundredths digit. For 12.5 MB, 1250 % 10 is 0, so a 0 is added and the text is
        // "12.50 MB". For 3.25 MB, 325 % 10 is 5, and the text is "3.25 MB" unchanged.
        int temp = (int) (allSize * 100) % 10;
        if (temp > 0) {
            // 百分位不为0，直接显示
            map.put("size", allSize + " MB" + "   " + apkUpdated);
        } else {
            // 百分位为0，补一个0
            map.put("size", allSize + "0 MB" + "   " + apkUpdated);
        }
        // 复选框默认选中
        map.put("itemCheck", true);
    }

    /**
     * Returns 0 when a file named after the package plus ".apk" exists in any restore path, and 1
     * otherwise, including when the path list is empty. Each path is joined to the name with no
     * separator, so each path entry must already end with one.
     */
    public int isApkBackuped(BackupAppInfo apkInfo) {
        int iResult = 1;
        String path = apkInfo.getPackageName() + ".apk";
        for (String s : PathInfo.getRestoreApkPathList()) {
            File apk = new File(s + path);
            if (apk.exists() && apk.isFile()) {
                iResult = 0;
                break;
            }
        }
        return iResult;
    }

    /**
     * 获取全选状态
     */
    public boolean isMarkAll() {
        // True only when no row is unchecked; an empty list also gives true.
        boolean bResult = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("itemCheck").equals(false)) {
                bResult = false;
                break;

            }
        }
        return bResult;
    }

    // 设置备份空间的信息
    public void setBackupSpaceInfo() {
        String availStatus = context.getString(R.string.AvaSpace).toString();

        mAvailStatus.setText(availStatus);
        availSize = CommonFunctions.getSdCardAvailLongSpace(); // 可用空间

        // For example, 1610612736 free bytes gives availSizeM 1536 and shows "1536.00" with the
        // unit.
        availSizeM = availSize / 1048576;
        String unit = context.getString(R.string.Unit).toString();
        double temp = availSize / (1024 * 1024d);
        mAvailSpace.setText(String.format("%.2f", temp) + " " + unit);

        String status = context.getString(R.string.NeedSpace).toString();
        mBackStatus.setText(status);

        StringBuilder strBuiler;
        // Repeated subtractions in handlerItemClick can leave a small negative float, so it is
        // clamped before display.
        if (nBackappDesc < 0) {
            nBackappDesc = 0;
        }

        float orgnBackappDesc = nBackappDesc;
        String ret = String.format("%.2f", orgnBackappDesc);
        strBuiler = new StringBuilder(ret);
        strBuiler.append(" ").append(unit);

        mBackupNeedSpace.setText(strBuiler);

        int color = 0xffffffff;
        // The labels turn red when the selected size exceeds the free whole MB and stay white
        // otherwise.
        if (nBackappDesc > availSizeM) {
            color = 0xffff0000;
        }

        mBackStatus.setTextColor(color);
        mBackupNeedSpace.setTextColor(color);
        mAvailStatus.setTextColor(color);
        mAvailSpace.setTextColor(color);
    }

    public String getSpaceInfo() {
        String unit = context.getString(R.string.Unit).toString();
        // Also refreshes availSize and availSizeM as a side effect of getAvailSpaceString.
        String mAvailSpace = getAvailSpaceString(unit);
        String mBackupNeedSpace = getBackupNeedSpaceString(unit);

        String buffer = context.getString(R.string.backupData_spaceInfo_phone).toString();
        return String.format(buffer, mBackupNeedSpace, mAvailSpace);
    }

    public int getSelectCount() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            // Every row gets itemCheck from setApkSizeToMap, so this cast finds a Boolean for rows
            // built by loadAppsList.
            boolean bCheck = (Boolean) list.get(i).get("itemCheck");
            if (bCheck == true) {
                count++;
            }
        }
        return count;
    }

    public String getTitleString() {
        int selectedCount = getSelectCount();
        String unit = context.getString(R.string.Unit).toString();
        String mAvailSpace = getAvailSpaceString(unit);
        String mBackupNeedSpace = getBackupNeedSpaceString(unit);

        String buffer = context.getString(R.string.SelectedNumber_spaceInfo);
        // The template receives its arguments in this order: selected count, needed space,
        // available space.
        return String.format(buffer, selectedCount, mBackupNeedSpace, mAvailSpace);
    }

    public String getTitleSelectString() {
        int selectedCount = getSelectCount();
        String buffer;
        // With nothing selected, a tap-to-select prompt is shown instead of a count.
        if (selectedCount > 0) {
            buffer = context.getString(R.string.SelectedNumber);
            buffer = String.format(buffer, selectedCount);
        }
        else {
            buffer = context.getString(R.string.TapToSelect);
        }
        return buffer;
    }

    private String getBackupNeedSpaceString(String unit) {
        StringBuilder strBuiler;
        if (nBackappDesc < 0) {
            nBackappDesc = 0;
        }

        float orgnBackappDesc = nBackappDesc;
        String ret = CommonFunctions.formatDouble(orgnBackappDesc);
        strBuiler = new StringBuilder(ret);
        strBuiler.append(" ").append(unit);
        return strBuiler.toString();
    }

    private String getAvailSpaceString(String unit) {
        // This refresh matters to handlerNextClick, which compares against availSizeM.
        availSize = CommonFunctions.getSdCardAvailLongSpace(); // 可用空间
        availSizeM = availSize / 1048576;
        double temp = availSize / (1024 * 1024d);
        return CommonFunctions.formatDouble(temp) + " " + unit;
    }

    public void handlerNextClick(Class<? extends Activity> cls, boolean m_bHoldEvent) {
        try {
            // availSizeM stays 0 until the space info has been computed once, so before that any
            // positive selected size shows the no-space dialog.
            if (nBackappDesc > availSizeM) {
                // 显示警示窗口
                BackupDialog.showNoSpaceSelection(context, m_bHoldEvent);
                Log.d(LogString, "mNextListener nBackappDesc > availSizeM");
            } else {
                // 准备数据进行下一步
                ArrayList<BackupAppInfo> backupAppInfoList = getListViewSelectedItem();

                // Starts the next screen only when apps were loaded; the selected list passed to
                // it may still be empty.
                if (null != apkinfo && apkinfo.size() != 0) {
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("backupAppInfoList", backupAppInfoList);
                    bundle.putInt("ProcessType", 1);
                    intent.putExtras(bundle);

                    intent.setClass(context, cls);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            // Any exception here is only logged, and the click does nothing further.
            Log.v(LogString, "Failed to OnClickListener " + ex);
        }

    }

    /**
     * 获取选中APP信息 ： save the information to "BackupAppInfo backupAppInfo"
     */
    public ArrayList<BackupAppInfo> getListViewSelectedItem() {
        ArrayList<BackupAppInfo> backupAppInfoList;
        if (apkinfo == null) {
            backupAppInfoList = null;
        } else {
            backupAppInfoList = new ArrayList<BackupAppInfo>();

            // Rows are read up to listViewCount, and apkinfo is indexed at the same position, so
            // both lists must hold at least that many entries.
            for (int nIndex = 0; nIndex < this.listViewCount; nIndex++) {
                boolean bCheck = (Boolean) this.list.get(nIndex).get("itemCheck");

                if (bCheck == true) {
                    backupAppInfoList.add(apkinfo.get(nIndex));
                }
            }
        }

        return backupAppInfoList;
    }

    /**
     * Returns the state before the click, or true when there is no data. If every row was checked,
     * all rows are unchecked and the total becomes 0; otherwise all rows are checked and the total
     * is rebuilt from their sizes.
     */
    public boolean handlerMarkAllClick(ListView listview, boolean is4_0) {
    	boolean bMarkAll;
        if (null == list || null == apkinfo) {
            return true;
        }

        // 获取全选状态
        bMarkAll = isMarkAll();
        nBackappDesc = 0;

        for (int i = 0; i < this.listViewCount; i++) {
            list.get(i).put("itemCheck", !bMarkAll);

            listview.setItemChecked(i, !bMarkAll); // 设置
            if (true == !bMarkAll) {
                float size = apkinfo.get(i).getAppSize();
                nBackappDesc += size;
            } else {
                // When unchecking, the total is reset to 0 on every pass.
                nBackappDesc = 0;
            }
        }

        // When is4_0 is true, the labels are not refreshed here and the caller must do it.
        if (false == is4_0) {
            // 重新设置
            this.setBackupSpaceInfo();
        }
        
        return bMarkAll;
    }

    /**
     * Toggles the row and moves the total by its size. For example, with a total of 30.5 and a
     * checked row of 12.5, the row is unchecked and the total becomes 18.0.
     */
    public void handlerItemClick(int position) {
        if (null == list || null == apkinfo) {
            return;
        }
        boolean bCheck = (Boolean) this.list.get(position).get("itemCheck");
        this.list.get(position).put("itemCheck", !bCheck);

        float size = apkinfo.get(position).getAppSize();

        if (bCheck == true) {
            nBackappDesc -= size;
        } else {
            nBackappDesc += size;
        }
    }

    /** After list was sorted, puts apkinfo back in the same row order. */
    protected void syncApkInfo() {
        // Rebuilds apkinfo from the appInfo stored in each row map, restoring the parallel order
        // after list has been reordered.
        apkinfo.clear();
        for (Map<String, Object> map : list) {
            apkinfo.add((BackupAppInfo) map.get("appInfo"));
        }
    }

    public void setSDCardBroadcastReceiver(ControlEventActivity active) {
        // Hands the stored context and the given activity to the two singletons; context must
        // already be set.
        SDCardBroadcastReceiver.getInstance().setContext(context, SDCardBroadcastReceiver.Type.Usual);
        ActivityForUnMountTCard.getInstance().setTopActivity(active);
    }
}
