package com.talletia.backup.activity;

/**
 * States of the backup list screen. Item icons check only LIST_STATE_DEL_SELECT.
 */
enum ListState
{
    // 无数据
    LIST_STATE_NO_DATA,
    // 加载中
    LIST_STATE_LOADING,
    // 正常显示
    LIST_STATE_SHOW,
    // 删除选择
    LIST_STATE_DEL_SELECT,
    // 删除中
    LIST_STATE_IN_DEL_ING;
}
