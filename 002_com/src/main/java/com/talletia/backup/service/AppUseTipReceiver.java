/*
 * Handles the reminder alarm broadcast on a new thread that prepares a Looper, decides whether
 * AppUseTip should judge and re-arm, and then loops. An app not yet used is always judged. A used
 * app is judged only when the period tip is switched on and the default locale is zh_CN or en_US.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Locale;

public class AppUseTipReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                boolean isUse = AppUseTip.getInstance().isUseApp(context);
                boolean isPeriodTipOpen = AppUseTip.getInstance().isPeriodTipOpen(context);
                
                if (!isUse)
                {
                    AppUseTip.getInstance().judgeAndSetAlarmer(context, intent.getAction());
                }
                else
                {
                    if (isPeriodTipOpen)
                    {
                        String language = Locale.getDefault().toString();
                        // Other locales end the thread without entering the loop
                        if (!"zh_CN".equals(language) && !"en_US".equals(language))
                        {
                            return;
                        }
                        AppUseTip.getInstance().judgeAndSetAlarmer(context, intent.getAction());
                    }
                }
                // Blocks in the message loop, so the worker thread keeps running after the
                // judgement instead of ending.
                Looper.loop();
            }
        }).start();
    }
}
