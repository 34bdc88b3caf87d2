/*
 * Provides the first restore step: a title fragment and a list fragment that offers four history
 * data categories. Tapping an item shows a cancellable waiting dialog and starts a background
 * task. The task asks CBBackupStack for the history list of the matching type code, then parses
 * the resulting file with HistoryDataListProcess. On success the type string and the list go into
 * a Bundle under the RestoreHistoryDataUtils keys and reach the host activity through
 * OnItemsSelectedListener. Any other result code shows a toast with the mapped error message.
 */
package com.talletia.backup.view_blueBG;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.cloudbackup.CBBackupStack;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.HistoryDataListProcess;
import com.talletia.backup.presenter.HistoryDataListStruct;

import java.util.ArrayList;

/**
 * Fragment for select type of history data.
 */
public class RestoreHistoryDataTypeFragments {

    /**
     * Interface for process select type of history data.
     */
    public interface OnItemsSelectedListener  
    {  
        /**
         * Called on the main thread with a Bundle holding KEY_TYPE and KEY_LIST, once the history
         * list has been fetched and parsed successfully.
         */
        public void onTypeSelected(Bundle bundle);  
    }  

    /**
     * Title fragment of select type of history data.
     */
    public static final class RestoreHistoryDataTypeTitleFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            return inflater.inflate(R.layout.restore_historydata_step1_title, container, false);
        }

    }

    /**
     * Content fragment of select type of history data.
     */
    public static final class RestoreHistoryDataTypeContentFragment extends ListFragment {
    	
    	// history data types in the same order as the list items
    	private final int[] TYPE = {1, 2, 5, 4};  

    	/**
    	 * Kept so the waiting dialog's cancel listener can cancel the running fetch; it is
    	 * replaced on every item click.
    	 */
    	private AsyncTask<Void, Void, Long> mAsyncTask = null;
    	
    	private ProgressDialog mDialog = null;
    	
    	/**
    	 * Written in doInBackground and read in onPostExecute; AsyncTask makes those background
    	 * writes visible on the main thread, as it does for mHistoryDataList below.
    	 */
    	private String mType = null;
    	
    	private ArrayList<HistoryDataListStruct> mHistoryDataList = null;
    	
    	private Activity mActivity = null;

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
        	// Cached because the background task and the dialog callbacks use it after this method
        	// returns.
        	mActivity = getActivity();
        	setHasOptionsMenu(true);
        	String[] items = { getString(R.string.Sel_Contacts), getString(R.string.Sel_Messages),
        			getString(R.string.Sel_CallHistory), getString(R.string.Sel_Calendar), };  
            setListAdapter(new ArrayAdapter<String>(getActivity(),
            		android.R.layout.simple_list_item_1, items)); 
            return inflater.inflate(R.layout.restore_historydata_step1_content, container, false);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {  
            super.onListItemClick(l, v, position, id);  
            handleNextClick(position);
        }  
        
        /**
         * position indexes both the item labels and TYPE, so tapping row 2 sends type code 5 to
         * startGetHistoryDataList.
         */
        private void handleNextClick(final int position) {
        	mDialog = RestoreHistoryDataUtils.showWaitingDialog(mActivity, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (null != mAsyncTask) {
						// cancel(true) interrupts the background work, and a cancelled AsyncTask
						// skips onPostExecute, so neither the listener call nor the error toast
						// happens.
						mAsyncTask.cancel(true);
					}
				}
			});
        	mAsyncTask = new AsyncTask<Void, Void, Long>() {

				@Override
				protected Long doInBackground(Void... params) {
					CBBackupStack cbBackupStack = new CBBackupStack(mActivity);
		            long result = cbBackupStack.startGetHistoryDataList(TYPE[position]);
		            // -1 is the success code here; only then is the list file at
		            // HISTORY_DATA_LIST_FILE_PATH parsed.
		            if (-1 == result) {
		                HistoryDataListProcess historyDataListProcess = new HistoryDataListProcess(CBBackupStack.HISTORY_DATA_LIST_FILE_PATH);
		                mType = historyDataListProcess.getType();
		                mHistoryDataList = historyDataListProcess.getList();
		                if (null == mType || null == mHistoryDataList) {
			                // -2 has no case in getErrResId, so a file that yields no type or no
			                // list is reported as an unknown error.
			                result = -2;
		                }
		            }
					return result;
				}

				@Override
				protected void onPostExecute(Long result) {
					super.onPostExecute(result);
	                Logging.d("operation result code is " + result);
                	// The dialog is dismissed only while the host is not finishing and the dialog
                	// is still showing.
                	if (null != mActivity && !mActivity.isFinishing() && mDialog.isShowing()) {
                		mDialog.dismiss();
                	}
	                if (-1 == result) {
	                	// The host activity must implement OnItemsSelectedListener, or the cast
	                	// below throws ClassCastException.
	                	Bundle bundle = new Bundle();
	                	bundle.putString(RestoreHistoryDataUtils.KEY_TYPE, mType);
	                	bundle.putSerializable(RestoreHistoryDataUtils.KEY_LIST, mHistoryDataList);
	                	((OnItemsSelectedListener)mActivity).onTypeSelected(bundle);
	                } else {
	                	// For example, result -3 shows the network error string; -7 also deletes
	                	// the stored account token inside getErrResId.
	                	Toast.makeText(mActivity, RestoreHistoryDataUtils.getErrResId(result), Toast.LENGTH_SHORT).show();	
	                }
				}
			};
			mAsyncTask.execute();
        }
    }
}
