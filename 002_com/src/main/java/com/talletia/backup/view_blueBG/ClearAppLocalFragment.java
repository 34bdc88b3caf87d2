/*
 * Lists locally stored apps with checkboxes and deletes the checked ones. refreshList copies the
 * app lists cached in DataLoadMgr into mapList, which the presenter and the list adapter share.
 * Every selection change rebuilds a count-and-size string and pushes it to ClearDataPresenter.
 * Deleting runs a confirm dialog, then a background thread that calls the presenter's deleteApps,
 * then mHandler, which refreshes the hosting activity's storage figures and starts myThread to
 * reload apps. myThread finally posts MSG_DONE to myHandler, which closes the progress dialog,
 * reloads the list and republishes the selection string.
 */
package com.talletia.backup.view_blueBG;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.view.ButtonWithIcon;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.data.ApkInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.AppsListRestoreActivityPresenter;
import com.talletia.backup.presenter.ClearDataPresenter;
import com.talletia.backup.presenter.ControlEventActivity;
import com.talletia.backup.presenter.TwoLineContainsPicAdapter;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.FlagLoadListThreadStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClearAppLocalFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.clear_local_data_layout, container, false);
        context = getActivity();
        // The presenter needs the activity context before onResume hands it the list data and the
        // list view.
        mPresenter.setContext(context);

        ButtonWithIcon deleteButton = (ButtonWithIcon) v.findViewById(R.id.deleteButton);
        deleteButton.setText(R.string.DeleteMenu);
        deleteButton.setImage(R.drawable.ic_menu_delete_holo_dark);

        deleteButton.setOnClickListener(deleteItemListener);

        // Publishing here lets the title show this tab's selection as soon as the view exists; on
        // first creation mapList is still empty, so the count is 0.
        String selectedNum = getSelectedNumString();
        ClearDataPresenter.getInstance().setSelectedNumString(selectedNum);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the hosting activity to implement ControlEventActivity.
        mPresenter.setSDCardBroadcastReceiver((ControlEventActivity) getActivity());

        refreshList();

    }

    // get data list
    private void refreshList() {
        List<ApkInfo> fileList = DataLoadMgr.getAppInfoList();
        List<Map<String, Object>> dataList = DataLoadMgr.getAppList();

        // If DataLoadMgr holds no lists yet, the previous mapList and adapter are left untouched.
        if (fileList == null || dataList == null) {
            return;
        }

        // mapList is refilled in place rather than replaced, so the presenter keeps the same list
        // object that getSelectedNum and getSelectedSize read.
        mapList.clear();
        mapList.addAll(dataList);
        mPresenter.setFileList(fileList);
        mPresenter.setMapList(mapList);

        // A fresh adapter is set on every refresh, and the presenter receives the list view only
        // after it has that adapter.
        adapter = new TwoLineContainsPicAdapter(context, R.layout.icon_twoline_checkbox,
                mapList, 4);
        setListAdapter(adapter);
        mPresenter.setListView(getListView());
    }

    public String getSelectedNumString() {
        // selectedNumber is a format string taking the count and a size text; for two checked
        // entries of 1.5 and 2.0 the size text is formatDouble(3.5) followed by "MB".
        int selectedNum = getSelectedNum();
        String selectedNumStr = getString(R.string.selectedNumber);
        float selectedSize = getSelectedSize();
        selectedNumStr = String.format(selectedNumStr, selectedNum,
                new StringBuilder(String.valueOf(CommonFunctions.formatDouble(selectedSize)))
                        .append("MB").toString());

        selectedNumStr = String.format(selectedNumStr, selectedNum, selectedNumStr);
        // The same string is kept as the app tab's figure, which ClearDataActivity's tab adapter
        // republishes when page 1 is selected.
        ClearDataPresenter.getInstance().setLocalAppNum(selectedNumStr);

        return selectedNumStr;
    }

    // get current selected file size
    private float getSelectedSize() {
        // Adds up "m_size" over the entries whose "itemCheck" is true. For example, two checked
        // entries of 1.5 and 2.0 give 3.5, shown as MB. Every entry must hold a Boolean
        // "itemCheck" and a number "m_size".
        float selectedSize = 0.0F;
        if (mapList == null) {
            selectedSize = 0.0F;
        } else {
            for (int i = 0; i < mapList.size(); i++) {
                if (mapList.get(i).get("itemCheck")
                        .equals(true)) {
                    selectedSize += ((Number) mapList.get(i).get("m_size")).floatValue();
                }
            }
        }

        return selectedSize;
    }

    // get current selected file Num
    private int getSelectedNum() {
        // Counts entries whose "itemCheck" equals true; three entries with two checked give 2. A
        // missing "itemCheck" value would throw a NullPointerException at equals.
        int selectedNum = 0;

        if (mapList == null) {
            selectedNum = 0;
        } else {
            for (int i = 0; i < mapList.size(); i++) {
                if (mapList.get(i).get("itemCheck")
                        .equals(true)) {
                    selectedNum++;
                }
            }
        }
        return selectedNum;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // After the presenter handles the tapped position, the adapter redraws from mapList and
        // the selection string is rebuilt so the title reflects the click.
        mPresenter.handlerItemClick(position);
        adapter.notifyDataSetChanged();

        String selectedNum = getSelectedNumString();
        ClearDataPresenter.getInstance().setSelectedNumString(selectedNum);
    }

    private void showDeleteAppsDialog() {
        final DialogConfirm dialog = new DialogConfirm(context,
                R.layout.dialog_custom, context.getString(R.string.DeleteRestoreFileTitle),
                context.getString(R.string.DialogDelSelFiles), true, false);
        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The confirmation closes before the presenter's progress dialog appears;
                        // deletingDialog is kept so myHandler can dismiss it later.
                        dialog.dismiss();
                        deletingDialog = mPresenter.showAppDeletingDialog();
                        RestoreFileDeletedThread thread = new RestoreFileDeletedThread();
                        thread.start();
                    }

                });

        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * mHandler is signalled when deleteApps returns, and also after an exception has been
     * printed.
     */
    class RestoreFileDeletedThread extends Thread {
        @Override
        public void run() {
            try {
                // deleteApps runs here, off the main thread, so the UI keeps responding while
                // files are removed.
                mPresenter.deleteApps();
                mHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }

        }
    }

    /**
     * Only MSG_DONE is handled; it arrives from myThread once the app list has been reloaded after
     * a deletion.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BackupCommonUtils.MSG_DONE) {
                if (deletingDialog != null) {
                    deletingDialog.dismiss();
                }
                Toast.makeText(context, getString(R.string.files_deleted), Toast.LENGTH_LONG)
                        .show();

                // refreshList reads DataLoadMgr, which myThread has just reloaded, so deleted apps
                // drop out and the selection string is recomputed from the new entries.
                refreshList();
                String selectedNum = getSelectedNumString();
                ClearDataPresenter.getInstance().setSelectedNumString(selectedNum);

            }
        }
    };

    class myThread implements Runnable {
        public void run() {
            Message message = new Message();
            message.what = BackupCommonUtils.MSG_DONE;

            long loadTime = System.currentTimeMillis();
            // This stop flag is a new object, so the flag the activity sets in onDestroy does not
            // reach this load.
            FlagLoadListThreadStop flagThreadStop = new FlagLoadListThreadStop();
            // A null handler is passed, so this reload posts no progress messages; only the final
            // MSG_DONE is sent.
            DataLoadMgr.loadApps(context, null, flagThreadStop);

            Logging.d("load restore app time :" + (System.currentTimeMillis() - loadTime));
            myHandler.sendMessage(message);
        }
    }

    View.OnClickListener deleteItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            // With nothing selected, the presenter shows its no-selection notice instead of the
            // confirm dialog.
            if (mPresenter.getSelectCount() <= 0) {
                mPresenter.showNoSelectedApp(false);
            } else {
                showDeleteAppsDialog();
            }
        }
    };

    private void showDeletedSelectedDialog() {

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The cast requires the hosting activity to be ClearDataActivity; msg.what is not
            // checked, so both the success and the exception path of RestoreFileDeletedThread end
            // here.
            ClearDataActivity ac = ((ClearDataActivity) getActivity());
            ac.setStorageStatus();

            // The app reload runs on a new thread, and its result comes back through myHandler.
            new Thread(new myThread()).start();

            super.handleMessage(msg);
        }

    };

    /**
     * Set when deletion starts and dismissed by myHandler once the reload finishes.
     */
    private ProgressDialog deletingDialog = null;

    private TwoLineContainsPicAdapter adapter;
    private Context context = null;
    /**
     * Shared with the presenter and the adapter; entries are read here by their "itemCheck" and
     * "m_size" keys.
     */
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    private AppsListRestoreActivityPresenter mPresenter = new AppsListRestoreActivityPresenter();
}
