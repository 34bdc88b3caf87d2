/*
 * Shows the backups available for restore and opens the next screen for the one the user picks.
 * Each resume, unless ApplicationConfig reports isDubeg, starts a refreshRestoreListTask: it shows
 * a spinner, then on a worker thread removes a fixed subdirectory under the data path and fetches
 * the list from the presenter, and on completion binds that list through MyAdapter. onPause
 * cancels a running task, and cancelling the spinner closes the screen. Tapping a row hands the
 * choice to the presenter together with the detail and password screen classes, and a row's
 * checkbox opens DataRestoreSelectedListActivity with that row's position. A hold flag, as in the
 * backup screen, makes the dispatch overrides swallow all input while it is set.
 */
package com.talletia.backup.view_blueBG;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.utils.ActivityForUnMountTCard;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.List;
import java.util.Map;

public class DataRestoreListView extends ListActivity implements ControlEventActivity
{
    /**
     * Filled by the background task and handed to the adapter by reference; it stays null until
     * the first load completes.
     */
    public List<Map<String, Object>> m_listData;
    MyAdapter myAdapter;

    Activity activity = null;

    /**
     * Created with the activity; onCreate gives it this activity as context, and only after that
     * do the presenter's other calls run.
     */
    private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();
    /**
     * Set to the refresh task on each resume and to null by onPause, so a task is never cancelled
     * twice.
     */
    private AsyncTask<Void, Void, Void> task = null;
    private boolean m_bHoldEvent = false;

    public DataRestoreListView()
    {
        m_listData = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The fallback theme must be set before super.onCreate and setContentView to take effect.
        boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if (!supportZteTheme) {
            setTheme(R.style.TitleTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datarestorelayout);

        mPresenter.setContext(this);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mPresenter.setSDCardBroadcastReceiver();
        ActivityForUnMountTCard.getInstance().setTopActivity(this);

        // A fresh task is started on every resume when isDubeg() is false, so coming back to this
        // screen reloads the list; when it is true the list is not loaded here.
        if (!ApplicationConfig.getInstance().isDubeg())
        {
            task = new refreshRestoreListTask();
            task.execute();
        }
        activity = this;
    }
    
    @Override
    protected void onPause() {
        super.onPause();      
        // cancel(true) may interrupt doInBackground, and after cancellation AsyncTask calls
        // onCancelled instead of onPostExecute, so the spinner is dismissed and no adapter is
        // bound.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setTitle(R.string.RestoreTitle);  //设置标题
        actionbar.setDisplayHomeAsUpEnabled(true);  //添加ActionBar图标后退标志
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar up arrow behaves like Back.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The presenter reads the tapped entry from the ListView by position and receives both
        // screen classes it may open.
        mPresenter.sdCardRestoreDetail(l, position, RestoreFilesDetail.class, EnterPassWord.class);
        super.onListItemClick(l, v, position, id);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Binds each map in mapList to one row of layoutId: the "title" and "notes" entries fill the
     * two text views, and the checkbox opens the selected-list screen.
     */
    class MyAdapter extends BaseAdapter
    {

        public final class ViewHolder
        {
            public TextView info;
            public TextView name;
            public CheckBox checkBox;
        }

        /**
         * getView stores the current row's holder here right before setDataBackupView reads it.
         */
        private ViewHolder holder = null;

        private LayoutInflater mInflater;

        private int layoutId;

        private List<Map<String, Object>> mapList = null;

        private Context context = null;

        private boolean bCheck = false;

        public MyAdapter(Context context, int layoutId, List<Map<String, Object>> mapList)
        {
            mInflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            this.mapList = mapList;
            this.context = context;
        }

        public int getCount()
        {
            return mapList.size();
        }

        public Object getItem(int position)
        {
            return mapList.get(position);
        }

        /**
         * Every row reports id 0, so rows are told apart only by position.
         */
        public long getItemId(int position)
        {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A non-null convertView is a recycled row whose ViewHolder was stored as its tag when
            // it was first inflated, so the findViewById lookups are skipped.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(layoutId, null);
                holder.name = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            setDataBackupView(position, convertView);

            return convertView;
        }

        private void setDataBackupView(final int position, View convertView)
        {

            holder.name.setText((String) mapList.get(position).get("title"));
            holder.info.setText((String) mapList.get(position).get("notes"));
            // A new listener is set on every bind, so a recycled row's checkbox captures the
            // current position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // bCheck is one flag for the whole adapter, toggled by any row's checkbox, and
                    // the screen opens only when it turns true: the first click opens it, the
                    // second does not, the third does.
                    bCheck = !bCheck;
                    if (bCheck)
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The target screen gets the row index under "select_position".
                        bundle.putInt("select_position", position);
                        intent.putExtras(bundle);
                        intent.setClass(context, DataRestoreSelectedListActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Loads the restore list off the UI thread and shows a spinner while it runs; onPreExecute,
     * doInBackground and onPostExecute run in that order.
     */
    private class refreshRestoreListTask extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // If the dialog cannot be built or shown, the error is logged and the load goes on
            // without a spinner.
            try
            {
                dialog = new ProgressDialog(DataRestoreListView.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                dialog.setCanceledOnTouchOutside(false);
                // Outside touches cannot dismiss the spinner, but cancelling it (for example with
                // Back) cancels the load and finishes this screen.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        refreshRestoreListTask.this.cancel(true);
                        DataRestoreListView.this.finish();
                    }

                });
                dialog.show();
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }
        }

        protected Void doInBackground(Void... params)
        {
            // Recursively deletes a fixed subdirectory under PathInfo.getDataFullPath() before the
            // list is fetched.
            CommonFunctions.deleteDirRecursion(PathInfo.getDataFullPath()
                    + "hippopotomonstrosesquippedaliophobia");

            // Assigned on the worker thread and read in onPostExecute on the UI thread.
            m_listData = mPresenter.getFileList(0);

            return null;
        }

        protected void onPostExecute(Void result)
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }
            // A new adapter is built after each completed load, so the list is rebound from
            // scratch on every resume.
            myAdapter = new MyAdapter(DataRestoreListView.this, R.layout.t4_datarestorelist,
                    m_listData);

            setListAdapter(myAdapter);
        }

        protected void onCancelled()
        {
            super.onCancelled();

            // dialog is still null if onPreExecute failed before creating it.
            if (dialog  != null) {
                dialog.dismiss();
            }
        }

    }

    /**
     * While set, the four dispatch overrides below swallow all input; resetHoleEventFlag clears
     * it.
     */
    public void setHoldEventFlag() {
        m_bHoldEvent = true;
        
    }

    public void resetHoleEventFlag() {
        m_bHoldEvent = false;
        
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!m_bHoldEvent) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
        
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (!m_bHoldEvent) {
            return super.dispatchPopulateAccessibilityEvent(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!m_bHoldEvent) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (!m_bHoldEvent) {
            return super.dispatchTrackballEvent(ev);
        } else {
            return true;
        }
        
    }
}
