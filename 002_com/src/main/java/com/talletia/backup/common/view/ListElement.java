/*
 * Contract for one row in the settings list: its HomeItemType, whether it can be clicked, its
 * layout id, and how it builds its own view.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talletia.backup.common.HomeItemType;

public interface ListElement {

    // 返回每个ListElement选项属于哪种类型
    HomeItemType getType();

    void setType(HomeItemType type);

    // 返回每个ListElement选项的焦点是否可以获得
    boolean isSelectable();

    // 返回每个ListElement选项的视图布局Id
    int getLayoutId();

    // 用于在辅助设置界面中创建ListElement选项的视图
    View createView(LayoutInflater inflater, Context context, View convertView);

}
