/*
 * On click, opens a Wikipedia article about rooting Android in whatever app handles ACTION_VIEW
 * for that address.
 */
package com.talletia.backup.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RootHelpClickListener implements View.OnClickListener {

	final HelpActivity activity;
	
	RootHelpClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("http://zh.wikipedia.org/wiki/Root_(Android%E7%B3%BB%E7%BB%9F)");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
