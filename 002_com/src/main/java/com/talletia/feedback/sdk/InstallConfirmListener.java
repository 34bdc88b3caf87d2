/*
 * Dialog button handler that opens the copied APK file with the system package installer when the
 * user confirms.
 */
package com.talletia.feedback.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Confirms the install of the bundled feedback client: hands the copied APK to the package installer.
 */
class InstallConfirmListener implements DialogInterface.OnClickListener {
    private final String apkFile;
    private final Context context;

    InstallConfirmListener(String apkFile, Context context) {
        this.apkFile = apkFile;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when the context is not an activity, as starting an activity from any
        // other context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI with the package-archive MIME type makes the installer the one to handle
        // the intent.
        intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
