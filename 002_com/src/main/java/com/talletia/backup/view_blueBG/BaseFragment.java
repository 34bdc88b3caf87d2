/*
 * Shows a list of restorable backup files, reloading it on a background task each time the
 * fragment resumes and cancelling that task on pause. The task clears a working directory, asks
 * DataRestoreListViewPresenter for the file list of m_type, and on completion wraps the result in
 * MyAdapter as the list's adapter. Tapping a row hands its position to the presenter along with
 * the detail and password screen classes. Tapping a row's checkbox can open
 * DataRestoreSelectedListActivity for that position and type. A progress dialog covers loading,
 * and cancelling it stops the task and finishes the host activity.
 */
package com.talletia.backup.view_blueBG;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;

import java.util.List;
import java.util.Map;

public class BaseFragment extends ListFragment {
    private Context context = null;
    private MyAdapter myAdapter;
    /**
     * The presenter gets its context in onCreateView, which has to run before the refresh task
     * uses it.
     */
    private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();
    public List<Map<String, Object>> m_listData = null;
    /**
     * Selects which file list the presenter loads, and is forwarded to the selected-list screen.
     */
    protected int m_type = 0;
    /**
     * The current refresh task, kept so onPause can cancel it; a new one is started on every
     * resume.
     */
    private AsyncTask<Void, Void, Void> task = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.datarestorelayout, container, false);
        // The context is the host activity; both the task's dialog and the adapter use it.
        context = getActivity();
        mPresenter.setContext(context);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        task = new refreshRestoreListTask();
        task.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling with interruption routes the task to onCancelled, which dismisses the dialog,
        // instead of onPostExecute, which would set an adapter.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The presenter chooses between RestoreFilesDetail and EnterPassWord for the tapped row.
        mPresenter.sdCardRestoreDetail(l, position, RestoreFilesDetail.class,
                EnterPassWord.class);
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int layoutId;
        /**
         * One holder field is shared across calls: getView assigns it each time before
         * setDataBackupView reads it, so both must run in that order.
         */
        private ViewHolder holder = null;
        private List<Map<String, Object>> mapList = null;
        /**
         * A single flag for the whole adapter, not one per row; it flips on every checkbox click
         * in any row.
         */
        private boolean bCheck = false;
        private Context context;

        public final class ViewHolder {
            public TextView name;
            public TextView info;
            public CheckBox checkBox;
        }

        public MyAdapter(Context context, int layout, List<Map<String, Object>> mapList) {
            mInflater = LayoutInflater.from(context);
            layoutId = layout;
            this.mapList = mapList;
            this.context = context;
        }

        public int getCount() {
            return mapList.size();
        }

        public Object getItem(int position) {
            return mapList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, so the view lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(layoutId, null);
                holder.name = (TextView) convertView.findViewById(R.id.title);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setDataBackupView(position,  convertView);

            return convertView;
        }

        private void setDataBackupView(final int position, View convertView) {
            // Each row map must hold String values under "title" and "notes".
            holder.name.setText((String) mapList.get(position).get("title"));
            holder.info.setText((String) mapList.get(position).get("notes"));

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bCheck = !bCheck;
                    // The screen opens only on clicks that flip the shared flag to true, so across
                    // a run of clicks on any rows, every other click opens it.
                    if (bCheck) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("select_position", position);
                        bundle.putInt("type", m_type);
                        intent.putExtras(bundle);
                        intent.setClass(context, DataRestoreSelectedListActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }

    }

    /**
     * 
     * refresh list task function
     */
    private class refreshRestoreListTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute; it stays null if building the dialog threw, which the cancel
         * path checks.
         */
        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog stops the loading and closes the whole activity.
                        refreshRestoreListTask.this.cancel(true);
                        getActivity().finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The working directory is cleared before the list is read.
            CommonFunctions.deleteDirRecursion(PathInfo.getDataFullPath() + "hippopotomonstrosesquippedaliophobia");
            // Written on the background thread and read in onPostExecute, which runs only after
            // this method returns.
            m_listData = mPresenter.getFileList(m_type);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Errors while dismissing are only logged, so the adapter is still set.
                dialog.dismiss();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
            myAdapter = new MyAdapter(context, R.layout.t4_datarestorelist, m_listData);
            setListAdapter(myAdapter);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // only the activity is running, can the dialog be dismiss
                if (dialog != null && !getActivity().isFinishing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
