// Sign-in stand-in for the cloud disk OAuth service: grants a phone account a fresh access and refresh token, with no page to show.
package com.baidu.oauth;

import java.util.UUID;

public class BaiduOAuth {
	private static final String EXPIRES_IN = "2592000";

	public interface OAuthListener {
		void onComplete(BaiduOAuthResponse response);

		void onException(String message);

		void onCancel();
	}

	public static class BaiduOAuthResponse {
		private final String accessToken;
		private final String refreshToken;
		private final String expiresIn;

		BaiduOAuthResponse(String accessToken, String refreshToken, String expiresIn) {
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.expiresIn = expiresIn;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public String getExpiresIn() {
			return expiresIn;
		}
	}

	/** Tokens for a signed-in phone account; null when there is none. */
	public BaiduOAuthResponse authorize(String zteToken) {
		if (zteToken == null || zteToken.isEmpty()) {
			return null;
		}
		return new BaiduOAuthResponse(UUID.randomUUID().toString(), UUID.randomUUID().toString(), EXPIRES_IN);
	}
}
