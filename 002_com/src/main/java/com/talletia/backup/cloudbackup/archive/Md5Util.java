/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex, one group per byte,
 * with no separator.
 */
package com.talletia.backup.cloudbackup.archive;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final String LOG_TAG = "Md5Util";
	
	/**
	 * Masking with 0xff makes -1 become "ff". No zero padding is added, so 0x0a gives "a".
	 */
	private static String joinHex(byte[] digest, String delemiter){
		final StringBuilder builder = new StringBuilder();		
		for(byte b:digest){
			final String str = Integer.toHexString(b & 0xff);			
			builder.append(str).append(delemiter);
		}		
		return builder.toString();		
	}

	public static String md5Hex(final byte[] dataBuffer){		
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(dataBuffer);
			return joinHex(digest.digest(), "");
		} catch (NoSuchAlgorithmException e) {		
			Log.v(LOG_TAG, "" + e);
			throw new RuntimeException(e);
		}	
	}
}
