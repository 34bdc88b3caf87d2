/*
 * Turns the backup log records into display rows and offers a dialog that clears the log.
 * getListData reads the records from the BackupLogManager singleton and walks them from last to
 * first. It builds one map per record, with a label for the process type and one for the position,
 * plus day, month and time cut from the record's timestamp. Every string lookup goes through the
 * context field, so setContext must be called before getListData, getMonthStr or
 * showDeleteLogDialog. Confirming the delete dialog clears all logs and then relaunches the
 * activity class passed in.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talletia.backup.common.view.DialogHelper;
import com.talletia.backup.data.BackupLogManager;
import com.talletia.backup.data.LogRecord;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFileViewPresenter {
	/**
	 * Package-private and null until setContext assigns it; the lookups below dereference it
	 * directly.
	 */
	Context context = null;
	
	private String getDay(String time) {
		String day = "";
		// Only a timestamp of exactly 19 characters is sliced; null or any other length gives an
		// empty day, so the row shows a blank instead of throwing.
		if (time == null || time.length() != 19) {
			return day;
		}
		try {
			day = time.substring(8, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return day;
	}
	
	private String getHHMMSS(String time) {
		String HHMMSS = "";
		
		if (time == null || time.length() != 19) {
			return HHMMSS;
		}
		try {
			// Takes the eight characters at indexes 11 through 18.
			HHMMSS = time.substring(11,19);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return HHMMSS;
	}
	
	private String getMonth(String time) {
    	String month = "";
    	
    	if(time == null || time.length() != 19) {
    		return month;
    	}
    	try {
    		month = time.substring(5, 7);
    		// The month is first set to the raw two characters at indexes 5 and 6, then replaced
    		// by its name, e.g. "03" becomes 3 and then the March string. If the pair is not
    		// numeric, the exception is caught and month keeps the raw two characters.
    		month = getMonthStr(Integer.valueOf(month));
    		
    	}catch (Exception e) {
			e.printStackTrace();
    	}
    	
    	return  month;
    }
    
    private String getPositionString(int position) {
    	String positionString = null;
    	
    	// Codes other than 1 and 2 leave the result null.
    	switch(position)
    	{
    	case 1:
    		positionString = context.getString(R.string.Log_Tcard).toString();
    		break;
    	case 2:
    		positionString = context.getString(R.string.Log_Cloud).toString();
    		break;
    	}
    	
    	return positionString;
    }
    
    private String getProcess_typeString(int Process_type) {
    	String process_typeString = null;
  	
    	// Maps process-type codes 1 to 8 to label strings; any other code returns null, which
    	// becomes the row's title as is.
    	switch(Process_type)
    	{
    	case 1:
    		process_typeString = context.getString(R.string.Log_backupData).toString();
            break;
    	case 2:
    		process_typeString = context.getString(R.string.Log_restoreData).toString();
            break;
    	case 3:
    		process_typeString = context.getString(R.string.Log_backupApp).toString();
            break;
    	case 4:
    		process_typeString = context.getString(R.string.Log_restoreApp).toString();
            break;
    	case 5:
    		process_typeString = context.getString(R.string.local_backup_onekey).toString();
    		break;
    	case 6:
    		process_typeString = context.getString(R.string.Process_restore).toString();
    		break;
    	case 7:
    		process_typeString = context.getString(R.string.media_backup).toString();
    		break;
    	case 8:
    		process_typeString = context.getString(R.string.media_restore).toString();
    		break;
    	}
    	
    	return process_typeString;
    }
    
    public List getListData() {
    	int length = 0;
    	
    	List<LogRecord> logList = BackupLogManager.getInstance().getLogs();
    	
    	List list = new ArrayList();
    	
    	if(logList != null)
    	{
    		length = logList.size();
    	}
    	else
    	{
    		return list;
    	}
    	
    	// Starts at the last index and counts down, so the rows come out in the reverse of the
    	// order getLogs returns.
    	length -= 1;
    	while(length >= 0)
    	{
    		Map<String, String> map = new HashMap<String, String>();
    		String processTypeString = getProcess_typeString(logList.get(length).getProcessType());
    		String user = logList.get(length).getUser();
    		String time = logList.get(length).getTime();
    		String positionString = getPositionString(logList.get(length).getPosition());
    		String dataInfo = "";
    		// The user line is added only when user is non-null and non-empty; the position line
    		// is always present.
    		if((user != null) && (user.length() > 0)) {
    		    dataInfo =  user + "\n";
    		}
    		dataInfo += context.getString(R.string.DataPosition) + " " + positionString;
    		String remark = logList.get(length).getRemark();
    		// A remark goes on its own line, trimmed of surrounding whitespace.
    		if (null != remark) {
    			dataInfo += "\n" + remark.trim();
    		}
    		
    		// Each row map carries exactly these five keys: title, info, day, month and HHMMSS.
    		map.put("title", processTypeString);
    		map.put("info", dataInfo);
    		map.put("day", getDay(time));
    		map.put("month", getMonth(time));
    		map.put("HHMMSS", getHHMMSS(time));
    		
    		list.add(map);
    		length--;
    	}
		
		return list;
	}
    
	public String getMonthStr(int month) {
		String result = "";

		if (month < 1 || month > 12) {
			return result;
		}

		// Index month - 1 maps 1 to January and 12 to December; the range check above keeps the
		// index within 0 to 11.
		int [] monthList = {
				R.string.January, R.string.February,
				R.string.March, R.string.April,
				R.string.May, R.string.June,
				R.string.July, R.string.August,
				R.string.September, R.string.October,
				R.string.November, R.string.December
				};
		result = context.getString(monthList[month - 1]);

		return result;
	}
    
    public void setContext(Context context) {
    	this.context = context;
    	
    }
    
    public void showDeleteLogDialog(final Class toClass) {
		
		final DialogHelper dialog = new DialogHelper(context, R.layout.dialog_custom,
				context.getString(R.string.Clear),
				context.getString(R.string.Log_deleteMsgInfo), true, false);
		dialog.getCustomView().findViewById(R.id.btn_dialog_cancle)
		             .setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
		            	 
		             });
		
		dialog.getCustomView().findViewById(R.id.btn_dialog_confirm)
		              .setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Clears every log record, then starts toClass with
							// FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the task,
							// the activities above it are finished.
							BackupLogManager.getInstance().clearLogs();
							Intent intent = new Intent(context, toClass);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
		            	  
		              });
	}

}
