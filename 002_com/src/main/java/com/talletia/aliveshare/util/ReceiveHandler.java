package com.talletia.aliveshare.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveHandler extends Thread {

    private static final String TAG = "ASdataTcpServerHelper";

    private Socket socket = null;

    /** receive file or folder name. */
    private String filename = "";

    private int flag = 0;

    /** received file or folder information. */
    TransferParams fileInfo = null;

    /** indicated folder,file own information or his root folder's?. */
    boolean alone = true;

    /** received root folder information. */
    TransferParams rootInfo = null;

    /** root path which will be replaced. */
    private String oldRootPath = "";

    /** root path which will replace old root path. */
    private String newRootPath = "";

    private long offset = 0;

    /** bytes of file data received, or number of folders received. */
    private int recv = 0;

    private long fileSize = 0;

    final FileReceiveServer owner;

    public ReceiveHandler(FileReceiveServer owner, Socket skt) {
        super();
        this.owner = owner;
        if (skt != null) {
            socket = skt;
            LogUtil.logInfo(TAG, "constructor success!");
        }
    }

    private void notifyStatus(int status) {
        owner.notifyStatus(getCurrentInfo(), status);
    }

    private void notifyProgress(long offset) {
        owner.notifyProgress(getCurrentInfo(), offset);
    }

    private String cmd = "";

    private long dataLen = 0;

    /**
     * read the 14 byte packet head: 2 byte command and 12 byte data length.
     */
    private boolean readHead(InputStream in) throws IOException {
        int readSize = 0;
        int totalSize = 0;
        int headLen = 14;
        byte[] head = new byte[headLen];

        while (-1 != readSize && totalSize != headLen) {
            readSize = in.read(head, totalSize, headLen - totalSize);

            totalSize += readSize;
        }

        boolean isSuccess = false;

        if (headLen == totalSize) {
            cmd = new String(head, 0, 2);

            String len = new String(head, 2, 12);
            LogUtil.logError(TAG, " readHead cmd=" + cmd);
            LogUtil.logError(TAG, " readHead dataLen=" + len);
            dataLen = Long.valueOf(len);

            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * save file information.
     * 
     * @param content
     *            json format current file or folder information which received
     *            from sender.
     * @return whether parse json string success or not.
     */
    private boolean parseFileInfo(String content) {
        if (fileInfo == null) {
            fileInfo = new TransferParams();
        }

        try {
            JSONObject fileInfoObj = new JSONObject(content);
            fileInfo.setTotalSize(fileInfoObj.getLong(ShareConstants.ID_KEY));
            fileInfo.setFilePath(fileInfoObj.getString(ShareConstants.FILENAME_KEY));
            fileInfo.setFileName(fileInfoObj.getString(ShareConstants.FILE_PATH_KEY));
            fileInfo.setFileType(fileInfoObj.getString(ShareConstants.FILE_TYPE_KEY));
            fileInfo.setState(fileInfoObj.getInt(ShareConstants.MIME_TYPE_KEY));
            fileInfo.setTransferredSize(fileInfoObj.getLong(ShareConstants.SIZE_KEY));
            fileInfo.setChecksum(fileInfoObj.getString(ShareConstants.MD5_KEY));
            fileInfo.setMd5(fileInfoObj.getString(ShareConstants.ICON_KEY));
            fileInfo.setExtra(fileInfoObj.getString(ShareConstants.FUNCTION_KEY));
        } catch (JSONException e) {
            LogUtil.logError(TAG, "parseCmdData error. " + e.toString());
            e.printStackTrace();
            notifyStatus(FileReceiveServer.STATUS_PARSE_ERROR);
            return false;
        }

        LogUtil.logInfo(TAG, "parseCmdData success.");
        return true;
    }

    /**
     * Not an exchange program, Info depends on alone. True:Info of current
     * folder or file. False: Info of it's backed up root folder.
     * 
     * @return the concrete file or folder information
     */
    private TransferParams getCurrentInfo() {
        return alone ? fileInfo : rootInfo;
    }

    /**
     * read the json body that follows a head.
     * 
     * @param in
     * @throws IOException
     */
    private String readJsonBody(InputStream in) throws IOException {
        int readSize = 0;
        int totalSize = 0;

        byte[] jsonB = new byte[(int) dataLen];
        while (-1 != readSize && totalSize != dataLen) {
            // left data to read
            byte[] temp = new byte[(int) (dataLen - totalSize)];
            readSize = in.read(temp);
            if (-1 == readSize) {
                break;
            }

            System.arraycopy(temp, 0, jsonB, totalSize, readSize);
            totalSize += readSize;
        }

        return new String(jsonB, 0, (int) dataLen);
    }

    /**
     * handle received file information, make it exists? true : replace the file
     * name; false: keep the same.
     * 
     * @param filename
     * @return
     */
    private String makeUniqueName(String filename) {
        String fileNameWithoutExt = stripExtension(filename);
        String extWithoutDot = FileTypeHelper.getExtension(filename);

        String saveAsFile = owner.rootPath + filename;

        for (int i = 1; fileExists(saveAsFile); i++) {
            String tmpFilename = fileNameWithoutExt + "_" + Integer.toString(i);

            if (extWithoutDot != null) {
                tmpFilename += "." + extWithoutDot;
            }

            saveAsFile = owner.rootPath + tmpFilename;
        }

        return saveAsFile;
    }

    long nextProgressOffset = 0;

    /**
     * update the progress bar.
     */
    private void updateProgress(long offset) {
        long totalSize = getCurrentSize();
        long delta = totalSize / 100;

        if (offset >= nextProgressOffset) {
            nextProgressOffset += delta;

            LogUtil.logInfo(TAG,
                    "notifyProgress total=" + getCurrentSize() + "  offset= " + offset);
            notifyProgress(offset);
        }
    }

    /**
     * receive the body that follows a head: the json information for a root,
     * folder or file head, or the file content for a data head.
     * 
     * @param in
     *            instream
     * @return true if OK, otherwise false.
     * @throws IOException
     */
    private boolean receiveData(InputStream in) throws IOException {
        boolean isSuccess = false;

        if (isHeadCmd()) {
            isSuccess = parseFileInfo(readJsonBody(in));

            if (isSuccess) {
                isSuccess = createFolderOrFile();
            }

            if (rootInfo != null && rootInfo.getFileType().equals("onlyFolder")) {
                recv++;
                notifyProgress(recv);
            }
        } else if (isDataCmd()) {

            byte[] bratItem = new byte[ShareConstants.BUFFER_SIZE_20480];
            FileOutputStream fos = new FileOutputStream(fileInfo.getFileName());
            try {

            int readsize = -1;
            long totalSize = 0;

            while (totalSize + ShareConstants.BUFFER_SIZE_20480 < fileSize) {
                readsize = in.read(bratItem);
                if (-1 == readsize) {
                    break;
                }

                fos.write(bratItem, 0, readsize);
                fos.flush();

                recv += readsize;
                totalSize = totalSize + readsize;

                updateProgress(recv);
            }

            int lastRecv = (int) (fileSize - totalSize);
            if (lastRecv > 0) {
                bratItem = new byte[lastRecv];

                readsize = 0;
                totalSize = 0;
                while (-1 != readsize && totalSize != lastRecv) {
                    // left data to read
                    byte[] temp = new byte[(int) (lastRecv - totalSize)];
                    readsize = in.read(temp);
                    if (-1 == readsize) {
                        // the sender went away inside the file, which stays incomplete
                        fos.close();
                        throw new EOFException("connection closed inside file data");
                    }

                    System.arraycopy(temp, 0, bratItem, (int) totalSize, readsize);
                    totalSize += readsize;
                }

                fos.write(bratItem, 0, lastRecv);
                fos.flush();
            }

            recv += lastRecv;

            updateProgress(recv);
            } finally {
                fos.close();
            }

            return true;
        }

        return isSuccess;
    }

    private boolean isFolderCmd() {
        return cmd.equals("01");
    }

    /**
     * whether the file exists?
     * 
     * @param file
     *            file name(path)
     * @return true if it is, otherwise false.
     */
    private boolean fileExists(String file) {
        return new File(file).exists();
    }

    private String stripExtension(String str) {

        String filename = null;

        if (str == null) {
            filename = null;
        } else {
            filename = str;

            int pos = filename.lastIndexOf(".");

            if ((pos > 0) && (pos < (filename.length() - 1))) {
                filename = filename.substring(0, pos);
            }
        }

        return filename;
    }

    private boolean isFileCmd() {
        return cmd.equals("02");
    }

    /**
     * according to the file extension. construct specific file path
     * 
     * @param fi
     *            file full path
     * @return file path where the file will be saved!
     */
    private String resolveDirForType(String fi) {
        String rootDic = DeviceInfo.getStoragePath();

        String result = "";

        switch (FileTypeHelper.getCategory(fi)) {
        case 0:
            result = rootDic + ShareConstants.OTHER_DIR;
            break;
        case 1:
        case 5:
            result = rootDic + ShareConstants.BACKUP_DIR;
            break;
        case 2:
            result = rootDic + ShareConstants.MUSIC_DIR;
            break;
        case 3:
            result = rootDic + ShareConstants.PHOTO_DIR;
            break;
        case 4:
            result = rootDic + ShareConstants.VIDEO_DIR;
            break;
        case 6:
            result = rootDic + ShareConstants.APP_DIR;
            break;
        default:
            result = rootDic + ShareConstants.OTHER_DIR;
        }
        return result;
    }

    /**
     * whether the command is a root, folder or file head.
     */
    private boolean isHeadCmd() {
        return (cmd.equals("00") || cmd.equals("01") || cmd.equals("02"));
    }

    private boolean isDataCmd() {
        return cmd.equals("08");
    }

    /**
     * handle the event of one file transferred over. 1. determine whether to
     * create folder or file 2. determine his folder own information or his root
     * folder's 3. whether it is a root folder.
     * 
     * @return create folder or file is OK or not.
     */
    private boolean createFolderOrFile() {
        boolean b = false;

        String saveAsFile = "";

        if (isRootCmd()) {
            // remember the sender's root path
            oldRootPath = fileInfo.getFileName();
            alone = false;
            LogUtil.logInfo(TAG, "createFolderOrFile oldRootPath=" + oldRootPath);
            LogUtil.logInfo(TAG,
                    "createFolderOrFile oldRootPath total=" + fileInfo.getTransferredSize());
        } else if (isFileCmd()) {
            fileSize = fileInfo.getTransferredSize();
        }

        if (alone || isRootCmd()) {
            int lastIndex = fileInfo.getFileName().lastIndexOf("/");

            saveAsFile = makeUniqueName(fileInfo.getFileName().substring(lastIndex + 1));
        } else {
            String newName = fileInfo.getFileName().replace(
                    oldRootPath, newRootPath);
            if (!isInsideFolder(newRootPath, newName)) {
                LogUtil.logError(TAG, "createFolderOrFile path outside root folder: " + newName);
                notifyStatus(FileReceiveServer.STATUS_INVALID_FILE);
                return false;
            }
            saveAsFile = newName;
        }

        LogUtil.logInfo(TAG, "createFolderOrFile filename=" + saveAsFile);

        b = createFileOrFolder(saveAsFile);

        fileInfo.setFileName(saveAsFile);

        if (isRootCmd()) {
            newRootPath = fileInfo.getFileName();

            LogUtil.logInfo(TAG, "createFolderOrFile newRootPath=" + newRootPath);

            copyRootkToInfo();
        }

        if (alone || isRootCmd()) {
            owner.notifyFileReceived(fileInfo.getTotalSize(), fileInfo);
        }

        return b;
    }

    private boolean isRootCmd() {
        return cmd.equals("00");
    }

    /**
     * whether the path lies within the given folder.
     */
    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            LogUtil.logError(TAG, "[isInsideFolder] exception: " + e.toString());
            return false;
        }
    }

    /**
     * create folder or file.
     * 
     * @param fileName
     *            file name will create as folder or file.
     * @return
     */
    private boolean createFileOrFolder(String fileName) {

        boolean retVal = false;

        File tempFile = new File(fileName);
        try {
            if (isRootCmd() || isFolderCmd()) {
                tempFile.mkdir();
            } else if (isFileCmd()) {
                tempFile.createNewFile();
            }

            retVal = true;
        } catch (SecurityException e) {
            LogUtil.logError(TAG, "[createFile] exception: " + e.toString());
            e.printStackTrace();
            notifyStatus(FileReceiveServer.STATUS_INVALID_FILE);
        } catch (IOException e) {
            LogUtil.logError(TAG, "[createFile] exception: " + e.toString());
            e.printStackTrace();
            notifyStatus(FileReceiveServer.STATUS_INVALID_FILE);
        }

        return retVal;
    }

    /**
     * copy folder information to son info.
     */
    private void copyRootkToInfo() {
        if (rootInfo == null) {
            rootInfo = new TransferParams();
        }

        rootInfo.setTotalSize(fileInfo.getTotalSize());
        rootInfo.setFilePath(fileInfo.getFilePath());
        rootInfo.setFileName(fileInfo.getFileName());
        rootInfo.setFileType(fileInfo.getFileType());
        rootInfo.setTransferredSize(fileInfo.getTransferredSize());
        rootInfo.setChecksum(fileInfo.getChecksum());
        rootInfo.setMd5(fileInfo.getMd5());
        rootInfo.setExtra(fileInfo.getExtra());
    }

    final void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtil.logError(TAG, "[closeSocket] exception: " + e.toString());
            e.printStackTrace();
        }
    }

    long getCurrentSize() {
        TransferParams ti = alone ? fileInfo : rootInfo;

        return ti.getTransferredSize();
    }

    @Override
    public void run() {
        try {
            // 防止处理错误
            socket.setSoTimeout(3000);
            InputStream in = socket.getInputStream();

            boolean bContinue = true;
            while (bContinue) {
                bContinue = readHead(in);

                if (bContinue) {
                    bContinue = receiveData(in);
                    if (!bContinue && isHeadCmd()) {
                        return;
                    }
                }
            }

            notifyStatus(FileReceiveServer.STATUS_OK);
            in.close();

        } catch (IOException e) {
            notifyStatus(FileReceiveServer.STATUS_CONNECT_FAILED);

            LogUtil.logError(TAG, "[Thread Run] exception: " + e.toString());
            e.printStackTrace();
        } finally {
            closeSocket();
        }

        closeSocket();
    }

}
