/*
 * Click handler that dismisses the dialog, extracts the auth APK, makes it world-readable with
 * chmod 644 and then opens it with an ACTION_VIEW intent of the package-archive MIME type.
 */
package com.talletia.backup.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talletia.backup.common.view.DialogHelper;

import java.io.File;

final class OpenApkClickListener implements View.OnClickListener {
    final DialogHelper dialog;
    final Context  context;
    OpenApkClickListener(DialogHelper dialog, Context context){
        this.dialog = dialog;
        this.context =  context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BackupCommonUtils.extractAuthApk();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // The path is fixed under the app's own files directory and must match where
            // extractAuthApk writes the file.
            String command = "chmod 644 " + "/data/data/com.talletia.backup.mmi/files/" + "authcomp.apk";
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.setDataAndType(Uri.fromFile(new File("/data/data/com.talletia.backup.mmi/files/" + "authcomp.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
