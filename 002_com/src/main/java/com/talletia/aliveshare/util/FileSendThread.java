package com.talletia.aliveshare.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a file or a folder tree to a peer over TCP.
 */
public class FileSendThread extends Thread {

    /** debug log tag. */
    private static final String TAG = "ASsendDataHelper";

    /** current peer info. */
    private PeerInfo peer = null;

    /** current file or folder transfer information. */
    private TransferParams fileInfo = null;

    /** If the transferred file is a single file? */
    private boolean singleFile = true;

    /**
     * record the amount of tranfserred data.
     */
    private long transferredSize = 0L;

    /** only send one or more empty folders. */
    private boolean bSendOnlyFolder = false;

    private long indexFile = 0;

    /** set when sending file data fails. */
    private boolean ioFailed = false;

    final FileSendManager owner;

    /**
     * 
     * 
     * @param owner
     * @param peer
     * @param fileInfo
     */
    public FileSendThread(FileSendManager owner, PeerInfo peer, TransferParams fileInfo) {
        this.owner = owner;
        this.peer = peer;
        this.fileInfo = fileInfo;
    }

    /**
     * make head for the root folder: 00 + contentLength + json.
     * 
     * @return the packet head.
     */
    private String makeRootInfoHead(TransferParams fileInfo) {
        String jsonData = toJson(fileInfo);

        int length = jsonData.getBytes().length;

        String contentLength = String.valueOf(length);

        contentLength = formatStrLen(contentLength);

        return "00" + contentLength + jsonData;
    }

    /**
     * pad the length to 12 characters with leading zeros.
     * 
     * @param dataLength
     * @return
     */
    private String formatStrLen(String dataLength) {
        String zerosLength = "";

        for (int i = 0; i < (12 - dataLength.length()); i++) {
            zerosLength += "0";
        }

        return zerosLength + dataLength;
    }

    /**
     * to notify state of transfer file.
     * 
     * @param status
     *            send status.
     */
    private void notifyStatus(int status) {
        owner.notifyStatus(fileInfo, status);
    }

    /**
     * notify the ui to update progress
     * 
     * @param transferredSize
     */
    private void notifyProgress(long transferredSize) {
        owner.notifyProgress(fileInfo, transferredSize);
    }

    /**
     * 递归发送文件或目录
     * 
     * @param path
     */
    private void sendPathRecursive(TcpClient client, String path) {

        File file = new File(path);

        TransferParams fileInfo = new TransferParams();
        fileInfo.setFileName(path);
        fileInfo.setFilePath(file.getName());

        if (file.isFile()) {
            fileInfo.setTransferredSize(file.length());

            String fileHead = buildFileHead(fileInfo);
            client.sendString(fileHead);

            sendFileData(client, path);

        } else {
            fileInfo.setFileType("folder");
            String folderHead = buildFolderHead(fileInfo);

            client.sendString(folderHead);

            // 是否只发送空文件夹
            if (bSendOnlyFolder) {
                indexFile++;
                notifyProgress(indexFile);
            }

            String[] paths = file.list();

            if (paths != null) {
                for (int i = 0; i < paths.length && !ioFailed; i++) {
                    sendPathRecursive(client, path + "/" + paths[i]);
                }
            }
        }
    }

    /**
     * make head for folder.
     * 
     * @return the packet head.
     */
    private String buildFolderHead(TransferParams fileInfo) {
        String jsonData = toJson(fileInfo);

        int length = jsonData.getBytes().length;

        String contentLength = String.valueOf(length);

        contentLength = formatStrLen(contentLength);

        return "01" + contentLength + jsonData;
    }

    /**
     * build a file pack, foramt is 08 datalen real data
     * 
     * @param filePath
     */
    private void sendFileData(TcpClient client, String filePath) {
        FileInputStream fis = null;
        try {
            File sendFile = new File(filePath);
            fis = new FileInputStream(sendFile);

            long datalen = sendFile.length();

            byte[] buf = new byte[ShareConstants.BUFFER_SIZE_20480];

            // send type data
            String type = "08";
            client.sendString(type + formatStrLen(String.valueOf(datalen)));

            int len = -1;

            while ((len = fis.read(buf)) != -1) {
                client.sendBytes(buf, 0, len);
                transferredSize += len;
                
                updateProgress();
            }
        } catch (IOException e) {
            ioFailed = true;
            LogUtil.logError(TAG, "[sendFile] send IOException. " + e.toString());
            e.printStackTrace();
            notifyStatus(FileSendManager.STATUS_IO_ERROR);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.logError(TAG, "[sendFile] close IOException. " + e.toString());
                }
            }
        }
    }

    /**
     * send a single file to remote.
     * 
     * @param fileName
     *            file name(path) will be sent.
     */
    private void sendSingleFile(String fileName) {

        if (!canBeSent(fileName)) {
            notifyStatus(FileSendManager.STATUS_INVALID_FILE);
            return;
        }

        TcpClient client = new TcpClient();
        if (!client.connect(peer.getHost(), ShareConstants.dataPort)) {
            LogUtil.logInfo(TAG, "[sendSingleFile] connect to remote : " + peer.getHost()
                    + "fail");
            notifyStatus(FileSendManager.STATUS_CONNECT_FAILED);
        } else {

            String fileInfoHead = buildFileHead(fileInfo);
            LogUtil.logInfo(TAG, "[sendSingleFile] makeFileInfoHead : " + fileInfoHead);
            client.sendString(fileInfoHead);

            sendFileData(client, fileInfo.getFileName());

            if (!ioFailed) {
                notifyStatus(FileSendManager.STATUS_SUCCESS);
            }

            client.disconnect();
        }
    }

    /**
     * makeFileInfoHead: 02 + contentLength + header
     * 
     * @param fileInfo
     *            the info of sent file.
     * @return the packet head.
     */
    private String buildFileHead(TransferParams fileInfo) {
        String jsonData = toJson(fileInfo);

        int length = jsonData.getBytes().length;

        String contentLength = String.valueOf(length);

        contentLength = formatStrLen(contentLength);

        return "02" + contentLength + jsonData;
    }

    /**
     * send root folder and its files and folders
     */
    private void sendRootFolder() {

        TcpClient client = new TcpClient();
        if (!client.connect(peer.getHost(), ShareConstants.dataPort)) {
            LogUtil.logInfo(TAG, "[sendSingleFile] connect to remote : " + peer.getHost()
                    + "fail");
            notifyStatus(FileSendManager.STATUS_CONNECT_FAILED);
        } else {
            // if folder is empty
            if (fileInfo.getFileType().equals("onlyFolder")) {
                bSendOnlyFolder = true;
            }

            LogUtil.logInfo(TAG, " root folder  name=" + fileInfo.getFilePath());
            LogUtil.logInfo(TAG, " root folder  path=" + fileInfo.getFileName());

            String rootHead = makeRootInfoHead(fileInfo);
            client.sendString(rootHead);

            if (bSendOnlyFolder) {
                indexFile++;
                notifyProgress(indexFile);
            }

            String[] paths = new File(fileInfo.getFileName()).list();

            if (paths != null) {
                for (int i = 0; i < paths.length && !ioFailed; i++) {
                    LogUtil.logInfo(TAG, " paths[i]=" + paths[i]);
                    sendPathRecursive(client, fileInfo.getFileName() + "/" + paths[i]);
                }
            }

            if (!ioFailed) {
                notifyStatus(FileSendManager.STATUS_SUCCESS);
            }

            client.disconnect();
        }
    }

    /**
     * whether the file can be sent. judge by existence and readable.
     * 
     * @param fileName
     *            file name(path)
     * @return true if it is OK, otherwise false.
     */
    private boolean canBeSent(String fileName) {
        boolean canBeSend = false;

        File f = new File(fileName);
        if (!f.exists()) {
            LogUtil.logInfo(TAG, "[canBeSend] file is not exists: " + fileName);
        } else if (!f.canRead()) {
            LogUtil.logInfo(TAG, "[canBeSend] file can not be readed: " + fileName);
        } else {
            canBeSend = true;
        }

        return canBeSend;
    }

    /**
     * put params to json object.
     * 
     * @param params
     *            params will send to peer.
     * @return params in json string.
     */
    private String toJson(TransferParams params) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(ShareConstants.ID_KEY, params.getTotalSize());
            jsonData.put(ShareConstants.FILENAME_KEY, params.getFilePath());
            jsonData.put(ShareConstants.FILE_PATH_KEY, params.getFileName());
            jsonData.put(ShareConstants.FILE_TYPE_KEY, params.getFileType());
            jsonData.put(ShareConstants.MIME_TYPE_KEY, params.getState());
            jsonData.put(ShareConstants.SIZE_KEY, params.getTransferredSize());
            jsonData.put(ShareConstants.ICON_KEY, params.getMd5());
            jsonData.put(ShareConstants.MD5_KEY, params.getChecksum());
            jsonData.put(ShareConstants.FUNCTION_KEY, params.getExtra());
        } catch (JSONException e) {
            LogUtil.logError(TAG, "jsonData put error. " + e.toString());
            e.printStackTrace();
        }

        return jsonData.toString();
    }

    long nextProgressOffset = 0;

    /**
     * update the progress bar.
     */
    private void updateProgress() {
        long totalSize = fileInfo.getTransferredSize();
        long delta = totalSize / 100;

        if (transferredSize >= nextProgressOffset) {
            nextProgressOffset += delta;
            notifyProgress(transferredSize);
        }
    }

    /** send file. */
    public void startSendingFile() {
        this.start();
    }

    /** send folder. */
    public void startSendingFolder() {
        singleFile = false;

        this.start();
    }

    @Override
    public void run() {
        if (fileInfo == null) {
            LogUtil.logError(TAG, "[run] paramater of send file is null");
            return;
        }

        if (singleFile) {
            LogUtil.logInfo(TAG, "[run] paramater toSendIsFile == true");
            sendSingleFile(fileInfo.getFileName());
        } else {
            LogUtil.logInfo(TAG, "[run] paramater toSendIsFile == false");
            sendRootFolder();
        }
    }
}
