/*
 * Click handler for the clear-storage button of a StorageElement. When the SD card is ready it
 * opens ClearDataActivity; otherwise it logs the fact and shows a short no-card toast.
 */
package com.talletia.backup.common.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.Logger;
import com.talletia.backup.mmi.R;
import com.talletia.backup.view_blueBG.ClearDataActivity;

class ClearDataClickListener implements View.OnClickListener {
    /**
     * The context is read from the owner at click time, so the owning StorageElement must have had
     * setContext called by then.
     */
    final StorageElement owner;

    ClearDataClickListener(StorageElement se) {
        owner = se;
    }

    // 点击清除存储：SD卡可用时打开清除数据界面，否则提示无SD卡
    @Override
    public void onClick(View v) {
        if (BackupCommonUtils.isSdcardReady(owner.context)) {
            Intent intent = new Intent();
            intent.setClass(owner.context, ClearDataActivity.class);
            owner.context.startActivity(intent);
        } else {
            Logger.log("handlerRestoreDataClick,No SDcard");
            Toast.makeText(owner.context, R.string.NoCardTitle, Toast.LENGTH_SHORT).show();
        }
    }
}
