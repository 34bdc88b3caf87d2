/*
 * Converts between bytes and standard Base64 text with the alphabet A-Z, a-z, 0-9, '+' and '/',
 * padded with '='. Two static tables are filled once at class load: ENCODE_TABLE maps a 6-bit
 * value to its symbol, and DECODE_TABLE maps an ASCII code back to that value, or to -1 for any
 * character outside the alphabet. Every encode method ends in encodeRangeToChars and every decode
 * method in decodeRange; the others only adapt strings, whole arrays, line chunking or whitespace
 * stripping to those two.
 */
package com.baidu.pcs.identity.codec;

final public class Base64Codec {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static char[] ENCODE_TABLE;
    static {
        int p = 0;
        ENCODE_TABLE = new char[64];
        for (int i = (int) 'A', end = (int) 'Z'; i <= end; i++) {
            ENCODE_TABLE[p++] = (char) i;
        }
        for (int i = (int) 'a', end = (int) 'z'; i <= end; i++) {
            ENCODE_TABLE[p++] = (char) i;
        }
        for (int i = (int) '0', end = (int) '9'; i <= end; i++) {
            ENCODE_TABLE[p++] = (char) i;
        }
        ENCODE_TABLE[p++] = '+';
        ENCODE_TABLE[p++] = '/';
    }

    private static byte[] DECODE_TABLE;
    static {
        // Entries start at -1 so decodeRange can reject any ASCII character that is not in the
        // alphabet; only the 64 alphabet codes get a real value.
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    private Base64Codec() {
    }

    static public String encodeString(String str) {
        // getBytes and new String in decodeString both use the platform default charset, so a
        // round trip keeps text only when both ends share that charset.
        return new String(encodeToCharsAll(str.getBytes()));
    }

    static public String encode(byte[] data) {
        // A line of 76 characters holds 57 input bytes, and every line, including the last, ends
        // with the separator.
        return encodeChunked(data, 0, data.length, 76, LINE_SEPARATOR);
    }

    static public String encodeChunked(byte[] data, int offset, int length, int lineLength,
            String lineSeparator) {
        // Converts a line length in characters into input bytes per line; for example 76 gives 57,
        // and any line length below 2 gives 0 and is rejected.
        int blockLength = (lineLength * 3) / 4;
        if (blockLength <= 0) {
            throw new IllegalArgumentException();
        }
        int blocksCount = (length + blockLength - 1) / blockLength;
        // Presizes the builder; for 100 bytes at 57 per line there are 2 lines, so it reserves 136
        // characters plus two separators.
        int bufferSize = ((length + 2) / 3) * 4 + (blocksCount * lineSeparator.length());
        StringBuilder buffer = new StringBuilder(bufferSize);

        int pos = 0;
        while (pos < length) {
            int chunkEnd = Math.min(length - pos, blockLength);
            String chars = new String(encodeRangeToChars(data, offset + pos, chunkEnd));
            buffer.append(chars);
            buffer.append(lineSeparator);
            pos += blockLength;
        }
        return buffer.toString();
    }

    static public char[] encodeToCharsAll(byte[] buffer) {
        return encodeRangeToChars(buffer, 0, buffer.length);
    }

    static public String decodeString(String encoded) {
        return new String(decodeToBytes(encoded));
    }

    static public byte[] decodeIgnoringWhitespace(String encoded) {
        char[] encodedChars = new char[encoded.length()];
        int pos2 = 0;
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            // Drops spaces, tabs, CR and LF so that line-wrapped output from encode can be
            // decoded.
            if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
                encodedChars[pos2++] = c;
        }
        return decodeRange(encodedChars, 0, pos2);
    }

    static public byte[] decodeToBytes(String encoded) {
        return decode(encoded.toCharArray());
    }

    static public byte[] decode(char[] encoded) {
        return decodeRange(encoded, 0, encoded.length);
    }

    static public byte[] decodeRange(char[] encoded, int offset, int encodedLen) {
        // The length check runs before padding is removed, so the input must include its '='
        // characters.
        if (encodedLen % 4 != 0) {
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (encodedLen > 0) {
            if (encoded[offset + encodedLen - 1] != '=') {
                break;
            }
            encodedLen--;
        }
        // Byte count after padding is removed; for example "QQ==" leaves 2 characters, giving
        // (2*3)/4 = 1 byte.
        int len = (encodedLen * 3) / 4;
        byte[] out = new byte[len];
        int index = 0;

        int endQuantum = offset + encodedLen;
        int pos = offset;
        while (pos < endQuantum) {
            char ch0 = encoded[pos++];
            char ch1 = encoded[pos++];
            // A final group shortened by padding is filled with 'A', which decodes to 0, and the
            // extra bytes are then dropped by the length checks below.
            char ch2 = pos < endQuantum ? encoded[pos++] : 'A';
            char ch3 = pos < endQuantum ? encoded[pos++] : 'A';
            // Checked before the lookup because DECODE_TABLE has only 128 entries, and a larger
            // char would index past its end.
            if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int b0 = DECODE_TABLE[ch0];
            int b1 = DECODE_TABLE[ch1];
            int b2 = DECODE_TABLE[ch2];
            int b3 = DECODE_TABLE[ch3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            // Packs four 6-bit values into three bytes: 6 bits of b0 with the top 2 of b1, then
            // the low 4 of b1 with the top 4 of b2, then the low 2 of b2 with b3.
            int i0 = (b0 << 2) | (b1 >>> 4);
            int i1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int i2 = ((b2 & 3) << 6) | b3;

            out[index++] = (byte) i0;
            if (index < out.length) {
                out[index++] = (byte) i1;
            }
            if (index < out.length) {
                out[index++] = (byte) i2;
            }
        }
        return out;
    }

    public static char[] encodeToChars(byte[] data, int length) {
        return encodeRangeToChars(data, 0, length);
    }

    public static char[] encodeRangeToChars(byte[] data, int offset, int length) {
        // elen is how many characters carry data and out_length is that count rounded up to a
        // whole 4-character group; for 1 byte elen is 2 and out_length 4, giving two '=', and for
        // 2 bytes elen is 3, giving one '='.
        int elen = ((length * 4) + 2) / 3;
        int out_length = ((length + 2) / 3) * 4;
        char[] out = new char[out_length];
        int index = 0, stop = offset + length;
        int pos = offset;
        while (pos < stop) {
            // Masking with 0xff turns the signed byte into 0 to 255, so negative bytes do not
            // spread sign bits into the shifts.
            int i_0 = data[pos++] & 0xff;
            // Bytes past the end of a short final group count as 0; their output positions are
            // replaced with '=' below.
            int i_1 = pos < stop ? data[pos++] & 0xff : 0;
            int i_2 = pos < stop ? data[pos++] & 0xff : 0;

            int u_0 = i_0 >>> 2;
            int u_1 = ((i_0 & 3) << 4) | (i_1 >>> 4);
            int u_2 = ((i_1 & 0xf) << 2) | (i_2 >>> 6);
            int u_3 = i_2 & 0x3f;

            out[index++] = ENCODE_TABLE[u_0];
            out[index++] = ENCODE_TABLE[u_1];
            out[index] = index < elen ? ENCODE_TABLE[u_2] : '=';
            index++;
            out[index] = index < elen ? ENCODE_TABLE[u_3] : '=';
            index++;
        }
        return out;
    }
}
