/*
 * Runnable that marks the first list row finished: it stores the status text and drawable, flags
 * the row as drawn, and refreshes the list.
 */
package com.talletia.backup.view_blueBG;

import android.graphics.drawable.Drawable;

import java.util.Map;

class PrivacyProcess$2 implements Runnable
{
	PrivacyProcess$2(PrivacyProcess privacyProcess, String statusText, Drawable statusDrawable)
	{
		activity = privacyProcess;
		status = statusText;
		drawable = statusDrawable;
	}

	public void run()
	{
		((Map)activity.dataMapList.get(0)).put("PERCENT", status);
		((Map)activity.dataMapList.get(0)).put("STATUS", drawable);
		((Map)activity.dataMapList.get(0)).put("drawn", Boolean.valueOf(true));
		// The adapter has to be notified after the map edits above, or the row keeps its old look.
		activity.myAdapter.notifyDataSetChanged();
		// Forces the bar to full whatever its previous value was.
		activity.setProgressbarPercent(100);
		activity.setFinishButton();
	}

	final Drawable drawable;
	
	final String status;
	
	final PrivacyProcess activity;
}
