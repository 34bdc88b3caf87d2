/*
 * Reads and edits the user profile JSON string that SsoManager stores, parsing the whole string on
 * every call. The getters return null, or 0 for the uid, when the text does not parse or the key
 * is missing, instead of throwing.
 */
package org.zx.sso;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJson {
	
	private static UserJson instance = null;

	/**
	 * Android's getString coerces a number to text, so {"uid":42} reads as "42" and parses to 42.
	 * A null or malformed source gives 0.
	 */
	public static int getUid(String source){
		int uid = 0;
		try {
			JSONObject obj=new JSONObject(source);
			String uidstr=obj.getString("uid");
			uid=Integer.parseInt(uidstr);
		} catch (Exception e) {
			return 0;
		}
		return uid;
	}

	/**
	 * Starts from the existing JSON, or an empty object, and overwrites uid. A null field removes
	 * that key, so passing null clears a stored value rather than keeping it. A malformed source
	 * throws JSONException to the caller.
	 */
	public static String buildUserJson(String source, int uid, String mobile, String email, String nickname, String exten, int lastbalance) throws JSONException {
		JSONObject obj = null;
		String ret = null;
		if (source ==null) {
			obj=new JSONObject();
		}else{
			obj=new JSONObject(source);
		}
		obj.put("uid", uid);
			if (email!=null) {
				obj.put("email", email);
			}else {
				obj.remove("email");
			}
			if (mobile!=null) {
				obj.put("mobile", mobile);
			}else{
				obj.remove("mobile");
			}
			if (nickname!=null) {
				obj.put("nickname", nickname);
			}else{
				obj.remove("nickname");
			}
			if (exten!=null) {
				obj.put("exten", exten);
			}else{
				obj.remove("exten");
			}
		ret = obj.toString();
		return ret;
	}
	
	/**
	 * Adds or overwrites the two keys and keeps all others. It returns null when the source is
	 * null or is not JSON.
	 */
	public static String addBaiduToken(String source, String token, String date){
		String ret = null;
		try {
			JSONObject obj=new JSONObject(source);		
			obj.put("baidu_token", token);
			obj.put("baidu_expire", date);
			ret = obj.toString();
		} catch (Exception e) {
			return null;
		}
		return ret;
	}

	public static String getEmail(String source){
		String email = null;
		try {
			JSONObject obj=new JSONObject(source);
			email = obj.getString("email");
		} catch (Exception e) {
			return null;
		}
		return email;
	}

	public static String getMobile(String source){
		String mobile = null;
		try {
			JSONObject obj=new JSONObject(source);
			mobile = obj.getString("mobile");
		} catch (Exception e) {
			return null;
		}
		return mobile;
	}

	public static String getNickname(String source){
		String nickname = null;
		try {
			JSONObject obj=new JSONObject(source);
			nickname = obj.getString("nickname");
		} catch (Exception e) {
			return null;
		}
		return nickname;
	}

	public static String getExten(String source){
		String exten = null;
		try {
			JSONObject obj=new JSONObject(source);
			exten = obj.getString("exten");
		} catch (Exception e) {
			return null;
		}
		return exten;
	}

	/**
	 * exten holds a second JSON text as a string, so it is parsed again to read ext_sina. The
	 * result is null when exten is missing, is not JSON, or lacks that key.
	 */
	public static String getSinaExt(String source){
		String ext_sina = null;
		String exten = null;
		exten = getExten(source);
		if (exten !=null) {
			try {
				JSONObject exobj = new JSONObject(exten);
				ext_sina = exobj.getString("ext_sina");
			} catch (Exception e) {
				return null;
			}
		}
		return ext_sina;
	}

	public static String getTencentExt(String source){
		String ext_tx =null;
		String exten = null;
		exten = getExten(source);
		if (exten !=null) {
			try {
				JSONObject exobj = new JSONObject(exten);
				ext_tx = exobj.getString("ext_tencent");
			} catch (Exception e) {
				return ext_tx;
			}
		}
		return ext_tx;
	}

	public static String getImgUrl(String source){
		String imgurl =null;
		String exten = null;
		exten = getExten(source);
		if (exten !=null) {
			try {
				JSONObject exobj = new JSONObject(exten);
				imgurl = exobj.getString("ext_imgurl");
			} catch (Exception e) {
				return imgurl;
			}
		}
		return imgurl;
	}

}
