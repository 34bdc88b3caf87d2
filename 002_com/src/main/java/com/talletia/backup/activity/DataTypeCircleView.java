/*
 * Wraps one circle view on a backup screen for a single data type. The constructor finds the view
 * by id, picks that type's icons and color, labels it, and greys it out when there is nothing to
 * back up. Callers then drive two separate pieces of state: the checked flag through setChecked,
 * and the look through setSelected, which swaps ring, text and icon. The two are not linked, so a
 * caller that changes one must update the other itself.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.graphics.Color;

import com.talletia.backup.common.BackupMessages;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleDataType;

public class DataTypeCircleView {

    /**
     * Set once in the constructor from findViewById. Every other method reads it, so the
     * constructor must have found a CircleDataType for the id.
     */
    private CircleDataType circleView = null;
    private DataType dataType;
    /**
     * The order value passed by the caller, kept only for getIndex.
     */
    private int index;
    private long totalSize;
    /**
     * Starts false and changes only through setChecked. setSelected leaves it alone.
     */
    private boolean checked;
    /**
     * True only for a totalSize above zero, so both zero and negative sizes count as having no
     * data.
     */
    private boolean hasData;
    private int iconRes;           // icon when unselected
    private int selectedIconRes;   // icon when selected
    private int themeColor;        // per-type color

    public DataTypeCircleView(Activity context, DataType dataType, int order, long totalSize, int id) {
        this.dataType = dataType;
        this.index = order;
        this.totalSize = totalSize;
        this.checked = false;

        // findViewById returns null when the id is missing, and the calls that follow then throw.
        // A view of another type fails this cast.
        circleView = (CircleDataType) context.findViewById(id);
        // Must run before setIconRes and setActiveColor, because those read the fields it fills.
        // For a type outside the switch, those fields stay 0.
        applyTypeStyle(dataType);
        circleView.setIconRes(iconRes);
        circleView.setText(context.getString(BackupMessages.getDataTypeStringId(dataType)));
        circleView.setActiveColor(themeColor);
        hasData = totalSize > 0;

        // With totalSize 0 the view is set inactive. Otherwise setActive is not called here, so
        // the view keeps whatever active state it started with.
        if (!hasData) {
            circleView.setActive(false);
        }
    }

    /**
     * Fills iconRes, selectedIconRes and themeColor from the data type. Several types share a
     * color, the two browser cases share one block, and the last named case reuses the note icons
     * and color.
     */
    private void applyTypeStyle(DataType type) {
        switch (type) {
            case PHONEBOOK: // contact
                iconRes         = R.drawable.z_contact_icon;
                selectedIconRes = R.drawable.z_contact_selected_icon;
                themeColor      = Color.parseColor("#34c3ff");
                break;
            case SMS: // sms
                iconRes         = R.drawable.z_sms_icon;
                selectedIconRes = R.drawable.z_sms_selected_icon;
                themeColor      = Color.parseColor("#80d900");
                break;
            case MMS: // mms
                iconRes         = R.drawable.z_mms_icon;
                selectedIconRes = R.drawable.z_mms_selected_icon;
                themeColor      = Color.parseColor("#80d900");
                break;
            case CALENDAR: // calendar
                iconRes         = R.drawable.z_calendar_icon;
                selectedIconRes = R.drawable.z_calendar_selected_icon;
                themeColor      = Color.parseColor("#ffc258");
                break;
            case CALLHISTORY: // call_log
                iconRes         = R.drawable.z_calllog_icon;
                selectedIconRes = R.drawable.z_calllog_selected_icon;
                themeColor      = Color.parseColor("#80d900");
                break;
            case BROWSER: // browser
            case ZTEBROWSER: // browser
                iconRes         = R.drawable.z_browser_icon;
                selectedIconRes = R.drawable.z_browser_selected_icon;
                themeColor      = Color.parseColor("#ffc258");
                break;
            case SETTINGS: // setting
                iconRes         = R.drawable.z_settings_icon;
                selectedIconRes = R.drawable.z_settings_selected_icon;
                themeColor      = Color.parseColor("#34c3ff");
                break;
            case ALARM: // alarm
                iconRes         = R.drawable.z_alarm_icon;
                selectedIconRes = R.drawable.z_alarm_selected_icon;
                themeColor      = Color.parseColor("#ad94ff");
                break;
            case NOTES: // note
                iconRes         = R.drawable.z_note_icon;
                selectedIconRes = R.drawable.z_note_selected_icon;
                themeColor      = Color.parseColor("#ffc258");
                break;
            case FAVORITES: // favorites
                iconRes         = R.drawable.z_favorites_icon;
                selectedIconRes = R.drawable.z_favorites_selected_icon;
                themeColor      = Color.parseColor("#ad94ff");
                break;
            case BLOCK: // block
                iconRes         = R.drawable.z_block_icon;
                selectedIconRes = R.drawable.z_block_selected_icon;
                themeColor      = Color.parseColor("#34c3ff");
                break;
            case WIFI: // wifi list
                iconRes         = R.drawable.z_wifi_icon;
                selectedIconRes = R.drawable.z_wifi_selected_icon;
                themeColor      = Color.parseColor("#ad94ff");
                break;
            case ZTENOTE:
                iconRes         = R.drawable.z_note_icon;
                selectedIconRes = R.drawable.z_note_selected_icon;
                themeColor      = Color.parseColor("#ffc258");
                break;
            // An unlisted type only prints its name to standard output and leaves the three fields
            // unchanged.
            default:
                System.out.println("ZY:backup.mmi Error not support type:" + type.toString());
                break;
        }
    }

    public void setChecked(boolean flag) { this.checked = flag; }
    public boolean isChecked() { return this.checked; }
    public DataType getDataType() { return dataType; }

    // Selected state: white ring, white text and the selected icon; unselected: gray ring, gray text and the plain icon
    public void setSelected(boolean selected) {
        // Filled is set for both states. themeColor is not touched here, because the constructor
        // already applied it once as the active color.
        circleView.setFilled(selected);
        if (selected) {
            circleView.setRingColor(Color.parseColor("#FFFFFF")); // white ring
            circleView.setTextColor(Color.parseColor("#FFFFFF")); // white text
            circleView.setIconRes(selectedIconRes);
        } else {
            circleView.setRingColor(Color.parseColor("#808080")); // gray ring
            circleView.setTextColor(Color.parseColor("#808080")); // gray text
            circleView.setIconRes(iconRes);
        }
    }

    public CircleDataType getCircleView() { return circleView; }
    public boolean hasData() { return hasData; }
    public int getIndex()    { return index; }
    public long getTotalSize(){ return totalSize; }
}
