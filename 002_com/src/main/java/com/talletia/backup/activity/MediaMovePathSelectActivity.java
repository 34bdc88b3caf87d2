/*
 * Lets the user browse writable directories, starting at the SD card root, and pick one as a move
 * destination. currentPath holds the directory being shown. Item clicks append a child name to it,
 * and the top back button trims its last segment; either change starts a new loadListDataTask.
 * That task lists the folder off the UI thread, then attaches the list and updates the title.
 * setMovePath returns currentPath to the caller as the activity result.
 */
package com.talletia.backup.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.common.view.CustomerListAdapter;
import com.talletia.backup.common.view.ListElementInterface;
import com.talletia.backup.common.view.SingleListElement;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaMovePathSelectActivity extends ListActivity {

    /**
     * Absolute path of the directory on screen, with no trailing separator. setListView lists it,
     * the title shows it, and setMovePath returns it.
     */
    String currentPath = "";
    private TextView pathTitle;
    Context context;
    /**
     * Rebuilt from scratch by setListView on each load, on the background thread. It is attached
     * to the list only in onPostExecute, back on the UI thread.
     */
    private CustomerListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_path_select_listview);
        
        currentPath = getMoveRootPath();
        pathTitle = (TextView) findViewById(R.id.tv_rootPath);
        pathTitle.setText(currentPath);

        context = this;
        // First listing of the root directory. The progress dialog inside the task uses context,
        // which is why context is set on the line above.
        new loadListDataTask().execute();
    }

    private String getMoveRootPath(){
    	return PathInfo.getRootSDPath();
    }
    
    public void setMovePath(View v) {

        Intent resultIntent = new Intent();
        // Adds a trailing separator: "/mnt/sdcard/Music" is returned as "/mnt/sdcard/Music/". The
        // caller reads it under the key "movepath" with result code 100.
        resultIntent.putExtra("movepath", currentPath + File.separator);
        this.setResult(100, resultIntent);
        super.onBackPressed();
        this.finish();
    }

    public void onClickTopDirBack(View v)
    {
        // For "/mnt/sdcard/DCIM", i points at the last '/', so currentPath becomes "/mnt/sdcard".
        // Because the test is i > 0, a path like "/foo" (i == 0) is never trimmed to an empty
        // string.
        int i = currentPath.lastIndexOf(File.separator);
        if (i > 0) {
        		// At the root, the back press closes the screen. The trim and reload below still
        		// run afterwards.
        		if(currentPath.equals(getMoveRootPath())){
        			super.onBackPressed();
        		}
            currentPath = currentPath.substring(0, i);

            new loadListDataTask().execute();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The clicked row's text is the directory name that setListView stored, so appending it
        // gives the child's full path, e.g. "/mnt/sdcard" + "/" + "DCIM".
        String dir = ((SingleListElement) adapter.getItem(position)).getText();
       
        StringBuilder pathBuilder = new StringBuilder(this.currentPath);
        pathBuilder.append(File.separator).append(dir);
        this.currentPath = pathBuilder.toString();

        new loadListDataTask().execute();
    }

    private void setListView() {
    	adapter = new CustomerListAdapter(this);
    	  List<ListElementInterface> listData = new ArrayList<ListElementInterface>();
          // listFiles returns null when the path is not a readable directory, so the adapter then
          // gets an empty list.
          File fileCurPath = new File(this.currentPath);
          File files[] = fileCurPath.listFiles();
          if (files != null) {
              File fileList[] = files;
              int i = fileList.length;
              int j = 0;
              while (j < i) {
                  File file = fileList[j];
                  String fileName = file.getName();
                  // hidden entries are skipped
                  if (fileName != null && fileName.startsWith(".")) {
                      j++;
                  } else {
                      // Only existing, writable directories are offered, because the chosen folder
                      // is meant to receive moved files.
                      if (file.exists() && file.isDirectory() && file.canWrite()) {
                          SingleListElement singleLE = new SingleListElement();
                          singleLE.setText(file.getName());
                          listData.add(singleLE);
                      }
                      j++;
                  }
              }
          }
          adapter.addList(listData);
      }
    
    /**
     * Each navigation step runs one instance. A spinner dialog blocks the screen while setListView
     * reads the disk in doInBackground.
     */
    private class loadListDataTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.Waiting_Message).toString());
                dialog.setCanceledOnTouchOutside(false);
                // Cancelling the spinner stops the task and closes the whole picker, so no list is
                // attached.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        cancel(true);
                        MediaMovePathSelectActivity.this.finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            setListView();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logging.e(e.getMessage());
            }
            // Runs on the UI thread, so the adapter built in the background and the new path title
            // appear together.
            MediaMovePathSelectActivity.this.setListAdapter(adapter);
            MediaMovePathSelectActivity.this.pathTitle.setText(currentPath);
            
        }
    }
}
