package org.zx.sso;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
	/**
     * Create Key
     *
     * @param raw
     * @return Key
     */
	public static Key createKey(byte[] raw) {
		return new SecretKeySpec(raw, "AES");
	}
	
	/**
	  * encrypt
	  * @param source
	  * @param key
	  * @return byte[] // encrypted result
	  */
	public static byte[] encrypt(byte[] source, Key key) throws InvalidKeyException, NoSuchAlgorithmException,
                                                                BadPaddingException, IllegalBlockSizeException,
                                                                NoSuchPaddingException {
		return encrypt4Aes(source, key, "AES/ECB/PKCS5Padding");
	}
	
	/**
	  * 加密,可选模式
	  * @param source
	  * @param key
	  * @param AesMode example "AES/ECB/PKCS5Padding"
	  * @return byte[],返回加密后的副本
	  */
	public static byte[] encrypt4Aes(byte[] source, Key key, String AesMode) throws InvalidKeyException, NoSuchAlgorithmException,
                                                                                     BadPaddingException, IllegalBlockSizeException,
                                                                                     NoSuchPaddingException {
		Cipher objCipher = Cipher.getInstance(AesMode);
		objCipher.init(Cipher.ENCRYPT_MODE, key);
		return objCipher.doFinal(source);
	}

	
	/**
	  * 解密
	  * @param encrypted
	  * @param key
	  * @return byte[] the result after decrypted
	  * @throws InvalidKeyException
	  * @throws NoSuchAlgorithmException
	  * @throws BadPaddingException
	  * @throws IllegalBlockSizeException
	  * @throws NoSuchPaddingException
	  */
	public static byte[] decrypt(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException,
                                                                    BadPaddingException, IllegalBlockSizeException,
                                                                    NoSuchPaddingException {
		return decrypt4Aes(encrypted, key, "AES/ECB/PKCS5Padding");
	}

	/**
	  * 解密,可选模式
	  * @param encrypted
	  * @param key
	  * @param AesMode example "AES/ECB/PKCS5Padding"
	  * @return byte[] the result after decrypted
	  * @throws InvalidKeyException
	  * @throws NoSuchAlgorithmException
	  * @throws BadPaddingException
	  * @throws IllegalBlockSizeException
	  * @throws NoSuchPaddingException
	  */
	public static byte[] decrypt4Aes(byte[] encrypted, Key key, String AesMode) throws InvalidKeyException, NoSuchAlgorithmException,
                                                                                       BadPaddingException, IllegalBlockSizeException,
                                                                                       NoSuchPaddingException {
		Cipher objCipher = Cipher.getInstance(AesMode);
		objCipher.init(Cipher.DECRYPT_MODE, key);
		return objCipher.doFinal(encrypted);
	}
	
}
