/*
 * Holds the fragments for step two of the history-data restore screen: a plain title fragment and
 * a list fragment with one checkable row per saved record of the chosen type. The content fragment
 * reads the type and record list from its arguments and mirrors them into mapList. Each tap
 * toggles a row's "checked" flag and rebuilds the options menu, so Delete and Restore are enabled
 * or hidden by the count of checked rows. Delete asks for confirmation, then deletes the checked
 * folders in the background; Restore, when the network is up, sets the files path and starts the
 * process activity for the first checked folder. Deletion failures go to the host activity through
 * OnDeletionOperationExceptionListener, so the host must implement it.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBBackupStack;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.TextCheckboxListAdapter;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.HistoryDataListStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史数据类型 页面逻辑处理
 */
public class RestoreHistoryDataItemsFragments
{
    // 回调方法，供主框架实现
    public static interface OnDeletionOperationExceptionListener
    {
        /**
         * Receives the result code of a failed deletion; success (-1) is handled inside the
         * fragment and is not reported here.
         */
        void onDeletionOperationException(long errCode);
    }

    /**
     * 历史数据类型，标题栏框架
     */
    public static final class RestoreHistoryDataItemsTitleFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.restore_historydata_step2_title, container, false);
        }
    }

    /**
     * 历史数据类型，主体框架
     */
    public static final class RestoreHistoryDataItemsContentFragment extends ListFragment
    {
        /**
         * Passed to Integer.valueOf when deleting, so it must hold a decimal number string.
         */
        private String mType = null;
        private ArrayList<HistoryDataListStruct> mHistoryDataList = null;

        private Activity mActivity = null;
        private TextCheckboxListAdapter adapter = null;
        /**
         * Row models for the adapter, one map per record holding the folder name, the title (the
         * record's date) and the checked flag. The adapter, the menu counting and both actions all
         * read this list.
         */
        private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        private static final String MAPFLD_FOLDER_NAME = "folder_name";
        private static final String MAPFLD_TITLE = "title";
        private static final String MAPFLD_CHECK = "checked";
        /**
         * These ids are used to add the menu items, to find them again and to dispatch their
         * clicks.
         */
        private static final int DELETE_ID = 2;
        private static final int RESTORE_ID = 3;

        private Bundle mBundle = null;
        private ProgressDialog mDialog = null;
        /**
         * Kept so the waiting dialog's cancel listener can stop the running deletion.
         */
        private AsyncTask<Void, Void, Long> mAsyncTask = null;

        /**
         * The system uses this no-argument constructor when it re-creates the fragment; the bundle
         * then comes back through getArguments.
         */
        public RestoreHistoryDataItemsContentFragment()
        {
        }

        public RestoreHistoryDataItemsContentFragment(Bundle data)
        {
            // Kept as the arguments, so a fragment the system re-creates still gets the bundle.
            setArguments(data);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Activity上下文
            mActivity = getActivity();
            mBundle = getArguments();
            mType = mBundle.getString("type");
            // The arguments must carry "type" and a serializable "list" of HistoryDataListStruct,
            // as handed over from the type-selection step.
            mHistoryDataList = (ArrayList<HistoryDataListStruct>) mBundle.getSerializable("list");

            // 为主体框架添加标题栏按钮（操作菜单）
            setHasOptionsMenu(true);

            // 展示列表项
            for (HistoryDataListStruct listStruct : mHistoryDataList)
            {
                // Every row starts unchecked, so the menu first appears with both actions
                // disabled.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(MAPFLD_FOLDER_NAME, listStruct.foldernameValue);
                map.put(MAPFLD_TITLE, listStruct.dateValue);
                map.put(MAPFLD_CHECK, false);
                mapList.add(map);
            }
            adapter = new TextCheckboxListAdapter(mActivity, R.layout.text_checkbox_list_item, mapList);
            setListAdapter(adapter);

            // 加载页面
            return inflater.inflate(R.layout.restore_historydata_step2_content, container, false);
        }

        // 点击每一项时的监听处理
        @Override
        public void onListItemClick(ListView l, View v, int position, long id)
        {
            super.onListItemClick(l, v, position, id);

            // Flips the checked flag of the tapped row, so tapping the same row twice leaves it
            // unchecked again. The menu is then invalidated so onPrepareOptionsMenu can recount
            // the checked rows.
            boolean bCheck = (Boolean) mapList.get(position).get(MAPFLD_CHECK);
            mapList.get(position).put(MAPFLD_CHECK, !bCheck);
            adapter.notifyDataSetChanged();

            // 刷新标题栏按钮（操作菜单）
            mActivity.invalidateOptionsMenu();
        }

        // 创建标题栏按钮（操作菜单）
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
            super.onCreateOptionsMenu(menu, inflater);

            // Both actions are always shown as action buttons; their look comes from the custom
            // action views bound below.
            menu.add(Menu.NONE, DELETE_ID, Menu.NONE, R.string.Log_deleteLogTitle).setIcon(
                    R.drawable.ic_menu_delete_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, RESTORE_ID, Menu.NONE, R.string.App_Restore).setIcon(R.drawable.ic_menu_restore)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // With a custom action view the item's normal click path is bypassed, so
            // bindMenuItemAction routes the view's clicks to onOptionsItemSelected.
            bindMenuItemAction(menu.findItem(DELETE_ID));
            bindMenuItemAction(menu.findItem(RESTORE_ID));
        }

        // 刷新标题栏按钮（操作菜单）
        @Override
        public void onPrepareOptionsMenu(Menu menu)
        {
            super.onPrepareOptionsMenu(menu);

            // 统计被选列表项个数
            int mCheckCount = 0;
            // Recounts checked rows on every rebuild. For example, 0 checked disables both
            // buttons, 1 enables both, and 3 enables Delete but hides Restore, which handles only
            // a single folder.
            for (Map<String, Object> map : mapList)
            {
                if ((Boolean) map.get(MAPFLD_CHECK))
                {
                    mCheckCount++;
                }
            }

            switch (mCheckCount)
            {
            // 无被选列表项
            case 0:
                // Enabling is set on the action view rather than the item, because the view's
                // click listener is what handles taps; a disabled view does not fire it.
                menu.findItem(DELETE_ID).setVisible(true).getActionView().setEnabled(false);
                menu.findItem(RESTORE_ID).setVisible(true).getActionView().setEnabled(false);
                break;

            // 仅有一个被选列表项
            case 1:
                menu.findItem(DELETE_ID).setVisible(true).getActionView().setEnabled(true);
                menu.findItem(RESTORE_ID).setVisible(true).getActionView().setEnabled(true);
                break;

            // 有多个被选列表项
            default:
                menu.findItem(DELETE_ID).setVisible(true).getActionView().setEnabled(true);
                menu.findItem(RESTORE_ID).setVisible(false);
                break;
            }
        }

        // 标题栏按钮（操作菜单）样式绑定
        private MenuItem bindMenuItemAction(final MenuItem item)
        {
            // Inflates the option_menu_style layout and copies the item's icon and title into it,
            // replacing the default menu button appearance.
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.option_menu_style, null);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageDrawable(item.getIcon());

            TextView text = (TextView) view.findViewById(R.id.title);
            text.setText(item.getTitle());

            view.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onOptionsItemSelected(item);
                }
            });

            item.setActionView(view);

            return item;
        }

        // 标题栏按钮（操作菜单）监听处理
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            switch (item.getItemId())
            {
            case DELETE_ID:
                // 执行删除操作
                showQueryDialog();
                break;

            case RESTORE_ID:
                // 执行恢复操作
                if (CommonFunctions.networkIsAvailable(BackupApplication.getContext()))
                {
                    // 初始化设置环境
                    PathInfo.setFILESPATH(setRestoreTempPath());
                    // 获得被选列表项文件夹名称
                    String foldername = "";
                    // Picks the first checked row. Restore is visible only when exactly one row is
                    // checked, so that row is the only candidate.
                    for (Map<String, Object> map : mapList)
                    {
                        if ((Boolean) map.get(MAPFLD_CHECK))
                        {
                            foldername = (String) map.get(MAPFLD_FOLDER_NAME);
                            break;
                        }
                    }
                    // Passes the type and the chosen folder to the process activity, after the
                    // files path has been set above.
                    Intent intent = new Intent(mActivity, RestoreHistoryDataProcessActivity.class);
                    intent.putExtra("type", mType);
                    intent.putExtra("folder", foldername);
                    startActivity(intent);
                }
                // With no network, tapping Restore does nothing and shows no message.
                break;

            default:
                break;
            }

            // Both custom ids are still passed to the superclass, whose result is returned.
            return super.onOptionsItemSelected(item);
        }

        /**
         * 功能描述：初始化历史记录数据恢复的路径信息
         * 
         * @return 恢复使用的临时路径
         */
        private static String setRestoreTempPath()
        {
            // When external storage is mounted, it sets CommonFunctions.temp_position to 1 and
            // uses the ".backup" folder under that storage. Otherwise it returns FileHelper's
            // default path and leaves temp_position unchanged.
            String strtemppath = null;
            // 备份路径存放位置选择sd卡分区
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                CommonFunctions.temp_position = 1;
                strtemppath = Environment.getExternalStorageDirectory() + "/.backup/";

            }
            else
            {
                // 使用默认路径
                strtemppath = FileHelper.getDefaultFilepath();
            }
            return strtemppath;
        }

        // 删除确认对话框
        private void showQueryDialog()
        {
            // Only OK starts the deletion; Cancel leaves the selection as it is.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.DialogDelFileTitle).setMessage(R.string.DialogDelSelFiles);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteFiles();
                }
            });
            builder.setNegativeButton(R.string.CANCLE, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Do nothing
                }
            });
            builder.create().show();
        }

        // 执行删除操作
        private void deleteFiles()
        {
            // 生成等待框
            mDialog = RestoreHistoryDataUtils.showWaitingDialog(mActivity, new DialogInterface.OnCancelListener()
            {
                // Cancelling the waiting dialog cancels the task with interruption. A cancelled
                // AsyncTask calls onCancelled instead of onPostExecute, so the list and toast are
                // not updated.
                public void onCancel(DialogInterface dialog)
                {
                    // 取消异步任务
                    if (mAsyncTask != null)
                    {
                        mAsyncTask.cancel(true);
                    }
                }
            });

            mAsyncTask = new AsyncTask<Void, Void, Long>()
            {
                @Override
                protected Long doInBackground(Void... params)
                {
                    // Runs off the UI thread. It gathers the folder names of every checked row and
                    // passes them, with the numeric type, to startDelHistoryData, whose code
                    // becomes the task result.
                    CBBackupStack cbBackupStack = new CBBackupStack(mActivity);

                    ArrayList<String> folderNameList = new ArrayList<String>();
                    for (Map<String, Object> map : mapList)
                    {
                        if ((Boolean) map.get(MAPFLD_CHECK))
                        {
                            folderNameList.add((String) map.get(MAPFLD_FOLDER_NAME));
                        }
                    }

                    return cbBackupStack.startDelHistoryData(Integer.valueOf(mType), folderNameList);
                }

                @Override
                protected void onPostExecute(Long result)
                {
                    super.onPostExecute(result);

                    // A result of -1 counts as success; any other code is handed to the host
                    // activity.
                    Logging.d("operation result code is " + result);

                    // 关闭等待框
                    mDialog.dismiss();

                    // 删除操作成功
                    if (result.longValue() == -1L)
                    {
                        // After a removal, i-- makes the loop check again the row that shifted
                        // into index i. For example, with rows [checked, checked, unchecked],
                        // removing index 0 moves the second checked row to index 0, and i-- makes
                        // the next pass look at index 0 again.
                        for (int i = 0; i < mapList.size(); i++)
                        {
                            if ((Boolean) mapList.get(i).get(MAPFLD_CHECK))
                            {
                                mapList.remove(i);
                                i--;
                            }
                        }
                        // No rows remain checked after the removal, so refreshing the menu
                        // disables both actions.
                        adapter.notifyDataSetChanged();

                        // 刷新标签栏按钮（操作菜单）
                        mActivity.invalidateOptionsMenu();

                        // On any other code the host activity is cast to the listener;
                        // RestoreHistoryDataFramework then shows the error and returns to step
                        // one.
                        Toast.makeText(mActivity, R.string.files_deleted, Toast.LENGTH_SHORT).show();
                    }
                    // 删除操作执行出现异常
                    else
                    {
                        ((RestoreHistoryDataItemsFragments.OnDeletionOperationExceptionListener) mActivity).onDeletionOperationException(result);
                    }
                }
            };

            // An AsyncTask instance can run only once, so each confirmed deletion builds a new
            // task. mAsyncTask is reassigned so the cancel listener targets the latest one.
            mAsyncTask.execute();
        }
    }
}
