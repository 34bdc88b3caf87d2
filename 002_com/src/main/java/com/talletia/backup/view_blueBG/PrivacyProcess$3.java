/*
 * Runnable that puts new PERCENT text into the first list row and moves the progress bar to the
 * given percent.
 */
package com.talletia.backup.view_blueBG;

import java.util.Map;

class PrivacyProcess$3 implements Runnable
{
	PrivacyProcess$3(PrivacyProcess privacyProcess, String progressText, int newPercent)
	{
		activity = privacyProcess;
		progress = progressText;
		percent = newPercent;

	}

	public void run()
	{
		Map map = (Map)activity.dataMapList.get(0);
		map.put("PERCENT", progress);
		// Redraws the list so the changed map entry shows.
		activity.myAdapter.notifyDataSetChanged();
		activity.setProgressbarPercent(percent);
	}

	final String progress;
	final int percent;
	final PrivacyProcess activity;

}
