/*
 * Calls addSinaDefaultBind with the owner's Sina user and invoker off the UI thread; a result of 0
 * completes the login through the owner, and any other result shows a failure dialog.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;

import org.zx.AuthComp.R;

@SuppressLint("NewApi")
class BindTask extends AsyncTask<Void, Void, Integer> {

	final SinaAccountManager owner;

		BindTask(SinaAccountManager host) {
			owner = host;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Stays 1 when there is no user or the call throws, which leads to the error dialog.
			int result = 1;
			try {
				if (owner.user != null) {
					result = owner.authManager.addSinaDefaultBind(owner.user,
							owner.invoker);
				}
			} catch (Exception e) {
				System.out.println("bindWithoutACMEAccount service Exception="
						+ e.toString());
			}
			System.out.println("end bindWithoutACMEAccount service result="
					+ result);
			return result;
		}

		private void showErrorDialog() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(owner.activity);
			dialog.setTitle(R.string.task_default_fail);
			dialog.setPositiveButton(R.string.comm_confirm,
					new CancelClickListener(this));
			dialog.create().show();
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (result.intValue() == 0) {
				if (owner.fromSettings) {
					owner.finishWithAccount(result);
				} else {
					owner.onLoginSucceeded(result);
				}
			} else {
				showErrorDialog();
			}
			// Clearing the reference lets bindWithoutCloudAccount create a fresh task, as an
			// AsyncTask can run only once.
			owner.bindTask = null;
		}
	}
