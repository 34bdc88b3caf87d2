/*
 * Binds rows that show an icon and a title for a list widget, each row a Map keyed by KEY_ICON and
 * KEY_TITLE. getView inflates a row only when none is offered for reuse, keeps its two child views
 * in an IconTitleHolder stored as the row's tag, and rebinds both on every call.
 */
package com.talletia.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public  class IconTitleAdapter extends BaseAdapter {

	private LayoutInflater	inflater;
	private int				layoutId;
	private List			items						= null;
	public static final String KEY_ICON="icon";
	public static final String KEY_TITLE="title";
	
	private IconTitleHolder			holder							= null;

	public IconTitleAdapter(Context context, int layoutId, List items) {
		inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断convertView控件是否为null，当屏幕无法容纳所有项时，重复使用convertView渲染相同组件
		if (convertView == null) {
			holder = new IconTitleHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.icon);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(holder);
		}
		else{
			
			holder=(IconTitleHolder) convertView.getTag();
			
		}
		// 设置文本
		holder.title.setText((String)((Map) items.get(position)).get(KEY_TITLE));		
		// KEY_ICON must map to an Integer drawable resource id, and a missing value throws when
		// unboxed. The drawable is set as the view's background, not its image.
		holder.icon.setBackgroundResource((Integer)((Map)items.get(position)).get(KEY_ICON));
		return convertView;
	}
}
