/*
 * Encoder side of Base642. process hands the whole input to android.util.Base64.encode with the
 * given flags, copies the result to the start of output and sets outputPos to its length. finish
 * is ignored, so each call encodes one complete block.
 */
package com.talletia.feedback.sdk;

/**
 * Base64 encoder of Base642: the flags are those of android.util.Base64, which does the encoding.
 */
class Encoder extends Coder {
    public final boolean doPadding;
    public final boolean lineWrap;
    public final boolean useCrlf;
    private final int flags;

    Encoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        doPadding = (flags & Base642.NO_PADDING) == 0;
        lineWrap = (flags & Base642.NO_WRAP) == 0;
        useCrlf = (flags & Base642.CRLF) != 0;
    }

    @Override
    public int maxOutputSize(int len) {
        // A generous upper bound on the encoded size: 30 input bytes give 58, against 40
        // characters plus one line break.
        return len * 8 / 5 + 10;
    }

    @Override
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] encoded = android.util.Base64.encode(input, offset, len, flags);
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputPos = encoded.length;
        return true;
    }
}
