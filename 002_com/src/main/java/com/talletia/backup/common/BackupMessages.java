/*
 * Maps backup data types, task result codes and password errors to localized strings and toasts,
 * and picks a random tip about periodic backup. Every method is static and keeps no state. Callers
 * pass the Context that resolves resources. Unmatched inputs give -1, null or no toast rather than
 * an exception.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.widget.Toast;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import com.talletia.backup.data.AutoBackupSettings;

import java.util.Random;

public class BackupMessages {
	/**
	 * Number of tip slots to draw from; getRandomPeriodTip draws from 1 up to this value
	 * inclusive, so it must match the highest case handled there.
	 */
	private static final int  randomTipCount = 5;
	
	/**
	 * Returns a string resource id for the type's display label, or -1 for any type without a
	 * case, so callers must check the result before resolving it.
	 */
	public static int getDataTypeStringId(DataType type){
		int stringId =-1;
		switch(type){
		case PHONEBOOK:
			stringId = R.string.Sel_Contacts;
			break;
		case SMS:
			stringId = R.string.Sel_Messages;
			break;
		case MMS:
			stringId = R.string.Sel_MMS;
			break;
		case CALENDAR:
			stringId = R.string.Sel_Calendar;
			break;
		case CALLHISTORY:
			stringId = R.string.Sel_CallHistory;
			break;
		// Both browser types share one label.
		case BROWSER:
		case ZTEBROWSER:
			stringId = R.string.Sel_Browser;
			break;
		case SETTINGS:
			stringId = R.string.Sel_Settings;
			break;
		case ALARM:
			stringId = R.string.Sel_Alarms;
			break;
	        
		case NOTES:
			stringId = R.string.Sel_Notes;
			break;
		case FAVORITES:
			stringId = R.string.Sel_Favorites;
			break;
		case GALLERY:
			stringId =  R.string.Sel_Gallery;
			break;
		case AUDIO:
			stringId = R.string.Sel_Audio;
			break;
                case BLOCK:
                        stringId = R.string.Sel_Block;
                        break;
                case SMSMMS:
                        stringId = R.string.Sel_SMSMMS;
                        break;
		case WIFI:
			stringId = R.string.wifi_name;
			break;
		case ZTENOTE:
			stringId = R.string.Sel_ZteNote;
			break;
		default:
			break;
		}
		return stringId;
	}

	/**
	 * Returns null for any result code not listed, so a caller that shows the message must handle
	 * that.
	 */
	public static String getBackupResultMessage(Context context,int resultCode) {
		 String message = null;
	        switch(resultCode)
	        {
	        case CommDefine.OKB_TASK_SUCCESS:
	            message = context.getString(R.string.BackResSuccess).toString();
	            break;
	        case CommDefine.OKB_TASK_FAIL:
	            message = context.getString(R.string.BackResFail).toString();
	            break;
	        case CommDefine.OKB_TASK_CANCEL:
	        	message = context.getString(R.string.Cancel);
	            break;
	        case CommDefine.OKB_TASK_DBFULL:
	            message = context.getString(R.string.BackResDbFull).toString();
	            break;
	        case CommDefine.OKB_TASK_NODATA:
	            message = context.getString(R.string.BackResNoData).toString();
	            break;
	        case CommDefine.OKB_TASK_EXIST:
	            message = context.getString(R.string.BackResExist);
	            break;
	        case CommDefine.OKB_TASK_APPFULL:
	            message = context.getString(R.string.AppInstall_insufficient_storage);
	            break;
	        default:
	            break;
	        }
	        return message;
	}

	public static String getRandomPeriodTip(Context context){
		String tip=null;
		Random random = new Random();
		// nextInt(5) gives 0 to 4, so the tip number runs from 1 to 5.
		int randomNumber = random.nextInt(randomTipCount)+1;
		
		switch(randomNumber){
		case 1:
			// without cloud support, falls through to the second tip
			if(ApplicationConfig.getInstance().isSupportcloud()) {
				tip= context.getString(R.string.period_tip_1);
				break;
			}
		case 2:
			tip =context.getString(R.string.period_tip_2);
			break;
		case 3:
			// When auto backup is already on, this slot shows the second tip instead of the third,
			// so tip 2 can come from cases 1, 2 and 3.
			tip = AutoBackupSettings.getInstance().isAutoBackupOpen()?context.getString(R.string.period_tip_2):context.getString(R.string.period_tip_3);
			break;
		case 4:
			tip =context.getString(R.string.period_tip_4);
           break;
		case 5:
			tip =context.getString(R.string.period_tip_5);
           break;
		default:
			tip=context.getString(R.string.period_tip_5);
		}
			
		return tip;		
	}
	/**
	 * Type 1 reports an empty password, 2 a wrong password and 3 a broken password rule, each as a
	 * short toast; any other value shows nothing.
	 */
	public static void showPasswordToast(Context context, int type)
	{
		switch(type)
		{
		case 1:
			
	 	   Toast.makeText(context, R.string.PWDNull, Toast.LENGTH_SHORT).show();
			
			break;
		case 2:
			
			Toast.makeText(context,R.string.PasswordErrorContent,Toast.LENGTH_SHORT).show();	
			
			break;
		case 3:
			
 	       Toast.makeText(context,R.string.sd_Password_rule,Toast.LENGTH_SHORT).show();			
			
		    break;
		default:
			
			break;			
		}
	}
}
