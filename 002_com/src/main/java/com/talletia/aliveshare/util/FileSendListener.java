package com.talletia.aliveshare.util;

/**
 * 文件发送过程中的状态,进度回调
 *
 */
public interface FileSendListener {

    /**
     * 返回文件发送过程中的状态
     * 
     * @param info
     * @param status
     */
    void onStatusChanged(TransferParams info, int status);

    /**
     * 返回文件发送过程中的进度
     * 
     * @param info
     * @param status
     */
    void onProgressChanged(TransferParams info, long status);
}
