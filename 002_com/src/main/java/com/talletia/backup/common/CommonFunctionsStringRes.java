/*
 * Maps settings, data types and status codes to localized strings: a random periodic tip, the
 * display name resource of a DataType, the text for a task result code, and short toasts for
 * password error codes. Each lookup returns -1 or null, or shows nothing, for values its switch
 * does not cover. The tip choice also reads the cloud and auto-backup settings.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.widget.Toast;

import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ApplicationConfig;

import java.util.Random;

public class CommonFunctionsStringRes {

    /**
     * Number of tip cases; nextInt(5) + 1 draws 1 to 5 inclusive, each equally likely.
     */
    private static final int RANDOM_NOTIFICATION_NUM = 5;

    public static String generateRandomNotification(Context context) {
        Random rand = new Random();
        int type = rand.nextInt(RANDOM_NOTIFICATION_NUM) + 1;

        String content = "";
        switch (type) {
            case 1: {
                // Without cloud support, case 1 has no break here and falls through into case 2,
                // so tip 2 is shown instead.
                if (ApplicationConfig.getInstance().isSupportcloud()) {
                    content = context.getString(R.string.period_tip_1);
                    break;
                }
            }
            case 2: {
                content = context.getString(R.string.period_tip_2);
                break;
            }
            case 3: {
                AutoBackupSettings autoBackupSettings = AutoBackupSettings.getInstance();
                // With auto backup already on, tip 3 is replaced by tip 2, so tip 2 can result
                // from cases 1, 2 or 3.
                if (autoBackupSettings.isAutoBackupOpen()) {
                    content = context.getString(R.string.period_tip_2);
                    break;
                }

                content = context.getString(R.string.period_tip_3);
                break;
            }
            case 4: {
                content = context.getString(R.string.period_tip_4);
                break;
            }
            case 5: {
                content = context.getString(R.string.period_tip_5);
                break;
            }
            default: {
                content = context.getString(R.string.period_tip_5);
                break;
            }
        }

        return content;
    }

    /**
     * Returns the string resource that names a data type for display, or -1 for types not listed
     * below.
     */
    public static int getDataNameRes(DataType type) {
        int resId = -1;
        switch (type) {
            case PHONEBOOK:
                resId = R.string.Sel_Contacts;
                break;
            case SMS:
                resId = R.string.Sel_Messages;
                break;
            case MMS:
                resId = R.string.Sel_MMS;
                break;
            case SMSMMS:
                resId = R.string.Sel_SMSMMS;
                break;
            case CALENDAR:
                resId = R.string.Sel_Calendar;
                break;
            case CALLHISTORY:
                resId = R.string.Sel_CallHistory;
                break;
            // Both browser types share one label.
            case BROWSER:
            case ZTEBROWSER:
                resId = R.string.Sel_Browser;
                break;
            case SETTINGS:
                resId = R.string.Sel_Settings;
                break;
            case ALARM:
                resId = R.string.Sel_Alarms;
                break;
            case NOTES:
                resId = R.string.Sel_Notes;
                break;
            case ZTENOTE:
                resId = R.string.Sel_ZteNote;
                break;
            case FAVORITES:
                resId = R.string.Sel_Favorites;
                break;
            case GALLERY:
                resId = R.string.Sel_Gallery;
                break;
            case AUDIO:
                resId = R.string.Sel_Audio;
                break;
            case BLOCK:
                resId = R.string.Sel_Block;
                break;
            // Wi-Fi takes its label from wifi_name rather than from a Sel_ string.
            case WIFI:
                resId = R.string.wifi_name;
                break;
            default:
                break;
        }
        return resId;
    }



    /**
     * Text for a task result code from CommDefine; codes not listed give null.
     */
    public static String getResultString(Context context, int ret) {
        String result = null;
        switch (ret) {
            case CommDefine.OKB_TASK_SUCCESS:
                result = context.getString(R.string.BackResSuccess).toString();
                break;
            case CommDefine.OKB_TASK_FAIL:
                result = context.getString(R.string.BackResFail).toString();
                break;
            case CommDefine.OKB_TASK_DBFULL:
                result = context.getString(R.string.BackResDbFull).toString();
                break;
            case CommDefine.OKB_TASK_CANCEL:
                // Cancellation reuses the generic Cancel label rather than a BackRes string.
                result = context.getString(R.string.Cancel);
            	break;
            case CommDefine.OKB_TASK_NODATA:
                result = context.getString(R.string.BackResNoData).toString();
                break;
            case CommDefine.OKB_TASK_EXIST:
                result = context.getString(R.string.BackResExist);
                break;
            case CommDefine.OKB_TASK_APPFULL:
                result = context.getString(R.string.AppInstall_insufficient_storage);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Shows a short toast for codes 1, 2 and 3, each with its own string resource; any other code
     * shows nothing.
     */
    public static void toastPwdErrorMessage(Context context, int ret) {
        switch (ret) {
            case 1:
                Toast.makeText(context, R.string.PWDNull, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, R.string.PasswordErrorContent, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, R.string.sd_Password_rule, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
