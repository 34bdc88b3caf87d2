/*
 * Receives the outcome of the SDK authorization started by authorize. On completion it copies the
 * token fields and uid from the result bundle into the owner's user, builds owner.weiboSession
 * from the access token and expiry, and requests the profile only when that object's a() returns
 * true; otherwise the flow stops there. Cancellation only logs, and the two error callbacks show a
 * connection-failure toast.
 */
package org.zx.qqlogin;

import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.a_2;

import org.zx.AuthComp.R;

class SinaAuthListener implements com.weibo.sdk.android.d {
		final SinaAccountManager owner;

		SinaAuthListener(SinaAccountManager host) {
			owner = host;
		}

		@Override
		public void a(Bundle values) {
			System.out.println("DBG:authorize onComplete");
			// 从 Bundle 中解析 Token
			owner.user.setAccessToken(values.getString("access_token"));
			owner.user.setExpiresIn(values.getString("expires_in"));
			owner.user.setRefreshToken(values.getString("refresh_token"));
			owner.user.setUid(values.getString("uid"));
			System.out.println("DBG:authorized uid=" + owner.user.getUid());
			owner.weiboSession = new a_2(owner.user
					.getAccessToken(), owner.user.getExpiresIn());
			if (owner.weiboSession.a()) {
				owner.fetchSinaUsersInfo();
			}
		}

		
		// 操作中止
		@Override
		public void a() {
			System.out.println("DBG:Auth cancel");
		}


		@Override
		public void a(com.weibo.sdk.android.h arg0) {
			System.out.println("DBG:Auth WeiboDialogError");
			Toast.makeText(owner.activity, owner.activity.getString(R.string.dialog_connect_sina_fail), Toast.LENGTH_SHORT).show();
			arg0.printStackTrace();
		}

	
		@Override
		public void a(com.weibo.sdk.android.i arg0) {
			System.out.println("Auth WeiboException");
			Toast.makeText(owner.activity, owner.activity.getString(R.string.dialog_connect_sina_fail), Toast.LENGTH_LONG).show();
			arg0.printStackTrace();
		}

	}
