/*
 * On a dialog click, builds an ACTION_VIEW intent from the URL in the given ExternalLinks. It
 * starts that intent from the account manager activity, so the system picks the app that opens it.
 */
package org.zx.AuthActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.zx.update.ExternalLinks;

/**
 * @ClassName: OpenLinkListener
 * @Description: opens the link in a viewer
 */
class OpenLinkListener implements DialogInterface.OnClickListener{
	
	final AccountManagerActivity activity;
	final ExternalLinks info;
	OpenLinkListener(AccountManagerActivity a, ExternalLinks info){
		activity = a;
		this.info = info;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
		activity.startActivity(intent);
	}
	
}
