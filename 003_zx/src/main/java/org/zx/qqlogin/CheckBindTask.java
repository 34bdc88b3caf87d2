/*
 * Asks AuthApiClient off the UI thread whether the Sina user is bound, passing the Sina uid and
 * the uid read from the current cloud user's JSON, then routes the status back to the owner.
 */
package org.zx.qqlogin;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import org.zx.sso.UserJson;

@SuppressLint("NewApi")
class CheckBindTask extends AsyncTask<Void, Void, Integer> {

		final SinaAccountManager owner;

		CheckBindTask(SinaAccountManager host) {
			owner = host;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays 1 if the call throws; handleBindResult then treats 1 like any other failure
			// status and shows it.
			int result = 1;
			try {
				result = owner.authManager.checkSinaBound(
						owner.user.getUid(),
						String.valueOf(UserJson.getUid(owner.authManager
								.getCurrentUser())));

			} catch (Exception e) {
				System.out.println("checkAccountBindStatusTask Exception="
						+ e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			System.out.println("checkAccountBindStatusTask -onPostExecute-result="
							+ result);

			// 13: the Sina account is not bound yet
			if (result.intValue() == 13) {
				owner.doBindCloudAccount(result);
			} else {
				owner.handleBindResult(result);
			}
			owner.checkBindTask = null;
		}
	}
