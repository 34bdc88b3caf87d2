/*
 * Accepts incoming connections on the shared data port and hands each accepted socket to its own
 * ReceiveHandler thread, which parses the stream and writes received files under rootPath.
 * Handlers call back into the package-private notify methods, which forward events to the single
 * ReceiveListener if one is set, so callbacks run on the handler threads. Every started handler is
 * recorded in clients so that onStop can close its socket. Handlers read the listener and rootPath
 * while they run, so set both before peers connect.
 */
package com.talletia.aliveshare.util;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

public class FileReceiveServer extends TcpServer {

    /**
     * Status codes given to ReceiveListener.onFileStatus; a handler reports STATUS_OK when its
     * stream ends normally.
     */
    public static final int STATUS_OK = 0;

    /**
     * Reported when reading the socket throws an IOException, including a read timeout.
     */
    public static final int STATUS_CONNECT_FAILED = 1;

    /**
     * Reported when a path cannot be created, or when a folder entry would land outside the
     * received root folder.
     */
    public static final int STATUS_INVALID_FILE = 2;

    public static final int STATUS_IO_ERROR = 3;

    /**
     * Reported when the JSON body after a head cannot be parsed.
     */
    public static final int STATUS_PARSE_ERROR = 4;

    private static final String TAG3 = "ASdataServer";

    private ReceiveListener listener = null;

    /**
     * ReceiveHandler objects started by handleClient, kept so that onStop can reach every socket.
     */
    private ArrayList clients = null;

    /**
     * ReceiveHandler joins this directly to a bare file name, so it must end with a separator, as
     * the default does.
     */
    String rootPath = "";

    @Override
    public void onStop() {

        // Closing a socket makes that handler's blocked read fail, which ends its thread through
        // its IOException path.
        for (Iterator iterator = clients.iterator(); iterator.hasNext();) {
            ReceiveHandler handler = (ReceiveHandler) iterator.next();
            handler.closeSocket();
        }
    }

    /**
     * @param rootPath
     */
    public FileReceiveServer(String rootPath) {
        this.rootPath = rootPath;
        // A null root falls back to the internal storage path with a slash appended.
        if (rootPath == null) {
            this.rootPath = DeviceInfo.getInternalSdcardPath() + "/";
        }
        // Same settable port that FileSendThread connects to; it is read here once, so a later
        // change to dataPort does not move this server.
        setPort(ShareConstants.dataPort);
        clients = new ArrayList();
    }

    /**
     * 接收到文件的回调
     * 
     * @param totalSize
     * @param ti
     */
    void notifyFileReceived(long totalSize, TransferParams ti) {
        if (listener != null) {
            listener.onFileReceived(totalSize, ti);
        }
    }

    /**
     * 接收文件或文件夹的状态回调
     * 
     * @param ti
     * @param status
     */
    void notifyStatus(TransferParams ti, int status) {
        if (listener != null) {
            listener.onFileStatus(ti, status);
        }
    }

    /**
     * 接收文件或文件夹的进度回调
     * 
     * @param ti
     * @param offset
     */
    void notifyProgress(TransferParams ti, long offset) {
        if (listener != null) {
            listener.onFileProgress(ti, offset);
        }
    }

    /**
     * 1.设置回调监听。
     * 
     * @param listener
     */
    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * 2.设置收到文件的最终存放路径。
     * 
     * @param path
     *            : root path of saved received file.
     */
    public void setRootPath(String path) {
        // Null is ignored and the previous root is kept; any other value is used as given,
        // trailing separator included.
        if (path != null) {
            rootPath = path;
        }
    }

    @Override
    public void handleClient(Socket client) {
        // One thread per connection, so several transfers can be received at the same time.
        ReceiveHandler handler = new ReceiveHandler(this, client);
        handler.start();

        clients.add(handler);
    }

}
