/*
 * Handles the delete menu for one backed-up data item. It shows a toast, starts a FileDeleteThread
 * on the item's path and drops the item from the list at once, without waiting for the delete
 * result.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.Toast;

import com.talletia.backup.mmi.R;

import java.io.File;

class DataDeleteClickListener implements View.OnClickListener {
    final LocalBackupDataListActivity activity;
    final LocalBackupDataItem item;

    DataDeleteClickListener(LocalBackupDataListActivity launcherActivity, LocalBackupDataItem dataItem) {
        activity = launcherActivity;
        item = dataItem;
    }

    @Override
    public void onClick(View v) {
        // Any tag other than the DeleteMenu string id is ignored.
        if (((Integer) v.getTag()).intValue() == R.string.DeleteMenu) {
            String message = String.format(
                    activity.getString(R.string.filewouldbedeleted), item
                            .getDataItem().getFileName());
            Toast.makeText(activity.context, message, Toast.LENGTH_SHORT)
                    .show();

            FileDeleteThread delThread = new FileDeleteThread(activity,
                    item.getDataItem().getDirPath() + File.separator
                            + item.getDataItem().getFileName());
            delThread.start();

            activity.dataList.remove(item);
            // Once the last item is gone the whole view is refreshed; otherwise only the adapter
            // is told.
            if (activity.dataList.size() < 1) {
                activity.refreshView();
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
