/*
 * Reacts to the user cancelling the media move task's progress dialog by stopping the background
 * load and closing the activity.
 */
package com.talletia.backup.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final MediaMoveTask task;
    
    DialogCancelListener(MediaMoveTask task)
    {
        this.task=task;
    }
    /**
     * Passing true to cancel lets the AsyncTask interrupt its worker thread if it is still
     * running.
     */
    public void onCancel(DialogInterface dialog)
    {
        //取消后台操作
        task.cancel(true);
        //结束当前界面，返回到上一个界面
        task.activity.finish();
    }
}
