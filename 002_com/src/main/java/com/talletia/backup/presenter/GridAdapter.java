/*
 * Supplies a grid with one cell per map in the list, where each map holds a title string resource
 * id, a background image resource id and an integer launcher type. getView inflates the given
 * layout only when no recycled cell is passed in, caches its three child views in a ViewHolder
 * stored as the view tag, then binds title and image and passes the type to showNewFlag to set the
 * "new" badge. The LAUNCHER_* constants are the type values the maps carry, and only
 * LAUNCHER_LOOK_OTHERS is handled specially here.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.common.NewFunctionPrefs;
import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Keys into each item map; getView casts every value to Integer and unboxes it, so a missing
	 * key yields null and a NullPointerException.
	 */
	public final static String MAP_TYPE_TYPE = "type";
	public final static String MAP_TYPE_IMAGE = "image";
	public final static String MAP_TYPE_TITLE = "title";
	private Context context = null;
	private List<Map<String, Object>> mapList = null;
	private int iLayoutResId;
	
	public final static int LAUNCHER_LOCAL_BACKUP_APP			 = 1;
	public final static int LAUNCHER_LOCAL_BACKUP_DATA			 = 0;
	public final static int LAUNCHER_LOCAL_RESTORE_APP			 = 3;
	public final static int LAUNCHER_LOCAL_RESTORE_DATA			 = 2;
	public final static int LAUNCHER_LOCAL_SHARE_APPS			 = 9;	

	public final static int LAUNCHER_CLOUD_BACKUP_DATA	 = 4;
	public final static int LAUNCHER_CLOUD_BACKUP_APP	 = 5;
	public final static int LAUNCHER_CLOUD_RESTORE_DATA	 = 6;
	public final static int LAUNCHER_CLOUD_RESTORE_APP	 = 7;

	public final static int LAUNCHER_LOCAL_BACKUP_FRIENDS = 8;
	public final static int LAUNCHER_LOCAL_CHANGEPHONE	 = 10;
	public final static int LAUNCHER_LOCAL_BACKUP_WEIXIN = 11;
	
	public final static int LAUNCHER_CLOUD_BACKUP_MUSIC  = 12;
	public final static int LAUNCHER_CLOUD_BACKUP_VIDEO  = 13;
	
	public final static int LAUNCHER_INSTALL_MUST        = 14;

	public final static int LAUNCHER_LOCAL_BACKUP_QQ     = 15;
	public final static int LAUNCHER_LOCAL_MUSIC_MOVE    = 16;
	public final static int LAUNCHER_CLOUD_BACKUP_ALBUM  = 17;
	public final static int LAUNCHER_LOOK_OTHERS         = 18;
	public final static int LAUNCHER_LOCAL_ALBUM_MOVE    = 19;
	public final static int LAUNCHER_LOCAL_VIDEO_MOVE    = 20;
	public final static int LAUNCHER_LOCAL_CONTACT_US    = 21;
	public final static int LAUNCHER_LOCAL_APP_MARKET    = 22;
	public final static int LAUNCHER_LOCAL_WAN_SPEED     = 23;
	public final static int LAUNCHER_LOCAL_BACKUP_GROUP  = 24;
	
	public GridAdapter(Context ctx, List<Map<String, Object>> mapList, int iLayoutResId) 
    {
		context = ctx;
		mInflater = LayoutInflater.from(context);
		this.mapList = mapList;
		this.iLayoutResId = iLayoutResId;
    }

	public int getCount()
	{

		return mapList.size();
	}

	public Object getItem(int position)
	{

		return mapList.get(position);
	}

	public long getItemId(int position)
	{

		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
	
		ViewHolder holder;

		if (convertView == null)
		{

			holder = new ViewHolder();

			// Inflated with no parent, so the grid does not apply the layout root's layout params.
			convertView = mInflater.inflate(iLayoutResId, null);

			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			holder.title = (TextView) convertView.findViewById(R.id.imageText);
			holder.newImage = (ImageView) convertView.findViewById(R.id.newImage);

			convertView.setTag(holder);

		}
		else
		{

			// A recycled cell already carries its holder, which skips the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();

		}

		holder.title.setText(context.getString((Integer)(mapList.get(position).get(MAP_TYPE_TITLE))));
		holder.image.setBackgroundResource((Integer)(mapList.get(position).get(MAP_TYPE_IMAGE)));
		// Visibility is set on every bind because a recycled cell may still show the badge from an
		// earlier item.
		showNewFlag(holder, (Integer)(mapList.get(position).get(MAP_TYPE_TYPE)));
		return convertView;
	}
	
	private void showNewFlag(ViewHolder holder, int lanchType) {
		
		switch (lanchType) {
		case LAUNCHER_LOOK_OTHERS:
			//已标记时显示new字符，否则按概率显示并记录标记
			if (NewFunctionPrefs.isNotifyNewFunction(context, "lookOthers")) {
				holder.newImage.setVisibility(View.VISIBLE);
			} else {
				// The roll is repeated on every bind of this cell until it succeeds, so scrolling
				// raises the overall chance; on success a true "lookOthers" flag is committed
				// synchronously to the private "newfunc" preferences.
				double random = Math.random();
				if (random < 0.1) { //10%的概率显示
					holder.newImage.setVisibility(View.VISIBLE);
					
					SharedPreferences sPrefer =  context.getSharedPreferences("newfunc",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sPrefer.edit();
					editor.putBoolean("lookOthers", true);
					editor.commit();
				} else {
					holder.newImage.setVisibility(View.GONE);
				}
			}		
			break;
		default:
			//除此之外的其他界面都不显示new字符
			holder.newImage.setVisibility(View.GONE);
			break;
		}
		
	}

	/**
	 * Holds the child views found once per inflated cell so binds can reuse them.
	 */
	public final class ViewHolder
	{

		public ImageView image;
		public TextView title;
		public ImageView newImage;

	}
}
