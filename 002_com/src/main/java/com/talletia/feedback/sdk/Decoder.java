package com.talletia.feedback.sdk;

/**
 * Base64 decoder of Base642: the flags are those of android.util.Base64, which does the decoding.
 * process answers false for input that isn't Base64.
 */
class Decoder extends Coder {
    private final int flags;

    Decoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
    }

    @Override
    public int maxOutputSize(int len) {
        return len * 3 / 4 + 10;
    }

    @Override
    public boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] decoded;
        try {
            decoded = android.util.Base64.decode(input, offset, len, flags);
        } catch (IllegalArgumentException e) {
            return false;
        }
        System.arraycopy(decoded, 0, output, 0, decoded.length);
        outputPos = decoded.length;
        return true;
    }
}
