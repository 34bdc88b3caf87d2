/*
 * List adapter over the ContentValues rows built by ContactQueryHandler, each with the keys _id,
 * name and sort_key. getView shows a row's name and asks the activity to load the photo for its
 * _id. backupFriend and getFriendName read the same rows by position for FriendsItemClickListener.
 */
package com.talletia.backup.activity;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

import java.util.List;

/**
 * 好友列表适配器
 */
class FriendsListAdapter extends BaseAdapter {
    final FriendsBackupActivity activity;

    public FriendsListAdapter(FriendsBackupActivity activity, Context context, List contactsList) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.mContactsList = contactsList;
    }

    private LayoutInflater inflater;
    private List mContactsList;

    @Override
    public int getCount() {
        return mContactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no separate id, so the position is returned as the id.
        return position;
    }

    /**
     * 加载指定位置好友的号码
     * 
     * @param position 指定位置
     */
    public void backupFriend(int position) {
        // Resolves the contact id to a raw contact id. If none is found, activity.friends is
        // emptied.
        ContentValues rawValues = (ContentValues) mContactsList.get(position);
        String id = rawValues.getAsString("_id");
        String rawId = activity.findRawContactId(id);
        Logger.debug(rawId);
        if (rawId != null) {
            // Phone numbers are loaded into the shared activity.friends list, which
            // FriendsItemClickListener then reads.
            activity.loadPhoneNumbers(rawId, activity.friends);
        } else {
            // Clearing here means the previous contact's numbers never carry over into the next
            // click.
            activity.friends.clear();
        }
    }

    /**
     * 获取好友名称
     * 
     * @param position 指定好友的位置
     * @return 好友的姓名
     */
    public String getFriendName(int position) {
        ContentValues contentValues = (ContentValues) mContactsList.get(position);
        String name = contentValues.getAsString("name");
        return name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentValues rawValues = null;
        FriendViewHolder holder = null;
        // On first use a row is inflated and its holder stored as the view's tag. Recycled rows
        // reuse the holder from the tag, so the tag must always be a FriendViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.z_friends_item, null);
            holder = new FriendViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.photoView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            holder = (FriendViewHolder) object;
        }
        rawValues = (ContentValues) mContactsList.get(position);
        String name = rawValues.getAsString("name");
        holder.nameView.setText(name);
        String contactId = rawValues.getAsString("_id");
        // Photo loading is handed to the activity on every bind, recycled rows included, so the
        // reused ImageView gets the new contact's photo.
        activity.loadContactPhoto(contactId, holder.photoView);
        return convertView;
    }
}
