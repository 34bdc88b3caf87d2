/*
 * Shows a two-row menu screen for friend data, a backup row and a restore row, framed by a custom
 * title bar and a footer note. onCreate applies the theme and the no-title feature, inflates the
 * layout, then fills the list and builds the title and footer from views in that layout. Row taps
 * arrive in onItemClick, which opens ContactFriendRestoreActivity through an explicit intent for
 * the restore row.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.RestoreListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFriendActivity extends ListActivity implements AdapterView.OnItemClickListener
{
    /**
     * 标题栏上的后退按钮的点击监听器
     */
    private final View.OnClickListener backPressedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            backToPreviousActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // 设置应用的主题
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        
        // 去掉系统标题栏，使用自定义标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Theme and window feature are set before super.onCreate and setContentView, because
        // requestWindowFeature fails once content has been added and a later theme would not style
        // the inflated views.
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.databackuplistactivity);
        // These three steps look up views in the inflated layout, so they must run after
        // setContentView.
        initListView();
        setCustomTitle(); //给此Activity添加自定义标题
        initCustomBottom(); //给此Activity添加Bottom说明
    }

    private void setCustomTitle()
    {
        // 设置自定义View部分的标题
        LinearLayout linearHostTop = (LinearLayout) findViewById(R.id.topView);
        ListActivityTitle title = new ListActivityTitle(this, backPressedListener, linearHostTop);
        title.setSelectTextView(getString(R.string.localmore_friends));

    }

    private void backToPreviousActivity()
    {
        // Calls the base back behaviour directly, which finishes the activity and returns to the
        // previous screen.
        super.onBackPressed();//标题栏的返回键点击触发的默认操作
    }

    private void initListView()
    {
        List<Map<String, Object>> mapList = getData();
        // The row order that getData returns fixes the positions that onItemClick switches on.
        BaseAdapter adapter = new RestoreListAdapter(this, R.layout.data_restore_list_item, mapList, 0);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    /**
     * Builds the rows in a fixed order: backup at position 0 and restore at position 1; notes2 is
     * stored as null in each HashMap, so the key is present but has no value.
     */
    private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        // 给第一项数据添加标题、说明
        Map<String, Object> backupItem = new HashMap<String, Object>();
        backupItem.put("title", getString(R.string.App_Backup));//标题
        backupItem.put("notes", getString(R.string.contact_backup_info));//说明
        backupItem.put("notes2", null);
        data.add(backupItem);

        // 给第二项数据添加标题、说明
        Map<String, Object> restoreItem = new HashMap<String, Object>();
        restoreItem.put("title", getString(R.string.App_Restore));//标题
        restoreItem.put("notes", getString(R.string.contact_restore_info));//说明
        restoreItem.put("notes2", null);
        data.add(restoreItem);

        return data;
    }

    /**
     * 给此Activity添加Bottom说明
     */
    private void initCustomBottom()
    {
        LinearLayout mLinearHostBottom = (LinearLayout) findViewById(R.id.bottomView);// 底部自定义View部分
        ListActivityFooter footer = new ListActivityFooter(this, mLinearHostBottom);
        footer.setTextViewInfo(R.string.friends_backup_info);// 设置底部说明文字
        footer.setTextColor(R.color.gray_backup);
        // The footer container gets the list background colour, so the footer blends with the list
        // above it.
        mLinearHostBottom.setBackgroundResource(R.color.list_background_backup);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
    {
        // Only position 1, the restore row, starts another screen; position 0 and any other
        // position return without doing anything here.
        switch (position)
        {
        case 0:
            break;

        case 1:
            gotoNextView(ContactFriendRestoreActivity.class);
            break;

        default:
            break;
        }
    }

    /**
     * Explicit intent: the target class is named directly, so no intent filter is involved.
     */
    public void gotoNextView(Class<? extends Activity> activity)
    {
        Intent intent = new Intent();
        /** 设置调用对象 */
        intent.setClass(this, activity);
        /** 开始新的Activity */
        startActivity(intent);
    }
}
