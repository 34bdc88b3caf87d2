/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text made by Base642 with the same flags argument, 10, in both directions.
 * FeedbackClient uses encrypt to build its clientinfo value. Both directions derive the key from
 * the password's bytes through createDesKey, so text decrypts only with the password that
 * encrypted it. Strings become bytes and back with the platform default charset.
 */
package com.talletia.feedback.sdk;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * des加密解密工具类
 */
public class DesUtil {
	public final static String DES_ALGORITHM = "DES";
	public final static String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * Generates a random DES key with 56 effective bits and returns its 8 encoded bytes as Base64
	 * text.
	 */
	public static String   generateKey() throws NoSuchAlgorithmException {
		KeyGenerator keyGen = KeyGenerator.getInstance(DES_ALGORITHM);
		keyGen.init(56);
		SecretKey key = keyGen.generateKey();
		byte[] encodeBase64 = Base642.encode(key.getEncoded(), 10);
		return new String(encodeBase64); 
	}

	public static String encrypt(String test, String password) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key key = createDesKey(password.getBytes());
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE,key);
		// doFinal pads up to a multiple of 8 bytes: a 5-byte input gives 8 bytes of ciphertext,
		// and an 8-byte input gives 16 because a full padding block is added.
		byte[] bytes = cipher.doFinal(test.getBytes());
		byte[] encodeBase64 = Base642.encode(bytes,10);
		return new String(encodeBase64);
	}
	
	/**
	 * DESKeySpec reads only the first 8 bytes of the password, so a shorter password throws
	 * InvalidKeyException and any bytes past the eighth are ignored.
	 */
	private static Key createDesKey(byte[] data)throws InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException {
		DESKeySpec spec = new DESKeySpec(data);
		return SecretKeyFactory.getInstance(DES_ALGORITHM).generateSecret(spec);
	}
	
	/**
	 * Round-trip sample that prints a string, its encrypted form and the decrypted result.
	 */
	public static void demo(String[] args) throws InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
		String str = "岂向苍天";
		System.out.println("原文: " + str);
		String key = "DES_KEY_PLACEHOLDER"; // DES算法要求密钥长度是64位,即8个字节
		System.out.println("密钥: DES_KEY_PLACEHOLDER size=" +key.getBytes().length);
		String encryptData = encrypt(str, key);

		System.out.println("加密: " + encryptData);
		String decryptData = decrypt(encryptData, key);
		System.out.println("解密: " + decryptData);

	}
	public static String decrypt(String dectryString, String password) throws InvalidKeyException,
				NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
					IllegalBlockSizeException, NoSuchPaddingException {
				Key key = createDesKey(password.getBytes());
				
				Cipher cipher = Cipher.getInstance(TRANSFORMATION);
				cipher.init(Cipher.DECRYPT_MODE,key);
				// Decoding must use the same Base64 flags as encrypt. With a wrong key, doFinal
				// typically fails its padding check and throws.
				byte[] encrypt = Base642.decode(dectryString,10);
				byte[] result = cipher.doFinal(encrypt);
				return new String(result); 
			}
}
