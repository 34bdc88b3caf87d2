/*
 * Passes each call unchanged to AesCrypto: the two String methods take the key as text, and the
 * two file methods take raw key bytes.
 */
package com.talletia.backup.cloudbackup.codec;

import com.talletia.backup.cloudbackup.archive.AesCrypto;

/**
 * AesCrypto under the names its older callers use.
 */
public class AES {
    public static String encrypt(String text, String key) {
        return AesCrypto.encryptString(text, key);
    }

    public static String decrypt(String text, String key) {
        return AesCrypto.decryptString(text, key);
    }

    public static void aesEncryptEx(String inFile, String outFile, byte[] key) throws Exception {
        AesCrypto.encryptFile(inFile, outFile, key);
    }

    /**
     * Unlike aesEncryptEx, this reports decryption failure through its boolean result rather than
     * by throwing.
     */
    public static boolean aesDecrypt(String inFile, String outFile, byte[] key) {
        return AesCrypto.decryptFile(inFile, outFile, key);
    }
}
