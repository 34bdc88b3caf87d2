/*
 * Binds one backup entry to a list row and handles taps on the row's two icons. bindView has the
 * activity fill the date, note and data-type icons, then picks the middle icon and shows or hides
 * the option icon according to the activity's listState. In delete-select mode the middle icon
 * switches between two drawables, and the current drawable id also serves as the item's selected
 * flag.
 */
package com.talletia.backup.activity;

import android.view.View;
import android.widget.ImageView;

import com.talletia.backup.data.RestoreFileEntry;
import com.talletia.backup.mmi.R;

class LocalBackupDataItem implements View.OnClickListener
{
    // 选中状态
    private int iconState;
    
    private RestoreFileEntry dataItem;
    
    final LocalBackupDataListActivity activity;
    
    /**
     * 构造方法
     * @param dataItem RestoreFileEntry
     */
    public LocalBackupDataItem(LocalBackupDataListActivity activity, RestoreFileEntry dataItem)
    {
        this.activity = activity;
        // iconState starts as the normal type drawable, so a new item reads as not selected until
        // delete mode swaps it.
        iconState = R.drawable.z_backup_type_normal;
        this.dataItem = dataItem;
    }
    
    private void setTypeIcon(View view, RestoreFileEntry ListItem)
    {
        ImageView typeIcon = (ImageView)view.findViewById(R.id.localDataListItemMidIcom);
        // Cleared first so that outside delete mode a tap on the middle icon does nothing, even if
        // this view was bound before.
        typeIcon.setOnClickListener(null);
        if (activity.listState == ListState.LIST_STATE_DEL_SELECT)
        { // 删除模式
            // A non-delete drawable is reset to the unselected one, but a selection already made
            // is kept, so rebinding during delete mode keeps it.
            if (iconState != R.drawable.z_mid_del && iconState != R.drawable.z_mid_del_selected)
            {
                iconState = R.drawable.z_mid_del;
            }
            typeIcon.setBackgroundResource(iconState);
            typeIcon.setOnClickListener(this);
        }
        else if (ListItem.isEnabled())
        { // 有密码
            typeIcon.setBackgroundResource(R.drawable.z_backup_type_password);
        }
        else
        {
            // 正常模式，根据备份类型显示类型图标
            int typeIconId = R.drawable.z_backup_type_normal;
            // Sort index 1, 2 and 3 each choose their own drawable; any other value keeps the
            // normal one.
            switch (ListItem.getSortIndex())
            {
            case 1:
                // 自动备份
                typeIconId = R.drawable.z_backup_type_auto;
                break;
            case 2:
                // 朋友机备份
                typeIconId = R.drawable.z_backup_type_friends;
                break;
            case 3:
                // 换机备份
                typeIconId = R.drawable.z_backup_type_change_phone;
                break;
            default:
                break;
            }
            
            // 根据结果设置控件图标
            typeIcon.setBackgroundResource(typeIconId);
        }
    }
    
    /**
     *  设置可选项icon
     * @param view view
     */
    private void setOptionIcon(View view)
    {
        ImageView optionIcon = (ImageView)view.findViewById(R.id.localDataListItemOptionIcon);
        // Hidden in delete mode, so the item menu cannot be opened while items are being chosen
        // for deletion.
        if (activity.listState == ListState.LIST_STATE_DEL_SELECT)
        {
            optionIcon.setVisibility(ImageView.GONE);
        }
        else
        {
            optionIcon.setVisibility(ImageView.VISIBLE);
            optionIcon.setOnClickListener(this);
        }
    }
    
    /**
     * 绑定控件内容
     * @param view view
     * @return 返回view
     */
    public View bindView(View view)
    {
        // 显示日期
        activity.showItemDateTime(view, dataItem);
        // 显示备注
        activity.showItemNote(view, dataItem);
        
        // 显示数据类型图标
        activity.showDataTypeIcons(view, dataItem);
        // 显示type图标
        setTypeIcon(view, dataItem);
        // 设置可选项icon
        setOptionIcon(view);
        
        return view;
    }
    
    /**
     * 该条备份数据是否被选中
     * @return 被选中返回true，否则返回false
     */
    public boolean isSelected()
    {
        // Leaving delete mode does not reset iconState, so this stays true until the icon is
        // tapped again in delete mode.
        return iconState == R.drawable.z_mid_del_selected;
    }
    
    public RestoreFileEntry getDataItem()
    {
        return dataItem;
    }
    
    @Override
    public void onClick(View v)
    {
        
        switch (v.getId())
        {
        // 选中删除状态
        case R.id.localDataListItemMidIcom:
            // A tap changes nothing unless iconState holds one of the two delete drawables, which
            // only a delete-mode bind sets.
            if (iconState == R.drawable.z_mid_del)
            {
                iconState = R.drawable.z_mid_del_selected;
                v.setBackgroundResource(iconState);
                activity.updateOkButton();
            }
            else if (iconState == R.drawable.z_mid_del_selected)
            {
                iconState = R.drawable.z_mid_del;
                v.setBackgroundResource(iconState);
                activity.updateOkButton();
            }
            break;
        
        // 点击item浮动菜单
        case R.id.localDataListItemOptionIcon:
            activity.showItemMenu(v, this);
            break;
        default:
            break;
        }
    }
}
