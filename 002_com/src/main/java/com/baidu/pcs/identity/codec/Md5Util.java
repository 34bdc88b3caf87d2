/*
 * Computes MD5 digests of strings or byte arrays with MessageDigest and formats them as uppercase
 * hex. Errors are printed and reported as a null digest instead of being thrown.
 */
package com.baidu.pcs.identity.codec;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final public class Md5Util {

    static public byte[] md5Utf8(String str) {
        return md5(str, "UTF-8");
    }

    static public byte[] md5(String str, String charset) {
        byte[] digest = null;
        // Null or empty input gives a null digest, not the hash of an empty string.
        if (!TextUtils.isEmpty(str)) {
            try {
                byte[] data = str.getBytes(charset);
                digest = md5Bytes(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return digest;
    }

    static public byte[] md5Bytes(byte[] data) {
        byte[] digest = null;
        try {
            // A new digest object is taken on every call, so calls share no state.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    static public final String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte aByte : bytes) {
            // Each byte becomes two uppercase hex digits; for example 0x0A gives "A", padded to
            // "0A", so a 16-byte MD5 yields 32 characters.
            String hex = Integer.toHexString(0xFF & aByte).toUpperCase();
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
