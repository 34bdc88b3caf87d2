/*
 * Static helpers that read and write one private SharedPreferences file named "lock". The file
 * holds the unlock pattern string in plain form, a numeric password stored AES-encrypted, that
 * password's plain-text prompt, and an on/off flag for the numeric lock. Every setter commits
 * synchronously, and clearLockKey removes every entry in the file, not only the pattern. Getters
 * return null when a string is not stored, and the flag reads false when it is not stored.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.backup.cloudbackup.codec.AES;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.detections.DetectionsMgr;

public class LockPreferences
{
    private static final String LOCK = "lock";
    private static final String LOCK_KEY = "lock_key";
    private static final String NUMBERRIC_LOCK_KEY = "numberic_lock_key";
    private static final String NUMBERRIC_LOCK_PROMPT = "numberic_lock_prompt";
    
    private static final String NUMBERRIC_LOCK_OPEN = "numberic_lock_open";
    
    /**
     * setNumbericLockKey encrypts with this constant and getNumbericLockKey decrypts with the same
     * one, so both directions must use the same value.
     */
    private static final String ENCRYPT_KEY = "ENCRYPT_KEY_HERE";
    
    /**
     * 获取数字密码功能开关
     * @param context: Context
     * @return true: 开启数字密码，false: 关闭数字密码
     */
    public static boolean isNumbericLockOpen(Context context)
    {
    	boolean open = false;
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
    	// Defaults to false, so the numeric lock counts as off until it is explicitly switched on.
    	open = setting.getBoolean(NUMBERRIC_LOCK_OPEN, false);
    	return open;
    }
    
    /**
     * 设置数字密码功能开关
     * @param context: Context
     * @param open: true表示设置为开启，false: 关闭
     */
    public static void setNumbericLockOpen(Context context, boolean open)
    {
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(NUMBERRIC_LOCK_OPEN, open);
		// commit writes synchronously and returns whether it succeeded; the result is not checked
		// here.
		editor.commit();
		
		// Any change to the flag, on or off, asks the detections manager to detect again.
		DetectionsMgr.getInstance().setNeedReDetect(true);
		// Only switching the lock on is reported to usage statistics.
		if (open)
		{
			//计入统计信息
			InfoMgr.reportUseFunction(UseFunction.PATTERN_PASSWORD_SUCCESS);
		}
    }
    
    /**
     * 获取数字密码，密码以AES加密保存
     * @param context: Context
     */
    public static String getNumbericLockKey(Context context)
    {
    	String pwd = null;
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
    	pwd = setting.getString(NUMBERRIC_LOCK_KEY, null);
    	
    	// When nothing is stored, null is returned without calling decrypt.
    	if (pwd != null)
    	{
    		pwd = AES.decrypt(pwd, ENCRYPT_KEY);
    	}
    	
    	return pwd;
    }
    
    public static void setNumbericLockKey(Context context, String pwd)
    {
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = setting.edit();
    	
    	// Only the encrypted form is written, so the raw preference value is ciphertext.
    	String encryptedPwd = AES.encrypt(pwd, ENCRYPT_KEY);
    	
    	editor.putString(NUMBERRIC_LOCK_KEY, encryptedPwd);
    	editor.commit();
    }
    
    /**
     * 获取数字密码提示问题
     * @param context
     */
    public static String getNumbericPrompt(Context context)
    {
    	String prompt = null;
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
    	prompt = setting.getString(NUMBERRIC_LOCK_PROMPT, null);
    	
    	return prompt;
    }
    
    /**
     * 设置数字密码提示问题，明文保存
     * @param context
     * @param prompt
     */
    public static void setNumbericPrompt(Context context, String prompt)
    {
    	SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = setting.edit();
    	
    	// Unlike the password, the prompt is stored exactly as given.
    	editor.putString(NUMBERRIC_LOCK_PROMPT, prompt);
    	editor.commit();
    }
    
    public static String getLockKey(Context context)
    {
        String lockPattenString = null;
        SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
        // A null result means no pattern is set, and LockActivity skips the unlock check in that
        // case.
        lockPattenString = setting.getString(LOCK_KEY, null);
        return lockPattenString;
    }
    
    public static void setLockKey(Context context, String key)
    {
        SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // The key is the string produced by LockPatternView.patternToString in LockSetupActivity.
        editor.putString(LOCK_KEY, key);
        editor.commit();
    }
    
    public static void clearLockKey(Context context)
    {
        SharedPreferences setting = context.getSharedPreferences(LOCK, Context.MODE_PRIVATE);
        // clear() removes every key in the "lock" file, so the numeric password, prompt and open
        // flag are lost along with the pattern.
        setting.edit().clear().commit();
    }
}
