/*
 * Shows a selectable list of locally stored entries for data type 3, lets the user tick rows, and
 * deletes the ticked ones after confirmation. Each row map carries its own "isSelected" flag, and
 * the count-and-size summary built from those flags is pushed to the shared ClearDataPresenter
 * after every change. onCreateView binds an adapter to m_listData, and onResume refills that same
 * list from DataLoadMgr. The delete button leads to a confirm dialog, then startDeleteFiles, which
 * hands the selected indices and a Handler to the presenter. The handler reloads the data,
 * refreshes the list and updates the activity's storage status.
 */
package com.talletia.backup.view_blueBG;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.view.ButtonWithIcon;
import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.ClearDataPresenter;
import com.talletia.backup.presenter.DataClearListAdapter;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.utils.DataLoadMgr;
import com.talletia.backup.utils.FlagLoadListThreadStop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClearDataLocalFragment extends ListFragment {
    /**
     * Set from getActivity() in onCreateView and later used by the dialogs, toasts and the delete
     * handler.
     */
    private Context context = null;

    private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();
    /**
     * Every row must hold a Boolean under "isSelected" and a Long under "m_size". The adapter
     * wraps this exact list instance, so it is changed in place and never replaced.
     */
    public List<Map<String, Object>> m_listData = new ArrayList<Map<String, Object>>();
    /**
     * Picks which cached data set DataLoadMgr returns. It is set in onCreateView, before onResume
     * first reads it.
     */
    private int m_type = 0;

    private ProgressDialog pd;
    /**
     * Created on the first delete and reused by later ones.
     */
    private Handler handler = null;
    private DataClearListAdapter clearAdapter;

    /**
     * Row positions in m_listData, rebuilt just before each delete request.
     */
    private HashSet<Integer> m_selectItems = new HashSet<Integer>();
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.clear_local_data_layout,
				container, false);
		
		context = getActivity();
		mPresenter.setContext(context);
		m_type = 3;
		
		ButtonWithIcon deleteButton = (ButtonWithIcon)v.findViewById(R.id.deleteButton);
		deleteButton.setText(R.string.DeleteMenu);
		deleteButton.setImage(R.drawable.ic_menu_delete_holo_dark);
		deleteButton.setOnClickListener(deleteItemListener);
		
		// The adapter shares m_listData, so in-place changes show after notifyDataSetChanged.
		clearAdapter = new DataClearListAdapter(context, R.layout.data_clear_list_item, m_listData, 1);
		setListAdapter(clearAdapter);
		
		// Publishes a summary for the current list contents so the presenter has a value before
		// onResume loads data.
		String spaceInfo = getSelectedNumString();
		ClearDataPresenter.getInstance().setSelectedNumString(spaceInfo);
		
		return v;
	}
    
    public void onResume() {
		super.onResume();
		mPresenter.setSDCardBroadcastReceiver();
		refreshList();
	}

	private void refreshList() {
		// A null result leaves the list and adapter unchanged.
		DataLoadMgr.DATA data = DataLoadMgr.getlistDataByType(m_type);
		if (data != null && m_listData != null) {
			// Clearing and refilling keeps the list instance the adapter holds.
			m_listData.clear();
			m_listData.addAll(data.mData);

			mPresenter.setData(data);
	
			clearAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 列表框点击事件
	 * @param l 控件值
	 * @param v 控件视图
	 * @param position 当前点击的列表位置
	 * @param id 当前点击的列表Id
	 */
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Flips the tapped row's flag in its map, and the adapter redraws from that map.
        boolean bRet = (Boolean)m_listData.get(position).get("isSelected");
        m_listData.get(position).put("isSelected", !bRet);
        
        String spaceInfo = getSelectedNumString();
		ClearDataPresenter.getInstance().setSelectedNumString(spaceInfo);
		
		clearAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Fills the selectedNumber format with the selected row count and the summed size run through
	 * getUnitMB. It stores the text through setLocalDataNum and also returns it. For example, rows
	 * of 1048576 and 2097152 bytes selected give count 2 and size 3145728.
	 */
	public String getSelectedNumString(){
		
		int count = getSelectedNum();
		String buffer = BackupApplication.getContext().getString(R.string.selectedNumber);
		
		long size = getSelectedSize();
		buffer = String.format(buffer, count, CommonFunctions.getUnitMB(size));
		
		ClearDataPresenter.getInstance().setLocalDataNum(buffer);
		
		return buffer;
	}
	
	/**
	 * Adds m_size only for rows whose flag equals Boolean.TRUE, and a null list gives 0.
	 */
	private long getSelectedSize(){
		long size;
		if(m_listData == null)
		{
			size = 0;
		}
		else
		{		
			size = 0;
			
			for(int i=0; i<m_listData.size(); i++)
			{
				if(m_listData.get(i).get("isSelected").equals(true))
				{
					size += (Long) m_listData.get(i).get("m_size");
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Uses the same selection rule as getSelectedSize, so the count and size always describe the
	 * same rows.
	 */
	private int getSelectedNum(){
		int count;
		if(m_listData == null)
		{
			count = 0;
		}
		else
		{
			count = 0;
			for(int i=0; i<m_listData.size(); i++)
			{
				if(m_listData.get(i).get("isSelected").equals(true))
				{
					count++;
				}
			}
		}
		return count;
	}

	View.OnClickListener deleteItemListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// With nothing ticked, only an informational dialog appears and nothing is deleted.
			if(getSelectedNum() <= 0)
			{
				showNoSelectedItems();
			}
			else
			{
				showDeletedSelectedDialog();
			}
		}	
	};
	
	private void showNoSelectedItems() {
		final DialogConfirm dialog = new DialogConfirm(context,
				R.layout.dialog_custom,
				getString(R.string.Restore_NoSelected_Title),
				getString(R.string.Restore_NoSelected_Message), true, true);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}
	
	private void showDeletedSelectedDialog() {
		final DialogConfirm dialog = new DialogConfirm(context,
				R.layout.dialog_custom,
				getString(R.string.DialogDelFileTitle),
				getString(R.string.DialogDelSelFiles), true, false);
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
						// The confirm dialog is dismissed before the spinner dialog from
						// startDeleteFiles is shown.
						startDeleteFiles();
					}
				});
		dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}
	
	private void showDeletingDialog() {
		
		// A new dialog is made for each delete and kept in pd so the handler can dismiss it.
		pd = new ProgressDialog(context); 
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.DialogDelSelFilesProcess)); 
        pd.setIndeterminate(true);
        pd.show();        
		
	}
	
	private void startDeleteFiles() {
		showDeletingDialog();
		
		// The handler is built once and reused for every later delete from this fragment.
		if (handler == null) {

			handler = new Handler() {
				public void handleMessage(Message msg) {

					int handleRstCode = msg.what;

					// Only negative result codes close the spinner, while codes of zero or more
					// leave it showing.
					if (handleRstCode < 0) {
						pd.dismiss();
					}
					
					// -2: 删除被取消
					if(handleRstCode != -2)
					{
						// loadData runs before refreshList, so refreshList reads data reloaded for
						// m_type.
						FlagLoadListThreadStop flagThreadStop = new FlagLoadListThreadStop();
						DataLoadMgr.loadData(context, null, m_type,
								flagThreadStop);
					
						refreshList();
						
						String spaceInfo = getSelectedNumString();
						ClearDataPresenter.getInstance().setSelectedNumString(spaceInfo);
						
						// The hosting activity must be a ClearDataActivity for this cast.
						ClearDataActivity ac = (ClearDataActivity)getActivity();
						ac.setStorageStatus();
						
						Toast.makeText(context, R.string.files_deleted, Toast.LENGTH_SHORT).show();
					}

				}
			};
		}

		// Positions are taken now, after confirmation, so they match the rows as currently listed.
		addToSelectItems();
		
		mPresenter.startDeleteFiles(handler, m_selectItems);
	}
	
	private void addToSelectItems() {
		// Cleared first so indices from an earlier delete do not carry over.
		m_selectItems.clear();
		for (int i = 0; i < m_listData.size(); i++) {
			if (m_listData.get(i).get("isSelected").equals(true)) {
				m_selectItems.add(i);
			}
		}
	}
	
}
