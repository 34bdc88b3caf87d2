/*
 * Lets the user choose how long automatic backups are kept from a four-row list, and hands the
 * choice back to the activity that opened it. onCreate reads the current cycle from the launching
 * intent, builds one map per row with a selected flag, and shows a summary line. Tapping a row
 * moves the flag and refreshes the summary. On back or the action-bar home button, the cycle is
 * recomputed from the flags and returned as the result.
 */
package com.talletia.backup.view_blueBG;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.data.AutoBackupSettings;
import com.talletia.backup.mmi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBackupDeleteFileSettingActivity extends ListActivity
{

    private static final String PRESERVATION_TEXT = "preservationTime";
    private static final String SELECTED_FLAG = "flag";
    /**
     * Each map holds a row's label under PRESERVATION_TEXT and a Boolean under SELECTED_FLAG. The
     * adapter holds this same list, so flag edits appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> preservationTimeList = null;
    private MyAdapter myAdapter = null;
    /**
     * A 1-based row number: 1 is unlimited and 4 is six months. 0, or any value outside 1..4,
     * leaves no row marked.
     */
    private int preservationCycle = 0;
    private TextView textSave = null;

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate so that it applies when the window is created.
        if (!CommonFunctions.getIsZTETheme())
        {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cab_background_top_zte_light));
        setContentView(R.layout.autobackup_deletefile_setting_layout);

        // This must run before setListView and setTextView, because both read preservationCycle.
        getDataFromActivity();

        setListView();
        setTextView(preservationCycle);
    }

    /**
     * Builds the summary for a cycle. The TextView is looked up only on the first call and then
     * kept.
     */
    private void setTextView(int preservationCycle)
    {
        String pcycle = AutoBackupDeleteFileSettingActivity.this.getString(AutoBackupSettings.getStringDelBackupFile(preservationCycle));

        if (textSave == null)
            textSave = (TextView) findViewById(R.id.text_save);

        String buffer = AutoBackupDeleteFileSettingActivity.this.getString(R.string.auto_backup_del_file_time);

        // The check compares the localized label rather than the number. Unlimited has no period
        // to insert, so it gets its own sentence. Any other label is put into the format string;
        // for example, cycle 2 inserts the one-month label.
        if (!pcycle.equals(this.getString(R.string.autobakcup_Preservationtime_unlimited)))
        {
            buffer = String.format(buffer, pcycle);
        }
        else
        {// 不限期备份
            buffer = AutoBackupDeleteFileSettingActivity.this.getString(R.string.auto_backup_del_file_nolimit);
        }
        textSave.setText((buffer));
    }

    private void setListView()
    {
        // The order of this array defines the cycle numbers: index i is cycle i + 1.
        int preservationType[] = { R.string.autobakcup_Preservationtime_unlimited, R.string.autobakcup_Preservationtime_onemonth, R.string.autobakcup_Preservationtime_threemonths,
                R.string.autobakcup_Preservationtime_sixmonths };

        preservationTimeList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < preservationType.length; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(PRESERVATION_TEXT, getString(preservationType[i]));
            // Example: preservationCycle 3 marks i == 2, the three-months row.
            if ((preservationCycle - 1) == i)
            {
                map.put(SELECTED_FLAG, true);
            }
            else
            {
                map.put(SELECTED_FLAG, false);
            }
            preservationTimeList.add(map);
        }
        myAdapter = new MyAdapter(this, preservationTimeList);
        this.setListAdapter(myAdapter);
    }

    private void getDataFromActivity()
    {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // getInt returns 0 when the key is absent, which leaves every row unmarked.
            preservationCycle = bundle.getInt("delBackupFileCycle");
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Keeps the selection single by clearing every other row's flag.
        for (int i = 0; i < preservationTimeList.size(); i++)
        {
            if (i == position)
            {
                preservationTimeList.get(i).put(SELECTED_FLAG, true);
            }
            else
            {
                preservationTimeList.get(i).put(SELECTED_FLAG, false);
            }
        }
        myAdapter.notifyDataSetChanged();
        // Converts the row position back into a 1-based cycle, so row 0 gives cycle 1 (unlimited).
        setTextView(position + 1);
    }

    /**
     * Returns the first flagged row's index plus 1, or 0 if nothing is flagged. The 0 case happens
     * when the activity opened with no valid cycle and the user left without tapping a row.
     */
    private int getPreservationCycle()
    {
        int cycle = 0;

        for (int i = 0; i < preservationTimeList.size(); i++)
        {
            // The unboxing cast depends on every map having SELECTED_FLAG set, which setListView
            // and onListItemClick ensure.
            boolean flag = (Boolean) preservationTimeList.get(i).get(SELECTED_FLAG);
            if (flag)
            {
                cycle = i + 1;
                break;
            }
        }

        return cycle;
    }

    class MyAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;
        private List<Map<String, Object>> mapList = null;
        /**
         * The holder is shared across getView calls. It is reassigned on each call before
         * setListView reads it, so the two must stay in that order.
         */
        private ViewHolder holder = null;

        public MyAdapter(Context context, List<Map<String, Object>> mapList)
        {
            mInflater = LayoutInflater.from(context);
            this.mapList = mapList;
        }

        @Override
        public int getCount()
        {
            return mapList.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return mapList.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated and its views are cached in a tag. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_text_icon, null);
                holder.name = (TextView) convertView.findViewById(R.id.title);
                holder.flag = (ImageView) convertView.findViewById(R.id.selected_flag);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            setListView(position, convertView);
            return convertView;
        }

        private void setListView(int position, View convertView)
        {
            holder.name.setText((String) mapList.get(position).get(PRESERVATION_TEXT));
            boolean flag = (Boolean) mapList.get(position).get(SELECTED_FLAG);
            // A selected row shows the success drawable; other rows get the plain background,
            // which clears the mark on recycled views.
            if (flag)
            {
                holder.flag.setBackgroundResource(R.drawable.succeed);
            }
            else
            {
                holder.flag.setBackgroundResource(R.drawable.bg_0);
            }

        }

        public final class ViewHolder
        {
            public TextView name;
            public ImageView flag;
        }

    }

    /**
     * 在ActionBar上显示返回按钮
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // super is still called first, but its return value is used only for items other than
        // home.
        boolean superRet = super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
        case android.R.id.home:
            this.onBackPressed();
            return true;
        default:
            return superRet;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result uses the same "delBackupFileCycle" key that the caller sent in, and code 20.
        // It is set before finish so the caller receives it.
        Intent result = new Intent();
        result.putExtra("delBackupFileCycle", getPreservationCycle());
        this.setResult(20, result);
        this.finish();
        super.onBackPressed();
    }

}
