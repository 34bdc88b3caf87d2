package com.talletia.aliveshare.util;

public interface ReceiveListener {

    /**
     * 收到一个文件（或文件夹）之后的回调onFileReceived。
     * 这里返回参数中fi.getFileName()为该文件在本地保存的路径。
     * 
     * @param totalSize
     *            :发送方文件信息中的总大小。
     * @param fi
     *            ：接收到的文件和文件夹相关的信息。
     */
    void onFileReceived(long totalSize, TransferParams fi);

    /**
     * 接收过程中的状态回调
     * 
     * @param fi
     * @param status
     */
    void onFileStatus(TransferParams fi, int status);

    /**
     * 接收过程中的进度回调
     * 
     * @param fi
     * @param offset
     */
    void onFileProgress(TransferParams fi, long offset);
}
