/*
 * Slides the menu by changing its left margin in fixed steps every 30 ms on a background thread.
 * onProgressUpdate applies each step and onPostExecute applies the final margin.
 */
package com.talletia.backup.activity;

import android.os.AsyncTask;

import com.talletia.backup.detection.DetectionManager;

class DrawerSlideTask extends AsyncTask<Integer, Integer, Integer> {
	final LauncherActivity activity;

	DrawerSlideTask(LauncherActivity launcherActivity) {
        activity = launcherActivity;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int curLeft = activity.menuLayoutParams.leftMargin;
		while (true) {
			// The sign of params[0] picks the direction. Example: from -200 with step 50, the
			// margins -150, -100 and -50 are shown, then 0 is clamped and returned.
			curLeft += params[0];

			if ((params[0] > 0)
					&& (curLeft >= 0)) {
				curLeft = 0;
				break;
			}

			if ((params[0] < 0)
					&& (curLeft <= -activity.menuLayoutParams.width)) {
				break;
			}

			publishProgress(curLeft);

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The returned margin can pass the hidden limit by up to one step when the width is not a
		// multiple of the step.
		return curLeft;
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		activity.menuLayoutParams.leftMargin = result;
		activity.menuLayout.setLayoutParams(activity.menuLayoutParams);

		// A negative result means the menu closed; a finished detection is then reset and the
		// backup status reloaded.
		if (result < 0) {
			if (DetectionManager.getInstance().isFinished()) {
				DetectionManager.getInstance().setFinished(false);
				activity.initBackupStatus();
			}
		}
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		activity.menuLayoutParams.leftMargin = values[0];
		activity.menuLayout.setLayoutParams(activity.menuLayoutParams);
	}
}
