/*
 * Builds the auto-backup settings screen: a master switch, an app auto-backup toggle, two rows of
 * four buttons for the backup cycle and the delete cycle, and a dialog for choosing data types and
 * installed apps. onCreate reads every value from the AutoBackupSettings singleton, draws the
 * views, then starts a background thread that fills appsList with installed apps sorted by pinyin,
 * marks the apps saved in a private SQLite database, and sets bLoadOver. Until that flag is set
 * the dialog shows a wait view, and the loader swaps in the list if the dialog is still open.
 * Cancelling the dialog stores the data-type choices in the settings and rewrites the app
 * database, which the static getAutoBackupApps reads back as package names.
 */
package com.talletia.backup.activity.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.application.AppsGetAppsInfo;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.common.view.TextCheckboxListAdapter;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;
import com.talletia.backup.service.AutoBackup;
import com.talletia.backup.utils.HanziToPinyin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBackupSettingsActivity extends Activity {
    /**
     * Single source and sink of the stored settings; every button handler writes straight into it,
     * so no separate save step exists for the cycle rows or the switches.
     */
    private AutoBackupSettings autoBackupSettings;
    /**
     * Maps a DataType's toString() to its checked flag; initItemMap swaps in the map from the
     * settings, setListView reads it to tick data rows, and saveSelectedItems writes the dialog
     * choices back into it.
     */
    private Map<String, Boolean> itemMap;
    /**
     * Holds one row per app picked for auto backup; saveSelectedItems deletes the file and
     * rebuilds it on every save, and loadSavedApps prunes it on every load.
     */
    private static final String DB_NAME = "autoBackupApps.db";
    private static final String TABLE_NAME = "apps";
    private static final String MAPFLD_NAME = "name";
    /**
     * Used both as the database column name and as the key for the package name inside each
     * appsList map, so both uses must stay in step.
     */
    private static final String MAPFLD_PAKAGE = "pakage";
    /**
     * Executed only in saveSelectedItems, immediately after the database file has been deleted,
     * which is why it has no IF NOT EXISTS clause.
     */
    private static final String CREATE_SQL = "CREATE TABLE" + " " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + " " + MAPFLD_NAME
            + " TEXT NOT NULL," + " " + MAPFLD_PAKAGE + " TEXT NOT NULL" + ")";

    /**
     * Filled on the loader thread in pinyin order; each map carries title, pakage, icon_drawable,
     * checked and pinyin. The UI thread reads it only once bLoadOver is set, so positions in the
     * dialog line up with indexes here.
     */
    private List<Map<String, Object>> appsList = new ArrayList<Map<String, Object>>();
    /**
     * Set by onDestroy; the loader checks it before each package and returns at once, which also
     * skips loadSavedApps and leaves bLoadOver false.
     */
    private volatile boolean bStopLoadThread = false;
    /**
     * Becomes true only after the app list is built and the saved choices are applied;
     * showSelectListDialog and setListView use it to choose between the list and the wait view.
     */
    private volatile boolean bLoadOver = false;
    private TextCheckboxListAdapter adapterMapList = null;
    /**
     * Rows of the dialog list, including the two header rows; it stays null until setListView
     * first runs, and saveSelectedItems relies on that to skip saving.
     */
    private List<Map<String, Object>> mapList = null;
    private final String MAPFLD_TITLE = "title";
    private final String MAPFLD_CHECK = "checked";
    private final String MAPFLD_ICON_DRAWABLE = "icon_drawable";
    private final String MAPFLD_ICON_ID = "icon_id";
    /**
     * Index into the combined sequence of data types followed by apps; header rows have no such
     * entry, which is how saveSelectedItems skips them.
     */
    private final String MAPFLD_POSITION = "position";
    private CheckBox autoBackupSwitch;
    private boolean bSwitch = false;// 总开关状态
    private TextView nextBackupTimeText = null;
    private CheckBox autoBackupApp = null;
    private Context context = null;
    /**
     * Last backup-cycle mode chosen in onClickListener.
     */
    private int choseValueCycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        autoBackupSettings = AutoBackupSettings.getInstance();
        itemMap = new HashMap<String, Boolean>();
        setContentView(R.layout.autobackupsettings_layout);
        // Runs first so the settings block below the master switch is already shown or hidden
        // before the other rows are filled in.
        initAutoBackupSwitch();
        // Overwrites the empty map created a few lines earlier with the stored or default items.
        initItemMap();
        initAppAutoBackupView();
        initDeleteLayoutView();
        initBackupCycles();
        setDataTypeLayoutView();
        // Started last, so the dialog may be opened while loading is still running; in that case
        // it shows the wait view until showListView replaces it.
        startLoadApps();
    }

    private void initAppAutoBackupView() {
        boolean bRet = autoBackupSettings.isAutoBackupApp();
        autoBackupApp = (CheckBox) findViewById(R.id.auto_app_backup_check);
        autoBackupApp.setChecked(bRet);
        autoBackupApp.setOnClickListener(setAppAutoBackupListener);
    }

    private void initBackupCycles() {
        // Converts the stored mode to a button index: weekly 0, biweekly 1, monthly 2, month start
        // 3. An unrecognised mode falls back to index 2, so the monthly button is highlighted; for
        // example MODE_BIWEEKLY gives 1 and highlights cycle_2.
        int mode = autoBackupSettings.getDateMode();

        int progress = 2;
        if (mode == AutoBackupSettings.MODE_WEEKLY) {
            progress = 0;
        } else if (mode == AutoBackupSettings.MODE_BIWEEKLY) {
            progress = 1;
        } else if (mode == AutoBackupSettings.MODE_MONTHLY) {
            progress = 2;
        } else if (mode == AutoBackupSettings.MODE_MONTH_START) {
            progress = 3;
        }
        // This id order must match cycles_mode in onClickListener, since the same index links a
        // button to its mode.
        int[] cycles = new int[] { R.id.cycle_1, R.id.cycle_2, R.id.cycle_3, R.id.cycle_4 };
        for (int i = 0; i < cycles.length; i++) {
            TextView tv = (TextView) findViewById(cycles[i]);
            // The listener is attached again on every redraw; onClickListener calls this method
            // after each choice to move the highlight and refresh the next-backup text.
            tv.setOnClickListener(onClickListener);
            tv.setClickable(true);
            if (i == progress) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.autobackup_btn_bg_f);
            } else {
                tv.setTextColor(0xff808080);
                tv.setBackgroundResource(R.drawable.autobackup_btn_bg);
            }
        }
        setNextBackupTimeTextView(mode);
    }

    /**
     * set on click listener
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by both button rows: the first loop handles the backup-cycle ids, the second
            // the delete-cycle ids, and an id that matches neither does nothing.
            int[] cycles = new int[] { R.id.cycle_1, R.id.cycle_2, R.id.cycle_3, R.id.cycle_4 };
            int[] cycles_mode = new int[] { AutoBackupSettings.MODE_WEEKLY, AutoBackupSettings.MODE_BIWEEKLY,
                    AutoBackupSettings.MODE_MONTHLY, AutoBackupSettings.MODE_MONTH_START };
            int id = v.getId();
            for (int i = 0; i < cycles.length; i++) {
                if (id != cycles[i]) {
                    continue;
                }
                choseValueCycle = cycles_mode[i];
                // set auto backup date mode
                autoBackupSettings.setDateMode(choseValueCycle);
                // Every cycle change also resets the stored day to 1.
                autoBackupSettings.setDay(1);
                // Redraws the row and, through setNextBackupTimeTextView, recomputes the displayed
                // next backup time for the new mode.
                initBackupCycles();
                return;
            }
            int[] del_cycles = new int[] { R.id.del_cycle_1, R.id.del_cycle_2, R.id.del_cycle_3, R.id.del_cycle_4 };
            // Delete cycles are stored as 1 to 4 in button order; initDeleteLayoutView maps them
            // back to button indexes with the same table.
            int[] del_mode = new int[] { 1, 2, 3, 4 };
            // Bounded by cycles.length, which equals del_cycles.length because both arrays have
            // four entries.
            for (int i = 0; i < cycles.length; i++) {
                if (id != del_cycles[i]) {
                    continue;
                }
                // set delete delay cycle
                autoBackupSettings.setCycle(del_mode[i]);
                initDeleteLayoutView();
                return;
            }
        }
    };

    /**
     * back to previous layout
     * 
     * @param v
     */
    public void onClickTopBarBack(View v) {
        onBackPressed();
    }

    private void setNextBackupTimeTextView(int mode) {
        // The date text is inserted into the auto_backup_time_notify format string; the view is
        // looked up once and cached in nextBackupTimeText.
        String str = getNextBackupTimeString(mode);
        String buffer = getString(R.string.auto_backup_time_notify);
        buffer = String.format(buffer, str);
        if (nextBackupTimeText == null) {
            nextBackupTimeText = (TextView) findViewById(R.id.nextBackupTime);
        }
        nextBackupTimeText.setText(buffer);
    }

    private void initDeleteLayoutView() {
        // Finds the index of the stored cycle value, so cycle 3 highlights del_cycle_3; a value
        // outside 1 to 4 leaves progress at 0 and highlights the first button.
        int[] del_mode = new int[] { 1, 2, 3, 4 };
        int progress = 0;
        int mode = autoBackupSettings.getCycle();
        for (int i = 0; i < del_mode.length; i++) {
            if (mode == del_mode[i]) {
                progress = i;
            }
        }
        int[] cycles = new int[] { R.id.del_cycle_1, R.id.del_cycle_2, R.id.del_cycle_3, R.id.del_cycle_4 };
        for (int i = 0; i < cycles.length; i++) {
            TextView tv = (TextView) findViewById(cycles[i]);
            tv.setOnClickListener(onClickListener);
            tv.setClickable(true);
            if (i == progress) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.autobackup_btn_bg_f);
            } else {
                tv.setTextColor(0xff808080);
                tv.setBackgroundResource(R.drawable.autobackup_btn_bg);
            }
        }
    }

    private void setDataTypeLayoutView() {
        LinearLayout dataTypeLayout = (LinearLayout) findViewById(R.id.settingAutoBackupdata);
        dataTypeLayout.setOnClickListener(setDataTypeListener);
    }

    private View.OnClickListener setDataTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSelectListDialog();

        }
    };

    private View.OnClickListener setAppAutoBackupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handlerAppAutoBackup();
        }
    };

    /**
     * Method Description: handle app auto backup switch
     */
    private void handlerAppAutoBackup() {
        // Flips the stored value and sets the checkbox from it, so the box always mirrors the
        // setting rather than its own click state.
        boolean bRet = autoBackupSettings.isAutoBackupApp();
        autoBackupSettings.setAutoBackupApp(!bRet);
        autoBackupApp.setChecked(!bRet);
    }

    /**
     * 获取下次自动备份的时间
     * @param mode
     * @return
     */
    private String getNextBackupTimeString(int mode) {
        long nextTime = 0;
        String week = "";
        // Sets the calendar to today at 09:01:00.000 local time; each mode helper then moves only
        // the date, so every computed backup time falls at 09:01.
        SimpleDateFormat fmt = new SimpleDateFormat();
        Calendar c = Calendar.getInstance();

        fmt.applyPattern("HH:mm");
        try {
            Date d = null;
            d = fmt.parse("09:01");
            c.set(Calendar.HOUR_OF_DAY, d.getHours());
            c.set(Calendar.MINUTE, d.getMinutes());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Weekly and biweekly append the Monday label after the date; an unrecognised mode leaves
        // nextTime at 0, so the calendar is set to the epoch instant.
        switch (mode) {
          case AutoBackupSettings.MODE_MONTHLY:
              nextTime = calculateNextTimeByMonth(c);
              break;
          case AutoBackupSettings.MODE_WEEKLY:
              nextTime = calculateNextTimeByWeek(7, c);
              week = getString(R.string.auto_backup_week_Monday);
              break;
          case AutoBackupSettings.MODE_BIWEEKLY:
              nextTime = calculateNextTimeByWeek(14, c);
              week = getString(R.string.auto_backup_week_Monday);
              break;
          case AutoBackupSettings.MODE_MONTH_START:
              nextTime = calculateNextTimeBy2Month(c);
              break;
          default:
              break;
        }

        c.setTimeInMillis(nextTime);
        java.util.Date date = c.getTime();
        StringBuffer strDate = new StringBuffer();
        // Renders the chosen instant as year.month.day hour:minute, for example 2 digits each for
        // month, day, hour and minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        strDate.append(formatter.format(date)).append(week);
        return strDate.toString();
    }

    /**
     * 计算下次时间，备份周期是一周/两周的下次时间。
     * @param mode 一周/两周的天数
     * @param c 设置好的下个时间的日历
     * @return
     */
    private long calculateNextTimeByWeek(int mode, Calendar c) {
        long nextTime = 0;
        long now = System.currentTimeMillis();

        // 1 + 1 gives 2, which equals Calendar.MONDAY, so the calendar moves to Monday 09:01 of
        // the current week as the calendar's locale defines that week.
        int dayOffset = 1;
        int firstDayOfWeek = 1;
        int startDateOfWeek = firstDayOfWeek + dayOffset;

        c.set(Calendar.DAY_OF_WEEK, startDateOfWeek);

        long triggerAtTime = c.getTimeInMillis();
        // If that Monday is already past, one period of 7 or 14 days is added; for example on a
        // Wednesday with weekly mode, this week's Monday is past and next Monday is returned,
        // while biweekly returns the Monday two weeks later.
        if (triggerAtTime <= now) {
            triggerAtTime += 24 * 60 * 60 * 1000L * mode;
        }

        if (0 == nextTime) {
            nextTime = triggerAtTime;
        } else {
            nextTime = Math.min(triggerAtTime, nextTime);
        }
        return nextTime;
    }

    /**
     * 计算按月备份的下次备份的时间
     * @param c 下次备份的时间的日历
     * @return 备份下次备份时间
     */
    private long calculateNextTimeByMonth(Calendar c) {
        long nextTime = 0;
        long now = System.currentTimeMillis();
        // get first day of month
        long firstDateOfMonth = 1;
        long oneMonth = 1L;
        long twoMonth = 2L;
        long threeMonth = 3L;
        long fourMonth = 4L;
        long fiveMonth = 5L;
        long sixMonth = 6L;
        long sevenMonth = 7L;
        long eightMonth = 8L;
        long nineMonth = 9L;
        long tenMonth = 10L;
        long elevenMonth = 11L;
        long twelveMonth = 12L;
        long[] checkedMonths = new long[] { oneMonth, twoMonth, threeMonth, fourMonth, fiveMonth, sixMonth, sevenMonth,
                eightMonth, nineMonth, tenMonth, elevenMonth, twelveMonth };
        // Tries the 1st of each month of the current year at 09:01 and, for a past slot, the same
        // slot next year, keeping the smallest; when now is the 15th of month 3, months 1 to 3
        // move a year ahead and month 4's first day is returned.
        for (long month : checkedMonths) {
            c.set(Calendar.MONTH, (int) (month - 1));
            c.set(Calendar.DAY_OF_MONTH, (int) firstDateOfMonth);
            long triggerAtTime = c.getTimeInMillis();
            boolean isAdd = false;
            if (triggerAtTime <= now) {
                // set the time is the next year
                c.add(Calendar.YEAR, 1);
                triggerAtTime = c.getTimeInMillis();
                isAdd = true;
            }
            // reset the year
            if (isAdd) {
                // Undoes the year increment so the next month is tried against the current year
                // again, because the same calendar object is reused for every month.
                c.add(Calendar.YEAR, -1);
            }
            if (0 == nextTime) {
                nextTime = triggerAtTime;
            } else {
                nextTime = Math.min(triggerAtTime, nextTime);
            }
        }
        return nextTime;
    }

    /**
     * 计算两个月后那个月第一天的备份时间
     * @param c
     * @return
     */
    private long calculateNextTimeBy2Month(Calendar c) {
        long nextTime;
        Calendar current = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added here and subtracted again when setting the
        // month.
        int curMonth = current.get(Calendar.MONTH) + 1;

        int nextMonth = curMonth + 2;
        // Wraps past December by adding a year to c; for example month 11 becomes 13, which is
        // year + 1, month 1. The result is always the 1st of the month two months after the
        // current one, even when an earlier 1st is still ahead.
        if (nextMonth > 12) {
            c.add(Calendar.YEAR, 1);
            nextMonth = nextMonth - 12;
        }
        c.set(Calendar.MONTH, nextMonth - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        nextTime = c.getTimeInMillis();
        return nextTime;
    }

    @Override
    protected void onDestroy() {
        // Stops the loader thread before the activity goes away, and registers auto backup on
        // every exit, whatever state the switch is in.
        bStopLoadThread = true;
        AutoBackup.getInstance().registerAutoBackup();
        super.onDestroy();
    }

    private void setAutoBakcupLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.settingAutoBakcupLayout);
        // The block holding cycles, data choice and app toggle is visible only while the master
        // switch is on.
        if (bSwitch) {
            layout.setVisibility(LinearLayout.VISIBLE);
        } else {
            layout.setVisibility(LinearLayout.GONE);
        }
    }

    private void initAutoBackupSwitch() {
        bSwitch = autoBackupSettings.isAutoBackupOpen();
        autoBackupSwitch = (CheckBox) findViewById(R.id.autoBackupSwitchBtn);
        autoBackupSwitch.setChecked(bSwitch);
        autoBackupSwitch.setOnClickListener(setAutoBackupListener);
        setAutoBakcupLayout();
    }

    private View.OnClickListener setAutoBackupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the cached flag instead of reading the checkbox, then persists it and shows or
            // hides the settings block.
            bSwitch = !bSwitch;
            autoBackupSettings.setAutoBackupOpen(bSwitch);
            setAutoBakcupLayout();
            if (bSwitch) {
                // On the first switch-on, default backup data is written before scheduling, so a
                // backup never runs with an empty selection.
                if (autoBackupSettings.isFirstSetting()) {
                    autoBackupSettings.setDefaultBakcupData();
                }
                AutoBackup.getInstance().registerAutoBackup();
            } else {
                AutoBackup.getInstance().unregisterAutoBackup();
            }
        }
    };
    /**
     * Volatile because the loader thread reads it in showListView and showLoadingText while the UI
     * thread sets and clears it; it is null whenever no dialog is open.
     */
    volatile DialogConfirm selectDataAppdialog = null;

    /**
     * Method Description
     * 弹出选择自动备份数据和应用的对话框，关闭时保存选择
     */
    private void showSelectListDialog() {
        // A new dialog is built on each open; its list is rebuilt from itemMap and appsList, so
        // choices saved on an earlier cancel reappear.
        selectDataAppdialog = new DialogConfirm(this);
        selectDataAppdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cleared before saving so the loader stops posting updates into a dialog that is
                // closing.
                selectDataAppdialog = null;
                saveSelectedItems();
            }
        });
        // If loading is still running, the wait view is shown and the loader later calls
        // showListView, which fills this same dialog.
        if (bLoadOver) {
            setListView();
        } else {
            setWaitView();
        }
    }

    /**
     * Hides the list and shows the wait icon and text; showLoadingText later replaces the second
     * line with each app name as it loads.
     */
    private void setWaitView() {
        ((ListView) selectDataAppdialog.getDialogLayout().findViewById(R.id.mylist)).setVisibility(View.GONE);
        ((ImageView) selectDataAppdialog.getDialogLayout().findViewById(R.id.localDataWaitIcon))
                .setBackgroundResource(R.drawable.z_wait_gif);
        ((TextView) selectDataAppdialog.getDialogLayout().findViewById(R.id.localDataWaitText)).setText(R.string.inLoading);
        ((TextView) selectDataAppdialog.getDialogLayout().findViewById(R.id.localDataWaitTextMore))
                .setText(R.string.Waiting_Message);
    }

    private void setListView() {
        // 避免出现空指针异常
        if (null != selectDataAppdialog && bLoadOver) {
            selectDataAppdialog.getDialogLayout().findViewById(R.id.localDataWaitView).setVisibility(View.GONE);
            ListView listview = (ListView) selectDataAppdialog.getDialogLayout().findViewById(R.id.mylist);
            listview.setVisibility(View.VISIBLE);
            // Rows are: data header, one row per data type with positions 0 to n-1, app header,
            // then apps with positions from n. With 5 data types and 3 apps there are 10 rows, and
            // the apps carry positions 5 to 7.
            mapList = new ArrayList<Map<String, Object>>();

            Map<String, Object> dataTitle = new HashMap<String, Object>();
            dataTitle.put(MAPFLD_TITLE, getString(R.string.detectionTypeData));

            mapList.add(dataTitle);

            List<DataType> dataTypeList = DataTypeList.getDataTypeList();

            for (int i = 0; i < dataTypeList.size(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                String dataName = getString(CommonFunctionsStringRes.getDataNameRes(dataTypeList.get(i)));
                map.put(MAPFLD_TITLE, dataName);
                // A data row's check state comes from itemMap, keyed the same way
                // saveSelectedItems writes it.
                map.put(MAPFLD_CHECK, itemMap.get(dataTypeList.get(i).toString()));
                map.put(MAPFLD_ICON_ID, CommonFunctions.getDataIconRes(dataTypeList.get(i)));
                map.put(MAPFLD_POSITION, i);
                mapList.add(map);
            }

            Map<String, Object> appTitle = new HashMap<String, Object>();
            appTitle.put(MAPFLD_TITLE, getString(R.string.detectionTypeApp));

            mapList.add(appTitle);

            int index = dataTypeList.size();
            for (Map<String, Object> app : appsList) {
                Map<String, Object> map = new HashMap<String, Object>();
                String dataName = app.get(MAPFLD_TITLE).toString();
                map.put(MAPFLD_TITLE, dataName);
                map.put(MAPFLD_CHECK, app.get(MAPFLD_CHECK));
                map.put(MAPFLD_ICON_DRAWABLE, app.get(MAPFLD_ICON_DRAWABLE));
                map.put(MAPFLD_POSITION, index++);
                mapList.add(map);

            }

            adapterMapList = new TextCheckboxListAdapter(AutoBackupSettingsActivity.this, R.layout.text_checkbox_list_item, mapList);

            listview.setAdapter(adapterMapList);

            listview.setOnItemClickListener(listItemClickListener);
        } else {
            return;
        }
    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the in-memory row flag is toggled; nothing is stored until the dialog is
            // cancelled and saveSelectedItems runs.
            boolean bCheck = (Boolean) mapList.get(position).get(MAPFLD_CHECK);
            mapList.get(position).put(MAPFLD_CHECK, !bCheck);

            adapterMapList.notifyDataSetChanged();
        }
    };

    private void initItemMap() {
        // On the first setting the default items are used, matching what setAutoBackupListener
        // stores when the switch is first turned on.
        if (!autoBackupSettings.isFirstSetting()) {
            itemMap = autoBackupSettings.getItems();
        } else {
            itemMap = autoBackupSettings.getDefaultAutoBakcupItems();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass is always consulted, and its result is used for every item except the
        // home button, which goes back and reports the event as handled.
        boolean superRet = super.onOptionsItemSelected(item);
        boolean flag = false;
        switch (item.getItemId()) {
          case android.R.id.home:
              super.onBackPressed();
              flag = true;
              break;
          default:
              flag = superRet;
        }
        return flag;
    }

    private void startLoadApps() {
        // A plain thread that is never joined; it stops early only through bStopLoadThread.
        new Thread(){
            @Override
            public void run() {
                loadAppsInfo();
            }
        }.start();
    }

    private void loadAppsInfo() {
        int i;
        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
        int size = 0;
        if (packageList != null) {
            size = packageList.size();
        }
        for (i = 0; i < size; i++) {
            // Checked before each package so that closing the screen ends the scan quickly.
            if (bStopLoadThread) {
                return;
            }
            PackageInfo packageInfo = packageList.get(i);
            // Only packages that needBackupThisApk accepts are listed, and those for which
            // excludeApkHasNoDex returns true for the APK path are skipped.
            if (AppsGetAppsInfo.needBackupThisApk(packageInfo)) {
                String publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
                if (AppsGetAppsInfo.excludeApkHasNoDex(publicSourceDir)) {
                    continue;
                }
                String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                // Falls back to the package name when the label is empty, so every row has a title
                // to show and to sort on.
                if (TextUtils.isEmpty(appName)) {
                    appName = packageInfo.packageName;
                }
                final String msg = appName;
                showLoadingText(msg);

                Map<String, Object> app = new HashMap<String, Object>();
                app.put(MAPFLD_TITLE, appName);
                app.put(MAPFLD_PAKAGE, packageInfo.packageName);
                app.put(MAPFLD_ICON_DRAWABLE, packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                // Every app starts unchecked; loadSavedApps ticks the saved ones after the scan
                // finishes.
                app.put(MAPFLD_CHECK, false);
                // add app item into list by sorted by pinyin
                addToPinyinSortList(appsList, app);
            }
        }
        // Must run before bLoadOver is set, so the dialog never shows the list without the saved
        // checks applied.
        loadSavedApps();
        bLoadOver = true;
        showListView();
    }

    private void showListView() {
        if (selectDataAppdialog != null) {
            // Posted only while a dialog is open; otherwise showSelectListDialog builds the list
            // itself, because bLoadOver is already true.
            runOnUiThread(new Runnable() {

                public void run() {
                    setListView();
                }
            });
        }
    }

    private void showLoadingText(final String msg) {
        if (selectDataAppdialog != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the UI thread because the dialog can be cancelled between
                    // posting and running.
                    if (selectDataAppdialog != null) {
                        TextView tvMore = (TextView) selectDataAppdialog.getDialogLayout().findViewById(R.id.localDataWaitTextMore);
                        tvMore.setText(msg);
                    }
                }
            });
        }
    }
    private void loadSavedApps() {
        SQLiteDatabase db = null;
        Cursor c = null;
        StringBuffer sb = new StringBuffer();
        List<String> removePakList = new ArrayList<String>();
        try {
            db = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            // On a device where nothing has been saved yet, the table does not exist, so the query
            // throws, the catch logs it, and every app stays unchecked.
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int index = c.getColumnIndex(MAPFLD_PAKAGE);
                    String pak = c.getString(index);
                    if (pak == null) {
                        c.moveToNext();
                        continue;
                    }
                    boolean bUninstalled = true;
                    // A saved package found in appsList is ticked; one not found, because it was
                    // uninstalled or filtered out by loadAppsInfo, is queued for removal and named
                    // in the message.
                    for (Map<String, Object> app : appsList) {
                        if (pak.equals(app.get(MAPFLD_PAKAGE).toString())) {
                            app.put(MAPFLD_CHECK, true);
                            bUninstalled = false;
                            break;
                        }
                    }
                    if (bUninstalled) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        String name = c.getString(c.getColumnIndex(MAPFLD_NAME));
                        sb.append(name);
                        removePakList.add(pak);
                    }
                    c.moveToNext();
                }
                //删除已经卸载的应用
                for (String pak : removePakList) {
                    db.delete(TABLE_NAME, MAPFLD_PAKAGE + "=?", new String[] { pak });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        showRemoveMsg(sb);
    }

    private void showRemoveMsg(StringBuffer sb) {
        // The comma-joined app names go into the AutoBackupRemovedAppsMsg format and are shown as
        // a long toast on the UI thread; an empty buffer shows nothing.
        if (sb.length() > 0) {
            final String msg = String.format(getString(R.string.AutoBackupRemovedAppsMsg), sb.toString());
            runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Binary-searches by the stored pinyin, ignoring case; after the loop, index is the last
     * midpoint and the map is placed after it when its pinyin is not smaller. With pinyins a, c,
     * e, inserting d ends at index 2 (e) and goes before it; inserting f ends at index 2 and goes
     * to 3.
     */
    private void addToPinyinSortList(List<Map<String, Object>> list, Map<String, Object> map) {
        int start = 0;
        int end = list.size() - 1;
        int index = 0;
        String name = (String) map.get(MAPFLD_TITLE);
        String namePinYin = HanziToPinyin.getInstance().getFullPinYin(name);
        map.put("pinyin", namePinYin);// 新增加中文拼音项

        while (start <= end) {
            index = (start + end) / 2;
            String curNamePinYin = (String) list.get(index).get("pinyin");

            if (namePinYin.compareToIgnoreCase(curNamePinYin) == 0) {
                break;
            } else if (namePinYin.compareToIgnoreCase(curNamePinYin) > 0) {
                start = index + 1;
            } else {
                end = index - 1;
            }
        }
        // On an empty list end is -1, the loop is skipped, and index 0 fails this test, so the map
        // becomes the first element; an equal name is placed after its match.
        if (index < list.size()) {
            String curNamePinYin = (String) list.get(index).get("pinyin");
            if (namePinYin.compareToIgnoreCase(curNamePinYin) >= 0) {
                index++;
            }
        }
        list.add(index, map);
    }

    /**
     * Method Description
     * 保存选择的数据类型和应用，应用列表写入数据库
     */
    protected void saveSelectedItems() {
        // 列表尚未加载完成时不保存，避免清空已保存的应用
        if (mapList == null) {
            return;
        }
        List<DataType> datas = DataTypeList.getDataTypeList();
        int dataSize = datas.size();
        // Each row's position decides its target: below the data-type count it is a data type,
        // otherwise it indexes appsList, which no longer changes once mapList exists because the
        // loader has finished.
        for (int position = 0; position < mapList.size(); position++) {
            Integer index = (Integer) (mapList.get(position).get(MAPFLD_POSITION));
            if (index == null) {
                continue;
            }
            if (index.intValue() < dataSize) {
                itemMap.put(datas.get(index).toString(), (Boolean) mapList.get(position).get(MAPFLD_CHECK));
                // Writes the whole map on every data row; the final call holds all data-type
                // choices.
                autoBackupSettings.setItems(itemMap);
            } else {
                appsList.get(index - dataSize).put(MAPFLD_CHECK, (Boolean) mapList.get(position).get(MAPFLD_CHECK));
            }
        }
        // The file is deleted so CREATE_SQL runs on an empty database and only the apps ticked now
        // are stored.
        FileHelper.delFile(BackupApplication.getContext().getDatabasePath(DB_NAME).getAbsolutePath());
        SQLiteDatabase db = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL(CREATE_SQL);
        // appsList must be updated by the loop above before this, since only its checked flags
        // decide which rows are written.
        for (Map<String, Object> item : appsList) {
            if ((Boolean) item.get(MAPFLD_CHECK)) {
                ContentValues values = new ContentValues();
                values.put(MAPFLD_NAME, item.get(MAPFLD_TITLE).toString());
                values.put(MAPFLD_PAKAGE, item.get(MAPFLD_PAKAGE).toString());
                db.insert(TABLE_NAME, "_id", values);
            }
        }
        db.close();
    }


    /**
     * Uses the application context, so it works without this activity; returns the stored package
     * names in table order, or an empty list when the database or table is missing or the query
     * fails.
     */
    public static List<String> getAutoBackupApps() {
        SQLiteDatabase db = null;
        Cursor c = null;
        Context context = BackupApplication.getContext();
        List<String> pakages = new ArrayList<String>();
        try {
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int index = c.getColumnIndex(MAPFLD_PAKAGE);
                    String pak = c.getString(index);
                    pakages.add(pak);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return pakages;
    }
}
