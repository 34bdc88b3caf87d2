/*
 * Serializable holder for a Sina user's uid, nickname, tokens, expiry and profile image URL.
 * Values arrive either one at a time through the setters, as the login listeners use them, or all
 * at once from a JSON string through the parsing constructor.
 */
package org.zx.qqlogin;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaUserInfo implements Serializable{

	private String uid = null;
	private String nickname = null;
	private String accessToken = null;
	private String refreshToken = null;
	private String imageUrl = null;
	private String expiresIn = null;
	
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) { 
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public SinaUserInfo(String userInfo) {
		
		// Null input leaves every field null; text that is not valid JSON also leaves all null,
		// because the constructor returns before reading any key.
		if(userInfo != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Each key is read in its own try, so a missing key is logged and leaves only that
			// field null while the rest are still read.
			try {
				uid = (String) json.get("sina_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				expiresIn = (String) json.get("sina_expr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				accessToken = (String) json.get("sina_acctkn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				nickname = (String) json.get("sina_nick");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				refreshToken = (String) json.get("sina_rfhtkn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imageUrl = (String) json.get("sina_imgurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public SinaUserInfo() {
		uid = null;
		nickname =null;
		accessToken =null;
		refreshToken =null;
		imageUrl =null;
		expiresIn =null;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
