/*
 * Shows the restore file list opened with one entry already ticked, and lets the user change the
 * ticks, delete the ticked entries, or restore or view the details of one entry. Each row is a map
 * whose "isSelected" Boolean holds that row's selection state, and the title bar count, the
 * adapter's checkboxes, the menu and the delete set all read it. onCreate must read the intent
 * extras before refreshRestoreList, because m_type chooses the list, and must load the list before
 * marking the passed position. Deletion goes through a confirm dialog, a progress dialog and the
 * presenter, which reports back through a Handler, and clearing every tick closes the screen.
 */
package com.talletia.backup.view_blueBG;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.DataRestoreListViewPresenter;
import com.talletia.backup.utils.UtilThemeZte;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 显示当前选中条目列表 
 */
public class DataRestoreSelectedListActivity extends ListActivity {
    
	/**
	 * Loads the file list and carries out restore, details and delete; onCreate gives it this
	 * activity as context before calling anything else on it.
	 */
	private DataRestoreListViewPresenter mPresenter = new DataRestoreListViewPresenter();
	
	/**
	 * Rows from the presenter, each read for "title", "notes" and "isSelected"; the adapter holds
	 * this same list object, so edits to a map appear after notifyDataSetChanged.
	 */
	public List<Map<String, Object>> m_listData = null;
	
	MyAdapter myAdapter;
	
	/**
	 * Created on the first delete and reused for every later delete.
	 */
	private Handler handler = null;
	
	private ListActivityTitle title;
	
	/**
	 * Indices of ticked rows, rebuilt by addToSelectItems just before each delete request.
	 */
	private HashSet<Integer> m_selectItems = new HashSet<Integer>();
	
	/**
	 * List kind taken from the intent's "type" extra, 0 when absent, and passed to getFileList.
	 */
	private int m_type = 0;
	
	/**
	 * Select-all control in the title bar; after toggling, the menu is rebuilt so restore and
	 * details visibility matches the new count.
	 */
	View.OnClickListener selectListener = new View.OnClickListener() {		
		public void onClick(View v) {
			handlerMarkAllClick();
			invalidateOptionsMenu();	   
		}
	};
    
	OnClickListener deleteItemListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			showDialog(DIALOG_DELETE_SELECTED_FILES);
		}
	};
	
	OnClickListener restoreItemListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// getOneSelectPosition gives the lowest ticked index, or -1 when nothing is ticked.
			int postion = getOneSelectPosition();
			mPresenter.sdCardRestoreDetail(getListView(), postion, RestoreFilesDetail.class, EnterPassWord.class);
		}
	};
    
	OnClickListener detailItemListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			int pos = getOneSelectPosition();
			// -1 means no row is ticked, so nothing is shown.
			if(pos != -1)
			{
			    mPresenter.showDetailsDialog(DataRestoreSelectedListActivity.this, pos);
			}
		}
	};
	

    
    /** 将对话框索引值设定为常数*/
    /** 正在删除对话框*/
    private final int DIALOG_DELETING = 2;
    /** 删除所选文件对话框*/
    private final int DIALOG_DELETE_SELECTED_FILES = 1;
	
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The default title theme is applied only when the theme check fails, and it is set before
    	// super.onCreate and setContentView so it takes effect.
    	boolean supportZteTheme = UtilThemeZte.supportZTETheme(this);
        if(!supportZteTheme){
            setTheme(R.style.TitleTheme);
        }
        
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datarestorelayout);
        
        mPresenter.setContext(this);
        
        // Removes a fixed folder under the data path before the list is built.
        CommonFunctions.deleteDirRecursion(PathInfo.getDataFullPath() + "hippopotomonstrosesquippedaliophobia");
        
		// Extras are read first because the m_type set here decides which list refreshRestoreList
		// loads.
		int position = getDataFromActivity();
		
		refreshRestoreList();
		
		// The passed position is used as an index into the freshly loaded list, so the screen
		// opens with that one row ticked and scrolled into view.
		m_listData.get(position).put("isSelected", true);
		getListView().setSelection(position);
		
		setCustomTitle();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The SD card receiver is registered again on every resume.
    	mPresenter.setSDCardBroadcastReceiver();
    }
    
    private void setCustomTitle() {
        
        title = new ListActivityTitle(this, this, selectListener);
        //设置InfoTextView的可见性
        title.setInfoTextViewVisibility();
        //显示选中数量信息的TextView
        String spaceInfo = getSelectedNumString();
        // For example, one tick gives SelectedNumber formatted with 1, and no ticks give
        // TapToSelect.
        title.setSelectTextView(spaceInfo);
        //当前是否全选
        boolean bMarkAll = isMarkAll();
        //设置全选图标
        title.setSelectAllImage(bMarkAll);
    }
    
    /**
     * 获取已选中条目数目
     * @return  
     * int             
     */
    private int getSelectedNum() {
        // Counts rows whose flag equals Boolean true, so every map must carry the "isSelected"
        // key.
        int count = 0;
        for(int i = 0; i < m_listData.size(); i++){
            if(m_listData.get(i).get("isSelected").equals(true)){
                count ++;
            }
        }
        return count;
    }
    
    /**
     * 判断是否已全部选中
     * @return  
     * boolean             
     */
    private boolean isMarkAll() {
        boolean bRet = false;
        int count = getSelectedNum();
        // Compares with the list view's count, which comes from the adapter over the same list; an
        // empty list with zero ticks counts as all marked.
        if(count == getListView().getCount()){
            bRet = true;
        }
        return bRet;
    } 
    
    /**
     * 获得当前选中数的字符串
     * @return  
     * String             
     */
    private String getSelectedNumString(){
        int count = getSelectedNum();
        String buffer;
        if (count > 0) {
            buffer = getString(R.string.SelectedNumber);
            buffer = String.format(buffer, count);
        }
        else
            buffer = getString(R.string.TapToSelect);
        return buffer;
    }
    
    /**
     * 处理当前选择全选或取消全选的动作
     */
    private void handlerMarkAllClick() {
        // For example, with 3 rows and 2 ticked, not all are marked, so all 3 become ticked; with
        // 3 of 3 ticked, all are cleared and the screen closes.
        boolean bRet = isMarkAll();
        for(int i = 0; i < m_listData.size(); i++){
            m_listData.get(i).put("isSelected", !bRet);
        }
        
        if(bRet){
            onBackPressed();
        }else{
            String spaceInfo = getSelectedNumString();
            title.setSelectTextView(spaceInfo);
            // bRet is false on this branch, so the image is set to the all-marked state.
            title.setSelectAllImage(bRet ? false : true);
            myAdapter.notifyDataSetChanged();
        }
    }
    
    private void refreshRestoreList() {
		// Replaces both the list and the adapter; the presenter's directory cleanup runs after the
		// list is fetched.
		m_listData = mPresenter.getFileList(m_type);
		mPresenter.deleteDirRecursion();
		myAdapter = new MyAdapter(this, R.layout.t4_datarestorelist, m_listData);//创建MyAdapter对象
		setListAdapter(myAdapter);//调用ListActivity中的setListAdapter()方法显示列表项
	}
	// 从Intent获得传送的参数
	private int getDataFromActivity() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// "select_position" has no default, so a missing extra gives 0.
		int position = bundle.getInt("select_position");
		m_type = bundle.getInt("type", 0);
		return position;
	}
	
    /**
     * Runs again after each invalidateOptionsMenu; details and restore are shown only while at
     * most one row is ticked.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {   
      MenuItem item = menu.findItem(R.id.menu_delete);//删除菜单
      bindMenuItemAction(this, item, deleteItemListener,
              R.drawable.ic_menu_delete_holo_dark, R.string.Log_deleteLogTitle);
      
      item = menu.findItem(R.id.menu_restore);//恢复菜单
      bindMenuItemAction(this, item, restoreItemListener,
              R.drawable.ic_menu_restore, R.string.App_Restore);
      
      item = menu.findItem(R.id.menu_details);//信息菜单
      bindMenuItemAction(this, item, detailItemListener,
              R.drawable.ic_menu_details, R.string.DataDetailsTitle);
      
      if(getSelectedNum() > 1)
      {
          menu.findItem(R.id.menu_details).setVisible(false);
          menu.findItem(R.id.menu_restore).setVisible(false);
      }
      else
      {
          menu.findItem(R.id.menu_details).setVisible(true);
          menu.findItem(R.id.menu_restore).setVisible(true);
      }
      
      return true;
    }
    
    /**
     * 绑定动作到菜单项上面
     * @param context
     * @param item
     * @param l
     * @param drawableIds
     * @param resIds  
     * void             
     */
    private void bindMenuItemAction(Context context,
                                    MenuItem item,
                                    OnClickListener l, 
                                    int drawableIds, 
                                    int resIds) {
        // Each item gets a custom action view whose click listener handles taps on that view,
        // which is why the same actions are also wired in onOptionsItemSelected.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.option_menu_style, null);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setImageResource(drawableIds);
        TextView text = (TextView)view.findViewById(R.id.title);
        text.setText(resIds);
        view.setOnClickListener(l);
        item.setActionView(view);
        item.setVisible(true);
    }  
    
    //创建选项菜单
    public boolean onCreateOptionsMenu(Menu menu) {
    	//通过MenuInflater将xml中定义的选项菜单布局装换为menu对象
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.options_menu_datarestore_select, menu);
	    return true;
    }
    
    /**
     * Every branch ends by returning the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	int pos;
	    switch (item.getItemId()){
	    case R.id.menu_restore://恢复
	    	int postion = getOneSelectPosition();
	    	mPresenter.sdCardRestoreDetail(getListView(), postion, RestoreFilesDetail.class, EnterPassWord.class);
	        break;
		case R.id.menu_delete://删除
			showDialog(DIALOG_DELETE_SELECTED_FILES);
			break; 
		case R.id.menu_details://信息
			pos = getOneSelectPosition();
			if(pos != -1)
			{
			    mPresenter.showDetailsDialog(this, pos);
			}
			break;		    
	    }
	    return super.onOptionsItemSelected(item);
    }
    
    private int getOneSelectPosition() {
    	
    	// Scans from the top, so the lowest ticked index wins.
    	for(int i = 0; i < m_listData.size(); i++)
    	{
    		if(m_listData.get(i).get("isSelected").equals(true))
    		{
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     *动态地创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int id)    {
        // Ids other than the two constants give a null dialog.
        Dialog dialog = null;
        switch(id){
        //删除所选文件对话框
        case DIALOG_DELETE_SELECTED_FILES:
        {
        	AlertDialog delSelFiles = 
                new AlertDialog.Builder(this)
                .setTitle(R.string.DialogDelFileTitle)
                .setMessage(R.string.DialogDelSelFiles)
                .setPositiveButton(R.string.OK,  
                        new DialogInterface.OnClickListener() {                 
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // removeDialog rather than dismiss, so the dialog is built fresh
                                // the next time it is shown.
                                removeDialog(DIALOG_DELETE_SELECTED_FILES);
                                startDeleteFiles();
                            }  
                        })  
                .setNegativeButton(R.string.CANCLE,  
                        new DialogInterface.OnClickListener() {                 
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                removeDialog(DIALOG_DELETE_SELECTED_FILES);
                            }  
                        })  
                .create();  
        	dialog = delSelFiles; 
        }
        break;
        //正在删除对话框
        case DIALOG_DELETING:
        {
        	ProgressDialog dd = new ProgressDialog(this);
        	dialog = dd;
        	dd.setProgressStyle(ProgressDialog.STYLE_SPINNER);        	
        	dd.setMessage(getString(R.string.DialogDelSelFilesProcess));	
	    	dd.setIndeterminate(true);
        }  
        break;
        } 
        return dialog;
    }
    
	private void startDeleteFiles() {
        // The spinner is shown before the request goes to the presenter and stays until a negative
        // code arrives.
        showDialog(DIALOG_DELETING);
        if (handler == null)
        {
	        handler = new Handler()
		    {
		        public void handleMessage(Message msg)
		        {
		        	// Any negative code closes the spinner; -2 stops there; every other code
		        	// refreshes the list, shows the toast and closes the screen.
		        	int code = msg.what;
		        	
		        	if (code < 0)
		        	{
		        		removeDialog(DIALOG_DELETING);
		        	}
		        	
		        	if (code == -2)
		        	{
		        		return;
		        	}
		        	
		            myAdapter.notifyDataSetChanged();
		            Toast.makeText(DataRestoreSelectedListActivity.this, R.string.files_deleted, Toast.LENGTH_SHORT).show();
		    		onBackPressed();
		        }
		    };
        }
        // The set must be filled before the presenter receives it.
        addToSelectItems();
        mPresenter.startDeleteFiles(handler, m_selectItems);
	}

	private void addToSelectItems() {
		m_selectItems.clear();
		for (int i = 0; i < m_listData.size(); i++) 
    	{
			if (m_listData.get(i).get("isSelected").equals(true)) {
				m_selectItems.add(i);
			}
		}
	}

	/**
	 * Reads the activity's shared row list directly; getItemId returns 0 for every row.
	 */
	class MyAdapter extends BaseAdapter
	{
	    
	    /**
	     *ViewHolder类
	     */
        public final class ViewHolder {
	        public TextView name;
	        public TextView info;
	        public CheckBox checkBox;//复选框
	    }
	    	
	    private LayoutInflater mInflater;
	    
	    private int layoutId;
	    
	    /**
	     * A single holder field that each getView call reuses while binding a row.
	     */
	    private ViewHolder holder = null;
	    
	    private List<Map<String, Object>> mapList = null;
	    
	    //构造函数
	    public MyAdapter(Context context, int layoutId, List<Map<String, Object>> mapList)
	    {
	    	mInflater = LayoutInflater.from(context);
	    	this.layoutId = layoutId;
	    	this.mapList = mapList;
	    }
	    
	    public int getCount()
	    {
	    	return mapList.size();
	    }
	
	    public Object getItem(int arg0)
	    {
	    	return mapList.get(arg0);
	    }
	
	    public long getItemId(int arg0)
	    {
	    	return 0;
	    }
	    
	    /**
	     * Recycled views keep their ViewHolder in the tag, so findViewById runs only when a new
	     * row view is inflated.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	    	if(convertView==null)
	    	{
	            holder=new ViewHolder();
	            convertView = mInflater.inflate(layoutId, null);
	            holder.name=(TextView)convertView.findViewById(R.id.title);
	            holder.info=(TextView)convertView.findViewById(R.id.info);
	            holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	        //设置list中TextView的显示
	        holder.name.setText((String) mapList.get(position).get("title"));
	        holder.info.setText((String) mapList.get(position).get("notes"));
	        holder.checkBox.setChecked((Boolean) mapList.get(position).get("isSelected"));
	        // A new listener is attached on each bind, capturing position so a click toggles that
	        // row's map entry, not a recycled row's.
	        holder.checkBox.setOnClickListener(new View.OnClickListener() {
	        	
	            public void onClick(View v) {
	                boolean bRet = (Boolean) mapList.get(position).get("isSelected");
	                mapList.get(position).put("isSelected", !bRet);	                
	                //TextView上对选中数目显示
	                String spaceInfo = getSelectedNumString();
	                title.setSelectTextView(spaceInfo);
	                
	                int selectedNum = getSelectedNum();
	                // Removing the last tick closes the screen instead of leaving an empty
	                // selection.
	                if(selectedNum > 0){
	                    //获取当前是否全部选中
	                    boolean bMarkAll = isMarkAll();
	                    //设置总的全选/未全选图标
	                    title.setSelectAllImage(bMarkAll);
	                    
	                    notifyDataSetChanged();
	                    
	                    invalidateOptionsMenu();
	                }else{
	                    onBackPressed();
	                }
	            }
	        });
	        return convertView;
	    }  
	}	
}
