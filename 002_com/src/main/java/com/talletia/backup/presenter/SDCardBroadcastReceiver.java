/*
 * Watches card mount broadcasts and, when the card is removed during an operation, shows an alert
 * whose dismissal returns to a launcher screen. Every field is static, so getInstance and any
 * other instance the system creates share one context, operation type, launcher class and unmount
 * flag. Callers register with the filter from getSDIntentAction, then call setContext before an
 * operation and setLauncherWhenRemoveSD to set where to return. A mount broadcast clears the flag;
 * the first removal broadcast sets it and raises the alert.
 */
package com.talletia.backup.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.ActivityForUnMountTCard;

public class SDCardBroadcastReceiver extends BroadcastReceiver {
	public enum Type {
		BackUp, Restore,RestoreApp, Usual,Cloud, None
	}

	/**
	 * None turns the removal alert off until setType or setContext sets another type.
	 */
	static private Type type;
	static private Context ct = null;
	static private Class<? extends Activity> clsLauncher ;
	
	private static final SDCardBroadcastReceiver Instance = new SDCardBroadcastReceiver();
	/**
	 * While true, isRemoveSD returns false, so repeated removal broadcasts raise no second alert.
	 */
	private static boolean bUnMount =false;
	
	public SDCardBroadcastReceiver() {

	}
	
	public void setType(Type ty)
	{
		type = ty;
	}
	public void setContext(Context c,Type ty)
	{
		ct = c;
		type = ty;
	}
	
	public void setLauncherWhenRemoveSD(Class<? extends Activity> cls){
		clsLauncher = cls;
	}
	
	public static SDCardBroadcastReceiver getInstance(){
		return Instance;
	}
	
	public boolean isSDUnMount(){
		return bUnMount;
	}

	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
			bUnMount = false;
		}else{
			if (null != ct && type != Type.None ) {
				if (isRemoveSD(intent)) {
					bUnMount = true;
					// Cloud operations only set the flag and show no dialog.
					if (type != Type.Cloud) {
						// Holds the top activity's events while the alert is up; each exit path
						// below releases them through resetHoleEventFlag.
						ActivityForUnMountTCard.getInstance().getTopActivity().setHoldEventFlag();
						AlertDialog.Builder builder = new AlertDialog.Builder(ct);
						// setMessgeInfo reads type, so it must run before type becomes None.
						setMessgeInfo(builder);
						type = Type.None;
						builder.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										gotoLauncher();
		
										dialog.dismiss();
									}
								});
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									boolean check = false;
		
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										gotoLauncher();
										dialog.dismiss();
										check = true;
									}
		
									return check;
								}
							});
		
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		
								@Override
								public void onCancel(DialogInterface dialog) {
									gotoLauncher();
									dialog.dismiss();
								}
							});
		
		
						AlertDialog dialog = builder.create();
						try {
							// If the context is not an Activity the cast throws, and the catch
							// releases the held events instead of showing the alert.
							Activity activity = (Activity) ct;
							if (activity.isFinishing() == false) {
								dialog.show();
							} else {
								ActivityForUnMountTCard.getInstance().getTopActivity().resetHoleEventFlag();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ActivityForUnMountTCard.getInstance().getTopActivity().resetHoleEventFlag();
						}
					}
				}
			}
		}

	}

	private void setMessgeInfo(AlertDialog.Builder builder) {
		builder.setTitle(R.string.RemoveCardCancleTitle);
		builder.setMessage(R.string.RemoveCardCancleContent);

		// BackUp, Restore and RestoreApp replace both title and message; any other type keeps the
		// default title with RemoveCardContent as the message.
		if (type == Type.BackUp) {
			builder.setTitle(R.string.NoCardTitle);
			builder.setMessage(R.string.RemoveCardBackupCancleContent);
		} else if (type == Type.Restore) {
			builder.setTitle(R.string.NoCardTitle);
			builder.setMessage(R.string.RemoveCardRestoreCancleContent);
		}else if (type == Type.RestoreApp) {
			builder.setTitle(R.string.NoCardTitle);
			builder.setMessage(R.string.RemoveCardRestoreCancleContent);
		} else {
			builder.setMessage(R.string.RemoveCardContent);
		}

	}

	private void gotoLauncher() {
		ActivityForUnMountTCard.getInstance().getTopActivity().resetHoleEventFlag();
		
		if (null != ct && clsLauncher != null ) {
			Intent in = new Intent(ct,
					clsLauncher);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ct.startActivity(in);
		}
	}

	private boolean isRemoveSD(Intent intent) {
		boolean isRemove = true;
		// The action that counts as removal depends on the build flag: EJECT under CommDefine.T40,
		// BAD_REMOVAL under T41, UNMOUNTED otherwise.
		if(CommDefine.T40){
			if(!intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || bUnMount){
		    	isRemove = false;
		    }
		}else if(CommDefine.T41) {
			if(!intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || bUnMount){
		    	isRemove = false;
		    }
		}else{
		    if(!intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || bUnMount){
		    	isRemove = false;
		    }
		}
		return isRemove;
	}
	
	public IntentFilter getSDIntentAction(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, so without this scheme the filter would not match
		// them.
		intentFilter.addDataScheme("file");
		return intentFilter;
	}

}
