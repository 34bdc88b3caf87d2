/*
 * Holds an ordered list of progress records for data types. Each CB_BackupDataStatusItem carries a
 * DataType, current and total counts, and a result code. Items are appended in insertion order and
 * read back by index, with getProcDbListCount giving the bound.
 */
package com.talletia.backup.cloudbackup;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.composer.ComposerFactory;

import java.util.ArrayList;

/**
 * 备份恢复数据的状态列表
 */

public class CBProcStatus {

    // 备份数据信息集合
    private ArrayList<CB_BackupDataStatusItem> mBackupDataList = new ArrayList<CB_BackupDataStatusItem>();

    public int getProcDbListCount() {
        return mBackupDataList.size();
    }

    /*
     * 根据位置获取保存数据
     * 
     * @param position 位置
     * 
     * @return CB_BackupDataStatusItem 数据
     */
    public CB_BackupDataStatusItem getProcItemByPosition(int position) {
        // position must be between 0 and getProcDbListCount() - 1; ArrayList.get throws
        // IndexOutOfBoundsException otherwise.
        return mBackupDataList.get(position);
    }

    /*
     * 插入数据状态子项
     * 
     * @param insertItem 子项目
     */
    public void insertDataStatusItem(CB_BackupDataStatusItem insertItem) {
        // Nothing checks for duplicates, so two items for the same DataType are both kept.
        mBackupDataList.add(insertItem);
    }

    /**
     * 内部类：备份数据信息
     */
    public static class CB_BackupDataStatusItem {
        private DataType mTask;
        private int mCurNum;
        private int mTotalNum;
        private int mResult = CommDefine.OKB_TASK_NODATA;

        /**
         * Values are stored exactly as given; nothing checks that curnum stays within totalnum.
         */
        public CB_BackupDataStatusItem(DataType taskname, int curnum, int totalnum, int result) {
            mTask = taskname;
            mCurNum = curnum;
            mTotalNum = totalnum;
            mResult = result;
        }

        public int getResult() {
            return mResult;
        }

        public void setResult(int result) {
            this.mResult = result;
        }

        public DataType getTask() {
            return mTask;
        }

        public void setTask(DataType task) {
            this.mTask = task;
        }

        public int getCurNum() {
            return mCurNum;
        }

        public void setCurNum(int curNum) {
            this.mCurNum = curNum;
        }

        public int getTotalNum() {
            return mTotalNum;
        }

        public void setTotalNum(int totalNum) {
            this.mTotalNum = totalNum;
        }
    }
}
