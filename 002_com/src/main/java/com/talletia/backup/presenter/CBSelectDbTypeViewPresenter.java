/*
 * Builds the list of data types the user can pick for a cloud restore, then opens the restore
 * progress screen with the chosen types. getDbTypeList must run first. It reads the name, icon and
 * type tables, marks each type enabled and visible against the cloud-supported type set, and
 * stores one string-keyed map per row in mDbTypeList. The selection methods (toggle, select all,
 * count, title) then read and write the "checked" field of those maps, and change only enabled
 * rows. btnNextClicked checks the network, sets the shared file path and passes the checked types
 * as ordinals to the progress activity, which is started for a result.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.composer.DataType;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.data.DataBackupListInfo;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.format.db.NotepadDBBackup;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CBSelectDbTypeViewPresenter {

    private static final int MARK_ALL = 0;
    private static final int UNMARK_ALL = 1;

    /**
     * Keys of each row map built by createDbTypeListItem; every method here reads rows through
     * these keys, so a renamed key must change everywhere at once.
     */
    private static final String MAPFLD_ICON = "icon";
    private static final String MAPFLD_DBNAME = "dbname";
    private static final String MAPFLD_CHECK = "checked";
    private static final String MAPFLD_ID = "id";
    private static final String MAPFLD_COUNT = "count";
    private static final String MAPFLD_ISENABLED = "isEnabled";
    private static final String MAPFLD_DATASIZE = "datasize";

    private Context context = null;
    private Activity activity = null;
    /**
     * One map per listed row, in display order; it is null until getDbTypeList runs, so the
     * selection methods depend on that call happening first.
     */
    private ArrayList<Map<String, Object>> mDbTypeList;
    /**
     * Static, so the last selection sent to the progress screen outlives this presenter instance.
     */
    private static ArrayList<Integer> dbTypeList = null;

    /**
     * Request code passed to startActivityForResult when the progress screen is opened.
     */
    public static final int REQUEST_CREATE_USER = 0;

    /**
     * Keys for getRestoreString; only some of them map to a string, and the rest yield null.
     */
    public static final int STR_BTNGO = 256;
    private static final int STR_TITLE = 257;
    private static final int STR_DIALOG_TITLE = 258;
    private static final int STR_DIALOG_TITLE_SUCCESS = 259;
    private static final int STR_DIALOG_TITLE_FAILED = 260;
    private static final int STR_DIALOG_PROCING = 261;
    private static final int STR_DIALOG_RESULT_OPT = 262;
    private static final int STR_DIALOG_BACKUPINIT = 263;
    private static final int STR_DIALOG_SENDDATA = 264;
    private static final int STR_DIALOG_RECVDATA = 265;
    private static final int STR_DIALOG_FAILED = 272;
    private static final int STR_DIALOG_NO_MEMORY = 273;

    /**
     * Dialog ids that showResultDialog knows how to build.
     */
    private static final int DIALOG_FINISH_OK_ID = 16;
    private static final int DIALOG_FINISH_ERR_ID = 17;
    private static final int DIALOG_NETWORK_IS_NO_AVAILABLE = 18;
    private static final int DIALOG_NO_MEMORY = 19;

    public CBSelectDbTypeViewPresenter() {
    }

    /**
     * Must be called before any method that loads strings, shows dialogs or starts activities;
     * context supplies resources and dialogs, and activity receives the progress screen's result.
     */
    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Rows are ordered in two passes: enabled types first in table order, then types that are
     * disabled but still seen; hidden types are dropped. For table order A, B, C, where B is
     * disabled but seen and C is hidden, the result is A, B. If every item is enabled, the second
     * pass is skipped because it could add nothing. Each call replaces mDbTypeList, so all
     * checkmarks reset to false.
     */
    public ArrayList<Map<String, Object>> getDbTypeList() {

        ArrayList<BackupDataItem> backupDataItemList = getBackupDataItemList();
        List<Integer> selectedRightTypeList = new ArrayList<Integer>();

        int len = backupDataItemList.size();

        mDbTypeList = new ArrayList<Map<String, Object>>();

        // 第一部分：先找可用的应用，按顺序插入mDbTypeList
        for (int i = 0; i < len; i++) {
            Map<String, Object> map = createDbTypeListItem(selectedRightTypeList,
                backupDataItemList.get(i));
            if (true == backupDataItemList.get(i).isEnabled()) {
                mDbTypeList.add(map);
            }
        }

        if (mDbTypeList.size() == backupDataItemList.size()) {
            return mDbTypeList;
        }

        // 第二部分：找没权限的应用，按顺序放到mDbTypeList后面
        for (int i = 0; i < len; i++) {
            Map<String, Object> map = createDbTypeListItem(selectedRightTypeList,
                backupDataItemList.get(i));
            // Disabled-but-seen rows stay in the list but always come after every enabled row.
            if (!backupDataItemList.get(i).isEnabled() && backupDataItemList.get(i).isSeen()) {
                mDbTypeList.add(map);
            }
        }

        return mDbTypeList;
    }

    /**
     * Every row starts unchecked; the id entry holds the DataType itself, which
     * getSelectedDbTypeList later casts back.
     */
    private Map<String, Object> createDbTypeListItem(List<Integer> selectedRightTypeList,
        BackupDataItem backupDataitem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(MAPFLD_ICON, backupDataitem.getIconId());
        map.put(MAPFLD_DBNAME, backupDataitem.getDBName());
        map.put(MAPFLD_CHECK, false);
        map.put(MAPFLD_ID, backupDataitem.getTask());
        map.put(MAPFLD_COUNT, backupDataitem.getDBCount());
        map.put(MAPFLD_ISENABLED, backupDataitem.isEnabled());
        map.put(MAPFLD_DATASIZE, backupDataitem.getmSize());
        return map;
    }

    /**
     * The three tables are read in parallel by index, so they must have equal length and matching
     * order. The cloud types are written into enableItems before any item is built, because
     * createBackupDataItemForRetoreView reads that array to decide visibility.
     */
    private ArrayList<BackupDataItem> getBackupDataItemList() {
        int[] dbResId = DataBackupListInfo.nameArrayComb();
        int[] iconArray = DataBackupListInfo.iconArrayComb();
        DataType[] dbIDs = DataBackupListInfo.appEnumDataIDComb();
        // No sizes are supplied, so every item's size ends up 0.
        Long[] sizelist = null;
        List<DataType> cloudDataTypeList = getCloudRestoreDataType();
        for (DataType dt : cloudDataTypeList) {
            // Each cloud type marks its own ordinal slot. Slots are never reset here, so a type
            // marked in one call stays marked for later calls on this instance.
            enableItems[dt.ordinal()] = dt;
        }

        ArrayList<BackupDataItem> list = new ArrayList<BackupDataItem>();
        for (int i = 0; i < dbResId.length; i++) {
            inserCBRestoreList(dbResId, iconArray,
                dbIDs, sizelist, list, i);
        }

        return list;
    }

    /**
     * Starts from the general cloud type list. NOTES or BROWSER is added when that plain type is
     * not supported but the alternate source checked for it is, so the type can still be offered
     * for restore.
     */
    private List<DataType> getCloudRestoreDataType() {
        List<DataType> cloudDataTypeList = DataTypeList.getCloudDataTypeList();
        if (!CommonFunctions.isSupportDataType(DataType.NOTES)) {
            if (NotepadDBBackup.isSupportZteCloudNotepad()) {
                cloudDataTypeList.add(DataType.NOTES);
            }
        }

        if (!CommonFunctions.isSupportDataType(DataType.BROWSER)) {
            if (CommonFunctions.isSupportDataType(DataType.ZTEBROWSER)) {
                cloudDataTypeList.add(DataType.BROWSER);
            }
        }

        return cloudDataTypeList;
    }

    /**
     * Indexed by DataType ordinal; NONEAPP in a slot makes that type's item disabled and hidden.
     * Any ordinal used as an index has to stay below the array length of 13.
     */
    DataType[] enableItems = { DataType.NONEAPP,
            DataType.NONEAPP, DataType.NONEAPP,
            DataType.NONEAPP,
            DataType.NONEAPP,
            DataType.NONEAPP,
            DataType.NONEAPP, DataType.NONEAPP,
            DataType.NONEAPP, DataType.NONEAPP,
            DataType.NONEAPP, DataType.NONEAPP,
            DataType.NONEAPP };

    /**
     * Builds the item for index i from the parallel tables and appends it, so the list keeps table
     * order.
     */
    private void inserCBRestoreList(int[] dbResId, int[] iconArray,
        DataType[] dbIDs, Long[] sizelist, ArrayList<BackupDataItem> list, int i) {
        String dbName = context.getString(dbResId[i]);
        long size = 0;
        if (sizelist != null) {
            size = sizelist[i];
        }
        BackupDataItem backupDataItem = createBackupDataItem(iconArray[i], dbIDs[i], dbName, size);
        list.add(backupDataItem);
    }

    private BackupDataItem createBackupDataItem(int iconArray, DataType task,
        String dbName, long size) {
        // Items start with count 0, enabled and seen; the restore-view step below may then clear
        // both flags.
        BackupDataItem backupDataItem = new BackupDataItem(dbName, task, iconArray, 0, true, size);
        return createBackupDataItemForRetoreView(task, backupDataItem);
    }

    private BackupDataItem createBackupDataItemForRetoreView(DataType task,
        BackupDataItem backupDataItem) {
        // SETTINGS stays selectable only while CommonFunctions reports its listener as running.
        // Otherwise it is disabled but still seen, so it lands in the second part of the list.
        if (DataType.SETTINGS == task) {
            boolean isApp6939IsRunning = CommonFunctions.isBSocket6939IsListen();
            if (false == isApp6939IsRunning) {
                backupDataItem.setEnabled(false);
            }
        }
        int currentIndex = task.ordinal();
        // A type outside the cloud set is both disabled and hidden, so getDbTypeList leaves it out
        // entirely.
        if (enableItems[currentIndex] == DataType.NONEAPP) {
            backupDataItem.setEnabled(false);
            backupDataItem.setSeen(false);
        }
        // Every restore row gets a count of -1, whatever it held before.
        backupDataItem.setDBCount(-1);
        return backupDataItem;
    }

    /**
     * Holds one row's data before it becomes a map; seen defaults to true and enabled comes from
     * the constructor argument.
     */
    private static class BackupDataItem {

        public DataType mTask;
        public String mDBName;
        public int mIconId;
        public int mDbCount;
        public boolean mEnabled;
        private long mSize;
        private boolean seen;

        public boolean isSeen() {
            return seen;
        }

        public void setSeen(boolean seen) {
            this.seen = seen;
        }

        public BackupDataItem(String dBName, DataType task, int iconId, int dbCount,
            boolean enabled, long size) {
            super();
            mDBName = dBName;
            mTask = task;
            mIconId = iconId;
            mDbCount = dbCount;
            mEnabled = enabled;
            mSize = size;
            seen = true;
        }

        /**
         * @return the dBName
         */
        public String getDBName() {
            return mDBName;
        }

        /**
         * @return the task
         */
        public DataType getTask() {
            return mTask;
        }

        /**
         * @param task the task to set
         */
        public void setTask(DataType task) {
            this.mTask = task;
        }

        /**
         * @return the iconId
         */
        public int getIconId() {
            return mIconId;
        }

        /**
         * @param iconId the iconId to set
         */
        public void setIconId(int iconId) {
            this.mIconId = iconId;
        }

        /**
         * @return the dBCount
         */
        public int getDBCount() {
            return mDbCount;
        }

        /**
         * @param dbCount the dbCount to set
         */
        public void setDBCount(int dbCount) {
            this.mDbCount = dbCount;
        }

        /**
         * @return the enabled
         */
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * @param enabled the enabled to set
         */
        public void setEnabled(boolean enabled) {
            this.mEnabled = enabled;
        }
        public long getmSize() {
            return mSize;
        }
    }

    /**
     * Maps an STR_ key to a localized string. Keys without a case, such as STR_DIALOG_BACKUPINIT
     * or STR_DIALOG_SENDDATA, return null. STR_DIALOG_TITLE and STR_DIALOG_RESULT_OPT share the
     * same resource.
     */
    private String getRestoreString(int strType) {
        int resId = 0;
        switch (strType) {
            case STR_DIALOG_TITLE_SUCCESS:
                resId = R.string.CloudBackup_RestoreSuccess;
                break;
            case STR_DIALOG_TITLE_FAILED:
                resId = R.string.CloudBackup_RestoreFailed;
                break;
            case STR_DIALOG_FAILED:
                resId = R.string.CloudBackup_ResultFailed;
                break;
            case STR_BTNGO:
                resId = R.string.Next;
                break;
            case STR_TITLE:
                resId = R.string.App_CloudBackup;
                break;
            case STR_DIALOG_TITLE:
                resId = R.string.App_Restore;
                break;
            case STR_DIALOG_RESULT_OPT:
                resId = R.string.App_Restore;
                break;
            case STR_DIALOG_PROCING:
                resId = R.string.CloudBackup_Inport;
                break;
            case STR_DIALOG_RECVDATA:
                resId = R.string.CloudBackup_RestoreInit;
                break;
            case STR_DIALOG_NO_MEMORY:
                resId = R.string.Cloud_not_enough_memory_title;
                break;
            default:
                return null;
        }
        return context.getString(resId);
    }

    /**
     * Looks only at enabled rows, since disabled rows can never be checked and would otherwise
     * block select-all. For rows [enabled checked, disabled unchecked] it returns true, and with
     * count 0 it also returns true; count must not exceed the row count.
     */
    public boolean isSelectedAll(int count) {
        for (int i = 0; i < count; i++) {
            boolean isEnabled = (Boolean) mDbTypeList.get(i).get(MAPFLD_ISENABLED);
            if (isEnabled && mDbTypeList.get(i).get(MAPFLD_CHECK).equals(false)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Uses the same filter as isSelectedAll; for rows [enabled checked, enabled unchecked,
     * disabled] it returns 1.
     */
    public int getSelectCount(int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            boolean isEnabled = (Boolean) mDbTypeList.get(i).get(MAPFLD_ISENABLED);
            if (isEnabled && mDbTypeList.get(i).get(MAPFLD_CHECK).equals(true)) {
                sum += 1;
                continue;
            }
        }
        return sum;

    }

    /**
     * Shows the formatted selected count when at least one row is checked, otherwise the
     * tap-to-select prompt; the SelectedNumber string must carry one integer placeholder.
     */
    public String getTitleString(int count) {
        String buffer = null;
        int selectedCount = getSelectCount(count);
        if (selectedCount > 0) {
            buffer = context.getString(R.string.SelectedNumber);
            buffer = String.format(buffer, selectedCount);
        } else {
            buffer = context.getString(R.string.TapToSelect);
        }
        return buffer;
    }

    /**
     * Sets the checkmark of each enabled row to flag, leaves disabled rows unchecked, and
     * refreshes the adapter after each change.
     */
    public void selectedAllItem(boolean flag, int count, CBSelectDbTypeViewAdapter mAdapter,
        boolean isUI40) {

        for (int i = 0; i < count; i++) {
            boolean isEnabled = (Boolean) mDbTypeList.get(i).get(MAPFLD_ISENABLED);

            if (isEnabled) {
                mDbTypeList.get(i).put(MAPFLD_CHECK, flag);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Toggles the checkmark at position; taps on disabled rows change nothing, which keeps the
     * rule that only enabled rows are ever checked.
     */
    public void handlerItemClick(int position, CBSelectDbTypeViewAdapter mAdapter, boolean bIs40) {

        boolean bCheck = (Boolean) mDbTypeList.get(position).get(MAPFLD_CHECK);
        boolean isEnabled = (Boolean) mDbTypeList.get(position).get(MAPFLD_ISENABLED);

        if (isEnabled) {
            mDbTypeList.get(position).put(MAPFLD_CHECK, !bCheck);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a network it shows the failure dialog and returns before touching the path.
     * Otherwise the chosen folder is stored in PathInfo before the progress screen starts, so that
     * screen can read it.
     */
    public void btnNextClicked(int count, Class<? extends Activity> restoreProgressViewCls) {
        if (!networkIsAvailable()) {
            return;
        }
        // 将文件的路径添加进去
        String restorepath = setRestoreTempPath();
        PathInfo.setFILESPATH(restorepath);
        Log.v("TAG", "backup or restore path is :" + restorepath);
        gotoProgressView(count, restoreProgressViewCls);
    }

    /**
     * Prefers a hidden .backup folder on mounted external storage and sets
     * CommonFunctions.temp_position to 1 in that case; otherwise it falls back to FileHelper's
     * default path and leaves temp_position unchanged.
     */
    private String setRestoreTempPath() {
        String restorepath;
        if (Environment.getExternalStorageState().equals(
            android.os.Environment.MEDIA_MOUNTED)) {
            CommonFunctions.temp_position = 1;
            restorepath = Environment.getExternalStorageDirectory() + "/.backup/";
        } else {
            restorepath = FileHelper.getDefaultFilepath();

        }
        return restorepath;
    }

    private boolean networkIsAvailable() {
        boolean result = CommonFunctions.networkIsAvailable(context);
        if (!result) {
            showResultDialog(DIALOG_NETWORK_IS_NO_AVAILABLE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks up the title and message for the id and shows a dialog whose single OK button only
     * dismisses it. For DIALOG_FINISH_OK_ID the message stays null, so only the title shows; an
     * unknown id shows nothing.
     */
    private void showResultDialog(int id) {
        String title = null;
        String message = null;
        switch (id) {
            case DIALOG_FINISH_OK_ID:
                Log.v("TAG", "createDialog id=DIALOG_FINISH_OK_ID");
                title = getRestoreString(STR_DIALOG_TITLE_SUCCESS);
                break;
            case DIALOG_FINISH_ERR_ID:
                Log.v("TAG", "createDialog id=DIALOG_FINISH_OK_ID");
                title = getRestoreString(STR_DIALOG_TITLE_FAILED);
                message = context.getString(R.string.CloudBackup_Reason);
                break;
            case DIALOG_NETWORK_IS_NO_AVAILABLE:
                Log.v("TAG", "createDialog id=DIALOG_NETWORK_IS_NO_AVAILABLE");
                title = getRestoreString(STR_DIALOG_TITLE_FAILED);
                message = context.getString(R.string.CloudBackupNetworkNotAvailable);
                break;
            case DIALOG_NO_MEMORY:
                Log.v("TAG", "createDialog id=DIALOG_NO_MEMORY");
                title = getRestoreString(STR_DIALOG_NO_MEMORY);
                message = context.getString(R.string.Cloud_not_enough_memory);
                break;
            default:
                return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.OK),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }

    /**
     * Sends the checked types under "AppList" with OptType 2, and starts the screen with
     * REQUEST_CREATE_USER so the activity is called back when it finishes.
     */
    private void gotoProgressView(int count, Class<? extends Activity> progressViewCls) {
        Intent intent = new Intent();
        intent.setClass(context, progressViewCls);

        Bundle toProcBundle = new Bundle();
        dbTypeList = getSelectedDbTypeList(count);
        toProcBundle.putIntegerArrayList("AppList", dbTypeList);
        toProcBundle.putInt("OptType", 2);
        intent.putExtras(toProcBundle);
        activity.startActivityForResult(intent, REQUEST_CREATE_USER);
    }

    /**
     * Walks the first count rows in display order and collects the ordinal of each checked type,
     * expanding the combined SMSMMS row into two entries. For rows [CONTACTS checked, SMSMMS
     * checked] the result is [CONTACTS ordinal, SMS ordinal, MMS ordinal]. Checked rows are always
     * enabled, since only enabled rows can be ticked.
     */
    private ArrayList<Integer> getSelectedDbTypeList(int count) {
        ArrayList<Integer> selDbTypeList = new ArrayList<Integer>();

        for (int i = 0; i < count; i++) {

            boolean bCheck = (Boolean) mDbTypeList.get(i).get(MAPFLD_CHECK);
            if (true == bCheck) {
                DataType id = (DataType) mDbTypeList.get(i).get(
                    MAPFLD_ID);
                if (DataType.SMSMMS == id) {
                    selDbTypeList.add(DataType.SMS.ordinal());
                    selDbTypeList.add(DataType.MMS.ordinal());
                } else {
                    selDbTypeList.add(id.ordinal());
                }
            }
        }
        return selDbTypeList;
    }

}
