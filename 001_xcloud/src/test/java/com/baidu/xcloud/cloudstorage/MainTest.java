/*
 * Drives each plug-in job through Main as the loading program would, against the local PcsServer
 * held by PluginHost. The tests then check the listener's answer and the files the server keeps
 * under host.dir/cloud. setUp makes a fresh host for each test and tearDown closes it, so each
 * test starts with an empty cloud. File tasks are awaited with awaitEnd(type, target), where
 * uploads use type 0 and downloads type 1; the other jobs are awaited by callback name with await.
 * Some tests point the plug-in at another server through setupWithConfig and Main.PCS_SERVER.
 */
package com.baidu.xcloud.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.file.FileHelper;
import com.baidu.xcloud.cloudstorage.file.FileTaskDBManager;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DifferEntryInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileLinkResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.LoginUrlResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.QuotaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubs.server.PcsServer;

/** The plug-in's jobs through Main, as the loading program calls them, against the PCS stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Owns the server, the account, both listeners and the local folders; closed after every test.
     */
    private PluginHost host;
    private Main main;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
        main = host.main;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Maps a remote path, given without its leading slash, to the file the server stores:
     * "apps/a.txt" becomes host.dir/cloud/apps/a.txt.
     */
    private File cloud(String path) {
        return new File(new File(host.dir, "cloud"), path);
    }

    /**
     * Starts one upload and blocks until its end status arrives for that target.
     */
    private FileTaskStatusBean upload(File file, String remote) throws Exception {
        main.uploadFile(host.account, Collections.singletonList(host.upload(file, remote)), host.fileListener);
        return host.awaitEnd(0, remote);
    }

    private byte[] bytes(int size) {
        // The generator is seeded with the size, so two calls with the same size give the same
        // bytes; the cloud match tests depend on this.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private byte[] png(int width, int height) throws Exception {
        // An all-black RGB image in PNG form, so that the server sees real image content for meta
        // type, thumbnails and the image stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void uploadStoresTheFileInOnePiece() throws Exception {
        FileTaskStatusBean end = upload(host.file("a.txt", "abc".getBytes("UTF-8")), "/apps/a.txt");
        assertEquals(0, end.getErrorCode());
        assertEquals(110, end.state);
        // The stored copy must hold exactly the uploaded text.
        assertEquals("abc", new String(Files.readAllBytes(cloud("apps/a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void uploadOfABigFileGoesInPieces() throws Exception {
        // 1500 KiB is large enough to be sent in pieces; the meta's block list then has three
        // comma-separated entries.
        byte[] data = bytes(1500 * 1024);
        assertEquals(0, upload(host.file("big.bin", data), "/apps/big.bin").getErrorCode());
        assertArrayEquals(data, Files.readAllBytes(cloud("apps/big.bin").toPath()));
        main.getFileMeta(host.account, "/apps/big.bin", false, host.listener);
        assertEquals(3, host.<MetaResponse>await("onGetFileMeta").commonFileInfo.blockList.split(",").length);
    }

    @Test
    public void anUploadMatchedInTheCloudEndsOnce() throws Exception {
        // Both uploads send the same 300 KiB, so the second can be matched against the first in
        // the cloud.
        byte[] data = bytes(300 * 1024);
        upload(host.file("m1.bin", data), "/apps/m1.bin");
        assertEquals(0, upload(host.file("m2.bin", data), "/apps/m2.bin").getErrorCode());
        // Gives a late, duplicate end report time to arrive before the ends are counted.
        Thread.sleep(500);
        int ends = 0;
        // Ends are statuses of type 2 for m2.bin, counted over both the last task and every status
        // received; exactly one is allowed.
        for (List<FileTaskStatusBean> list : Arrays.asList(host.lastTask, host.statuses)) {
            for (FileTaskStatusBean s : list) {
                ends += s.getStatusType() == 2 && "/apps/m2.bin".equals(s.getTarget()) ? 1 : 0;
            }
        }
        assertEquals(1, ends);
    }

    @Test
    public void downloadWritesTheCloudFile() throws Exception {
        byte[] data = bytes(200 * 1024);
        upload(host.file("d.bin", data), "/apps/d.bin");
        File back = new File(host.local, "back/d.bin");
        back.getParentFile().mkdirs();
        main.downloadFile(host.account, Collections.singletonList(host.download("/apps/d.bin", back)), host.fileListener);
        assertEquals(0, host.awaitEnd(1, "/apps/d.bin").getErrorCode());
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void downloadOfAMissingFileEndsWithTheServersError() throws Exception {
        // The local target must not be created when the server answers with an error.
        File back = new File(host.local, "none.bin");
        main.downloadFile(host.account, Collections.singletonList(host.download("/apps/none.bin", back)),
                host.fileListener);
        FileTaskStatusBean end = host.awaitEnd(1, "/apps/none.bin");
        // 31066 is the code the server answers for the missing path, and it reaches the task's end
        // status unchanged.
        assertEquals(31066, end.getErrorCode());
        assertEquals(106, end.state);
        assertFalse(back.exists());
    }

    /** A download that is to be unzipped ends with an error, not the download's 0, when its archive is corrupt. */
    @Test
    public void aCorruptArchiveFailsTheUnzip() throws Exception {
        File zip = host.file("r.zip", "not a zip".getBytes("UTF-8"));
        // The bean starts at 0 so that the test can see unZipToCurrentPath overwrite it with the
        // failure code.
        SimpleResponse response = new SimpleResponse();
        response.setErrorCode(0);
        FileHelper.unZipToCurrentPath(zip.getPath(), response);
        assertEquals(31066, response.getErrorCode());
    }

    @Test
    public void uploadUnderATakenNameRenamesOrOverwritesByPolicy() throws Exception {
        // The first two uploads use host.upload's default. The second lands as n(1).txt and leaves
        // "one" in place.
        upload(host.file("n.txt", "one".getBytes("UTF-8")), "/apps/n.txt");
        upload(host.file("n.txt", "two".getBytes("UTF-8")), "/apps/n.txt");
        assertEquals("one", new String(Files.readAllBytes(cloud("apps/n.txt").toPath()), "UTF-8"));
        assertEquals("two", new String(Files.readAllBytes(cloud("apps/n(1).txt").toPath()), "UTF-8"));

        File three = host.file("n.txt", "three".getBytes("UTF-8"));
        // Passing true to host.upload makes the third upload land on n.txt itself, replacing its
        // content with "three".
        main.uploadFile(host.account, Collections.singletonList(host.upload(three, "/apps/n.txt", true)),
                host.fileListener);
        assertEquals(0, host.awaitEnd(0, "/apps/n.txt").getErrorCode());
        assertEquals("three", new String(Files.readAllBytes(cloud("apps/n.txt").toPath()), "UTF-8"));
    }

    @Test
    public void anUploadWithoutDescriptorIsReportedAndTheOthersGoOn() throws Exception {
        File ok = host.file("ok.txt", "ok".getBytes("UTF-8"));
        // Built directly instead of through host.upload, so it lacks the descriptor that
        // host.upload supplies.
        FileUpDownloadInfo bare = new FileUpDownloadInfo(ok.getPath(), "/apps/bare.txt", 0, false);
        main.uploadFile(host.account, Arrays.asList(bare, host.upload(ok, "/apps/ok.txt")), host.fileListener);
        assertEquals(0, host.awaitEnd(0, "/apps/ok.txt").getErrorCode());
        // The failed item is reported first, with its local path followed by " error!", while the
        // second item still uploads.
        assertEquals(ok.getPath() + " error!", host.statuses.get(0).getMessage());
        assertFalse(cloud("apps/bare.txt").exists());
    }

    @Test
    public void transfersNeedTheAccountsUid() throws Exception {
        try {
            // The account without a uid makes uploadFile throw before any status is sent, even for
            // an empty list.
            main.uploadFile(new AccountInfo("nobody", "t", ""), Collections.<FileUpDownloadInfo>emptyList(),
                    host.fileListener);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(host.statuses.isEmpty());
        }
    }

    @Test
    public void makeDirListAndMeta() throws Exception {
        main.makeDir(host.account, "/apps/dir", host.listener);
        FileInfoResponse made = host.await("onMakeDir");
        assertEquals("/apps/dir", made.commonFileInfo.path);
        assertTrue(made.commonFileInfo.isDir);
        upload(host.file("p.png", png(40, 30)), "/apps/dir/p.png");
        upload(host.file("b.txt", "bb".getBytes("UTF-8")), "/apps/dir/b.txt");

        // Listing by name, descending, puts p.png before b.txt.
        main.getFileList(host.account, "/apps/dir", "name", "desc", host.listener);
        ListInfoResponse list = host.await("onGetFileList");
        assertEquals(Arrays.asList("/apps/dir/p.png", "/apps/dir/b.txt"), PluginExample.paths(list.list));

        main.getFileMeta(host.account, "/apps/dir/p.png", false, host.listener);
        MetaResponse meta = host.await("onGetFileMeta");
        assertEquals(MetaResponse.MediaType.Media_Image, meta.type);
        // The size in the meta equals the length of the file the server stored.
        assertEquals(cloud("apps/dir/p.png").length(), meta.commonFileInfo.size);
    }

    @Test
    public void aFileIdBeyondTheIntRangeComesBackWhole() throws Exception {
        // A one-off server on a free loopback port answers every request with the same JSON. Its
        // fsid, 987654321012, is above Integer.MAX_VALUE (2147483647), so the test fails if the id
        // passes through an int.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"path\":\"/apps/big\",\"isdir\":1,\"fsid\":987654321012}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Repoints the plug-in through setupWithConfig; the next request goes to the one-off
            // server.
            pointAt("http://127.0.0.1:" + server.getAddress().getPort());
            main.makeDir(host.account, "/apps/big", host.listener);
            FileInfoResponse made = host.await("onMakeDir");
            assertEquals(987654321012L, made.commonFileInfo.fsId);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metaOfAMissingFileAnswersTheError() throws Exception {
        main.getFileMeta(host.account, "/apps/none", false, host.listener);
        MetaResponse meta = host.await("onGetFileMeta");
        assertEquals(31066, meta.getErrorCode());
        // An error answer carries no file info.
        assertNull(meta.commonFileInfo);
    }

    @Test
    public void quotaCountsTheStoredBytes() throws Exception {
        upload(host.file("q.bin", bytes(1000)), "/apps/q.bin");
        main.getQuota(host.account, host.listener);
        QuotaResponse quota = host.await("onGetQuota");
        assertEquals(0, quota.getErrorCode());
        // Each test starts with an empty cloud, so the 1000 uploaded bytes are all that is used.
        assertEquals(1000, quota.used);
        assertTrue(quota.quota > quota.used);
    }

    @Test
    public void copyMoveAndRename() throws Exception {
        upload(host.file("c.txt", "c".getBytes("UTF-8")), "/apps/c.txt");
        main.copyFiles(host.account, Collections.singletonList(new FileFromToInfo("/apps/c.txt", "/apps/x/c.txt")),
                host.listener);
        FileFromToResponse copied = host.await("onCopyFiles");
        assertEquals("/apps/x/c.txt", copied.list.get(0).getTarget());
        main.moveFiles(host.account, Collections.singletonList(new FileFromToInfo("/apps/c.txt", "/apps/y/c.txt")),
                host.listener);
        assertEquals(0, host.<FileFromToResponse>await("onMoveFiles").getErrorCode());
        // A rename target is a bare name, so /apps/y/c.txt becomes /apps/y/d.txt in the same
        // folder.
        main.renameFiles(host.account, Collections.singletonList(new FileFromToInfo("/apps/y/c.txt", "d.txt")),
                host.listener);
        assertEquals(0, host.<FileFromToResponse>await("onRenameFiles").getErrorCode());
        assertTrue(cloud("apps/x/c.txt").isFile());
        assertFalse(cloud("apps/c.txt").exists());
        assertTrue(cloud("apps/y/d.txt").isFile());
    }

    @Test
    public void copyOntoATakenNameFailsAndReportsWhatWasDone() throws Exception {
        upload(host.file("e.txt", "e".getBytes("UTF-8")), "/apps/e.txt");
        upload(host.file("f.txt", "f".getBytes("UTF-8")), "/apps/f.txt");
        // The first pair has a free target; the second targets the existing f.txt.
        main.copyFiles(host.account, Arrays.asList(new FileFromToInfo("/apps/e.txt", "/apps/g.txt"),
                new FileFromToInfo("/apps/e.txt", "/apps/f.txt")), host.listener);
        FileFromToResponse response = host.await("onCopyFiles");
        // The call as a whole fails, yet the list holds the one copy that was made, and f.txt
        // keeps its content "f".
        assertEquals(31061, response.getErrorCode());
        assertEquals(1, response.list.size());
        assertEquals("f", new String(Files.readAllBytes(cloud("apps/f.txt").toPath()), "UTF-8"));
    }

    @Test
    public void deleteRemovesFilesAndFolders() throws Exception {
        upload(host.file("h.txt", "h".getBytes("UTF-8")), "/apps/del/h.txt");
        // Deleting a folder removes its content with it.
        main.deleteFiles(host.account, Collections.singletonList("/apps/del"), host.listener);
        assertEquals(0, host.<SimpleResponse>await("onDeleteFiles").getErrorCode());
        assertFalse(cloud("apps/del").exists());
        main.deleteFiles(host.account, Collections.singletonList("/apps/del"), host.listener);
        // Deleting the same path again fails with the code for a missing path.
        assertEquals(31066, host.<SimpleResponse>await("onDeleteFiles").getErrorCode());
    }

    @Test
    public void thumbnailOfAnImageAndOfAText() throws Exception {
        upload(host.file("t.png", png(200, 100)), "/apps/t.png");
        // The 200x100 image is fitted into 50x50 with its proportions kept: the scale is
        // min(50/200, 50/100) = 0.25, which gives 50x25.
        main.thumbnail(host.account, "/apps/t.png", 80, 50, 50, host.listener);
        ThumbnailResponse thumbnail = host.await("onThumbnail");
        assertEquals(0, thumbnail.getErrorCode());
        assertEquals(50, thumbnail.bitmap.getWidth());
        assertEquals(25, thumbnail.bitmap.getHeight());

        upload(host.file("t.txt", "t".getBytes("UTF-8")), "/apps/t.txt");
        // A text file gets a JSON error answer, so CloudStorageClient.thumbnail takes its parse
        // path and returns no bitmap.
        main.thumbnail(host.account, "/apps/t.txt", 80, 50, 50, host.listener);
        ThumbnailResponse none = host.await("onThumbnail");
        assertEquals(31304, none.getErrorCode());
        assertNull(none.bitmap);
    }

    @Test
    public void diffGivesTheChangesSinceTheCursor() throws Exception {
        upload(host.file("k.txt", "k".getBytes("UTF-8")), "/apps/k.txt");
        // A null cursor is sent as "null", which asks for a full listing and marks the answer as
        // reset.
        main.diffWithCursor(host.account, null, host.listener);
        DiffResponse first = host.await("onDiffWithCursor");
        assertTrue(first.isReseted);
        assertEquals(2, first.entries.size());

        upload(host.file("l.txt", "l".getBytes("UTF-8")), "/apps/l.txt");
        main.deleteFiles(host.account, Collections.singletonList("/apps/k.txt"), host.listener);
        host.await("onDeleteFiles");
        // Passing the first answer's cursor limits the second diff to what changed since: l.txt
        // was added and k.txt deleted, so two entries.
        main.diffWithCursor(host.account, first.cursor, host.listener);
        DiffResponse next = host.await("onDiffWithCursor");
        assertFalse(next.isReseted);
        assertEquals(2, next.entries.size());
        for (DifferEntryInfo e : next.entries) {
            // Only the entry of k.txt is marked deleted.
            assertEquals(e.commonFileInfo.path.equals("/apps/k.txt"), e.isDeleted);
        }
    }

    @Test
    public void searchAndMediaStream() throws Exception {
        upload(host.file("s1.png", png(4, 4)), "/apps/s/holiday.png");
        upload(host.file("s2.txt", "s".getBytes("UTF-8")), "/apps/s/deep/holiday.txt");
        // The recursive search also finds the file in the deep subfolder; the flat one below finds
        // only holiday.png.
        main.search(host.account, "/apps/s", "holiday", true, false, host.listener);
        assertEquals(2, host.<ListInfoResponse>await("onSearch").list.size());
        main.search(host.account, "/apps/s", "holiday", false, false, host.listener);
        assertEquals(1, host.<ListInfoResponse>await("onSearch").list.size());
        // Only the PNG counts as an image; the text file is left out of the stream.
        main.streamWithMediaType(host.account, "image", 0, 10, host.listener);
        ListInfoResponse images = host.await("onStreamWithMediaType");
        assertEquals(Collections.singletonList("/apps/s/holiday.png"), PluginExample.paths(images.list));
    }

    @Test
    public void cloudMatchStoresKnownContentWithoutItsBytes() throws Exception {
        // 300 KiB, that is 307200 bytes, is more than CloudMatch's 256 KiB slice, so the slice MD5
        // covers only the first 262144 bytes.
        byte[] data = bytes(300 * 1024);
        File file = host.file("m.bin", data);
        upload(file, "/apps/m.bin");
        main.cloudMatch(host.account, host.upload(file, "/apps/m2.bin"), "rename", host.listener);
        assertEquals(0, host.<FileInfoResponse>await("onCloudMatch").getErrorCode());
        assertArrayEquals(data, Files.readAllBytes(cloud("apps/m2.bin").toPath()));

        File other = host.file("o.bin", bytes(1234));
        // Content the cloud has never seen is not stored: the match fails with 31079 and no file
        // appears.
        main.cloudMatch(host.account, host.upload(other, "/apps/o.bin"), "rename", host.listener);
        assertEquals(31079, host.<FileInfoResponse>await("onCloudMatch").getErrorCode());
        assertFalse(cloud("apps/o.bin").exists());
    }

    @Test
    public void fileLinksOpenTheFile() throws Exception {
        upload(host.file("w.txt", "web".getBytes("UTF-8")), "/apps/w.txt");
        main.createWebFileLink(host.account, "/apps/w.txt", host.listener);
        FileLinkResponse web = host.await("onCreateWebFileLink");
        // A web link opens without a token and gives the file's content.
        assertEquals("web", new String(PluginHost.fetch(web.link), "UTF-8"));
        main.createFileLink(host.account, "/apps/w.txt", host.listener);
        assertNotNull(host.<FileLinkResponse>await("onCreateFileLink").link);
        main.createWebFileLinks(host.account, Collections.singletonList("/apps/w.txt"), host.listener);
        assertEquals("/apps/w.txt", host.<FileLinkResponse>await("onCreateWebFileLinkList").list.get(0).getSource());
        main.deleteFileLink(host.account, "/apps/w.txt", host.listener);
        assertEquals(0, host.<FileLinkResponse>await("onDeleteFileLink").getErrorCode());
        // Once the link is deleted, fetching it gives null.
        assertNull(PluginHost.fetch(web.link));
    }

    @Test
    public void offlineDownloadFetchesIntoTheCloudDisk() throws Exception {
        upload(host.file("src.txt", "offline".getBytes("UTF-8")), "/apps/src.txt");
        // The source is a download link to a file already in the cloud, so the server can fetch it
        // itself into /apps/off.txt.
        main.addCloudDownloadTask(host.account, host.downloadLink("/apps/src.txt"), "/apps/off.txt", 0, 60, null, host.listener);
        CloudDownloadResponse added = host.await("onAddCloudDownloadTask");
        assertEquals(0, added.getErrorCode());
        List<String> ids = Collections.singletonList(added.taskId);
        CloudDownloadQueryTaskStatusResponse status = host.awaitOfflineTask(ids);
        assertEquals(0, status.list.get(0).status);
        assertEquals("offline", new String(Files.readAllBytes(cloud("apps/off.txt").toPath()), "UTF-8"));

        main.queryCloudDownloadTaskProgress(host.account, ids, host.listener);
        CloudDownloadQueryTaskProgressResponse progress = host.await("onQueryCloudDownloadTaskProgress");
        // "offline" is 7 bytes long, so the finished task reports 7 fetched bytes.
        assertEquals(7, progress.list.get(0).finishedSize);
        main.getCloudDownloadTaskList(host.account, 0, 10, 1, true, host.listener);
        CloudDownloadTaskListResponse list = host.await("onGetCloudDownloadTaskList");
        assertEquals(1, list.totalTaskNum);
        assertEquals(added.taskId, list.list.get(0).taskId);
        // An unknown task id is cancelled with error 36016.
        main.cancelCloudDownloadTask(host.account, "nope", host.listener);
        assertEquals(36016, host.<CloudDownloadResponse>await("onCancelCloudDownloadTask").getErrorCode());
    }

    @Test
    public void storedTasksListAndRemove() throws Exception {
        upload(host.file("r.txt", "r".getBytes("UTF-8")), "/apps/r.txt");
        main.getFileTaskList(host.account, host.fileListener);
        List<FileTaskStatusBean> tasks = host.await("onGetFileTaskListFinished");
        assertEquals(1, tasks.size());
        assertEquals("/apps/r.txt", tasks.get(0).getTarget());
        main.processFileTaskList(host.account, "REMOVE", "ALL", host.fileListener);
        // Removal runs in the background, so the list is read again every 50 ms, up to 100 times
        // (about 5 s), until it is empty.
        for (int i = 0; i < 100 && !tasks.isEmpty(); i++) {
            Thread.sleep(50);
            main.getFileTaskList(host.account, host.fileListener);
            tasks = host.await("onGetFileTaskListFinished");
        }
        assertTrue(tasks.isEmpty());
    }

    @Test
    public void aStoredTaskOverTwoGigabytesKeepsItsSize() throws Exception {
        FileTaskStatusBean end = upload(host.file("s.txt", "s".getBytes("UTF-8")), "/apps/s.txt");
        // 3L << 30 is 3221225472 bytes, above the int range, so the stored size must be read back
        // as a long.
        FileTaskDBManager.updateTaskSize(RuntimeEnvironment.getApplication(), end.fileTaskId, 3L << 30);
        main.getFileTaskList(host.account, host.fileListener);
        assertEquals(3L << 30, host.<List<FileTaskStatusBean>>await("onGetFileTaskListFinished").get(0).totalSize);
    }

    @Test
    public void tokenLoginUrlIsSigned() throws Exception {
        main.getTokenLoginUrl(host.account, "secret", null, host.listener);
        LoginUrlResponse url = host.await("onGetTokenLoginUrl");
        assertEquals(0, url.getErrorCode());
        // demo-token is the host account's access token, and the URL must carry a signature next
        // to it.
        assertTrue(url.loginUrl.contains("access_token=demo-token"));
        assertTrue(url.loginUrl.contains("sign="));
    }

    @Test
    public void downloadsFromTheStreamAndAsACodecType() throws Exception {
        byte[] data = bytes(5000);
        upload(host.file("v.mp4", data), "/apps/v.mp4");
        File stream = new File(host.local, "stream.mp4");
        File typed = new File(host.local, "typed.mp4");
        main.downloadFileFromStream(host.account, Collections.singletonList(host.download("/apps/v.mp4", stream)),
                host.fileListener);
        assertEquals(0, host.awaitEnd(1, "/apps/v.mp4").getErrorCode());
        // Both routes must write the uploaded bytes unchanged to their local files.
        main.downloadFileAsSpecificCodeType(host.account, Collections.singletonList(host.download("/apps/v.mp4", typed)),
                "M3U8_480_360", host.fileListener);
        assertEquals(0, host.awaitEnd(1, "/apps/v.mp4").getErrorCode());
        assertArrayEquals(data, Files.readAllBytes(stream.toPath()));
        assertArrayEquals(data, Files.readAllBytes(typed.toPath()));
    }

    /** A server that takes connections and never answers, so that a transfer to it keeps running. */
    private ServerSocket silentServer(final List<Socket> held) throws Exception {
        // Port 0 takes a free port. Each accepted socket is kept in held, so a test can see that a
        // request has reached the server; closing the server ends the accept loop through its
        // IOException.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    held.add(server.accept());
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // A daemon thread does not keep the JVM running after the tests.
        accept.setDaemon(true);
        accept.start();
        pointAt("http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    /**
     * Sends every later request of the plug-in to the given address.
     */
    private void pointAt(String server) {
        Bundle config = new Bundle();
        config.putString(Main.PCS_SERVER, server);
        main.setupWithConfig(host.account, config, null);
    }

    /**
     * Closing the held sockets ends the requests that were waiting on them.
     */
    private void close(ServerSocket server, List<Socket> held) throws IOException {
        server.close();
        for (Socket socket : held) {
            socket.close();
        }
    }

    /** The id of the upload to this path once it has begun and its request is sent. */
    private long runningUpload(String remote, List<Socket> held) throws Exception {
        // Waits up to 200 × 50 ms (10 s) for the first connection, then takes the id of the status
        // of type 1 for this target. If there is none, the test fails with an AssertionError.
        main.uploadFile(host.account, Collections.singletonList(host.upload(host.file("run.txt",
                "resumed".getBytes("UTF-8")), remote)), host.fileListener);
        for (int i = 0; i < 200 && held.isEmpty(); i++) {
            Thread.sleep(50);
        }
        for (FileTaskStatusBean s : host.statuses) {
            if (s.getStatusType() == 1 && remote.equals(s.getTarget())) {
                return s.fileTaskId;
            }
        }
        throw new AssertionError("upload did not begin");
    }

    @Test
    public void stopPausesTheRunningTransfers() throws Exception {
        List<Socket> held = new CopyOnWriteArrayList<Socket>();
        ServerSocket silent = silentServer(held);
        try {
            runningUpload("/apps/run.txt", held);
            // stop pauses the upload that is blocked on the silent server, and the stored task
            // then shows state 105.
            main.stop();
            main.getFileTaskList(host.account, host.fileListener);
            List<FileTaskStatusBean> tasks = host.await("onGetFileTaskListFinished");
            assertEquals(105, tasks.get(0).state);
        } finally {
            close(silent, held);
        }
    }

    @Test
    public void aPausedTaskResumesAndEnds() throws Exception {
        List<Socket> held = new CopyOnWriteArrayList<Socket>();
        ServerSocket silent = silentServer(held);
        long id = runningUpload("/apps/run.txt", held);
        // The pause is sent while the upload waits; closing the server then ends the request. The
        // task must end as paused, with error code 0, not as a failure.
        main.processFileTask(host.account, "PAUSE", id, host.fileListener);
        close(silent, held);
        FileTaskStatusBean paused = host.awaitEnd(0, "/apps/run.txt");
        assertEquals(105, paused.state);
        assertEquals(0, paused.getErrorCode());

        // Points back at the host's server, so the resumed task can finish and store "resumed".
        pointAt(host.server.url());
        main.processFileTask(host.account, "RESUME", id, host.fileListener);
        assertEquals(0, host.awaitEnd(0, "/apps/run.txt").getErrorCode());
        assertEquals("resumed", new String(Files.readAllBytes(cloud("apps/run.txt").toPath()), "UTF-8"));
    }

    @Test
    public void setupPointsThePlugInAtTheServerOfTheSetting() throws Exception {
        File otherDir = new File(host.dir, "other");
        // A second server with its own folder, on a free port.
        PcsServer other = new PcsServer(otherDir, 0).start();
        try {
            Bundle config = new Bundle();
            config.putString(Main.PCS_SERVER, other.url());
            main.setupWithConfig(host.account, config, null);
            main.makeDir(host.account, "/apps/here", host.listener);
            host.await("onMakeDir");
            assertTrue(new File(otherDir, "apps/here").isDirectory());
            // The folder appears only on the server named in the setting, not in the host's cloud.
            assertFalse(cloud("apps/here").exists());
        } finally {
            other.stop();
        }
    }
}
