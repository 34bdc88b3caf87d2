package com.baidu.upload;

import com.baidu.pcs.identity.codec.Md5Util;

/**
 * Signature of a request string: the hex md5 of its UTF-8 bytes.
 */
class SignUtils {
	static String sign(String text) {
		return Md5Util.toHex(Md5Util.md5Utf8(text));
	}
}
