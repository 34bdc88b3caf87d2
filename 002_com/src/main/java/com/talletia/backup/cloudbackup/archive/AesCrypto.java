/*
 * Wraps javax.crypto AES ciphers for whole files and for short strings. The file methods build an
 * AES/ECB/PKCS5Padding cipher from raw key bytes or from a freshly generated key, and hand it to
 * processStream, which pushes the data through one cipher block at a time and finishes with
 * doFinal. The decrypt variants turn errors into a false result, while the encrypt variants throw
 * them. The string methods use AES/CBC/PKCS5Padding with a 16-character key, carry ciphertext as
 * Base64 without line wrapping, and return null on any failure.
 */
package com.talletia.backup.cloudbackup.archive;

import android.util.Base64;

import com.talletia.backup.common.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	private static final String AES_ALGORITHM = "AES";
	private static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * Only decryptString uses this charset, to turn its key into bytes.
	 */
	private static final String ASCII_CHARSET = "ASCII";
	private static final String EMPTY_STRING = "";

	/**
	 * Runs the UTF-8 bytes of in through cipher one block at a time and returns the output decoded
	 * as ISO-8859-1, so each output byte becomes one char. Full blocks go through update, and the
	 * leftover tail is passed to doFinal. Example with a 16-byte block and 35 input bytes: idx 0
	 * and 1 send bytes 0-15 and 16-31, then idx 2 finds 35 < 48 and leaves 3 bytes for doFinal.
	 */
	public static String processString(String in, final Cipher cipher)
			throws UnsupportedEncodingException, BadPaddingException,
			IllegalBlockSizeException, ShortBufferException {
		final StringBuffer sBuff = new StringBuffer();
		byte[] buff;
		byte[] decBuff;
		int noBytesRead = 0;
		final int blockSize = cipher.getBlockSize();
		final int outSize = cipher.getOutputSize(blockSize);
		buff = new byte[blockSize];
		decBuff = new byte[outSize];
		boolean bMore = true;
		while (bMore) {
			for (int idx = 0; bMore; idx++) {
				Logger.debug("in.getBytes().length * 8 = " + in.getBytes("utf-8").length * 8);
				if (in.getBytes("utf-8").length >= (idx + 1) * blockSize) {
					System.arraycopy(in.getBytes("utf-8"), idx * blockSize, buff, 0, blockSize);
					final int no = cipher.update(buff, 0, blockSize, decBuff);
					sBuff.append(new String(decBuff, 0, no, "ISO-8859-1"));
				} else {
					// This is 0 when the length is an exact multiple of blockSize, and that case
					// selects the no-argument doFinal.
					noBytesRead = in.getBytes("utf-8").length - idx * blockSize;
					System.arraycopy(in.getBytes("utf-8"), idx * blockSize, buff, 0, noBytesRead);
					bMore = false;
				}
			}
		}
		return sBuff.append(new String(
				((noBytesRead > 0) ? cipher.doFinal(buff, 0, noBytesRead)
						: cipher.doFinal()), "ISO-8859-1")).toString();
	}

	/**
	 * Shared core of all four file methods: copies in to out through cipher in blockSize chunks.
	 * The inner loop keeps reading until a whole block is gathered or the stream ends, since read
	 * may return fewer bytes than asked. Only whole blocks go to update, and a shorter tail ends
	 * the loop. Neither stream is closed here.
	 */
	public static void processStream(final InputStream in, final OutputStream out,
			final Cipher cipher) throws IOException, BadPaddingException,
			IllegalBlockSizeException, ShortBufferException {
		byte[] buff;
		byte[] decBuff;
		int noBytesRead = 0;
		final int blockSize = cipher.getBlockSize();
		final int outSize = cipher.getOutputSize(blockSize) + blockSize; // decrypting, an update also gives the held-back block
		buff = new byte[blockSize];
		decBuff = new byte[outSize];
		boolean bMore = true;
		while (bMore) {
			// The count is reset for each block, so after the loop it holds the tail length. For
			// example, 40 bytes with 16-byte blocks end with 8.
			noBytesRead = 0;
			int n;
			while (noBytesRead < blockSize
					&& (n = in.read(buff, noBytesRead, blockSize - noBytesRead)) != -1) {
				noBytesRead += n;
			}
			if (noBytesRead == blockSize) {
				final int no = cipher.update(buff, 0, blockSize, decBuff);
				out.write(decBuff, 0, no);
			} else {
				bMore = false;
			}
		}
		// On encryption doFinal adds the padding, and on decryption it strips it. With no tail,
		// the no-argument form still flushes what the cipher holds.
		out.write((noBytesRead > 0) ? cipher.doFinal(buff, 0, noBytesRead)
				: cipher.doFinal());
	}


	/**
	 * Decrypts in into a new file at fileName using the raw key bytes, and returns true only if
	 * processStream finished. Security and I/O errors are printed and give false. Both streams,
	 * including the caller's in, are closed in every case.
	 */
	public static boolean decryptToFile(final InputStream in, final String fileName,
			byte[] key) {
		boolean decryptResult = false;
		OutputStream out = null;

		try {
			out = new FileOutputStream(fileName);
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec curKey = new SecretKeySpec(key, AES_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, curKey);
			processStream(in, out, cipher);
			decryptResult = true;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return decryptResult;
	}

	/**
	 * File-to-file form of decryptToFile, with the same cipher, result and closing rules. The
	 * output file is opened before the input, so a missing input still leaves an empty output
	 * file.
	 */
	public static boolean decryptFile(final String inFileName,
			final String outFileName, byte[] key) {
		boolean decryptResult = false;
		InputStream in = null;
		OutputStream out = null;
		try{

			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec curKey = new SecretKeySpec(key, AES_ALGORITHM);

			out = new FileOutputStream(outFileName);
			in = new DataInputStream(new FileInputStream(inFileName));
			cipher.init(Cipher.DECRYPT_MODE, curKey);
			processStream(in, out, cipher);
			decryptResult = true;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return decryptResult;
	}

	/**
	 * Generates a new 128-bit AES key, encrypts inFileName into outFileName, and returns the key's
	 * raw bytes. The caller must keep these bytes, because the decrypt methods need them to
	 * reverse the file. Errors propagate after both streams are closed.
	 */
	public static byte[] encryptFileWithNewKey(final String inFileName,
			final String outFileName) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		InputStream inStream = null;
		DataOutputStream out = null;
		final KeyGenerator keyGen = KeyGenerator.getInstance(AES_ALGORITHM);
		final int iLen = 128;

		keyGen.init(iLen);
		final SecretKey keys = keyGen.generateKey();
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		try {
			inStream = new FileInputStream(inFileName);
			out = new DataOutputStream(new FileOutputStream(outFileName));
			cipher.init(Cipher.ENCRYPT_MODE, keys);
			processStream(inStream, out, cipher);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return keys.getEncoded();
	}
	
	/**
	 * The key must be exactly 16 chars; any other length prints a message and returns null. An
	 * exception during encryption is printed and also gives null.
	 */
	public static String encryptString(String inStream, String key) {
		String ret = null;

		if (key != null && key.length() == 16) {
			final SecretKey secretKey = new SecretKeySpec(
					key.getBytes(Charset.defaultCharset()),AES_ALGORITHM);
			try {
				Cipher cipher = Cipher
						.getInstance(AES_CBC_TRANSFORMATION);
				final IvParameterSpec iivSpec = new IvParameterSpec(
						Arrays.copyOf(EMPTY_STRING.getBytes(Charset.defaultCharset()), 16)); // an all-zero IV of one block

				cipher.init(Cipher.ENCRYPT_MODE, secretKey, iivSpec);

				ret = new String(Base64.encode(
						cipher.doFinal(inStream.getBytes(Charset
								.defaultCharset())), Base64.NO_WRAP),
						Charset.defaultCharset());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.print("Key is not correct.");
		}

		return ret;
	}
	
	public static byte[] encryptFile(final String inFileName, final String outFileName,
			byte[] key) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		InputStream inStream = null;
		DataOutputStream out = null;
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		SecretKey curKey = new SecretKeySpec(key, AES_ALGORITHM);
		try {
			inStream = new FileInputStream(inFileName);
			out = new DataOutputStream(new FileOutputStream(outFileName));
			cipher.init(Cipher.ENCRYPT_MODE, curKey);
			processStream(inStream, out, cipher);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return curKey.getEncoded();
	}
	
	/**
	 * Reverse of encryptString: Base64-decodes cryptojsStr, decrypts it with AES/CBC, and decodes
	 * the plaintext in the default charset. Bad Base64, wrong key or bad padding all give null,
	 * and the reason is printed.
	 */
	public static String decryptString(final String cryptojsStr, final String key) {
		String ret = null;

		try {
			if (key != null && key.length() == 16) {
				// encryptString takes its key bytes in the default charset, so a 16-char ASCII key
				// yields the same 16 bytes in both methods.
				final byte[] currKey = key.getBytes(ASCII_CHARSET);
				final SecretKeySpec curKey = new SecretKeySpec(currKey,
						AES_ALGORITHM);
				Cipher cipher = Cipher
						.getInstance(AES_CBC_TRANSFORMATION);
				final IvParameterSpec iivSpec = new IvParameterSpec(
						Arrays.copyOf(EMPTY_STRING.getBytes(Charset.defaultCharset()), 16)); // an all-zero IV of one block

				cipher.init(Cipher.DECRYPT_MODE, curKey, iivSpec);

				ret = new String(cipher.doFinal(Base64.decode(cryptojsStr.getBytes(Charset
						.defaultCharset()), Base64.NO_WRAP)),Charset.defaultCharset());
			} else {
				System.out.print("Key is not correct.");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return ret;
	}
	
}
