/*
 * Handles the cancel button of the dialog from InstallHelper.showInstallDialog: declining the
 * install still opens the feedback web page through FeedbackClient.openWebPage.
 */
package com.talletia.feedback.sdk;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {

    private final FeedbackClient owner;

    InstallCancelListener(FeedbackClient feedbackClient) {
        super();
        this.owner = feedbackClient;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.openWebPage();
    }
}
