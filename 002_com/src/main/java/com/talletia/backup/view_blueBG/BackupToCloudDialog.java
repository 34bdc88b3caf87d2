/*
 * Shows a cloud declaration dialog, then an optional network notice, before starting the activity
 * chosen by an integer operation code. The declaration's confirm button reads connectivity and
 * passes it to cloudBackupInit, which either goes straight to gotoNext or first shows a notice
 * whose text comes from getDialogInfoString. gotoNext prefers the local upload screen whenever
 * setUploadDataPath has stored a non-empty path, and otherwise maps optType to an activity class.
 * The only shared state is uploadDataPath, so setUploadDataPath must be called before the user
 * confirms for the upload route to take effect.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talletia.backup.activity.DataDetailRestoreActivity;
import com.talletia.backup.clouddisk.baidu.BaiduCloudDiskActivity;
import com.talletia.backup.common.AgreementPrefs;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;

public class BackupToCloudDialog
{
    /**
     * Null or empty selects routing by optType; any non-empty value overrides it.
     */
    private String uploadDataPath = null;
    
    public void showCloudDeclaration(final Context context, final int optType)
    {
        final DialogConfirm dialog =
            new DialogConfirm(context, R.layout.dialog_custom_checkbox, context.getString(R.string.Account_mgr_Attention),
                context.getString(R.string.cloud_backup_declaration), true, false);
        
        // The preference is written on every toggle, not on confirm, so the choice is kept even if
        // the user then presses cancel.
        CheckBox checkBox = (CheckBox)dialog.getDialogLayout().findViewById(R.id.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AgreementPrefs.setNotRemindAgain(isChecked);
            }
            
        });
        
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                
                // Connectivity is read when the user confirms, not when the dialog is built, so it
                // reflects the network at that moment.
                Integer netStatus = CommonFunctions.getNetworkConnectivityStatus();
                cloudBackupInit(context, optType, netStatus);
                
            }
            
        });
        
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
            
        });
    }
    
    public void cloudBackupInit(final Context context, final int optType, Integer netStatus)
    {
        // netStatus must be non-null, because comparing the Integer with an int unboxes it. A
        // status of -1 skips the notice entirely; every other value shows it, even values for
        // which getDialogInfoString returns an empty string.
        if (netStatus == -1)
        {
            gotoNext(context, optType);
        }
        else
        {
            showCloudBackupAttention(context, optType, netStatus);
        }
    }
    
    public void showCloudBackupAttention(final Context context, final int optType, final Integer netStatus)
    {
        String str = getDialogInfoString(context, optType, netStatus);
        final DialogConfirm dialog =
            new DialogConfirm(context, R.layout.dialog_custom, context.getString(R.string.Account_mgr_Attention), str, true, false);
        
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                
                // With status 0 the confirm button only closes the dialog and nothing is started;
                // any other status proceeds as if -1 had been returned.
                if (netStatus == 0)
                {
                    dialog.dismiss();
                }
                else
                {
                    gotoNext(context, optType);
                }
                
            }
            
        });
        
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
            
        });
        
        // Back or outside-touch cancellation just closes the dialog, so no activity is started on
        // that path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });
    }
    
    public String getDialogInfoString(Context context, int optType, Integer netStatus)
    {
        String content = "";
        
        // Only statuses 1 and 0 produce text; any other value returns "". Example: netStatus 1
        // with optType 6 passes isBackup and yields the mobile backup string.
        if (netStatus == 1)
        {
            if (isBackup(optType))
            {
                content += context.getString(R.string.net_content_mobile_backup);
            }
            else if (isRestore(optType))
            {
                content += context.getString(R.string.net_content_mobile_restore);
            }
            else if (optType == 5)
            {
                content += context.getString(R.string.net_content_mobile_deleted);
            }
            else
            {
                // Codes outside both groups and not 5, such as 4, 10, 11 or 12, fall back to the
                // media backup text.
                content += context.getString(R.string.net_content_mobile_media_backup);
            }
        }
        else if (netStatus == 0)
        {
            // The no-network prefix and a space are added first, so the operation text reads after
            // it.
            content += context.getString(R.string.select_net_nonet) + " ";
            if (isBackup(optType))
            {
                content += context.getString(R.string.net_content_nonet_backup);
            }
            else if (isRestore(optType))
            {
                content += context.getString(R.string.net_content_nonet_restore);
            }
            else if (optType == 5)
            {
                // This branch assigns instead of appending, so for optType 5 the prefix set above
                // is replaced and only the deleted-data text is returned.
                content = context.getString(R.string.net_content_nonet_deleted);
            }
            else
            {
                content += context.getString(R.string.net_content_nonet_backup);
            }
        }
        
        return content;
        
    }
    
    /**
     * Codes 1, 6 and 8 count as backups here; 2, 3, 7 and 9 count as restores below.
     */
    private boolean isBackup(int optType)
    {
        return optType == 1 || optType == 6
            || optType == 8;
    }
    
    private boolean isRestore(int optType)
    {
        return optType == 2 || optType == 3
            || optType == 7 || optType == 9;
    }
    
    private void gotoNext(final Context context, final int optType)
    {
        // A stored path wins over optType, so the same optType can lead to the upload screen or to
        // its mapped activity depending on earlier setUploadDataPath calls.
        if (uploadDataPath != null && uploadDataPath.length() > 0)
        {
            gotoUpLoadDataActivity(context);
        }
        else
        {
            // Codes 4, 6, 7, 10, 11 and 12 all open the same cloud-disk activity; 3 and 5 share
            // the history screen. The target tells them apart only by the OptType extra.
            Class< ? extends Activity> cloudCls = null;
            if (optType == 1)
            {
                cloudCls = DataBackupToCloudActivity.class;
            }
            else if (optType == 2)
            {
                cloudCls = DataDetailRestoreActivity.class;
            }
            else if (optType == 3 || optType == 5)
            {
                cloudCls = RestoreHistoryDataFramework.class;
            }
            else if (optType == 4)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            else if (optType == 6)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            else if (optType == 7)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            else if (optType == 10)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            else if (optType == 11)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            else if (optType == 12)
            {
                cloudCls = BaiduCloudDiskActivity.class;
            }
            
            gotoBackupSelectDbTypeView(context, cloudCls, optType);
        }
    }
    
    private void gotoBackupSelectDbTypeView(Context context, Class< ? extends Activity> cloudCls, int optType)
    {
        Intent intent = new Intent();
        intent.setClass(context, cloudCls);
        
        Bundle bundle = new Bundle();
        // The code is passed under the key "OptType" so one activity class can serve several
        // operations.
        bundle.putInt("OptType", optType);
        intent.putExtras(bundle);
        
        context.startActivity(intent);
    }
    
    public void setUploadDataPath(String path)
    {
        // The value is stored as given with no check; passing null or "" returns routing to
        // optType. Nothing in this class clears it, so a path set once keeps applying to later
        // confirmations on the same instance.
        uploadDataPath = path;
    }
    
    private void gotoUpLoadDataActivity(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, UpLoadLocalDataActivity.class);
        // The stored path is sent under the key "path", and optType is not passed on this route.
        intent.putExtra("path", uploadDataPath);
        context.startActivity(intent);
    }
}
