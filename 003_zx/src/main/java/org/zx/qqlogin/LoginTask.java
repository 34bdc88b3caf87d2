/*
 * Tries to log in with the Sina uid off the UI thread and routes the status: an unbound user moves
 * on to binding, success finishes the login, and other codes go to handleBindResult for display.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

@SuppressLint("NewApi")
class LoginTask extends AsyncTask<Void, Void, Integer> {
		final SinaAccountManager owner;
		LoginTask(SinaAccountManager host) {
			owner = host;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// An exception leaves 1, which falls through to handleBindResult.
			int result = 1;
			try {
				result = owner.authManager.loginBySina(owner.user.getUid());
			} catch (Exception e) {
				System.out.println("loginbySinaAccountTask Exception=" + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			System.out.println("loginbySinaAccountTask -onPostExecute-result=" + result);
			// 20: no account bound to this Sina user, 0: success
			if (result.intValue() == 20) {
				owner.doBindCloudAccount(result);
			} else if (result.intValue() == 0) {
				if (owner.progressDialog != null) {
					owner.progressDialog.dismiss();
				}
				// finishWithAccount also sets the authenticator result for AccountManager;
				// onLoginSucceeded does not.
				if (owner.fromSettings) {
					owner.finishWithAccount(result);
				} else {
					owner.onLoginSucceeded(result);
				}
			} else {
				System.out.println("loginbySinaAccountTask call toastHandle");
				owner.handleBindResult(result);
			}
			owner.loginTask = null;
		}

	}
