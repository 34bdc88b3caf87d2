/*
 * Background task started by FindPagerController.loadAd. It reports the feature use and asks for
 * reports to be sent. It then loads an ad with the owner's activity, and any exception is printed
 * instead of thrown.
 */
package com.talletia.backup.activity;

import android.content.Context;

import com.qihoo.gamead.QihooAdAgent;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;

class AdLoadRunnable implements Runnable {
    final FindPagerController owner;

    AdLoadRunnable(FindPagerController owner) {
        this.owner = owner;
        context = owner.activity;
    }

    Context context;

    @Override
    public void run() {
        InfoMgr.reportUseFunction(UseFunction.RECOMMEND_WANDOUJIA);
        InfoMgr.triggerSend();
        try {
            QihooAdAgent.loadAd(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
