/*
 * Builds and parses quoted-printable property lines for the backup's text blocks. Writers call
 * appendEncodedProperty or appendProperty with a StringBuffer. appendEncodedProperty goes through
 * encodeWithParams and encodeWithHeader, which turn every UTF-8 byte into an =XX escape and break
 * long lines with soft breaks. Readers pass a List of lines to decodeFromList, removeAndGetValue
 * or removeContaining. Each takes the first matching line, removes the lines it used from the list
 * and returns the value, so repeated calls on one list walk through a record. decodeFromList joins
 * continuation lines and hands the joined text to decode.
 */
package com.talletia.backup.format.vxx;

import com.talletia.backup.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * QuotedPrintable工具类
 * 
 */
public class QuotedPrintableUtil
{
    public static final String ENCODING_QP = "ENCODING=QUOTED-PRINTABLE";

    public static final String CHARSET_UTF8 = "CHARSET=UTF-8";

    /**
     * Written by encodeWithHeader and searched for by decodeFromList; it is 25 + 1 + 13 + 1 = 40
     * characters long.
     */
    public static final String ENCODING_CHARSET_PREFIX = ENCODING_QP + ";" + CHARSET_UTF8 + ":";

    /**
     * Holds the same two parameters in the other order and has the same length, 40, as
     * ENCODING_CHARSET_PREFIX.
     */
    public static final String CHARSET_ENCODING_PREFIX = CHARSET_UTF8 + ";" + ENCODING_QP + ":";

    /**
     * Maps a nibble 0..15 to one upper-case hex digit, so 10 gives 'A'; callers pass only values
     * masked to four bits.
     */
    private static char hexDigit(int val)
    {

        int digit = Character.forDigit(val, 16);

        // Character.forDigit(val, 16) returns lower case letters; convert them to upper case
        if ('a' <= digit && digit <= 'z')
        {
            digit += ('A' - 'a');
        }
        return (char)digit;
    }

    /**
     * Adds ';' after the property name so the encoding parameters follow it: "NAME" gives
     * "NAME;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" followed by the escapes.
     */
    public static String encodeWithParams(String parm, String To_String)
    {
        return encodeWithHeader(parm + ";", To_String);
    }

    /**
     * Finds the first line that starts with keyword, removes it from the list and returns the text
     * after the keyword. When no line matches it returns null and leaves the list unchanged; every
     * element must be a String.
     */
    public static String removeAndGetValue(List strings, String keyword)
    {
        int ix;
        String line;
        for (ix = 0; ix < strings.size(); ++ix)
        {
            line = (String)strings.get(ix);
            if (line.startsWith(keyword))
            {
                line = line.substring(keyword.length());
                strings.remove(ix);
                return line;
            }
        }
        return null;
    }

    /**
     * True only for a non-null string of length one or more; whitespace counts as content.
     */
    public static boolean isNotEmpty(String strProperty)
    {
        boolean reval = true;
        if ((strProperty == null) || (strProperty.length() <= 0))
        {
            reval = false;
        }
        return reval;
    }

    /**
     * Appends Property, value and CRLF with no encoding. Nothing is appended, and false is
     * returned, when sb or Property is null or value is null or empty.
     */
    public static boolean appendProperty(StringBuffer sb, String Property, String value)
    {
        boolean res = false;
        if (null != sb && null != Property && isNotEmpty(value))
        {
            sb.append(Property);
            sb.append(value);
            sb.append("\r\n");
            res = true;
        }
        return res;
    }

    public static String encode(final String plain)
    {

        // Null and empty input both give an empty string, not an empty escape sequence.
        if (plain == null || plain.length() == 0)
        {
            return "";
        }

        byte[] data;
        StringBuilder encoded = new StringBuilder(64);
        try
        {
            data = plain.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            // Fall back to the platform charset
            data = plain.getBytes(Charset.defaultCharset());
        }
        // cIndex counts the characters on the current output line. After each escape, once it
        // reaches 67 and more bytes follow, a soft break "=\r\n" ends the line. With no header
        // this fits 23 escapes (69 characters) per line, and no break follows the last byte.
        int cIndex = 0;
        for (int i = 0; i < data.length; i++)
        {
            encoded.append("=");
            encoded.append(hexDigit((data[i] & 0xF0) >> 4));
            encoded.append(hexDigit(data[i] & 0x0F));
            cIndex += 3;

            if (cIndex >= 67 && i + 1 < data.length)
            {
                encoded.append("=\r\n");
                cIndex = 0;
            }
        }

        return encoded.toString();
    }

    /**
     * Escapes like encode, but the header and prefix share the first line and count toward the
     * limit. For header "NAME;" the count starts at 5 + 40 = 45, and 45 + 3 × 8 = 69, so only 8
     * escapes fit on the first line. A null or empty body returns just the header, without the
     * encoding prefix.
     */
    private static String encodeWithHeader(String headerLine, String bodyline)
    {

        if (bodyline == null || bodyline.length() == 0)
        {
            return headerLine;
        }

        StringBuilder encoded = new StringBuilder(256);
        byte[] data;
        int cIndex = 0;
        if (headerLine != null)
        {
            encoded.append(headerLine);
            cIndex += headerLine.length();
        }
        encoded.append(ENCODING_CHARSET_PREFIX);
        cIndex += ENCODING_CHARSET_PREFIX.length();
        try
        {
            data = bodyline.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            // Fall back to the platform charset
            data = bodyline.getBytes(Charset.defaultCharset());
        }
        for (int i = 0; i < data.length; i++)
        {
            encoded.append("=");
            encoded.append(hexDigit((data[i] & 0xF0) >> 4));
            encoded.append(hexDigit(data[i] & 0x0F));
            cIndex += 3;

            if (cIndex >= 67 && i + 1 < data.length)
            {
                encoded.append("=\r\n");
                cIndex = 0;
            }
        }

        return encoded.toString();
    }

    /**
     * Like removeAndGetValue, but the keyword may appear anywhere in the line, and only the text
     * after its first occurrence is returned.
     */
    public static String removeContaining(List strings, String keyword)
    {
        int ix = 0, index;
        String oneline;
        for (ix = 0; ix < strings.size(); ++ix)
        {
            oneline = (String)strings.get(ix);
            index = oneline.indexOf(keyword);
            if (-1 != index)
            {
                oneline = oneline.substring(index + keyword.length());
                strings.remove(ix);
                return oneline;
            }
        }
        return null;
    }

    /**
     * Writes one encoded property followed by CRLF; the encoded value itself may span several
     * lines joined by soft breaks.
     */
    public static boolean appendEncodedProperty(StringBuffer sb, String parm, String input)
    {
        boolean res = false;
        if (null != sb && null != parm && isNotEmpty(input))
        {
            sb.append(encodeWithParams(parm, input));

            sb.append("\r\n");
            res = true;
        }
        return res;
    }

    /**
     * Turns each "=XX" into one byte and copies other bytes as they are; the bytes become a String
     * in UTF-8. Returns null for null input or any malformed escape.
     */
    public static final String decode(final String encoded)
    {

        if (encoded == null)
        {
            return null;
        }

        byte[] bytes = encoded.getBytes(Charset.forName("UTF-8"));

        if (bytes == null)
        {
            return null;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        for (int i = 0; i < bytes.length; i++)
        {
            // b is the signed byte; write keeps its low eight bits, so bytes above 0x7F come back
            // out unchanged.
            int b = bytes[i];
            if (b == '=')
            {
                try
                {
                    // Both hex digits must follow '='. An '=' in either of the last two positions
                    // runs past the array and is caught below. For example, "=E4=BD=A0" yields the
                    // bytes E4 BD A0, which are then read as UTF-8.
                    i++;
                    int u = Character.digit((char)bytes[i], 16);
                    i++;
                    int l = Character.digit((char)bytes[i], 16);
                    if (u == -1 || l == -1)
                    {
                        Logger.e("Invalid quoted-printable encoding");
                        return null;
                    }
                    buffer.write((char)((u << 4) + l));
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    Logger.e("Invalid quoted-printable encoding");
                    return null;
                }
            }
            else
            {
                buffer.write(b);
            }
        }
        return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * Finds the first line that contains keyword and one of the two prefixes, removes it and keeps
     * the text after the prefix. Following lines are joined while the text so far ends with a
     * soft-break '=' (which is dropped) or the next line starts with '='. Each joined line is
     * removed, and ix steps back so the next element is not skipped. The first other line stops
     * the scan and stays in the list. Lines that contain keyword but neither prefix are left
     * alone.
     */
    public static String decodeFromList(List strings, String keyword)
    {
        int ix = 0, index;
        String oneline, morelines = null;
        String dstr = null;
        boolean find = false;
        for (ix = 0; ix < strings.size(); ++ix)
        {
            oneline = (String)strings.get(ix);
            if (find)
            {
                if (morelines.endsWith("="))
                {
                    dstr = morelines.substring(0, morelines.length() - 1) + oneline;
                    strings.remove(ix);
                    ix--;
                    morelines = dstr;
                }
                else if (oneline.startsWith("="))
                {
                    dstr = morelines + oneline;
                    strings.remove(ix);
                    ix--;
                    morelines = dstr;
                }
                else
                {
                    dstr = morelines;
                    break;
                }
            }
            else if (-1 != oneline.indexOf(keyword))
            {
                index = oneline.indexOf(ENCODING_CHARSET_PREFIX);
                if (index < 0)
                {
                    index = oneline.indexOf(CHARSET_ENCODING_PREFIX);
                }
                if (-1 != index)
                {
                    // Cuts by CHARSET_ENCODING_PREFIX's length whichever prefix was found; both
                    // are 40 characters, so the cut lands after the ':' in both cases.
                    oneline = oneline.substring(index + CHARSET_ENCODING_PREFIX.length());
                    find = true;
                    dstr = oneline;
                    morelines = oneline;
                    strings.remove(ix);
                    --ix;
                }
            }
        }

        // Gives null when no line matched and the empty string for an empty value; otherwise it
        // gives decode's result.
        if (find && null != dstr && dstr.length() > 0)
        {
            dstr = decode(dstr);
        }
        return dstr;
    }
}
