/*
 * Builds the rows for the backup and restore log screen from the entries LogFile keeps in its
 * database, and clears that log on request. Each entry becomes a map holding a title, a multi-line
 * info text, and day, localized month and time pieces cut from its timestamp. Numeric process and
 * position codes are turned into localized labels. setContext must be called before any other
 * method, because every label and dialog depends on the stored context.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talletia.backup.data.LogEntry;
import com.talletia.backup.data.LogFile;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFileViewPresenter {

	private Context context = null;
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Walks the entries from last to first, so rows come out in the reverse of the order
	 * getLogListFromDB returns. A null list yields an empty result. Each map uses the keys title,
	 * info, day, month and HHMMSS.
	 */
	public List<Map<String, Object>> getListData() {
		List<LogEntry> list = LogFile.getInstance().getLogListFromDB();
		List<Map<String, Object>> logInfoList = new ArrayList<Map<String, Object>>();
		
		int k = 0;
        int listSize = (list!=null) ? list.size():0;
        for (k = listSize - 1; k >= 0; k--)
        {
        	Map<String, Object> map = new HashMap<String, Object>();
        	// line 1 property: title
        	int process_type = list.get(k).getProcess_type();
        	String type = getProcess_typeString(process_type);
        	String filename = list.get(k).getFilename();
        	String title = type + " " + filename;
        	
            // line 2  property : info
            String user = list.get(k).getUsername();
            String time = list.get(k).getTime();
            int position = list.get(k).getPosition();
            String pos = getPositionString(position);
            // Info is laid out as: the time, then the user on its own line when non-empty, then
            // the DataPosition label with the position, then the trimmed detail when present.
            String info = time + "\n";
            if(user !=null && user.length()>0){
               info += user + "\n";
            }
            info += context.getString(R.string.DataPosition) + " " + pos;
            
            // line 4 property : info
            String detail = list.get(k).getDetail();
            if (detail != null)
            {
               detail = detail.trim();
               info += "\n" + detail;
            }
            
            map.put("title", title);
			map.put("info", info);
    		// All three pieces come from the same time string and are empty when it is not 19
    		// characters long.
    		map.put("day", getDay(time));
    		map.put("month", getMonth(time));
    		map.put("HHMMSS", getHHMMSS(time));
			logInfoList.add(map);
        }
		 
		return logInfoList;
	}
	
	/**
	 * Maps codes 1 to 6 to labels for data backup, data restore, app backup, app restore, one-key
	 * backup and restore. Any other code returns null.
	 */
	private String getProcess_typeString (int type) {
        String str = null;
        switch (type) {
        case 1:{
            str = context.getString(R.string.Log_backupData).toString();
            break;
        }
        case 2:{
            str = context.getString(R.string.Log_restoreData).toString();
            break;
        }
        case 3:{
            str = context.getString(R.string.Log_backupApp).toString();
            break;
        }
        case 4:{
            str = context.getString(R.string.Log_restoreApp).toString();
            break;
        }
        case 5:{
            str = context.getString(R.string.local_backup_onekey).toString();
            break;
        }
        case 6:{
            str = context.getString(R.string.Process_restore).toString();
            break;
        }
        default:{
            break;
        }
        }
        return str;
    }
	
	/**
	 * Code 1 maps to the card label and 2 to the cloud label. Anything else returns null.
	 */
	private String getPositionString (int type) {
        String str = null;
        switch (type) {
        case 1:{
            str = context.getString(R.string.Log_Tcard).toString();
            break;
        }
        case 2:{
            str = context.getString(R.string.Log_Cloud).toString();
            break;
        }
        default:{
            break;
        }
        }
        return str;
	}
	
	/**
	 * Asks for confirmation first. Cancel only dismisses the dialog, while OK empties the log.
	 */
	public void showDeleteLogDialog(final Class<? extends Activity> cls)
	{
		Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.Clear)
				.setMessage(R.string.Log_deleteMsgInfo).setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						LogFile.getInstance().clearLogFileFromDB();
						// refresh UI for delete
                        Intent in = new Intent(context, cls);
                        // CLEAR_TOP closes any activities above an existing cls instance, so the
                        // screen returns showing the now-empty log.
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(in);
					}
				}) .setNegativeButton(R.string.CANCLE, 
			            new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
										int whichButton) {
								dialog.dismiss();
							}
 					   }).create();
		
        dialog.show();
	}
	
	

	/**
	 * Expects a 19-character timestamp laid out like yyyy-MM-dd HH:mm:ss. Characters 8 and 9 are
	 * the day.
	 */
	private String getDay(String time) {
		String day = "";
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
			// Characters 11 to 18 give the HH:mm:ss part.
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
    		// Characters 5 and 6 are parsed, so "03" becomes 3 and then March. If parsing fails,
    		// the exception is caught and the two raw characters are returned.
    		month = time.substring(5, 7);
    		month = getMonthStr(Integer.valueOf(month));
    		
    	}catch (Exception e) {
			e.printStackTrace();
    	}
    	
    	return  month;
    }

	/**
	 * Accepts 1 to 12 and indexes at month minus 1, so 12 reads monthList[11]. Any other value
	 * returns an empty string.
	 */
	public String getMonthStr(int month) {
		String result = "";

		if (month < 1 || month > 12) {
			return result;
		}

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
}
