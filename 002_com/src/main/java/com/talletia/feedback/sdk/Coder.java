/*
 * Base for the codecs: process writes into the public output array and advances outputPos.
 */
package com.talletia.feedback.sdk;

abstract class Coder {
    public byte[] output;
    public int outputPos;

    public abstract int maxOutputSize(int len);

    public abstract boolean process(byte[] input, int offset, int len, boolean finish);

    Coder() {
    }
}
