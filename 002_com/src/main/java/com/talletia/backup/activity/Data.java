/*
 * Models one data category on a selection screen: its type, item count, byte size, a checked flag,
 * and the CircleDataType view found in the activity by id. The constructor picks an icon pair and
 * a highlight color from the type, draws the unchecked look, and disables the view when the size
 * is not positive. setDataTypePicture switches the view between a white selected style and a gray
 * normal style. The view must already be in the activity's layout when the constructor runs,
 * because the lookup happens there.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.graphics.Color;

import com.talletia.backup.common.CommonFunctionsStringRes;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view.CircleDataType;

public class Data {
	
	private DataType dataType;
	private boolean bEnable;
	private boolean bCheck;
	
	private int number;
	private long size;
	
	private int drawableResId;		// 主题图标资源
	private int drawableSelectedResId;	// 主题选中后的图标资源
	private int circleBackgroundColor;	// 选中后圆背景颜色
	
	/**
	 * Found once in the constructor and reused by every later styling call.
	 */
	private CircleDataType circle = null;

	/**
	 * resid is the view id of the category's circle in the activity's current layout; every
	 * instance starts unchecked.
	 */
	public Data(Activity activity, DataType dataType, int number, long size, int resid) {
		this.dataType = dataType;
		this.number = number;
		this.size = size;
		bCheck = false;
		
		circle = (CircleDataType)activity.findViewById(resid);
		// Must run before the circle is styled, since it fills the icon ids and color used on the
		// next lines.
		initDataDrawable(dataType);
		
		circle.setDataTypePicture(drawableResId);
		circle.setDataTypeText(activity.getString(CommonFunctionsStringRes.
				getDataNameRes(dataType)));
		circle.setCircleSelectedBackgroundColor(circleBackgroundColor);
		
		// Enabled status depends only on size, so a category with a count of 5 but size 0 is still
		// disabled.
		bEnable = size > 0;
		if (!bEnable) {
			circle.setEnable(false);
		}
	}
	
	/**
	 * Any type without a case only prints a message, leaving both icon ids and the color at their
	 * field defaults of 0.
	 */
	private void initDataDrawable(DataType dataType) {
		switch(dataType) {
		case PHONEBOOK:
			drawableResId = R.drawable.z_contact_icon;
			drawableSelectedResId = R.drawable.z_contact_selected_icon;
			circleBackgroundColor = Color.parseColor("#34c3ff");
			break;
		case SMS:
			drawableResId = R.drawable.z_sms_icon;
			drawableSelectedResId = R.drawable.z_sms_selected_icon;
			circleBackgroundColor = Color.parseColor("#80d900");
			break;
		case MMS:
			drawableResId = R.drawable.z_mms_icon;
			drawableSelectedResId = R.drawable.z_mms_selected_icon;
			circleBackgroundColor = Color.parseColor("#80d900");
			break;
		case CALENDAR:
			drawableResId = R.drawable.z_calendar_icon;
			drawableSelectedResId = R.drawable.z_calendar_selected_icon;
			circleBackgroundColor = Color.parseColor("#ffc258");
			break;
		case CALLHISTORY:
			drawableResId = R.drawable.z_calllog_icon;
			drawableSelectedResId = R.drawable.z_calllog_selected_icon;
			circleBackgroundColor = Color.parseColor("#80d900");
			break;
		case BROWSER:
		// Both browser types share the same icons and color.
		case ZTEBROWSER:
			drawableResId = R.drawable.z_browser_icon;
			drawableSelectedResId = R.drawable.z_browser_selected_icon;
			circleBackgroundColor = Color.parseColor("#ffc258");
			break;
		case SETTINGS:
			drawableResId = R.drawable.z_settings_icon;
			drawableSelectedResId = R.drawable.z_settings_selected_icon;
			circleBackgroundColor = Color.parseColor("#34c3ff");
			break;
		case ALARM:
			drawableResId = R.drawable.z_alarm_icon;
			drawableSelectedResId = R.drawable.z_alarm_selected_icon;
			circleBackgroundColor = Color.parseColor("#ad94ff");
			break;
		case NOTES:
			drawableResId = R.drawable.z_note_icon;
			drawableSelectedResId = R.drawable.z_note_selected_icon;
			circleBackgroundColor = Color.parseColor("#ffc258");
			break;
		case FAVORITES:
			drawableResId = R.drawable.z_favorites_icon;
			drawableSelectedResId = R.drawable.z_favorites_selected_icon;
			circleBackgroundColor = Color.parseColor("#ad94ff");
			break;
		case BLOCK:
			drawableResId = R.drawable.z_block_icon;
			drawableSelectedResId = R.drawable.z_block_selected_icon;
			circleBackgroundColor = Color.parseColor("#34c3ff");
			break;
		case WIFI:
			drawableResId = R.drawable.z_wifi_icon;
			drawableSelectedResId = R.drawable.z_wifi_selected_icon;
			circleBackgroundColor = Color.parseColor("#ad94ff");
			break;
		case ZTENOTE:
			drawableResId = R.drawable.z_note_icon;
			drawableSelectedResId = R.drawable.z_note_selected_icon;
			circleBackgroundColor = Color.parseColor("#ffc258");
			break;
		default:
			System.out.println("ZY:backup.mmi Error not support type:" + dataType.toString());
			break;
		}
	}
	
	public boolean isCheck() {
		return bCheck;
	}
	
	/**
	 * Changes only the model flag; the circle's look is changed separately through
	 * setDataTypePicture.
	 */
	public void setCheck(boolean bCheck) {
		this.bCheck = bCheck;
	}
	
	public DataType getDataType() {
		return dataType;
	}
	
	public CircleDataType getCircle() {
		return circle;
	}
	
	public boolean isEnable() {
		return bEnable;
	}
	
	/**
	 * Sets the circle's own checked state and look but leaves bCheck alone, so the two can differ
	 * unless setCheck is also called.
	 */
	public void setDataTypePicture(boolean selected) {
		circle.setChecked(selected);
		if (selected) {
			circle.setCircleEdgingColor(Color.parseColor("#FFFFFF"));
			circle.setDataTypeTextColor(Color.parseColor("#FFFFFF"));
			circle.setDataTypePicture(drawableSelectedResId);
		} else {
			circle.setCircleEdgingColor(Color.parseColor("#808080"));
			circle.setDataTypeTextColor(Color.parseColor("#808080"));
			circle.setDataTypePicture(drawableResId);
		}
	}
	
	public int getNumber() {
		return number;
	}
	
	public long getSize() {
		return size;
	}
	
}
