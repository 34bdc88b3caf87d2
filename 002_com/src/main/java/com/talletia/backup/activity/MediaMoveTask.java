/*
 * Loads the directory list for the path-select activity off the UI thread and shows a spinner
 * dialog meanwhile. onPreExecute builds and shows the dialog and registers a DialogCancelListener.
 * doInBackground calls the activity's loadDirectories. onPostExecute then dismisses the dialog and
 * shows the activity's fileAdapter and currentPath. The progressDialog field links the pre-execute
 * and post-execute steps.
 */
package com.talletia.backup.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;

class MediaMoveTask extends AsyncTask<Void, Void, Void>
{
    ProgressDialog progressDialog = null;
    final MediaMovePathSelectActivity activity;
    
    MediaMoveTask(MediaMovePathSelectActivity activity)
    {
        super();
        this.activity=activity;
    }
    protected Void doInBackground(Void... params)
    {
        return runInBackgroundTask(params);
    }
    
    /**
     * 在后台线程执行加载目录列表操作
     * @param params 空的Void参数
     * @return 返回值
     */
    protected Void runInBackgroundTask(Void... params)
    {
        //加载目录
        activity.loadDirectories();
        return null;
    }
    
    /**
     * 后台线程完成后，在原来的界面刷新文件列表
     * @param result Void值
     */
    protected void onPostExecute(Void result)
    {
        onTaskDone(result);
    }
    
    /**
     * 任务结束消息层入口
     * @param result Void值
     */
    protected void onTaskDone(Void result)
    {
        try
        {
            // If onPreExecute failed, progressDialog can still be null; the exception is logged
            // and the list is refreshed anyway.
            progressDialog.dismiss();
        }
        catch(Exception ex)
        {
            Logger.logError(ex.getMessage());
        }
        
        //刷新到列表
        activity.setListAdapter(activity.fileAdapter);
        //设置路径
        activity.pathText.setText(activity.currentPath);
    }
    
    /**
     * 任务开始前显示等待对话框
     */
    protected void onPreExecute()
    {
        super.onPreExecute();
        
        try
        {
            progressDialog = new ProgressDialog(activity.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(activity.getString(R.string.Waiting_Message).toString());
            // A touch outside the dialog does not close it, so only a real cancel, such as the
            // back key, reaches the cancel listener.
            progressDialog.setCanceledOnTouchOutside(false);
            
            //监听用户取消操作
            progressDialog.setOnCancelListener(new DialogCancelListener(this));

            //显示
            progressDialog.show();
        }
        catch(Exception ex)
        {
            Logger.logError(ex.getMessage());
        }
    }
}
