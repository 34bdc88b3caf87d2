/*
 * Routes launcher grid clicks by the item's "type" value: 0 opens the data list, 1 the app list,
 * and 6 and 7 the two cloud backup starts; other types do nothing.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class LauncherItemClickListener implements AdapterView.OnItemClickListener {
    final LauncherActivity activity;
    LauncherItemClickListener(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item must be a HashMap whose "type" is a non-null Integer, or the cast or the
        // unboxing throws.
        int type = (Integer) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("type") ;
        switch(type){
            case 0:
                activity.openActivity(LocalBackupDataListActivity.class);
                break;
            case 1:
                activity.openActivity(LocalBackupAppListActivity.class);
                break;
            case 6:
                activity.startCloudBackupOther();
                break;
            case 7:
                activity.startCloudBackup();
        }
    }
}
