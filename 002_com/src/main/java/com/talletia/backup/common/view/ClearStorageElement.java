/*
 * List row that shows backed-up, free and total storage figures, a two-layer usage bar and a clear
 * button. setElementInfo supplies the byte counts and setContext the Context, and both must be
 * called before getViewForListElement. That method formats its strings through the stored Context
 * rather than its own parameter. The clear button opens ClearDataActivity when
 * CommonFunctions.sDcardJudge returns true, and otherwise shows a short NoCardTitle toast.
 */
package com.talletia.backup.common.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.ClearDataActivity;

public class ClearStorageElement implements ListElementInterface {

	private Context context;

	private long storage_backuped;

	private long storage_available;

	private long storage_total;

	private CommDefine.SettingsType type;

	public int getLayoutId() {
		return R.layout.clear_storage_layout;
	}

	public boolean isClickable() {
		return false;
	}

	/**
	 * Inflates a fresh row on every call; convertView is not reused.
	 */
	public View getViewForListElement(LayoutInflater layoutInflater,
			Context context, View convertView) {
		LinearLayout ll = (LinearLayout) layoutInflater.inflate(
				getLayoutId(), null);
		TextView tv_used = (TextView) ll.findViewById(R.id.storage_backuped);
		tv_used.setText(getBackupFileSpaceString());

		TextView tv_avail = (TextView) ll.findViewById(R.id.storage_available);
		tv_avail.setText(getAvailSpaceString());

		TextView tv_total = (TextView) ll.findViewById(R.id.storage_total);
		tv_total.setText(getTotalSpaceString());

		setSpaceBar(ll);

		Button clearButton = (Button) ll.findViewById(R.id.clear);
		clearButton.setOnClickListener(clearListener);
		return ll;
	}

	/**
	 * Primary progress is the backed-up share of total, and secondary is max minus the free share,
	 * that is, the part of storage that is not free. With max 100, total 1000, backed up 250 and
	 * available 600, used is 25, upToLabel is 60 and secondary is 40. A total of zero or less
	 * skips the division and gives progress 0 with secondary at max. Math.min caps any share above
	 * max.
	 */
	private void setSpaceBar(LinearLayout ll) {
		ProgressBar pb = (ProgressBar) ll.findViewById(R.id.progress);
		int max = pb.getMax();
		int used = 0;
		int upToLabel = 0;
		if (storage_total > 0) {
			// Multiplying before dividing keeps precision in long arithmetic; dividing first would
			// truncate to 0 whenever the part is smaller than the total.
			used = (int) (storage_backuped * max / storage_total);
			upToLabel = (int) (storage_available * max / storage_total);
			used = Math.min(max, used);
			upToLabel = Math.min(max, upToLabel);
		}
		pb.setProgress(used);
		pb.setSecondaryProgress(max - upToLabel);
	}

	public void setElementType(CommDefine.SettingsType type) {
		this.type = type;
	}

	public CommDefine.SettingsType getElementType() {
		return type;
	}

	public void setElementInfo(long used, long available, long total) {
		storage_backuped = used;
		storage_available = available;
		storage_total = total;
	}

	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (CommonFunctions.sDcardJudge(context) == true) {
				final Intent clear = new Intent();

				clear.setClass(context, ClearDataActivity.class);

				context.startActivity(clear);

			} else {
				Logging.d("handlerRestoreDataClick,No SDcard");
				Toast.makeText(context, R.string.NoCardTitle,Toast.LENGTH_SHORT).show();
			}
		}

	};

	public void setContext(Context context) {
		this.context = context;
	}

	private String getAvailSpaceString() {
		final String size = CommonFunctions.getUnitMB(storage_available);
		final String buffer = context.getString(R.string.storage_available);
		return String.format(buffer, size);
	}

	private String getTotalSpaceString() {
		long totalSize = storage_total;
		// Converts bytes to gibibytes as a double, e.g. 32212254720 gives 30.0, before
		// CommonFunctions.formatDouble formats it.
		final double temp = totalSize / (1024.0 * 1024.0 * 1024.0);
		final String buffer = context.getString(R.string.storage_total);
		return String.format(buffer, CommonFunctions.formatDouble(temp));
	}

	private String getBackupFileSpaceString() {
		long space = storage_backuped;
		String size = CommonFunctions.getUnitMB((space));
		final String buffer = context.getString(R.string.storage_backuped);
		return String.format(buffer, size);
	}

}
