/*
 * Static Base64 entry points that build a Decoder or Encoder from the flags, give it an output
 * buffer, run one process call with finish set to true, and return that coder's output array.
 * Decoding trims the buffer to the bytes actually written, while encoding computes the exact
 * output length up front.
 */
package com.talletia.feedback.sdk;

import java.io.UnsupportedEncodingException;

public class Base642 {
    /**
     * Flag values are distinct powers of two, so they combine with bitwise OR; DEFAULT sets none
     * of them.
     */
    public static final int CRLF = 4;
    public static final int DEFAULT = 0;
    public static final int NO_CLOSE = 16;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int URL_SAFE = 8;

    public static byte[] decode(String input, int flags) {
        return decode(input.getBytes(), flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        byte[] bytes;
        // Sized len*3/4 because four Base64 characters carry three bytes, e.g. len 8 gives 6; when
        // fewer bytes are written, the result is copied into a shorter array below.
        Decoder decoder = new Decoder(flags, new byte[((len * 3) / 4)]);
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        } else if (decoder.outputPos == decoder.output.length) {
            bytes = decoder.output;
        } else {
            bytes = new byte[decoder.outputPos];
            System.arraycopy(decoder.output, 0, bytes, 0, decoder.outputPos);
        }
        return bytes;
    }

    public static String encodeToString(byte[] bytes, int flags) {
        try {
            return new String(encode(bytes, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support US-ASCII, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    public static String encodeToString(byte[] input, int offset, int len, int flags) {
        try {
            return new String(encode(input, offset, len, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        int n;
        int i;
        Encoder encoder = new Encoder(flags, null);
        // Each full 3-byte group becomes 4 characters; a 1- or 2-byte remainder adds 4 when
        // padded, else 2 or 3. The case labels use NO_PADDING and NO_WRAP only for their values 1
        // and 2. For len 5: 4 + 4 = 8 padded, 4 + 3 = 7 unpadded.
        int output_len = (len / 3) * 4;
        if (encoder.doPadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case NO_PADDING /*1*/:
                    output_len += 2;
                    break;
                case NO_WRAP /*2*/:
                    output_len += 3;
                    break;
                default:
                    break;
            }
        }
        if (encoder.lineWrap && len > 0) {
            // One line terminator for each started 57-byte input line, 2 bytes for CRLF else 1;
            // len 100 gives 2 lines, adding 2 or 4 bytes.
            n = ((len - 1) / 57) + 1;
            if (encoder.useCrlf) {
                i = 2;
            } else {
                i = NO_PADDING;
            }
            output_len += n * i;
        }
        encoder.output = new byte[output_len];
        encoder.process(input, offset, len, true);
        assert encoder.outputPos == output_len;
        return encoder.output;
    }

    private Base642() {
    }
}
