/*
 * Converts intercept entries to and from a VBLOCK text record. toVBlock writes NAME and DETAIL as
 * quoted-printable lines, and TYPE and INTERCEPT_TYPE as plain lines, between the BEGIN, VERSION
 * and END lines. parseEntry reads the same four properties back from a list of lines, removing
 * each line it uses, and then inserts the entry.
 */
package com.talletia.backup.format.vxx.intercept;

import com.talletia.backup.format.vxx.QuotedPrintableUtil;

import java.util.List;

/**
 * 拦截信息VBLOCK
 * 
 */
public class InterceptVBlock extends QuotedPrintableUtil
{
    /**
     * BEGIN标记
     */
    public static final String BEGIN_TAG = "BEGIN:VBLOCK";

    /**
     * VERSION标记
     */
    public static final String VERSION_TAG = "VERSION:1.0";

    /**
     * END标记
     */
    public static final String END_TAG = "END:VBLOCK";

    // 以下标签定义了拦截条目的属性
    /**
     * NAME标签
     */
    public static final String NAME_TAG = "NAME";

    /**
     * Has no colon, because encodeWithParams appends ';' and the encoding parameters before the
     * value.
     */
    public static final String DETAIL_TAG = "DETAIL";

    /**
     * Matched with startsWith, so an "INTERCEPT_TYPE:" line is never taken for this tag.
     */
    public static final String TYPE_TAG = "TYPE:";

    public static final String INTERCEPT_TYPE_TAG = "INTERCEPT_TYPE:";

    /**
     * 导入拦截条目
     * 
     * @param strings 拦截条目信息
     * @return 插入结果码
     */
    public static int parseEntry(List strings)
    {
        InterceptEntry en = new InterceptEntry();
        // NAME is read before DETAIL, and each call removes the lines it consumed, so later
        // lookups see a shorter list.
        String itemstr = decodeFromList(strings, NAME_TAG);
        if (null != itemstr)
        {
            en.setName(itemstr);
        }
        itemstr = decodeFromList(strings, DETAIL_TAG);
        if (null != itemstr)
        {
            en.setDetail(itemstr);
        }
        itemstr = removeAndGetValue(strings, TYPE_TAG);
        if (null != itemstr)
        {
            en.setType(itemstr);
        }
        itemstr = removeAndGetValue(strings, INTERCEPT_TYPE_TAG);
        if (null != itemstr)
        {
            en.setInterceptType(itemstr);
        }
        // The entry is inserted even when none of the four properties was found.
        return en.insert2();
    }

    public static String toVBlock(InterceptEntry en)
    {
        StringBuffer sb1 = new StringBuffer();
        if (QuotedPrintableUtil.isNotEmpty(en.getName()))
        {
            appendEncodedProperty(sb1, NAME_TAG, en.getName());
        }
        if (QuotedPrintableUtil.isNotEmpty(en.getDetail()))
        {
            appendEncodedProperty(sb1, DETAIL_TAG, en.getDetail());
        }
        if (QuotedPrintableUtil.isNotEmpty(en.getType()))
        {
            appendProperty(sb1, TYPE_TAG, en.getType());
        }
        if (QuotedPrintableUtil.isNotEmpty(en.getInterceptType()))
        {
            appendProperty(sb1, INTERCEPT_TYPE_TAG, en.getInterceptType());
        }

        // When every field is empty, null is returned instead of a block with no properties.
        String temp = sb1.toString();
        String ret = null;
        if (QuotedPrintableUtil.isNotEmpty(temp))
        {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(BEGIN_TAG + "\r\n");
            sb2.append(VERSION_TAG + "\r\n");
            sb2.append(temp);
            sb2.append(END_TAG + "\r\n");
            ret = sb2.toString();
        }
        return ret;
    }
}
