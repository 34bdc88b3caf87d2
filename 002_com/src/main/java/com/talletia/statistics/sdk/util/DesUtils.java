package com.talletia.statistics.sdk.util;

import com.talletia.feedback.sdk.DesUtil;

/**
 * DES with one key, for the records that the statistics SDK keeps in its preferences; the cipher
 * work is DesUtil's.
 */
public class DesUtils {
	private final String key;

	public DesUtils(String key) {
		this.key = key;
	}

	public String decrypt(String text) throws Exception {
		return DesUtil.decrypt(text, key);
	}
}
