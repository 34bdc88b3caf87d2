package com.baidu.xcloud.cloudstorage;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.pluginCloudStorage.bean.CloudDownloadQueryTaskStatusResponse;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageListener;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.PcsServer;

/**
 * The loading program's part, for the example and the tests: the PCS stand-in server on a free loopback port
 * storing in a temporary folder, the plug-in Main made with a context and an account and set up against that
 * server, and listeners that hand each answer back to the caller.
 */
class PluginHost {
    final File dir;
    final File local;
    final PcsServer server;
    final AccountInfo account = new AccountInfo("demo", "demo-token", "demo-uid");
    final Main main;
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
    final List<FileTaskStatusBean> statuses = Collections.synchronizedList(new ArrayList<FileTaskStatusBean>());

    /** Hears every call's answer; the plug-in calls it by the callback's name. */
    final ICloudStorageListener listener = (ICloudStorageListener) Proxy.newProxyInstance(
            ICloudStorageListener.class.getClassLoader(), new Class<?>[] {ICloudStorageListener.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                answers.add(new Object[] {method.getName(), args[0]});
                return null;
            });

    /** Hears the transfer tasks: status, progress (at most each second) and the stored task list. */
    final IFileTaskListener fileListener = new IFileTaskListener() {
        @Override
        public void onFileTaskStatus(FileTaskStatusBean status) {
            statuses.add(status);
        }

        @Override
        public long progressInterval() {
            return 1000;
        }

        @Override
        public void onGetFileTaskListFinished(List<FileTaskStatusBean> taskList) {
            answers.add(new Object[] {"onGetFileTaskListFinished", taskList});
        }
    };

    PluginHost() throws IOException {
        dir = Files.createTempDirectory("xcloud").toFile();
        local = new File(dir, "local");
        local.mkdirs();
        server = new PcsServer(new File(dir, "cloud"), 0).start();
        main = new Main(RuntimeEnvironment.getApplication(), account);
        Bundle config = new Bundle();
        config.putString(Main.PCS_SERVER, server.url());
        main.setupWithConfig(account, config, fileList -> { });
    }

    /** The answer of the call just made, by its callback's name. */
    @SuppressWarnings("unchecked")
    <T> T await(String callback) throws InterruptedException {
        Object[] answer = answers.poll(20, TimeUnit.SECONDS);
        if (answer == null || !callback.equals(answer[0])) {
            throw new AssertionError("expected " + callback + ", got " + (answer == null ? "nothing" : answer[0]));
        }
        return (T) answer[1];
    }

    /** Every status that the task last awaited by awaitEnd reported, progress included. */
    final List<FileTaskStatusBean> lastTask = new ArrayList<FileTaskStatusBean>();

    /** The last status (status type 2) of the transfer task of this remote path. */
    FileTaskStatusBean awaitEnd(int type, String remote) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            synchronized (statuses) {
                for (FileTaskStatusBean s : statuses) {
                    if (s.type == type && remote.equals(s.getTarget()) && s.getStatusType() == 2) {
                        lastTask.clear();
                        for (FileTaskStatusBean o : statuses) {
                            if (o.type == type && remote.equals(o.getTarget())) {
                                lastTask.add(o);
                            }
                        }
                        statuses.removeAll(lastTask);
                        return s;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no end status of " + remote + " in " + statuses);
    }

    /** An upload of a local file; the plug-in takes only entries that carry the file's descriptor. */
    FileUpDownloadInfo upload(File file, String remote) throws IOException {
        return upload(file, remote, false);
    }

    /** overwrite: replace a file of the same name, else store the upload under a new name beside it. */
    FileUpDownloadInfo upload(File file, String remote, boolean overwrite) throws IOException {
        FileUpDownloadInfo info = new FileUpDownloadInfo(file.getPath(), remote, 0, overwrite);
        info.setTargetFD(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        return info;
    }

    FileUpDownloadInfo download(String remote, File file) {
        return new FileUpDownloadInfo(remote, file.getPath(), 1, false);
    }

    File file(String name, byte[] content) throws IOException {
        File f = new File(local, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    /** A link that downloads this cloud file with the account's token: a source for an offline download. */
    String downloadLink(String path) throws IOException {
        return server.url() + "/rest/2.0/pcs/file?method=download&access_token=" + account.getToken() + "&path="
                + java.net.URLEncoder.encode(path, "UTF-8");
    }

    /** The status of the offline download tasks once the first of them no longer runs (status 1). */
    CloudDownloadQueryTaskStatusResponse awaitOfflineTask(List<String> ids) throws InterruptedException {
        CloudDownloadQueryTaskStatusResponse status;
        do {
            main.queryCloudDownloadTaskStatus(account, ids, listener);
            status = await("onQueryCloudDownloadTaskStatus");
        } while (status.list.get(0).status == 1);
        return status;
    }

    /** The bytes behind a link, or null if it answers an error. */
    static byte[] fetch(String link) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (java.io.InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    void close() {
        main.destroy();
        server.stop();
    }
}
