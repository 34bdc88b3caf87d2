/*
 * Caches the two row views so getView skips repeated findViewById.
 */
package com.talletia.backup.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 联系人视图持有者
 */
class FriendViewHolder {
    TextView nameView;
    ImageView photoView;
}
