/*
 * Shows the Bitmap carried in a message's obj on the activity's userPicView and passes it, with
 * msg.arg1, to saveIconToCache. A null obj shows the launcher drawable instead and is not cached.
 * Both branches end by invalidating the view so it redraws.
 */
package org.zx.AuthActivity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import org.zx.AuthComp.R;

/**
 * @ClassName: AccountAvatarHandler
 * @Description: shows the loaded avatar, or the launcher icon when none was loaded
 */
class AccountAvatarHandler extends Handler{
	
	final AccountManagerActivity activity;
	
	AccountAvatarHandler(AccountManagerActivity a){
		activity = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bitmap result = (Bitmap) msg.obj;
		if( result != null ){
			activity.userPicView.setImageBitmap(result);
			activity.saveIconToCache(msg.arg1, result);
		} else {
			Resources res = activity.getResources();
			Drawable drawable = res.getDrawable(R.drawable.ic_launcher);
			activity.userPicView.setImageDrawable(drawable);
		}
		activity.userPicView.invalidate();
	}
}
