/*
 * Shows the privacy-data menu: a three-row list (back up, restore, delete backup) whose clicks are
 * handed to a PrivacyUtil, a custom title bar whose back button acts like the system back key, and
 * a footer stating when the privacy backup folder was last changed. onCreate must build views in a
 * fixed order: theme and window feature first, then the layout, then the list, title and footer,
 * which all look up views inside that layout. A non-null result delivered back to this activity is
 * forwarded unchanged to PrivacyProcess, which performs the file copy.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.RestoreListAdapter;
import com.talletia.backup.utils.PrivacyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyActivity extends ListActivity implements
        OnItemClickListener
{
    PrivacyUtil privacyUtil = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the window being created.
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        // requestWindowFeature must come before setContentView, or Android throws; removing the
        // title leaves room for the custom top bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databackuplistactivity);
        initListView();
        setCustomTitle();
        initCustomBottom();
        // privacyUtil is created last; it is used only from onItemClick, which cannot run before
        // onCreate returns.
        privacyUtil = new PrivacyUtil(PrivacyActivity.this);
    }

    private final View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };
    
    
    //set customer topbar
    private void setCustomTitle()
    {
        LinearLayout linearHostTop = (LinearLayout) findViewById(R.id.topView);
        ListActivityTitle title = new ListActivityTitle(this,
                backPressedListener, linearHostTop);
        title.setSelectTextView(getString(R.string.privacyTitle));
    }

    //click backorButton
    private void backToPreviousActivity()
    {
        // Calls the base back handling directly, so the title bar's back arrow behaves exactly
        // like the hardware back key.
        super.onBackPressed();
    }

    private void initListView()
    {
        List<Map<String, Object>> mapList = getData();

        BaseAdapter adapter = new RestoreListAdapter(this,
                R.layout.data_restore_list_item, mapList, 0);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }
    
    /**
     * Row order here fixes the click positions handled in onItemClick: 0 is backup, 1 restore, 2
     * delete. Each map carries the title, notes and notes2 keys read by RestoreListAdapter, with
     * notes2 left null on every row.
     */
    private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        Map<String, Object> backupItem = new HashMap<String, Object>();
        backupItem.put("title", getString(R.string.privacyBackup));
        backupItem.put("notes", getString(R.string.privacyInfo));
        backupItem.put("notes2", null);
        data.add(backupItem);

        Map<String, Object> restoreItem = new HashMap<String, Object>();
        restoreItem.put("title", getString(R.string.privacyRestore));
        restoreItem.put("notes", getString(R.string.privacyRestoreInfo));
        restoreItem.put("notes2", null);
        data.add(restoreItem);

        Map<String, Object> deleteItem = new HashMap<String, Object>();
        deleteItem.put("title", getString(R.string.DeleteRestoreFileTitle));
        deleteItem.put("notes", getString(R.string.delPrivacyBackupDataInfo));
        deleteItem.put("notes2", null);
        data.add(deleteItem);

        return data;
    }

    private void initCustomBottom()
    {
        LinearLayout mLinearHostBottom = (LinearLayout) findViewById(R.id.bottomView);
        ListActivityFooter lf = new ListActivityFooter(PrivacyActivity.this,
                mLinearHostBottom);

        StringBuffer sb = new StringBuffer();

        // The privacy folder's last-modified time serves as the last backup time; a missing
        // folder, or a path that is a plain file, leaves time null and selects the not-backed-up
        // message.
        File file = new File(PrivacyUtil.getPrivacyDir());
        String time = null;
        if (file.exists() && file.isDirectory())
        {
            Date date = new Date(file.lastModified());
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            time = formatter.format(date);
        }

        if (time == null)
        {
            sb.append(getString(R.string.DataNotBackup));
        }
        else
        {
            String s = getString(R.string.main_last_backup_time);
            // The formatted time, in yyyy/MM/dd HH:mm:ss form, is inserted into the resource text
            // through String.format.
            s = String.format(s, time);
            sb.append(s);
        }

        // A CRLF line break separates the backup-time line from the introduction text in the
        // single footer text view.
        sb.append("\r\n");
        sb.append(getString(R.string.privacyIntroduce));
        lf.setTextViewInfo(sb.toString());

        int color = R.color.gray_backup;
        lf.setTextColor(color);
        mLinearHostBottom.setBackgroundResource(R.color.list_background_backup);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions match the three rows built in getData; any other position is ignored.
        switch (position)
        {
            case 0:
                privacyUtil.preBackupPrivacy();
                break;
            case 1:
                privacyUtil.restorePrivacy();
                break;
            case 2:
                privacyUtil.showDelWaring();
                break;
            default:
                break;
        }        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Any non-null result is forwarded regardless of requestCode and resultCode; copying the
        // intent keeps its extras, from which PrivacyProcess reads the privacy_files list and the
        // startActiity name.
        if (data != null) {
            Intent intent = new Intent(data);
            intent.setClass(this, PrivacyProcess.class);
            startActivity(intent);
        }
    }
}
