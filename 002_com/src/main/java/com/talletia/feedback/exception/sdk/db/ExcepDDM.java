package com.talletia.feedback.exception.sdk.db;

import java.util.ArrayList;

/**
 * Exception record store keyed by integer id. getExceptionCount returns the ids, not a count.
 */
public interface ExcepDDM
{
    /**
     * 添加异常日志到数据表里面
     * @param ajson 异常日志
     * @return 插入结果
     */
    public long insertExcept(String ajson);

    /**
     * 根据数据ID获取对应的JSON串
     * @param id 异常id
     * @return JSON串
     */
    public String getJsonString(Integer id);

    /**
     * 获取所有异常记录的ID
     * @return 异常ID列表
     */
    public ArrayList<Integer> getExceptionCount();

    /**
     * 删除ID对应的记录，不包含文件删除的操作
     * @param id 异常ID
     * @return 删除的记录数
     */
    public int deleteRecord(Integer id);

}
