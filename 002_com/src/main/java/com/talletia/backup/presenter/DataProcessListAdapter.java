/*
 * Binds a caller-owned list of maps to list rows, reading the list directly on every getView and
 * holding no copy of it. Each row shows a name, an optional percent text and an optional status
 * drawable. The drawable spins while the map's "animationDrawable" flag is true. With the
 * four-argument constructor and installMethod 0, rows also get an install button that hands the
 * downloaded APK to the system installer and records which row was clicked.
 */
package com.talletia.backup.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.backup.clouddisk.constants.MediaConstants;
import com.talletia.backup.clouddisk.controller.DiskFilePath;
import com.talletia.backup.common.AnimationRotateMgr;
import com.talletia.backup.mmi.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DataProcessListAdapter extends BaseAdapter {
	
	public static final String MAP_DATA_NAME = "DATA_NAME";
	public static final String MAP_DATA_TYPE = "DATA_TYPE";
	public static final String MAP_DATA_STATUS = "STATUS";
	public static final String MAP_DATA_PERCENT = "PERCENT";
	public static final String MAP_DATA_DRAWN = "drawn";
	
	private LayoutInflater layoutInflater;
	private int layoutID;
	
	/**
	* The list to store data.
	*/
	private List<Map<String, Object>> mapList = null;
	/**
	 * Set only by the four-argument constructor. setInstallButton needs it to start the installer,
	 * and that runs only when installMethod is 0, which only that constructor can set.
	 */
	private Context context;
	// 0: apps restored from the cloud disk without root, installed one by one from their rows.
	private int installMethod = -1;
	private int curClickIndex = -1;
	
	public DataProcessListAdapter(Context context, int layoutId,
			List<Map<String, Object>> data) {
		layoutInflater = LayoutInflater.from(context);
		layoutID = layoutId;
		mapList = data;
	}
	
	/**
	 * With installMethod 0, a row whose app was downloaded gets a button that opens the system
	 * installer for it; the row last clicked is kept for getCurClickIndex.
	 */
	public DataProcessListAdapter(Context context, int layoutId,
			List<Map<String, Object>> data, int installMethod) {
		this(context, layoutId, data);
		this.context = context;
		this.installMethod = installMethod;
	}

	/** The row whose install button was clicked last, or -1. */
	public int getCurClickIndex() {
		return curClickIndex;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A row is inflated once and its three views are cached in a ViewHolder
		// tag, so later binds skip the findViewById lookups.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutID, null);
	
			holder.mText = (TextView) convertView.findViewById(R.id.itemData);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.itemStatus);
			holder.mPercentText = (TextView) convertView
					.findViewById(R.id.itemPercent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Map values are cast without checks: name and percent must be Strings, the status a
		// Drawable and "animationDrawable" a Boolean, or the cast throws.
		holder.mText.setText((String)mapList.get(position).get(MAP_DATA_NAME));
		if (mapList.get(position).get(MAP_DATA_PERCENT) != null) {
			holder.mPercentText.setVisibility(View.VISIBLE);
			holder.mPercentText.setText((String)mapList.get(position)
					.get(MAP_DATA_PERCENT));

		} else {
			holder.mPercentText.setVisibility(View.GONE);
		}
		// Every branch sets visibility and clears any running spin, because a recycled row may
		// still show the previous item's state. A row flagged true spins its status drawable, a
		// row with only a status shows it still, and a row with neither hides the image.
		if (mapList.get(position).get("animationDrawable") != null
				&& (Boolean) mapList.get(position).get("animationDrawable")) {

			holder.mImage.setVisibility(View.VISIBLE);
			clearAnimationRotate(holder.mImage);


			holder.mImage.setBackgroundDrawable((Drawable) mapList.get(position)
					.get(MAP_DATA_STATUS));
			startRunningAnimationRotate(holder.mImage);

		} else if (mapList.get(position).get(MAP_DATA_STATUS) != null) {
			holder.mImage.setVisibility(View.VISIBLE);
			clearAnimationRotate(holder.mImage);
			holder.mImage.setBackgroundDrawable((Drawable) mapList.get(position)
					.get(MAP_DATA_STATUS));
		} else {
			clearAnimationRotate(holder.mImage);
			holder.mImage.setVisibility(View.GONE);
		}
		if (installMethod == 0) {
			setInstallButton(convertView, position);
		}
		return convertView;
	}
	
	private void setInstallButton(View row, final int position) {
		// The button is looked up on each bind and is visible only when MAP_APPDOWNLOAD_SUCCESS is
		// exactly Boolean.TRUE, so a missing or non-Boolean value hides it.
		final Map<String, Object> item = mapList.get(position);
		Button install = (Button) row.findViewById(R.id.installButton);
		install.setVisibility(Boolean.TRUE.equals(item.get("MAP_APPDOWNLOAD_SUCCESS")) ? View.VISIBLE : View.GONE);
		boolean installed = Boolean.TRUE.equals(item.get("MAP_IS_INSTALL"));
		// An installed app shows the appInstalled label and the button is disabled, so it can't
		// start the installer again.
		install.setText(installed ? R.string.appInstalled : R.string.appInstall);
		install.setEnabled(!installed);
		// A new listener is set on each bind so it captures this bind's position and map, rather
		// than those of the row the view showed before.
		install.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				curClickIndex = position;
				// Where ComposerRestoreApps downloads the app: <apps cache>/<full name>.apk
				File apk = new File(new DiskFilePath().getDownLoadMediaFileDir(MediaConstants.APPS_TYPE),
						item.get("CLOUDAPPFULLNAME") + MediaConstants.KEY_APP_FILE);
				// ACTION_VIEW with the package-archive MIME type hands the APK file to the system
				// package installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
	}

	/**
	* Cache all control in layout.
	*/
	public static final class ViewHolder {
		public TextView mText;
		public ImageView mImage;
		public TextView mPercentText;

	}

	/**
	* Start the rotate animation.
	* @param processImage: the object which show running state.
	*/
	private void startRunningAnimationRotate(ImageView processImage) {
		if (null != processImage) {
			// The rotation comes from a shared singleton that is initialized lazily on first use,
			// so every spinning row runs the same Animation object.
			AnimationRotateMgr roateMgr = AnimationRotateMgr.getInstance();
			if (!roateMgr.getInitialized()) {
				roateMgr.initAnimation();
			}
			processImage.startAnimation(roateMgr.getAnimation());
		}
	}

	/**
	* Clear the rotate animation.
	* @param processImage: the object which show running state.
	*/
	private void clearAnimationRotate(ImageView processImage) {
		if (null != processImage) {
			// Clearing is skipped until the manager is initialized, since no spin can have been
			// started before then.
			if (AnimationRotateMgr.getInstance().getInitialized()) {
				processImage.clearAnimation();
			}
		}
	}
}
