/*
 * Keeps one user's token, profile JSON and SIM id in the cookies table, AES-encrypted with a key
 * built from the device id, and ties that record to an Android account. The constructor reads
 * device details, builds the key, then runs initAccount, which either syncs an account or clears
 * both the record and the accounts. Each save method reads the current uid, encrypts its values,
 * then updates the existing row or inserts a new one. The getters decrypt one column of the first
 * row.
 */
package org.zx.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.Key;
import java.util.StringTokenizer;

import org.zx.AuthComp.TokenValidator;
import org.zx.authenticator4android.AccountHelper;

public class SsoManager {
	private DbHelper dbHelper;
	private Context context;
	private String deviceId = null;
	private String handsetModel = null;
	private String appVersion = null;
	private String TAG = "ZXSSOManager";
	private String imsi = null;
	/**
	 * Set once in the constructor and used for every encrypt and decrypt, so a different device id
	 * gives a different key for the same stored bytes.
	 */
	private Key aesKey ;

	public SsoManager(Context con){

		dbHelper = DbHelper.getInstance(con);
		this.context = con;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// the key is derived from a padded copy; the field keeps the raw device id
		String keySeed = deviceId;
		// Without a device id, a fixed 24-character seed is used instead.
		if (keySeed==null) {
			keySeed = "123456789012345678901234";			
		}else{
			// Pads the seed with '0' up to 24 characters, which gives a 24-byte AES-192 key; a
			// 15-digit id gains 9 zeros. An id of 24 or more characters is left as it is.
			int left = 24 - keySeed.length();
			while (left>0) {
				keySeed+="0";
				left--;
			}
		}
		aesKey = AesUtil.createKey(keySeed.getBytes());
		imsi = tm.getSubscriberId();
		// The fallback gives the SIM check in initAccount a stable value, so a record saved with
		// no subscriber id still matches later when there is still none.
		if (imsi==null) {
			imsi = "UnknowSim";
		}
		handsetModel = getDeviceModel();
		if (handsetModel==null) {
			handsetModel = "UnknowHandset";
		}
		// appVersion stays null when the package lookup fails.
		try {
			appVersion = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, "ZXSSOManager e="+e.toString());
			e.printStackTrace();
		}
		// Must come last, because initAccount decrypts with aesKey and compares against imsi, and
		// both are set above.
		initAccount();
	}
	
	/**
	 * Reads the ro.product.model system property by reflection on SystemProperties. Any failure is
	 * logged and returns null, which the constructor then replaces.
	 */
	private String getDeviceModel(){

		String ret = null;
		try {
			Class<?> cls  = Class.forName("android.os.SystemProperties");
			Object hider = cls.newInstance();
			Method m = cls.getDeclaredMethod("get", new Class[]{String.class,String.class});
			m.setAccessible(true);
			ret = (String)m.invoke(hider, new Object[]{"ro.product.model","UnkownHandset"});
			Log.i(TAG, "getDeviceModel ="+ret);
		} catch (Exception e) {
			Log.e(TAG, "getDeviceModel e="+e.toString());
			e.printStackTrace();
		}
		return ret;
	
	}

	/**
	 * Chooses the account name from the stored user JSON, preferring mobile, then email, then
	 * nickname. It adds an Android account with the stored token only when no account of that name
	 * is found or the lookup threw.
	 */
	private void syncAccount(){
		
		String userjson = getUser();
		String nm = UserJson.getNickname(userjson);
		String email = UserJson.getEmail(userjson);
		String phone = UserJson.getMobile(userjson);
		if (phone!=null) {
			nm = phone;
		}else if(email!=null) {
			nm= email;
		}
		
		Account ac = null;
		AccountManager am = AccountManager.get(context);
		
		try {
			ac = AccountHelper.getAccountByName(am,nm);
		} catch (Exception e) {
			System.out.println("syncupWithAndroidAccount getAccountByName throws: " + e);
		}
		if(ac == null)
		{
			System.out.println("add account to Android, nm:" + nm);
			String acToken = getToken();
			AccountHelper.addAccount(acToken, nm, context, null);
		}
	}

	private void clearAccount(){
		AccountManager am = AccountManager.get(context);
		AccountHelper.clearAccounts(am);
		deleteUser();
	}
	
	/**
	 * Returns the uid of the first cookies row, or 0 when the table is empty. The save methods
	 * treat 0 or less as no row, so they insert only then and otherwise update that row.
	 */
	private int queryCurrentUid(){
		int ret = 0;
		Cursor cursor = dbHelper.queryCookies();
		if (cursor.getCount() !=0) {
			cursor.moveToFirst();
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * StringTokenizer treats each '$' as a delimiter and merges runs of them, so the third field
	 * is parsed: "a$$b$$123$$x" gives 123. With fewer than three fields, or a non-numeric third
	 * field, it throws.
	 */
	public int parseUid(String token){
		
		int uid=0;
		
		StringTokenizer st = new StringTokenizer(token, "$$");

	    for (int i = 0; i < 2; i++){
	        st.nextToken(); 
	    } 
	       
	    uid = Integer.parseInt(st.nextToken());
	    
	    return uid;
	}
	
	public Context getContext(){
		return context;
	}
	
	public void saveUser(int uid, String mobile, String email, String nickname, String exten, int balance)
	{
		
		try {
			String user = getUser();		
			String userData = UserJson.buildUserJson(user, uid, mobile, email, nickname, exten, balance);
			System.out.println("updateUser uid="+uid);
			byte[] encryptuserbyte = null;
			byte[] encryptsimbyte = null;
			int curuid = queryCurrentUid();
			encryptuserbyte = AesUtil.encrypt(userData.getBytes(), aesKey);
			encryptsimbyte = AesUtil.encrypt(imsi.getBytes(), aesKey);
			// Updates pass null for sim, so only an insert writes that column and the SIM saved
			// with the first record is kept.
			if (curuid>0) {
				dbHelper.updateCookie(curuid, uid, null, encryptuserbyte, null);
			}else {
				dbHelper.insertCookie(uid, null, encryptuserbyte, encryptsimbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveUser e="+e.toString());
			e.printStackTrace();
		}
		
	}

	public void saveAll(String token, String userData)
	{
		try {
			int uid = parseUid(token);
			int curuid = queryCurrentUid();
			byte[] encrypttokenbyte = null;
			byte[] encryptuserbyte = null;
			byte[] encryptsimbyte = null;
			encrypttokenbyte = AesUtil.encrypt(token.getBytes(), aesKey);
			encryptuserbyte = AesUtil.encrypt(userData.getBytes(), aesKey);
			encryptsimbyte = AesUtil.encrypt(imsi.getBytes(), aesKey);
			if (curuid>0) {
				dbHelper.updateCookie(curuid, uid, encrypttokenbyte, encryptuserbyte, null);
			}else {
				dbHelper.insertCookie(uid, encrypttokenbyte, encryptuserbyte, encryptsimbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveAll e="+e.toString());
			e.printStackTrace();
		}
	}
	
	public void saveBaiduUser(String token, String baiduToken, String baiduDate){
		
		try {
			String user = getUser();		
			// Needs a stored user record. Without one, addBaiduToken returns null, getBytes
			// throws, and the catch leaves the table unchanged.
			String userData = UserJson.addBaiduToken(user, baiduToken, baiduDate);
			int uid = parseUid(token);
			byte[] encryptuserbyte = null;
			byte[] encryptsimbyte = null;
			int curuid = queryCurrentUid();
			encryptuserbyte = AesUtil.encrypt(userData.getBytes(), aesKey);
			encryptsimbyte = AesUtil.encrypt(imsi.getBytes(), aesKey);
			if (curuid>0) {
				dbHelper.updateCookie(curuid, uid, null, encryptuserbyte, null);
			}else {
				dbHelper.insertCookie(uid, null, encryptuserbyte, encryptsimbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveUser e="+e.toString());
			e.printStackTrace();
		}
			
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	public void saveToken(String token){
		
		try {
			int uid = parseUid(token);
			int curuid = queryCurrentUid();
			byte[] encrypttokenbyte = null;
			byte[] encryptsimbyte = null;
			encrypttokenbyte = AesUtil.encrypt(token.getBytes(), aesKey);
			encryptsimbyte = AesUtil.encrypt(imsi.getBytes(), aesKey);
			if (curuid>0) {
				dbHelper.updateCookie(curuid, uid, encrypttokenbyte, null, null);
			}else {
				dbHelper.insertCookie(uid, encrypttokenbyte, null, encryptsimbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveToken e="+e.toString());
			e.printStackTrace();
		}
		
	}
	
	public int getUidFromJson(String json){
		int uid = 0;
		uid = UserJson.getUid(json);
		return uid;
	}
	
	public String getHandsetModel(){
		return handsetModel;
	}
	
	public String getAppVersion(){
		return appVersion;
	}
	
	public void saveUserData(String userjson)
	{

		try {
			// A JSON without a readable uid gives 0, and that 0 is written as the row's uid.
			int uid = getUidFromJson(userjson);
			int curuid = queryCurrentUid();
			byte[] encryptuserbyte = null;
			byte[] encryptsimbyte = null;
			encryptuserbyte = AesUtil.encrypt(userjson.getBytes(), aesKey);
			encryptsimbyte = AesUtil.encrypt(imsi.getBytes(), aesKey);
			if (curuid>0) {
				dbHelper.updateCookie(curuid, uid, null, encryptuserbyte, null);
			}else {
				dbHelper.insertCookie(uid, null, encryptuserbyte, encryptsimbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveUser e="+e.toString());
			e.printStackTrace();
		}
		
	}

	/**
	 * Clears the accounts and the record when the stored token is missing or fails TokenValidator,
	 * or when the stored SIM differs from the current one. A missing stored SIM counts as a match.
	 */
	@SuppressLint("NewApi")
	public void initAccount(){

		String acToken = getToken();
		if (acToken==null||!TokenValidator.isValidToken(acToken)) {
			clearAccount();
			return;
		}
		
		String sim = getSim();
		if (sim ==null||sim.equals(imsi)) {
			syncAccount();
		}else{
			clearAccount();
		}
	}

	/**
	 * Returns 0 when a row was deleted, and 1 when there was no row, nothing was deleted or an
	 * exception occurred.
	 */
	public int  deleteUser()
	{
		int ret =1;
		try {
			int curuid = queryCurrentUid();
			if (curuid>0) {
				ret = dbHelper.deleteCookie(curuid);
				if (ret>0) {
					ret = 0;
				}else {
					ret = 1;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "delete e="+e.toString());
			e.printStackTrace();
		}
		return ret;
	}

	public String getToken(){
		String token = null;
		Cursor cursor = null;
		byte[] tokenbyte = null;
		try {
			cursor = dbHelper.queryCookies();
			if (cursor.getCount() !=0) {
				cursor.moveToFirst();
				// Column 1 is token. A NULL token, as the user-only save methods insert, makes
				// decryption throw, and the catch returns null.
				tokenbyte = AesUtil.decrypt(cursor.getBlob(1), aesKey);
				token = new String(tokenbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "getToken e="+e.toString());
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return token;
	}

	public String getUser(){
		String user = null;
		Cursor cursor = null;
		byte[] userbyte = null;
		try {
			cursor = dbHelper.queryCookies();
			if (cursor.getCount() !=0) {
				cursor.moveToFirst();
				userbyte = AesUtil.decrypt(cursor.getBlob(2), aesKey);
				user = new String(userbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "getUser e="+e.toString());
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return user;
	}

	public String getSim(){
		String sim = null;
		Cursor cursor = null;
		byte[] simbyte = null;
		try {
			cursor = dbHelper.queryCookies();
			if (cursor.getCount() !=0) {
				cursor.moveToFirst();
				// Column 3 is the SIM id that was encrypted when the row was inserted.
				simbyte = AesUtil.decrypt(cursor.getBlob(3), aesKey);
				sim = new String(simbyte);
			}
		} catch (Exception e) {
			Log.e(TAG, "getUser e="+e.toString());
			e.printStackTrace();
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return sim;
	}

}
