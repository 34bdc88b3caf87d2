/*
 * Builds the rows of a backup data-type list, tracks which rows the user checks and works out how
 * much space the checked types need. It then starts the next screen for either an SD card backup
 * or a cloud backup. getDataMapList fills mapList from DataTypeList, filtered by a support mask.
 * setListViewCount then bounds most of the counting and toggling methods, which read and write
 * each row's check flag. getSpaceInfo stores the needed and available sizes that
 * handlerNextButtonSDCardClick compares and passes on, so it should run before that click. The
 * cloud path instead checks the network, picks a temporary folder with room for twice the
 * selection and starts a progress screen for a result.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupDataUpdateReminder;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.BackupDataItemInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBackupListActivityPresenter {
    
    /**
     * Bundle keys read by the screen started from the SD card path.
     */
    public static final String BUNDLE_DATA_LIST = "applist"; // bundle application type list for SecondBackup
    public static final String BUNDLE_NEED_SPACE = "backupSpace"; // bundle needSpace for SecondBackup
    public static final String BUNDLE_AVAIL_SPACE = "availSpace"; // bundle availSpace for SecondBackup

    public static final int REQUEST_CREATE_USER = 0;

    /**
     * Local keys for the switches in showResultDialog and getBackupString. They are not resource
     * ids.
     */
    private static final int STR_DIALOG_TITLE_FAILED = 260;
    private static final int STR_DIALOG_NO_MEMORY = 273;

    private static final int DIALOG_NETWORK_IS_NO_AVAILABLE = 18;
    private static final int DIALOG_NO_MEMORY = 19;

    /**
     * Keys of each row map built by getDataMapList. The adapter and the methods here read rows
     * through these keys.
     */
    public static final String MAP_NAME = "appName";  // application name
    public static final String MAP_ICON = "icon";  // application icon
    public static final String MAP_CHECK = "itemCheck";  // is application select
    public static final String MAP_SIZE = "perAppSize";  // application backup size
    public static final String MAP_SIZE_STRING = "size";  // application backup size data type string
    public static final String MAP_DATA_TYPE = "AppEnumID";  // enum application id
    public static final String MAP_UPDATE = "hasUpdate";  // application has update
    public static final String MAP_NUMBER = "number";  // application data number
    public static final String MAP_ENABLE = "Enable";  // is application black item

    private Context context = null;  // Context
    /**
     * Number of rows the selection and marking methods walk. It must not exceed mapList's size, or
     * their get calls throw.
     */
    private int listViewCount = 0;  // Showed ListView item number
    private List<Map<String, Object>> mapList = null;  // Showed content to User view

    /**
     * Both values are in bytes. getSpaceInfo sets them and handlerNextButtonSDCardClick reads
     * them, and they stay 0 until getSpaceInfo runs.
     */
    private double needSizeB = 0; // The selected backup size
    private double availSize = 0; // SDcard available size
    
    /**
     * Megabyte strings with the unit appended. getSpaceInfo sets them, and they are passed on in
     * the bundle.
     */
    private String needSizeStr = null;  // String type, The selected backup size 
    private String availSizeStr = null;  // String type, SDcard available size 
    private Activity activity;

    
    /**
     * Ordinals of the checked data types. getListViewSelectedItem rebuilds this list before each
     * start of a next screen.
     */
    ArrayList<Integer> mIntTypeList = new ArrayList<Integer>();  // Selected data type list
    /**
     * Chooses the support mask: false uses the built-in all-ones mask, and true uses the cloud
     * mask from ApplicationConfig.
     */
    private boolean isCloudPresenter = false;

    public boolean isCloudPresenter() {
        return isCloudPresenter;
    }

    public void setCloudPresenter(boolean isCloudPresenter) {
        this.isCloudPresenter = isCloudPresenter;
    }

    public void setContext(Activity activity, Context ct) {
        this.context = ct;
        this.activity = activity;
    }

    public void setListViewCount(int listViewCount) {
        this.listViewCount = listViewCount;
    }

    /**
     * Formats a byte count with CommonFunctions.getSizelongStr and appends the localized unit
     * after a space.
     */
    private String getSizeUnit(long size) {
        String unit = context.getString(R.string.Unit).toString();
        String str = CommonFunctions.getSizelongStr(size);
        return str + " " + unit;
    }
    
    /**
     * Enabled types come first, in DataTypeList order, followed by types that are disabled but
     * still seen, and types that are neither are dropped. Types whose ordinal lies past the end of
     * the mask are dropped too. A type whose mask slot is NONEAPP is forced to unseen and
     * disabled, so it is also dropped.
     */
    private List<BackupDataItemInfo> loadDataList(){
        List<BackupDataItemInfo> dataList = new ArrayList<BackupDataItemInfo>();
        List<BackupDataItemInfo> emptyList = new ArrayList<BackupDataItemInfo>();
        List<DataType> dataTypeList = DataTypeList.getDataTypeList();
        List<Integer> updateList = BackupDataUpdateReminder.getInstance().getUpdatedDataList(context);
        
        DataType[] enableItems = getSpportItem();
        for (int i = 0; i < dataTypeList.size(); i++) {
            BackupDataItemInfo dataItemInfo = new BackupDataItemInfo(context,
            		dataTypeList.get(i),
                    updateList);
            DataType dataType = dataTypeList.get(i);
            int currentIndex = dataType.ordinal();
            if (currentIndex < enableItems.length) {
                if (enableItems[currentIndex] == DataType.NONEAPP) {
                    dataItemInfo.setSeen(false);
                    dataItemInfo.setEnable(false);
                }

                if (dataItemInfo.isEnable()) {
                    dataList.add(dataItemInfo);
                } else if (dataItemInfo.isSeen()) {
                    emptyList.add(dataItemInfo);
                }
            }
        }
        
        dataList.addAll(emptyList);
        return dataList;
    }

    /**
     * Turns the mask string into one slot per position: a '1' at position i stores
     * DataType.values()[i], and any other character leaves NONEAPP. Example: mask 1011 marks
     * ordinals 0, 2 and 3 as supported and ordinal 1 as not, while ordinals from 4 up fall outside
     * the array. Spaces around the mask are trimmed first.
     */
    private DataType[] getSpportItem() {
        String supportItem = "1111111111111";
        if (isCloudPresenter) {
            supportItem = ApplicationConfig.getInstance().getCloudSupport();
        }

        supportItem = supportItem.trim();
        DataType[] enableItems = new DataType[supportItem.length()];

        for (int i = 0; i < supportItem.length(); i++) {
            enableItems[i] = DataType.NONEAPP;
        }

        for (int i = 0; i < supportItem.length(); i++) {
            if (supportItem.charAt(i) == '1') {
                enableItems[i] = DataType.values()[i];
            }
        }

        return enableItems;
    }

    /**
     * Rebuilds mapList from scratch, so all earlier checks are lost. Each enabled row starts
     * checked and each disabled row unchecked. The number column holds the item count, three
     * spaces, and the update notice when the type has an update.
     */
    public List<Map<String, Object>> getDataMapList() {
        List<BackupDataItemInfo> dataList = loadDataList();
        mapList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(MAP_DATA_TYPE, dataList.get(i).getDataID());
            map.put(MAP_ICON, dataList.get(i).getIcon());
            map.put(MAP_NAME, context.getString(dataList.get(i).getNameRes()));
            map.put(MAP_SIZE, dataList.get(i).getSize());
            map.put(MAP_SIZE_STRING, getSizeUnit(dataList.get(i).getSize()));
            map.put(MAP_CHECK, dataList.get(i).isEnable());
            map.put(MAP_ENABLE, dataList.get(i).isEnable());
            boolean bUpdated = dataList.get(i).isUpdate();
            map.put(MAP_UPDATE, bUpdated);
            String apkUpdated = "";
            if (bUpdated) {
                apkUpdated = context.getString(R.string.DataBackup_HasUpdate).toString();
            }

            map.put(MAP_NUMBER, String.valueOf(dataList.get(i).getNumber()) + "   " + apkUpdated);
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Get TitleString
     */
    public String getTitleString() {
        // Counts only enabled, checked rows among the first listViewCount. SelectedNumber is a
        // format string that takes that count.
        int count = getSelectCount();
        String buffer;
        if (count > 0) {
            buffer = context.getString(R.string.SelectedNumber);
            buffer = String.format(buffer, count);
        } else {
            buffer = context.getString(R.string.TapToSelect);
        }
        return buffer;
    }

    /**
     * get if the Select_all_Button Shape is select
     */

    public boolean handlerMarkAllButtonClick(TwoLineContainsPicAdapter adapter) {
        
        // If any enabled row is unchecked and has a nonzero size, every enabled row is checked,
        // and otherwise every enabled row is unchecked. Unchecked rows of size 0 do not count, so
        // when only those remain unchecked a click clears every row. The returned value is the new
        // check state.
        boolean bDeleteMark = isUnMarkAllItems(listViewCount);

        for (int i = 0; i < listViewCount; i++) {
            if (!isEnableItem(i))
                continue;

            mapList.get(i).put(MAP_CHECK, bDeleteMark);
        }

        adapter.notifyDataSetChanged();
        return bDeleteMark;
    }

    /**
     * Returns true at the first enabled row that is unchecked and not empty. MAP_SIZE is compared
     * with 0L, so the stored size must be a Long for an empty row to be recognized.
     */
    public boolean isUnMarkAllItems(int count) {
        boolean isUnselected = false;
        for (int i = 0; i < count; i++) {
            if (!isEnableItem(i))
                continue;

            if (mapList.get(i).get(MAP_CHECK).equals(false) &&
                    !mapList.get(i).get(MAP_SIZE).equals(0L)) {
                isUnselected = true;
                break;
            }

        }

        return isUnselected;
    }

    /**
     * Throws if the row has no Boolean under MAP_ENABLE, and getDataMapList always stores one.
     */
    public boolean isEnableItem(int index) {
        return (Boolean) mapList.get(index).get(MAP_ENABLE);
    }

    public int getSelectCount() {
        int count = 0;
        for (int i = 0; i < listViewCount; i++) {
            if (!isEnableItem(i))
                continue;

            if (mapList.get(i).get(MAP_CHECK).equals(true)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Toggles the row without looking at MAP_ENABLE, then redraws the adapter.
     */
    public void handlerItemClick(TwoLineContainsPicAdapter adapter, int position) {
        boolean bCheck = (Boolean) mapList.get(position).get(MAP_CHECK);
        mapList.get(position).put(MAP_CHECK, !bCheck);
        adapter.notifyDataSetChanged();
    }

    /**
     * Get the backup's space info
     */
    public String getSpaceInfo() {
        // Both helpers store their results in fields as a side effect. The format string takes the
        // needed size first and the available size second.
        String unit = context.getString(R.string.Unit).toString();
        String mAvailSpace = getAvailSpaceString(unit);
        String mBackupNeedSpace = getNeedSpaceString(unit);

        String buffer = (context.getString(R.string.backupData_spaceInfo_phone)).toString();
        return String.format(buffer, mBackupNeedSpace, mAvailSpace);

    }

    /* Assign SD card available storage size */
    private String getAvailSpaceString(String unit) {

        // Converts bytes to megabytes: 2147483648 bytes gives 2048 before formatting.
        availSize = CommonFunctions.getSdCardAvailLongSpace();
        double temp = availSize / (1024.0 * 1024.0);
        availSizeStr = CommonFunctions.formatDouble(temp) + " " + unit;
        return availSizeStr;
    }

    private String getNeedSpaceString(String unit) {
        // Uses the same divisor as the available size, so both strings share the unit.
        needSizeB = getBackupNeedSpace(listViewCount);
        double needSizeMB = needSizeB / (1024.0 * 1024.0);
        needSizeStr = CommonFunctions.formatDouble(needSizeMB) + " " + unit;
        return needSizeStr;
    }

    /**
     * Assign user selected data size
     * 
     * @param listNum is showed item count
     */
    private long getBackupNeedSpace(int listNum) {
        // Sums MAP_SIZE of the checked rows among the first listNum, whether or not they are
        // enabled. Sizes must be stored as Long for the cast to work.
        long size = 0;
        for (int i = 0; i < listNum; i++) {
            if (mapList.get(i).get(MAP_CHECK).equals(true)) {
                long tmp = (Long)mapList.get(i).get(MAP_SIZE);
                size += tmp;
            }
        }
        return size;
    }

    /**
     * Handler Button OnClick event
     */
    public void handlerNextButtonSDCardClick(Class<? extends Activity> cls, boolean m_bHoldEvent) {
        try {
            // Compares raw byte counts from the last getSpaceInfo call. If it never ran, both are
            // 0 and the check passes.
            if (needSizeB > availSize) {
            	/* Show dialog information when available storage is not enough */
				BackupDialog.showNoSpaceSelection(context, m_bHoldEvent);
            } else {
                Intent intent = new Intent();
                getListViewSelectedItem();

                // Nothing starts when no row is checked.
                if (mIntTypeList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList(BUNDLE_DATA_LIST, mIntTypeList);
                    bundle.putString(BUNDLE_NEED_SPACE, needSizeStr);
                    bundle.putString(BUNDLE_AVAIL_SPACE, availSizeStr);
                    intent.putExtras(bundle);
                    intent.setClass(context, cls);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            // Any exception, including a class cast on a row value, is only logged.
            Log.v("Backup", "Failed to OnClickListener " + ex);
        }
    }

    /**
     * get selected items positions
     */
    public void getListViewSelectedItem() {
        mIntTypeList.clear();
        setIntTypeList();
    }

    /**
     * Collects the ordinals of the checked data types among the first listViewCount rows, in row
     * order.
     */
    private void setIntTypeList() {
        mIntTypeList.clear();
        DataType type = DataType.NONEAPP;
        for (int i = 0; i < listViewCount; i++) {
            if (mapList.get(i).get(MAP_CHECK).equals(true)) {
                type = (DataType) mapList.get(i).get(MAP_DATA_TYPE);
                int iValue = type.ordinal();
                if (iValue >= 0)
                    mIntTypeList.add(iValue);
            }
        }
    }

    /**
     * Without a network, a toast is shown and nothing else happens. An empty path means no place
     * had room, and the no-memory dialog is shown. Otherwise leftovers under path + backup are
     * deleted, the path becomes the global files path, and the progress screen starts.
     */
    public void handlerNextButtonCloudClick(Class<? extends Activity> cls) {

        if (networkIsAvailable()) {
            String path = setBackupTempPath();
            if (path.equals(""))
                showResultDialog(DIALOG_NO_MEMORY);
            else {
                CommonFunctions.deleteDirRecursion(path + "backup");
                PathInfo.setFILESPATH(path);
                Log.v("TAG", "backup or restore path is :" + path);
                gotoProgressView(cls);
            }
        }

    }

    /**
     * Started with startActivityForResult on the activity, so the result comes back under
     * REQUEST_CREATE_USER. The bundle carries the checked ordinals under AppList and OptType 1.
     */
    private void gotoProgressView(Class<? extends Activity> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);

        Bundle toProcBundle = new Bundle();
        getListViewSelectedItem();
        toProcBundle.putIntegerArrayList("AppList", mIntTypeList);
        toProcBundle.putInt("OptType", 1);
        intent.putExtras(toProcBundle);
        activity.startActivityForResult(intent, REQUEST_CREATE_USER);

    }

    private String setBackupTempPath() {
        // Needs twice the selected size. Usable space at the default file path above that picks
        // it; otherwise a mounted SD card with at least that much space picks .backupTmp there
        // and sets temp_position to 1. Example: 300 MB selected needs 600 MB. Returns "" when
        // neither fits. Counts all rows of mapList, not only the first listViewCount.
        String path = "";
        int num = mapList.size();
        long needSize = 0;
        for (int i = 0; i < num; i++) {
            if (mapList.get(i).get(MAP_CHECK).equals(true)) {
                needSize += (Long) mapList.get(i).get(MAP_SIZE);
            }
        }

        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // This local availSize leaves the field of the same name unchanged.
        long availSize = new File(FileHelper.getDefaultFilepath()).getUsableSpace();
        if (availSize > needSize * 2) {
            path = FileHelper.getDefaultFilepath();
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                String sdpath = sdDir.getPath();
                if (needSize * 2 <= getSdCardAvailLongSpace(sdpath)) {
                    // temp_position is a shared flag in CommonFunctions. It is set only on this
                    // branch and is not reset here.
                    CommonFunctions.temp_position = 1;
                    path = sdpath + "/.backupTmp/";
                } else
                    return path;
            } else
                return path;
        }

        return path;
    }

    /**
     * Multiplies the free blocks available to the app by the block size. Both are held as long, so
     * the product does not overflow int. Example: 1000 blocks of 4096 bytes give 4096000.
     */
    private static long getSdCardAvailLongSpace(String path) {

        File SDFile = new File(path);
        StatFs statfs = new StatFs(SDFile.getPath());
        long blocSize = statfs.getBlockSize();
        long availaBlock = statfs.getAvailableBlocks();

        return (availaBlock * blocSize);
    }

    private boolean networkIsAvailable() {
        // Shows a short toast when there is no network, and callers only use the boolean.
        boolean result = CommonFunctions.networkIsAvailable(context);
        if (!result) {
            Toast.makeText(activity, R.string.CloudBackupNetworkNotAvailable, Toast.LENGTH_SHORT)
                    .show();
        }

        return result;
    }

    /**
     * Use AlertDialog to show the default dialog, ie, title, message, and button
     */
    private void showResultDialog(int id) {

        String dTitle, dContent;

        // Only the two dialog ids build a dialog, and any other id returns without showing
        // anything.
        switch (id) {
            case DIALOG_NETWORK_IS_NO_AVAILABLE: {
                Log.v("TAG", "createDialog id=DIALOG_NETWORK_IS_NO_AVAILABLE");
                dTitle = getBackupString(STR_DIALOG_TITLE_FAILED);
                dContent = context.getString(R.string.CloudBackupNetworkNotAvailable);
                break;
            }

            case DIALOG_NO_MEMORY: {
                Log.v("TAG", "createDialog id=DIALOG_NO_MEMORY");
                dTitle = getBackupString(STR_DIALOG_NO_MEMORY);
                dContent = context.getString(R.string.Cloud_not_enough_memory);
                break;
            }

            default: {
                return;
            }
        }

        // AlertDialog needs a context that can host a window, such as an Activity, for show to
        // work.
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(dTitle);
        build.setMessage(dContent);
        build.setPositiveButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) // show OK button
                    {
                        dialog.dismiss();
                    }
                });

        build.show();
    }

    /*
     * Get speciffic string resource according type
     */
    private String getBackupString(int strType) {
        // Only STR_DIALOG_TITLE_FAILED maps to a resource, and every other type,
        // STR_DIALOG_NO_MEMORY included, yields null.
        String strData;
        switch (strType) {
            case STR_DIALOG_TITLE_FAILED: {
                int resId = R.string.CloudBackup_BackupFailed;
                strData = context.getString(resId);
                break;
            }
            default: {
                strData = null;
            }
        }
        return strData;
    }

}
