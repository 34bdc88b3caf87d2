/*
 * List adapter for two-line rows with an icon, a name, a size or count line and a check box, drawn
 * from a list of maps. getView inflates or reuses a row, stores its views in the shared holder
 * field, and then one binder fills it according to the view type given at construction: 1 for data
 * items, 2 or 5 for apps to back up, 4 for apps to restore. For cloud restore rows an ImageLoader,
 * created only when a CloudDisk is passed, fetches the picture, and stopImageLoader ends it.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.clouddisk.controller.CloudDisk;
import com.talletia.backup.clouddisk.entity.CloudDiskApp;
import com.talletia.backup.clouddisk.imageloader.CloudDiskRestorePresenter;
import com.talletia.backup.clouddisk.imageloader.ImageLoader;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.mmi.R;

import java.util.List;
import java.util.Map;

public class TwoLineContainsPicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int layoutId = 0;
	private List<Map<String, Object>> mapList = null;
	/**
	 * Set by getView just before a binder runs; the binders read this field instead of taking a
	 * parameter, so they are only correct when called from getView.
	 */
	ViewHolder holder = null;
	private Context curContext;
	private int viewType = 0;
	private boolean isTDData = false;
	private ImageLoader imageLoader = null;
	/*
	 * 判断是否为T-D数据恢复，默认false
	 */
	public void setTDData(boolean isTDData) {
		this.isTDData = isTDData;
	}

	public static final class ViewHolder {
		public ImageView waitingImage;
		public ImageView Img;
		public TextView Name;
		public TextView Size;
		public CheckBox CheckBox;
	}

	public TwoLineContainsPicAdapter(Context context, int layoutId,
			List<Map<String, Object>> list, int type) {
		mInflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.mapList = list;
		this.curContext = context;
		this.viewType = type;
	}

	/**
	 * For apps backed up on the cloud disk: a row with a picture there shows it, fetched in the
	 * background and set through handler.
	 */
	public TwoLineContainsPicAdapter(Context context, int layoutId,
			List<Map<String, Object>> list, int type, Handler handler, CloudDisk cloudDisk) {
		this(context, layoutId, list, type);
		if (cloudDisk != null) {
			imageLoader = new ImageLoader(handler, cloudDisk);
		}
	}

	/**
	 * Ends the picture loader's worker; the screen calls it when it is destroyed.
	 */
	public void stopImageLoader() {
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}

	public int getCount() {
		return mapList.size();
	}

	public Object getItem(int arg0) {
		return mapList.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(layoutId, null);
			holder.Img = (ImageView) convertView.findViewById(R.id.appIcon);
			holder.Name = (TextView) convertView.findViewById(R.id.textApp);
			holder.Size = (TextView) convertView.findViewById(R.id.textSize);
			holder.CheckBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			// The holder travels with the view as its tag, so a recycled view skips the
			// findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Types other than 1, 2, 4 and 5 bind nothing, leaving the row's views as inflated or
		// recycled.
		if (viewType == 1) {
			setDataBackupView(position, convertView);
		} else if (viewType == 2 || viewType == 5) {
			setAppBackupView(position, convertView);
		} else if (viewType == 3) {

		}else if(viewType ==4){
			setAppRestoreView(position, convertView);
		}
		return convertView;
	}
	/*
	 * 应用恢复
	 */
	private void setAppRestoreView(int position, View convertView) {
		// Here and in the app backup binder the "icon" value must be a Drawable; the data binder
		// instead expects an Integer resource id.
		holder.Img.setBackgroundDrawable((Drawable) mapList.get(position).get(
				"icon"));
		CloudDiskApp app = (CloudDiskApp) mapList.get(position).get(CloudDiskRestorePresenter.cloudDiskAppItemKey);
		// The picture is requested only when a loader exists and the entry has a non-null
		// getWithPic; the view's tag is set to the app name plus that value before displayImage is
		// called.
		if (imageLoader != null && app != null && app.getWithPic() != null) {
			holder.Img.setTag(app.getAppName() + app.getWithPic());
			imageLoader.displayImage(holder.Img, null);
		}
		String size = (String) mapList.get(position).get("size");
		holder.Name.setTextColor(Color.BLACK);

		holder.Name
				.setText((String) mapList.get(position).get("appName"));
		// A row whose "isInstalled" value equals true gets a space and the installed label
		// appended after the size text.
		if (mapList.get(position).get("isInstalled").equals(true)){

			size = size +" "+ curContext.getResources().getString(R.string.appInstalled);
		}
		holder.Size.setText(size);

		holder.CheckBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);
		// "itemCheck" must hold a Boolean; unboxing a missing value throws a NullPointerException.
		boolean bCheck = (Boolean) mapList.get(position).get("itemCheck");
		holder.CheckBox
				.setChecked(bCheck);
		// The check box carries its row position as a string tag, so a listener on it can find the
		// row's map.
		holder.CheckBox
				.setTag("" + position);
		setBackGroundColor(convertView, bCheck);
	}
	
	private void setAppBackupView(int position, View convertView) {
		holder.Img.setBackgroundDrawable((Drawable) mapList.get(position).get(
				"icon"));
		holder.Name
				.setText((String) mapList.get(position).get("appName"));
		holder.Size.setText((String) mapList.get(position).get("size"));
		holder.CheckBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);
		boolean bCheck = (Boolean) mapList.get(position).get("itemCheck");
		holder.CheckBox
				.setChecked(bCheck);
		holder.CheckBox
				.setTag("" + position);
		setBackGroundColor(convertView, bCheck);
			
	}

	private void setDataBackupView(int position, View convertView) {
		holder.Img.setBackgroundResource((Integer) mapList.get(position).get(
				"icon"));
		holder.Name
				.setText((String) mapList.get(position).get("appName"));
		 // For T-D restore the second line is not set at all; otherwise settings and favorites
		 // entries show "size" and the rest show "number".
		 if(!isTDData){
		if (mapList.get(position).get("AppEnumID") == DataType.SETTINGS || mapList.get(position).get("AppEnumID") == DataType.FAVORITES) {
			holder.Size.setText((String) mapList.get(position).get("size"));
		} else {
			holder.Size.setText((String) mapList.get(position).get(
					"number"));
		}
	}
		
		holder.CheckBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);
		boolean bCheck = (Boolean) mapList.get(position).get("itemCheck");
		holder.CheckBox
				.setChecked(bCheck);
		holder.CheckBox
				.setTag("" + position);
		setBackGroundColor(convertView, bCheck);
		/*
		 * 设置禁用时前景色
		 */
		if (isDisableItem(position)){		
		holder.Name.setTextColor(Color.GRAY);
	}else{
		holder.Name.setTextColor(Color.BLACK);
	}
	}
	
	private void setBackGroundColor(View convertView, boolean bCheck) {
	}

	public boolean isDisableItem(int index) {
		// An item counts as disabled only when "Enable" holds false, and the data binder then
		// grays its name.
		return mapList.get(index).get("Enable").equals(false);
	}
	
	
}
