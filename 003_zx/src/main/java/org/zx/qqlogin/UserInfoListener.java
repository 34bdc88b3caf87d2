/*
 * Handles the SDK's reply to the profile request made by fetchSinaUsersInfo.
 */
package org.zx.qqlogin;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.R;

 class UserInfoListener implements com.weibo.sdk.android.net.g {
		final  SinaAccountManager owner;

		UserInfoListener(SinaAccountManager host) {
			owner = host;
		}

		@Override
		public void a(com.weibo.sdk.android.i arg0) {
			arg0.printStackTrace();
			Toast.makeText(owner.activity, owner.activity.getString(R.string.dialog_connect_sina_fail), Toast.LENGTH_LONG).show();
		}

		@Override
		public void a(String arg0) {
			// The raw reply is stored before parsing, so fetchSinaUsersInfo can return it even
			// when parsing fails.
			owner.userInfoJson = arg0;
			System.out.println("DBG:getUsers-onComplete-");
			try {
				JSONObject userJson = new JSONObject(arg0);
				if (userJson != null) {
					owner.user.setNickname(userJson.getString("screen_name"));
					owner.user.setImageUrl(userJson.getString("profile_image_url"));
					System.out.println("DBG:---nickname="
							+ owner.user.getNickname() + ",imgurl="
							+ owner.user.getImageUrl());
					// Only a reply holding both screen_name and profile_image_url reaches the bind
					// check; getString throws for a missing key, and the catch shows a toast
					// instead.
					owner.checkAccountBindStatus();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(owner.activity, owner.activity.getString(R.string.dialog_connect_sina_fail), Toast.LENGTH_LONG).show();
			}
		}

	}
