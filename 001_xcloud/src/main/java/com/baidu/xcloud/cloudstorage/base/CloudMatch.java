package com.baidu.xcloud.cloudstorage.base;

import com.baidu.pcs.identity.codec.Md5Util;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import org.apache.http.client.methods.HttpPost;

/**
 * Cloud match (rapid upload): when the cloud already holds a file with the same content, it is
 * stored at the remote path without sending its bytes. The content is told by its length, MD5,
 * CRC32 and the MD5 of its first 256 KiB.
 */
public class CloudMatch extends ActionBase {
    private static final int SLICE_SIZE = 256 * 1024;

    /**
     * Reads the local file by path, or through fd when one is given. The descriptor is read at
     * absolute positions and left open, so its position stays where it was.
     */
    public FileInfoResponse cloudMatch(String localPath, String remotePath, FileDescriptor fd) {
        FileInfoResponse response = new FileInfoResponse();
        RandomAccessFile file = null;
        try {
            FileChannel channel;
            if (fd != null) {
                channel = new FileInputStream(fd).getChannel();
            } else {
                file = new RandomAccessFile(new File(localPath), "r");
                channel = file.getChannel();
            }
            long length = channel.size();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sliceMd5 = MessageDigest.getInstance("MD5");
            CRC32 crc32 = new CRC32();
            ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
            long position = 0;
            int read;
            while ((read = channel.read(buffer, position)) > 0) {
                md5.update(buffer.array(), 0, read);
                crc32.update(buffer.array(), 0, read);
                if (position < SLICE_SIZE) {
                    sliceMd5.update(buffer.array(), 0, (int) Math.min(read, SLICE_SIZE - position));
                }
                position += read;
                buffer.clear();
            }

            String url = CloudStorageClient.url(this, Command_File, "rapidupload", Key_Path, remotePath,
                    Value_File_Length, String.valueOf(length), Key_Content_Md5, Md5Util.toHex(md5.digest()),
                    Key_Slice_Md5, Md5Util.toHex(sliceMd5.digest()), Key_Content_CRC32,
                    Long.toHexString(crc32.getValue()), "ondup", mUploadSameNameFile == null ? "" : mUploadSameNameFile);
            PCSRawHTTPResponse raw = CloudStorageClient.send(this, new HttpPost(url));
            response.setMessage(raw.message);
            if (raw.response != null) {
                response = parseFileInfo(raw.response);
            }
        } catch (Exception e) {
            response.setMessage(e.getMessage());
        } finally {
            closeRandomAccessFile(file);
        }
        return response;
    }
}
