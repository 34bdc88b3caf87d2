/*
 * Robolectric tests of PcsClient, DownloadTask and TaskManager against a local PcsServer rooted in
 * a temporary folder. They cover making a folder, uploading, listing, downloading and an image
 * thumbnail. They also cover a download restarted while it runs and a duplicate download that is
 * already queued. Each test gets a new server and client, and the server address reaches
 * HttpClientFactory through a system property.
 */
package com.baidu.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.baidu.clouddisk.taskdb.ExtendedTaskCallback;
import com.baidu.clouddisk.taskdb.TaskDbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PcsServer;

/**
 * The cloud disk calls CloudDisk makes for the app and media jobs, against the PCS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PcsClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PcsServer server;
    private PcsClient client;

    @Before
    public void setUp() throws Exception {
        // The server keeps its files in the test's own cloud folder, and port 0 lets it take a
        // free port.
        server = new PcsServer(tmp.newFolder("cloud"), 0).start();
        // Points HttpClientFactory at the local server; tearDown clears the property, so it does
        // not leak into later tests.
        System.setProperty(HttpClientFactory.SERVER_SETTING, server.url());
        client = new PcsClient(RuntimeEnvironment.getApplication(), "token");
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientFactory.SERVER_SETTING);
        server.stop();
    }

    @Test
    public void uploadListAndDownloadGiveTheFileBack() throws Exception {
        File local = tmp.newFile("song.mp3");
        Files.write(local.toPath(), "music bytes".getBytes("UTF-8"));
        String dir = "/apps/zte/CloudBackup/AUDIO";

        // errorCode 0 is what each successful call is checked against in this test.
        assertEquals(0, client.makeDir(dir).status.errorCode);
        // overWrite lets the first upload succeed whether or not the name exists.
        FileResponse up = client.resumableUpload(dir + "/song.mp3", local.getPath(), null, ConflictPolicy.overWrite);
        assertEquals(0, up.status.errorCode);
        // a second upload without a same-name rule is refused as existing, which CloudDisk counts as done
        assertEquals(31061, client.resumableUpload(dir + "/song.mp3", local.getPath(), null, ConflictPolicy.other)
                .status.errorCode);

        // Sorted by name in ascending order; the single uploaded file must be listed with its full
        // path and the same size as the local file.
        CategoryResult list = client.list(dir, "name", "asc");
        assertEquals(0, list.status.errorCode);
        assertEquals(1, list.list.size());
        assertEquals(dir + "/song.mp3", list.list.get(0).path);
        assertEquals(local.length(), list.list.get(0).size);

        // The restored folder does not exist yet, so the download has to produce the whole path
        // itself.
        File back = new File(tmp.getRoot(), "restored/song.mp3");
        assertEquals(0, client.downloadFileRange(dir + "/song.mp3", back.getPath()).status.errorCode);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));

        // A path the server does not hold must give 31066 rather than 0.
        assertEquals(31066, client.downloadFileRange(dir + "/none.mp3", back.getPath()).status.errorCode);
    }

    @Test
    public void thumbnailOfAnUploadedPhoto() throws Exception {
        // A real 40 by 20 PNG in one colour, so the server has decodable image data to scale.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        File local = tmp.newFile("a.png");
        Files.write(local.toPath(), png.toByteArray());
        client.resumableUpload("/apps/zte/CloudBackup/IMAGE/a.png", local.getPath(), null, ConflictPolicy.overWrite);

        // A thumbnail only counts when the header error code is 0 and a bitmap came back.
        ImageTask thumb = client.getImageThumbnail("/apps/zte/CloudBackup/IMAGE/a.png", 100, 300, 300);
        assertEquals(0, thumb.header.errorCode);
        assertNotNull(thumb.thumbnail);
    }

    @Test
    public void aDownloadStartedAgainWhileRunningEndsOnce() throws Exception {
        // 200000 bytes, zeros in the first half and 7s in the second, so bytes written at the
        // wrong offset show up in the final comparison.
        byte[] data = new byte[200000];
        Arrays.fill(data, 100000, data.length, (byte) 7);
        // Written straight into the server's folder, so /big.mp3 exists without an upload.
        Files.write(new File(tmp.getRoot(), "cloud/big.mp3").toPath(), data);
        final List<String> results = new ArrayList<String>();
        ExtendedTaskCallback user = new ExtendedTaskCallback() {
            public long getId() { return 0; }
            public long getReportIntervalMs() { return 0; }
            // Each status is recorded as the code and the message joined by a space, so a null
            // message reads as "null".
            public void onTaskStatus(TransferTask2 task, int status, String message) { results.add(status + " " + message); }
            public void onTaskProgress(TransferTask2 task, long progress, long total) {
                // the user starts the download again while its first part comes in
                if (results.size() == 1) task.prepareStart();
            }
        };
        File back = new File(tmp.getRoot(), "restored/big.mp3");
        // The token goes into the shared SessionHolder, which is reset in finally so later tests
        // start without it.
        SessionHolder.getInstance().setAccessToken("token");
        // Silent mode is static, so it is switched off again in finally.
        TransferTask2.setSilent(true);
        try {
            DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), back.getPath(), "/big.mp3", user);
            task.prepareStart();
            // The second run is the restart asked for during the first; afterwards the file must
            // be complete, and the status-0 report with a null message must appear exactly once.
            task.run();
            task.run();
        } finally {
            TransferTask2.setSilent(false);
            SessionHolder.getInstance().reset();
        }
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        assertEquals(1, Collections.frequency(results, "0 null"));
    }

    @Test
    public void aDownloadAlreadyQueuedStartedAgainLeavesNoSecondRow() throws Exception {
        // The manager is destroyed in finally, since it lives beyond this test.
        TaskManager manager = TaskManager.initialize(RuntimeEnvironment.getApplication(), 1, 1, "token", "user");
        try {
            String back = new File(tmp.getRoot(), "restored/big.mp3").getPath();
            DownloadTask queued = new DownloadTask(RuntimeEnvironment.getApplication(), back, "/big.mp3", null);
            // The first task is put both in the task database and in the processor's queue, as a
            // download already waiting.
            TaskDbManager.insertTask(RuntimeEnvironment.getApplication(), queued);
            TaskManager.fileTaskProcessor.addTask(queued);

            DownloadTask again = new DownloadTask(RuntimeEnvironment.getApplication(), back, "/big.mp3", null);
            // Starting a task with the same local and remote paths answers -1.
            assertEquals(-1, manager.startFileTaskNow(RuntimeEnvironment.getApplication(), again));
            // A third copy started through the list call must not add a row either.
            manager.startFileTaskList(RuntimeEnvironment.getApplication(), Collections.singletonList(
                    new DownloadTask(RuntimeEnvironment.getApplication(), back, "/big.mp3", null)));
            // Exactly one task row remains for the user.
            assertEquals(1, manager.queryTasks("user", null).size());
        } finally {
            manager.destroy();
            TransferTask2.setSilent(false);
        }
    }
}
