/*
 * Handles the modify_info_3rdlogin button of a ModifyInfo3rdLoginActivity. It reads and trims the
 * email, phone and password fields and validates them. It then either reports a non-zero code
 * through handleLoginResult or shows a progress dialog and starts a ModifyInfo3rdLoginTask. Clicks
 * from any other view are ignored.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.view.View;

import org.zx.AuthComp.R;

@SuppressLint("NewApi")
class ModifyInfo3rdLoginClickListener implements View.OnClickListener {

    final ModifyInfo3rdLoginActivity activity;

    ModifyInfo3rdLoginClickListener(ModifyInfo3rdLoginActivity m3LoginActivity) {
        this.activity = m3LoginActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_info_3rdlogin:
                System.out.println("R.id.modify_info_3rdlogin");
                String email = this.activity.emailEdit.getText().toString().trim();
                String phone = this.activity.phoneEdit.getText().toString().trim();
                String passwd = this.activity.passwordEdit.getText().toString().trim();

                // Zero means all three inputs passed validation; any other value is an error code
                // passed straight to handleLoginResult.
                int result = this.activity.validateInputs(email, phone, passwd);

                if (result != 0) {
                    this.activity.handleLoginResult(result);
                } else if (activity.task == null) {
                    activity.showProgress(activity.getString(R.string.activity_modifyinfo_title),
                            activity.getString(R.string.comm_waiting));
                    activity.task = new ModifyInfo3rdLoginTask(activity);
                    // Passes the activity's fields rather than the strings read above. The task
                    // reads them by position: uid, phone, email, password, ext.
                    activity.task.execute(activity.uid, activity.phoneValue, activity.emailValue,
                            activity.newPassword, activity.exten);
                }
                break;
            default:
                break;
        }

    }
}
