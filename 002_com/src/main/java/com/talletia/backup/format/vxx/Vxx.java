/*
 * Builds and parses vCard text lines, writing values either as plain text or with every byte
 * encoded as UTF-8 quoted-printable. The writers append a title, a value and CRLF to a
 * StringBuffer. The readers scan a list of already-split lines, take the first line that matches,
 * remove it from the list and return its value. Because each read removes what it returns,
 * successive reads consume the list. getUtf8QPStr also joins soft-broken continuation lines before
 * decoding, since the decoder cannot handle the "=" plus CRLF breaks that the encoder writes.
 */
package com.talletia.backup.format.vxx;

import com.talletia.backup.common.Logging;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class Vxx {

    // VCard相关标示定义
    public static final String FORMAT_QP_TITLE = "ENCODING=QUOTED-PRINTABLE";
    public static final String FORMAT_UTF8_TITLE = "CHARSET=UTF-8";
    public static final String QP_UTF8_TITLE = "ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:";
    public static final String UTF8_QP_TITLE = "CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:";

    public static boolean checkString(String str) {
        if (null != str && str.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false and appends nothing when the buffer or title is null or the data is null or
     * empty. The title is written directly before the data with no separator, so it must already
     * end in its own ':'.
     */
    public static boolean appendItem(StringBuffer sb, String title, String data) {
        boolean bRet;
        if (sb == null || title == null || !checkString(data)) {
            bRet = false;
        } else {
            sb.append(title);
            sb.append(data);
            sb.append("\r\n");
            bRet = true;
        }
        return bRet;
    }

    public static boolean appendItemWithQP(StringBuffer sb, String title, String data) {
        boolean bRet;
        if (sb == null || title == null || !checkString(data)) {
            bRet = false;
        } else {
            // The result is title + ";" + QP_UTF8_TITLE + encoded bytes, so a title "N" yields
            // "N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:=..".
            sb.append(makeUtf8QPStr(title, data) + "\r\n");
            bRet = true;
        }
        return bRet;
    }

    // 以beginStr开始的选项
    public static String getItemDataByBeginStr(List<String> oneVcs, String beginStr) {
        String dstStr = null;
        String srcStr;

        // Only the first line that matches is taken. Removing inside the loop is harmless because
        // the loop breaks at once. The method returns null when no line matches.
        for (int i = 0; i < oneVcs.size(); i++) {
            srcStr = oneVcs.get(i);
            if (srcStr.startsWith(beginStr)) {
                dstStr = srcStr.substring(beginStr.length());
                // 获取到后从链表删除
                oneVcs.remove(i);
                break;
            }
        }
        return dstStr;
    }

    public static String getItemDataByContainsStr(List<String> oneVcs, String beginStr) {
        String dstStr = null;
        String srcStr;

        for (int i = 0; i < oneVcs.size(); i++) {
            srcStr = oneVcs.get(i);
            int index = srcStr.indexOf(beginStr);
            if (-1 != index) {
                // The value starts right after the first occurrence of beginStr anywhere in the
                // line, so "TEL;CELL:123" searched for "CELL:" gives "123".
                dstStr = srcStr.substring(beginStr.length() + index);
                oneVcs.remove(i);
                break;
            }
        }
        return dstStr;
    }

    public static String makeUtf8QPStr(String title, String source) {
        String dstStr;
        dstStr = encodeQuotedPrintable(title + ";", source);
        return dstStr;
    }

    public static String getUtf8QPStr(List<String> oneVcs, String beginStr) {
        String dstStr = null;
        boolean bFound = false;
        int index = 0;
        String srcStr = "";
        for (int i = 0; i < oneVcs.size(); i++) {
            srcStr = oneVcs.get(i);
            // After a match, the following lines are absorbed while the value ends with '=' (a
            // soft break: the '=' is dropped and the line appended) or the line starts with '='.
            // Each absorbed line is removed, and i-- keeps the index on the next line.
            if (bFound) {
                if (dstStr.endsWith("=")) {
                    dstStr = dstStr.substring(0, dstStr.length() - 1);
                    dstStr += srcStr;
                    oneVcs.remove(i);
                    i--;
                    continue;
                } else if (srcStr.startsWith("=")) {
                    dstStr += srcStr;
                    oneVcs.remove(i);
                    i--;
                    continue;
                } else {
                    break;
                }
            }

            // A line must contain beginStr and one of the two header orders. A line that has
            // beginStr but neither header stays in the list, and scanning continues.
            index = srcStr.indexOf(beginStr);
            if (-1 != index) {
                index = srcStr.indexOf(QP_UTF8_TITLE);
                if (index < 0) {
                    index = srcStr.indexOf(UTF8_QP_TITLE);
                }
                if (-1 != index) {
                    // Both header constants hold the same characters in a different order, so they
                    // have the same length, and one length serves either match.
                    dstStr = srcStr.substring(UTF8_QP_TITLE.length() + index);
                    bFound = true;
                    oneVcs.remove(i);
                    i--;
                }
            }
        }

        // Returns null when nothing matched or decoding fails. A match with an empty value is
        // returned as "".
        if (bFound && dstStr != null && dstStr.length() > 0) {
            dstStr = decodeQuotedPrintable(dstStr);
        }
        return dstStr;
    }

    /**
     * With no data, only orgStr is returned, without the header. Otherwise every byte, ASCII
     * included, becomes "=xy" with lowercase hex digits, and the width counts the prefix too.
     */
    private static String encodeQuotedPrintable(String orgStr, String orgData) {
        String dstStr = orgStr;
        // 如果没有数据，则直接返回
        if (orgData == null || orgData.length() == 0) {
            return dstStr;
        }
        StringBuilder encodedData = new StringBuilder(256);
        int curWidth = 0;
        if (orgStr != null) {
            encodedData.append(orgStr);
            curWidth = orgStr.length();
        }

        byte buf[] = null;
        encodedData.append(QP_UTF8_TITLE);
        curWidth += QP_UTF8_TITLE.length();
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback does not run in
            // practice.
            buf = orgData.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            buf = orgData.getBytes(Charset.defaultCharset());
        }

        for (int i = 0; i < buf.length; i++) {
            encodedData.append('=');
            encodedData.append(Character.forDigit((buf[i] & 0xF0) >> 4, 16));
            encodedData.append(Character.forDigit(buf[i] & 0xF, 16));
            curWidth += 3;
            // 还有后续字节时才插入软换行
            if (curWidth >= 67 && i + 1 < buf.length) {
                encodedData.append("=\r\n");
                curWidth = 0;
            }
        }
        dstStr = encodedData.toString();
        return dstStr;
    }

    /**
     * Encodes some input English characters or other content to Quoted-Printable.
     * The output format refer to RFC http://www.ietf.org/rfc/rfc2045.txt.
     * 
     * The line must not exceed 76 characters in length.
     * 
     * @param - The content need to be encode.
     * @return The encoded string as Quoted-Printable format; empty string if
     *         orgData is null or empty.
     */
    public static String encodeQuotedPrintable(String orgData) {

        // 如果没有数据，则直接返回
        if (orgData == null || orgData.length() == 0) {
            return "";
        }
        StringBuilder encodedData = new StringBuilder(64);
        int curWidth = 0;
        // 当前行已包含的编码数据的字符宽度，超过一定长度则需要换行输出，见：RFC2045

        byte buf[] = null;
        try {
            buf = orgData.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            buf = orgData.getBytes(Charset.defaultCharset());
        }

        // Example: "é" is the UTF-8 bytes C3 A9 and encodes as "=c3=a9".
        for (int i = 0; i < buf.length; i++) {
            encodedData.append('=');
            encodedData.append(Character.forDigit((buf[i] & 0xF0) >> 4, 16));
            encodedData.append(Character.forDigit(buf[i] & 0xF, 16));
            curWidth += 3;
            // 还有后续字节时才插入软换行
            if (curWidth >= 67 && i + 1 < buf.length) {
                encodedData.append("=\r\n");
                curWidth = 0;
            }
        }
        return encodedData.toString();
    }

    /**
     * Turns each "=XY" into one byte and copies every other byte unchanged. A non-hex digit, or an
     * '=' too close to the end, gives null. The bytes are turned back into text as UTF-8.
     */
    public static final String decodeQuotedPrintable(String origData) {
        // 如果没有数据，则直接返回
        if (origData == null) {
            return null;
        }
        // The input is first turned into UTF-8 bytes, so any raw non-ASCII text mixed in passes
        // through unchanged.
        byte[] bytes = origData.getBytes(Charset.forName("UTF-8"));
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int i = 0;
        while (i < bytes.length) {
            // Bytes are signed, so non-ASCII bytes are negative here; write keeps only the low 8
            // bits, which restores them.
            int b = bytes[i];
            if (b == '=') {
                try {
                    // The pre-increments read the two hex digits, and the i++ at the loop end
                    // steps past the second one. An '=' followed by CR is not hex and yields null,
                    // so soft breaks must be joined beforehand.
                    int u = Character.digit((char) bytes[++i], 16);
                    int l = Character.digit((char) bytes[++i], 16);
                    if (u == -1 || l == -1) {
                        Logging.e("Invalid quoted-printable encoding");
                        return null;
                    }
                    // Example: "=C3" gives (12 << 4) + 3 = 195. Character.digit accepts either
                    // letter case.
                    buffer.write((char) ((u << 4) + l));
                } catch (ArrayIndexOutOfBoundsException e) {
                    Logging.e("Invalid quoted-printable encoding");
                    return null;
                }
            } else {
                buffer.write(b);
            }
            i++;
        }
        return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
    }
}
