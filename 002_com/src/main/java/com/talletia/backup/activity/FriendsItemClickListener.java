/*
 * Opens the detail screen for a tapped contact once that contact's phone numbers are loaded into
 * the activity's shared friends list.
 */
package com.talletia.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class FriendsItemClickListener implements AdapterView.OnItemClickListener {
    final FriendsBackupActivity activity;

    FriendsItemClickListener(FriendsBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Must run first: backupFriend fills or clears activity.friends for this position, and the
        // size check below reads the result.
        activity.adapter.backupFriend(position);
        Logger.debug("numberList:" + activity.friends.size());
        // If no numbers were found, a toast is shown and nothing opens. Otherwise NAME and the
        // number list go to FriendsDetailActivity.
        if (activity.friends.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.contact_firends_alert),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("NAME", activity.adapter.getFriendName(position));
            bundle.putStringArrayList("NUMBER", activity.friends);
            intent.putExtras(bundle);
            intent.setClass(activity.context, FriendsDetailActivity.class);
            activity.context.startActivity(intent);
        }
    }
}
