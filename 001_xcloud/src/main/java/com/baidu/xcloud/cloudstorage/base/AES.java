package com.baidu.xcloud.cloudstorage.base;

import com.baidu.pcs.identity.codec.Base64Codec;
import com.baidu.pcs.identity.codec.Md5Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the statistic values: the key is the MD5 of the key text, the result is Base64.
 */
class AES {
    static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Md5Util.md5Utf8(key), "AES"));
        return Base64Codec.encode(cipher.doFinal(text.getBytes("UTF-8")));
    }
}
