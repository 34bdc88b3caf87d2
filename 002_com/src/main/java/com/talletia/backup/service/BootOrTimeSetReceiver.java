/*
 * Reacts to boot, clock-change and package-replace broadcasts on a background thread with its own
 * Looper. Boot and time-set call InfoMgr.setActiveMsgAlarm and AutoBackup.registerAutoBackup. A
 * replace of the package named in the code resets the AppUseTip data. Every other action, boot and
 * time-set included, re-evaluates the AppUseTip alarm, and boot also re-shows a recorded tip
 * notification.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.common.Logging;

import java.util.Locale;

public class BootOrTimeSetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
	    Logging.d("action="+intent.getAction());
	    new Thread(new Runnable(){
            public void run() {
    		    Looper.prepare();
    	            String action = intent.getAction();
    		    Logging.d(action);
    		    if (action.equals("android.intent.action.BOOT_COMPLETED") 
    			    || action.equals("android.intent.action.TIME_SET")) {
    			InfoMgr.setActiveMsgAlarm();
    			AutoBackup.getInstance().registerAutoBackup();
    		    }
		
    		    if(action.equals("android.intent.action.PACKAGE_REPLACED")){
    			    Uri uri = intent.getData();       //获取安装程序包名
    			    // For a package broadcast, the scheme-specific part of the data URI is the
    			    // package name.
    			    String str = uri.getSchemeSpecificPart();
    			    if("com.talletia.backup.mmi".equals(str)){
    				    AppUseTip.getInstance().clearTipData(context);//清除记录点数据
    				    AppUseTip.getInstance().judgeAndSetAlarmer(context, action);
    			    }
    		    } else{
    			    if(action.equals("android.intent.action.BOOT_COMPLETED")){
    				    AppUseTip.getInstance().setAlarmExist(context, false);//开机广播，设置alarmer不存在
				// 判断是否存在通知栏，存在，直接显示通知栏，重启闹钟服务
    				    boolean isNotificationExist = AppUseTip.getInstance().isNotificationExist(context);
    				    if(isNotificationExist)
    				    {
    					AppUseTip.getInstance().showNotification(context);
    				    }
				//设置闹钟
				AppUseTip.getInstance().startServiceAlarmer(context);
    			    }
    			    // If the app is unused, judgeAndSetAlarmer always runs; a used app reaches it
    			    // only when periodic tips are on and the default locale is zh_CN or en_US.
    			    boolean isUse = AppUseTip.getInstance().isUseApp(context);
    			    boolean isPeriodTipOpen = AppUseTip.getInstance().isPeriodTipOpen(context);
    			    if(isUse == false){
				    AppUseTip.getInstance().judgeAndSetAlarmer(context, action);
    			    }else if(isPeriodTipOpen == true){
				String locales = Locale.getDefault().toString();
				if(!"zh_CN".equals(locales) && !"en_US".equals(locales)) {
				    return;
				}
				AppUseTip.getInstance().judgeAndSetAlarmer(context, action);
    			    }
                            // Blocks this thread to process queued messages; the package-replace
                            // branch and the locale early return never reach it.
                            Looper.loop();
    		    }
    	    }}).start();
	    
	}

}
