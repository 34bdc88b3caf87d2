/*
 * Drives the plug-in's Main through a full round of cloud-storage jobs against the local PCS
 * server that PluginHost starts, printing each answer and asserting on key results. Each job is a
 * call on Main followed by a blocking wait on the host for the callback of the expected name, so
 * the jobs run strictly one after another and each wait must match the callback of the call just
 * made. Transfers report through the file listener instead, and awaitEnd picks out their end
 * status by direction and remote path. Later steps rely on earlier ones: the listing, quota,
 * download, copy, move and thumbnail need the uploads, and the second diff reuses the first diff's
 * cursor.
 */
package com.baidu.xcloud.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskProgressResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadTaskListResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.CommonFileInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.DiffResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.DifferEntryInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.FileFromToResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.ListInfoResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.MetaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.QuotaResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.SimpleResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.ThumbnailResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Example: the loading program's part. It makes Main with a context and an account, points it at the PCS
 * stand-in server (stubs.server.PcsServer, on a free loopback port), and runs the plug-in's jobs on files it
 * makes, printing what comes back. Run: mvn -B -q test -pl 001_xcloud -am -Dtest=PluginExample
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void runJobs() throws Exception {
        // The host makes the temporary folder, the server and Main; the finally block destroys
        // Main and stops the server even when a job or an assertion fails.
        PluginHost host = new PluginHost();
        try {
            run(host);
        } finally {
            host.close();
        }
    }

    private static void run(PluginHost host) throws Exception {
        Main main = host.main;
        // 700 * 1024 = 716800 bytes, filled from a fixed seed so the content repeats between runs
        // and can be compared after the round trip.
        byte[] big = new byte[700 * 1024];
        new Random(1).nextBytes(big);
        File hello = host.file("hello.txt", "hello, cloud".getBytes("UTF-8"));
        File bigFile = host.file("big.bin", big);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64x48 PNG is a real image, so the meta call can report Media_Image and the
        // thumbnail call has something to scale.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        File[] album = {host.file("album/pic.png", png.toByteArray()), host.file("album/note.txt", "a note".getBytes("UTF-8"))};

        // Upload a file (and a big one, sent in pieces), then a folder: make it, then upload what it holds.
        main.uploadFile(host.account, Arrays.asList(host.upload(hello, "/apps/demo/hello.txt"),
                host.upload(bigFile, "/apps/demo/big.bin")), host.fileListener);
        // Type 0 is an upload. Each awaitEnd also refills lastTask with that task's statuses and
        // removes them from the shared list, so the loop below prints big.bin's statuses, the last
        // one awaited.
        show("upload hello.txt", host.awaitEnd(0, "/apps/demo/hello.txt"));
        show("upload big.bin", host.awaitEnd(0, "/apps/demo/big.bin"));
        for (FileTaskStatusBean s : host.lastTask) {
            // Status type 3 entries carry sizes and are printed as progress; any other type is
            // printed with its message.
            System.out.println("    " + (s.getStatusType() == 3 ? "progress " + s.currentSize + "/" + s.totalSize
                    : "status " + s.getStatusType() + " " + s.getMessage()));
        }
        // The folder is made first, then its files are uploaded into it.
        main.makeDir(host.account, "/apps/demo/album", host.listener);
        show("makeDir album", host.<FileInfoResponse>await("onMakeDir"));
        List<FileUpDownloadInfo> folder = new ArrayList<FileUpDownloadInfo>();
        for (File f : album) {
            folder.add(host.upload(f, "/apps/demo/album/" + f.getName()));
        }
        // Both album files go in one call; each is awaited by its own path, so the order in which
        // they finish does not matter.
        main.uploadFile(host.account, folder, host.fileListener);
        for (File f : album) {
            show("upload album/" + f.getName(), host.awaitEnd(0, "/apps/demo/album/" + f.getName()));
        }

        main.getFileList(host.account, "/apps/demo", "name", "asc", host.listener);
        ListInfoResponse list = host.await("onGetFileList");
        show("list /apps/demo", list);
        // Sorted by name ascending: "album" < "big.bin" < "hello.txt"; the folder is listed as an
        // entry of its own.
        assertEquals(Arrays.asList("/apps/demo/album", "/apps/demo/big.bin", "/apps/demo/hello.txt"), paths(list.list));

        main.getFileMeta(host.account, "/apps/demo/album/pic.png", false, host.listener);
        MetaResponse meta = host.await("onGetFileMeta");
        show("meta pic.png", meta);
        assertEquals(MetaResponse.MediaType.Media_Image, meta.type);
        main.getQuota(host.account, host.listener);
        QuotaResponse quota = host.await("onGetQuota");
        System.out.println("quota: used " + quota.used + " of " + quota.quota);
        // Used space is the sum of the uploaded bytes: 716800 + 12 for "hello, cloud" + 6 for "a
        // note" + the PNG's size.
        assertEquals(big.length + 12 + 6 + png.size(), quota.used);

        // A null cursor asks for every change from the start; the cursor in this answer is kept
        // for the second diff further down.
        main.diffWithCursor(host.account, null, host.listener);
        DiffResponse diff = host.await("onDiffWithCursor");
        show("diff from the start", diff);

        File back = new File(host.local, "big.back");
        main.downloadFile(host.account, Collections.singletonList(host.download("/apps/demo/big.bin", back)),
                host.fileListener);
        // Type 1 is a download; the bytes written back must equal the random data uploaded
        // earlier.
        show("download big.bin", host.awaitEnd(1, "/apps/demo/big.bin"));
        assertArrayEquals(big, Files.readAllBytes(back.toPath()));

        main.copyFiles(host.account, Collections.singletonList(
                new FileFromToInfo("/apps/demo/hello.txt", "/apps/demo/copies/hello.txt")), host.listener);
        show("copy", host.<FileFromToResponse>await("onCopyFiles"));
        main.moveFiles(host.account, Collections.singletonList(
                new FileFromToInfo("/apps/demo/big.bin", "/apps/demo/moved/big.bin")), host.listener);
        show("move", host.<FileFromToResponse>await("onMoveFiles"));
        // Deleting the copies folder removes the copy made just above along with it.
        main.deleteFiles(host.account, Collections.singletonList("/apps/demo/copies"), host.listener);
        show("delete copies", host.<SimpleResponse>await("onDeleteFiles"));

        main.thumbnail(host.account, "/apps/demo/album/pic.png", 80, 32, 32, host.listener);
        ThumbnailResponse thumbnail = host.await("onThumbnail");
        show("thumbnail", thumbnail);
        // Only the width is checked against the requested 32.
        assertEquals(32, thumbnail.bitmap.getWidth());

        // Passing the earlier cursor limits the answer to what changed since then: the album, the
        // copy, the move and the delete.
        main.diffWithCursor(host.account, diff.cursor, host.listener);
        DiffResponse changes = host.await("onDiffWithCursor");
        show("diff since then", changes);

        // Offline (cloud) download: the server itself fetches a link into the cloud disk.
        main.addCloudDownloadTask(host.account, host.downloadLink("/apps/demo/hello.txt"), "/apps/demo/offline/hello.txt", 0, 60, null, host.listener);
        // The task id returned here is used for every later offline-download call.
        CloudDownloadResponse added = host.await("onAddCloudDownloadTask");
        show("add offline download, task " + added.taskId, added);
        List<String> ids = Collections.singletonList(added.taskId);
        // Polls the task status until the first task no longer reports status 1.
        CloudDownloadQueryTaskStatusResponse status = host.awaitOfflineTask(ids);
        System.out.println("offline task status: " + status.list.get(0).status + " into " + status.list.get(0).savePath);
        main.queryCloudDownloadTaskProgress(host.account, ids, host.listener);
        CloudDownloadQueryTaskProgressResponse progress = host.await("onQueryCloudDownloadTaskProgress");
        System.out.println("offline task progress: " + progress.list.get(0).finishedSize + "/" + progress.list.get(0).fileSize);
        main.getCloudDownloadTaskList(host.account, 0, 10, 1, true, host.listener);
        CloudDownloadTaskListResponse tasks = host.await("onGetCloudDownloadTaskList");
        show("offline tasks: " + tasks.totalTaskNum, tasks);
        // Cancelling comes after the task has finished, so the fetched file stays, as the final
        // listing asserts.
        main.cancelCloudDownloadTask(host.account, added.taskId, host.listener);
        show("cancel offline task", host.<CloudDownloadResponse>await("onCancelCloudDownloadTask"));

        main.getFileList(host.account, "/apps/demo/offline", "name", "asc", host.listener);
        ListInfoResponse offline = host.await("onGetFileList");
        show("list /apps/demo/offline", offline);
        assertEquals(Collections.singletonList("/apps/demo/offline/hello.txt"), paths(offline.list));
    }

    /**
     * Keeps the listing's order, so the assertions also check the sort.
     */
    static List<String> paths(List<CommonFileInfo> files) {
        List<String> paths = new ArrayList<String>();
        for (CommonFileInfo f : files) {
            paths.add(f.path);
        }
        return paths;
    }

    /**
     * Prints the answer, then each file of a listing or each entry of a diff, and fails the test
     * on a non-zero error code.
     */
    private static void show(String job, Object answer) {
        System.out.println(job + ": " + answer);
        // A listing with a null list prints only its summary line.
        if (answer instanceof ListInfoResponse && ((ListInfoResponse) answer).list != null) {
            for (CommonFileInfo f : ((ListInfoResponse) answer).list) {
                System.out.println("    " + f);
            }
        }
        if (answer instanceof DiffResponse && ((DiffResponse) answer).entries != null) {
            for (DifferEntryInfo e : ((DiffResponse) answer).entries) {
                System.out.println("    " + (e.isDeleted ? "deleted " : "changed ") + e.commonFileInfo);
            }
        }
        // Transfer statuses are checked with assertEquals so that a failure shows the expected and
        // actual codes; other answers are checked only when they are AsyncTaskBaseBean.
        if (answer instanceof FileTaskStatusBean) {
            assertEquals(answer.toString(), 0, ((FileTaskStatusBean) answer).getErrorCode());
        } else if (answer instanceof com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean) {
            assertTrue(answer.toString(), ((com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean) answer).getErrorCode() == 0);
        }
    }
}
