package com.talletia.aliveshare.util;

/**
 * 用于发送文件 or 文件夹
 * 
 */
public class FileSendManager {

    /** 传输成功 */
    public static final int STATUS_SUCCESS = 0;

    /** tcp客户端连接超时 */
    public static final int STATUS_CONNECT_FAILED = 1;

    /** 文件不存在、不可读时 */
    public static final int STATUS_INVALID_FILE = 2;

    /** 待发送数据的文件打开或读文件出错 */
    public static final int STATUS_IO_ERROR = 3;

    /** 解析发送方发来的文件信息错误(NOTICE : 仅接收文件时) */
    public static final int STATUS_PARSE_ERROR = 4;

    private FileSendListener listener = null;

    /**
     * 通知发送状态
     * 
     * @param fi
     * @param status
     */
    void notifyStatus(TransferParams fi, int status) {
        if (listener != null) {
            listener.onStatusChanged(fi, status);
        }
    }

    /**
     * 通知发送进度
     * 
     * @param fi
     * @param offset
     */
    void notifyProgress(TransferParams fi, long offset) {
        if (listener != null) {
            listener.onProgressChanged(fi, offset);
        }
    }

    /**
     * 设置回调监听
     */
    public void setListener(FileSendListener listener) {
        this.listener = listener;
    }

    /**
     * 发送单个文件。
     * 
     * @param peer
     *            : 对端相关设置信息
     * @param fileInfo
     *            : 待发送文件相关信息
     */
    public void sendFile(PeerInfo peer, TransferParams fileInfo) {
        new FileSendThread(this, peer, fileInfo).startSendingFile();
    }

    /**
     * 发送根目录和根目录下所有的子目录和文件(即文件夹)
     * 
     * @param peer
     *            : 对端相关设置信息
     * @param fileInfo
     *            : 待发送根目录相关信息。 所有文件夹中文件的属性：包括子目录
     */
    public void sendFolder(PeerInfo peer, TransferParams fileInfo) {
        new FileSendThread(this, peer, fileInfo).startSendingFolder();
    }
}
