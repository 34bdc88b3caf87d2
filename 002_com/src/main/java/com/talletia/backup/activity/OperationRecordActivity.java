/*
 * Shows the operation log as a list, using rows supplied by LogFileViewPresenter. The presenter is
 * created in the constructor and is given this activity as its context before its rows are
 * fetched. Each row is a map whose keys "title", "info", "day", "month" and "HHMMSS" are bound to
 * the matching views of the row layout. With no rows, the empty text is shown and the delete
 * button is hidden. The delete button passes this class to the presenter's confirmation dialog.
 */
package com.talletia.backup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.LogFileViewPresenter;

import java.util.List;
import java.util.Map;

public class OperationRecordActivity extends Activity
{
	LogFileViewPresenter mPresenter;
	
	protected final int DIALOG_DELETE_FILE = 1;

    List<Map<String, Object>> m_listData = null;
    ListView listView = null;

    public OperationRecordActivity()
    {
    	// Created here so that it exists before onCreate. setContext must still be called before
    	// any presenter method that needs a Context.
    	mPresenter = new LogFileViewPresenter();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t4_logfileview);
        
        listView = (ListView) this.findViewById(R.id.listView);
        
        mPresenter.setContext(OperationRecordActivity.this);
        
        // 获取所有本地数据
        m_listData = mPresenter.getListData();

        TextView empty = (TextView) findViewById(android.R.id.empty);

        // A null list and an empty list are treated the same way, as an empty log.
        if (null != m_listData && 0 != m_listData.size()) {
            empty.setVisibility(View.GONE);

            // 生成SimpleAdapter控件
            SimpleAdapter listAdapter = new SimpleAdapter(
                    this,
                    m_listData,// data
                    R.layout.logfileviewlist,// 每一个item的描述信息view文件
                    new String[] { "title", "info", "day", "month","HHMMSS" },// the data
                    // selector
                    new int[] { R.id.title, R.id.info, R.id.localDataListItemDay,
                            R.id.localDataListItemMonth,R.id.localDataListItemHHMMSS });

            // add to listview
            listView.setAdapter(listAdapter);
            // Rows are display-only, so item focus is turned off and a custom selector drawable is
            // used for highlighting.
            listView.setItemsCanFocus(false);
            listView.setSelector(R.drawable.selector);
        } else {
            empty.setText(R.string.Empty);
            // Hides the delete action when there is nothing to delete.
            this.findViewById(R.id.localDataTopBarDel).setVisibility(View.GONE);
        }

    }
    
    public void onClickTopBarBack(View v){
        onBackPressed();
    }
    
    public void onClickTopBarDel(View v){
    	// Passes this class to the presenter, which shows the delete confirmation.
    	mPresenter.showDeleteLogDialog(OperationRecordActivity.class);
    }
    
    
    
}
