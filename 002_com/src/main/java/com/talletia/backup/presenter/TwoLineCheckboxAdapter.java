/*
 * Binds a list of maps to rows of the given layout, each showing a name, a number and a checkbox.
 * getView creates a row or reuses a recycled one, keeping its views in a ViewHolder stored as the
 * row's tag. It then calls setDataBackupView to fill the views from the map at that position. The
 * shared holder field is reassigned on every getView call, so it only refers to the row currently
 * being bound.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class TwoLineCheckboxAdapter extends BaseAdapter {

	
	public final static String FIELD_CONTACT_ID_MAP = "id";
	public static final String FIELD_NAME_MAP = "name";
	public static final String FIELD_NUMBER_MAP = "number";
	public static final String FIELD_CONTACT_CHECK = "check";
	
	private LayoutInflater mInflater;
	ViewHolder holder = null;	
	private List mapList = null;
	private int layoutId;
	
	/** 
	 * @param context 调用该函数的上下文
	 * @param layoutId 该Adapter所指定的布局效果id
	 * @param mapList 提供数据源的List
	 */
	public TwoLineCheckboxAdapter( Context context, int layoutId, List mapList ) {
        
		this.mInflater = LayoutInflater.from( context );
		
		this.layoutId = layoutId;
		this.mapList = mapList;
		
	}
	
	/**
	 * Needs this.holder to have been set by getView for this convertView. The name and number
	 * entries must be Strings, and the check entry must be a non-null Boolean so it can be
	 * unboxed. The checkbox tag becomes the position as text; for example, row 3 gets "3".
	 */
	private void setDataBackupView( int position, View convertView )
	{		
		this.holder.name.setText(( String ) (( Map ) this.mapList.get( position ) ).get(FIELD_NAME_MAP)) ;
		this.holder.number.setText(( String ) (( Map ) this.mapList.get( position ) ).get( FIELD_NUMBER_MAP )) ;

	    this.holder.checkBox = ( CheckBox ) convertView.findViewById( R.id.checkBox );
	    boolean iscontain = (Boolean) ((( Map ) this.mapList.get( position ) ).get(FIELD_CONTACT_CHECK));
		this.holder.checkBox.setChecked(iscontain);
		this.holder.checkBox.setTag(""+position);

	}
	

	@Override
	public int getCount() {
		
		return this.mapList.size( );
	}

	//获取当前位置的item 数据对象
	@Override
	public Object getItem( int position ) {
		
		return this.mapList.get( position );
	}

	
	@Override
	public long getItemId( int position ) {

		// Every row reports id 0, whatever its position.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if ( convertView == null ) {
			
			this.holder = new ViewHolder();
			
			// Inflated with no parent, so the row is not attached here; the list attaches the
			// returned view.
			convertView = this.mInflater.inflate( this.layoutId, null );

			this.holder.name = ( TextView ) convertView.findViewById( R.id.title );
			this.holder.number = ( TextView ) convertView.findViewById( R.id.info );
			this.holder.checkBox = ( CheckBox ) convertView.findViewById( R.id.checkBox );
			
			convertView.setTag( this.holder );
		}
		else {
			
			// A recycled row already holds its ViewHolder in the tag, so the view lookups are
			// skipped.
			this.holder = ( ViewHolder ) convertView.getTag( );
			
		}

		this.setDataBackupView( position, convertView );

		return convertView;
	}

	public static final class ViewHolder {

		public TextView name ;
		public TextView number ;
		public CheckBox checkBox ;
	
	}
}
