/*
 * Holds one intercept record as four strings and moves it between a database cursor and a content
 * provider. The public constants are column names, used both by load, which reads a cursor row,
 * and by insert2, which writes the fields out as ContentValues. InterceptVBlock fills an entry
 * from parsed lines or turns one into text.
 */
package com.talletia.backup.format.vxx.intercept;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.format.vxx.QuotedPrintableUtil;

/**
 * 拦截目标
 * 
 */
public class InterceptEntry
{
    /**
     * 拦截目标用户名
     */
    public static final String name = "name";

    /**
     * Column name and ContentValues key for the detail text.
     */
    public static final String detail = "detail";

    /**
     * 拦截目标种类
     */
    public static final String type = "type";

    /**
     * Column key for the intercept type, separate from the type column.
     */
    public static final String interceptType = "intercept_type";

    /**
     * 拦截目标的用户名
     */
    private String name2 = null;

    /**
     * 拦截目标的详情
     */
    private String detail2 = null;

    /**
     * 拦截目标的种类
     */
    private String type2 = null;

    /**
     * 拦截类型
     */
    private String interceptType2 = null;

    /**
     * 获取用户名
     * 
     * @return name 用户名
     */
    public String getName()
    {
        return name2;
    }

    /**
     * 加载相关信息
     * 
     * @param cursor 游标
     */
    public void load(Cursor cursor)
    {
        // Each column is looked up by name, so the cursor must include all four columns; the
        // values are stored as read, nulls included.
        setName(cursor.getString(cursor.getColumnIndex(InterceptEntry.name)));
        setDetail(cursor.getString(cursor.getColumnIndex(InterceptEntry.detail)));
        setType(cursor.getString(cursor.getColumnIndex(InterceptEntry.type)));
        setInterceptType(cursor.getString(cursor.getColumnIndex(InterceptEntry.interceptType)));
    }

    public void setName(String name)
    {
        name2 = name;
    }

    public String getDetail()
    {
        return detail2;
    }

    public void setDetail(String detail)
    {
        detail2 = detail;
    }

    public String getType()
    {
        return type2;
    }

    public void setType(String type)
    {
        type2 = type;
    }

    public String getInterceptType()
    {
        return interceptType2;
    }

    public void setInterceptType(String interceptType)
    {
        interceptType2 = interceptType;
    }

    /**
     * Only non-empty fields go into the values, so empty fields are left out of the insert rather
     * than written as empty strings. The returned URI is the only result checked: non-null counts
     * as success.
     */
    public int insert2()
    {
        int res = 0;
        Uri tmpUri = null;
        ContentValues cv = new ContentValues();
        if (QuotedPrintableUtil.isNotEmpty(name2))
        {
            cv.put(name, name2);
        }
        if (QuotedPrintableUtil.isNotEmpty(detail2))
        {
            cv.put(detail, detail2);
        }
        if (QuotedPrintableUtil.isNotEmpty(type2))
        {
            cv.put(type, type2);
        }
        if (QuotedPrintableUtil.isNotEmpty(interceptType2))
        {
            cv.put(interceptType, interceptType2);
        }
        tmpUri = BackupApplication.getContext()
            .getContentResolver()
            .insert(Uri.parse("content://com.talletia.heartyservice.intercept"), cv);
        // 8193: 插入成功, 8194: 插入失败
        if (tmpUri != null)
        {
            res = CommDefine.OKB_TASK_SUCCESS;
        }
        else
        {
            res = CommDefine.OKB_TASK_FAIL;
        }
        return res;
    }
}
