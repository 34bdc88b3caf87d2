/*
 * Shows storage warnings: a confirm dialog for lack of SD space, a fallback dialog when the
 * confirm button's activity launch fails, and a short toast when no card is present. The dialogs
 * are built by DialogConfirm, and this class only attaches their button listeners.
 */
package com.talletia.backup.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talletia.backup.common.view.DialogConfirm;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo;

public class BackupDialog {
	/**
	 * When m_bHoldEvent is true the confirm button does nothing here, and the cancel button is the
	 * only one this code wires to dismiss.
	 */
	public static void showNoSpaceSelection(final Context context, final boolean m_bHoldEvent) {
        final DialogConfirm dialog = new DialogConfirm(context, R.layout.dialog_custom,
                context.getString(R.string.NoSpace),
                context.getString(R.string.NoSpaceConfirm), true,
                false);

        dialog.getDialogLayout().findViewById(R.id.btn_dialog_cancle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        if (!m_bHoldEvent) {
                            Intent intent = new Intent();

                            // The explicit target component depends on the platform check, and
                            // both targets are launched with ACTION_RUN.
                            if (VersionInfo.getInstance().isSprdPlatform()) {
                                intent
                                        .setComponent(new ComponentName(
                                                "com.estrongs.android.pop",
                                                "com.estrongs.android.pop.view.FileExplorerActivity"));
                            } else {
                                intent.setComponent(new ComponentName("talletia.com.cn.filer",
                                        "talletia.com.cn.filer.FilerActivity"));
                            }

                            // If the target activity is not installed, startActivity throws, and
                            // the fallback dialog asking the user to clear the card by hand is
                            // shown instead.
                            try {
                                intent.setAction(Intent.ACTION_RUN);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                jumpDialog(context);
                            }
                        }
                    }
                });

    }

    /**
     * Its confirm button only dismisses it and launches nothing.
     */
    private static void jumpDialog(final Context context) {
        final DialogConfirm dialog = new DialogConfirm(context, R.layout.dialog_custom,
                context.getString(R.string.manulClearSDReason),
                context.getString(R.string.manulClearSD), true,
                true);

        dialog.getDialogLayout().findViewById(R.id.btn_dialog_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
    /**
     * Reports a missing card with the NoCardTitle text as a short toast rather than a dialog.
     */
    public static void showNocardAlertDialog(Context context) {
	    Toast.makeText(context, R.string.NoCardTitle,
	            Toast.LENGTH_SHORT).show();
	}
}
