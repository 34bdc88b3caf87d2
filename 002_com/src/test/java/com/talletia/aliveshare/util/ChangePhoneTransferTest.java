package com.talletia.aliveshare.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Change phone over Wi-Fi: the two phones are two ends of the share library in this JVM, talking
 * over 127.0.0.1 on a free data port, each with its own folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    private File oldPhone;
    private File newPhone;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Binding port 0 finds a free port, which is closed again so the receiver can take it;
        // every test then uses it through dataPort.
        ServerSocket probe = new ServerSocket(0);
        ShareConstants.dataPort = probe.getLocalPort();
        probe.close();
        oldPhone = tmp.newFolder("old");
        newPhone = tmp.newFolder("new");
        DeviceInfo.init(app);
        // The shadowed ConnectivityManager reports Wi-Fi as connected before either end starts.
        setWifiConnected(true);
    }

    @Test
    public void oldPhoneSendsItsBackupAndTheNewPhoneReceivesIt() throws Exception {
        // new phone (SelectPhoneActivity.initNewPhone): start, then look for the old phone's hotspot
        Record received = new Record();
        // A synchronized list, because the handler adds to it while the test reads it.
        final List<Integer> wifiMessages = Collections.synchronizedList(new ArrayList<Integer>());
        ASSDKAgent newAgent = new ASSDKAgent(newPhone.getPath() + "/");
        newAgent.registerReceiverObserver(received);
        newAgent.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                wifiMessages.add(msg.what);
            }
        });
        newAgent.bindContext(app);
        newAgent.pauseServices();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One scan result for the hotspot name z_AliveShare, at -40 dBm on 2437 MHz.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("z_AliveShare", "02:00:00:00:00:01", "[ESS]", -40, 2437)));
        newAgent.stopTasks();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper delivers the broadcast and the handler's messages before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // The handler must have received message 257, and the task list must hold the scanned
        // hotspot.
        assertTrue(wifiMessages.contains(257));
        assertEquals("z_AliveShare", ((ScanResult) newAgent.getTaskList().get(0)).SSID);
        newAgent.sendRequest("z_AliveShare", "", 17);
        boolean joined = false;
        // Joining shows up as a configured network; WifiConfiguration keeps a text SSID inside
        // double quotes.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            joined |= "\"z_AliveShare\"".equals(c.SSID);
        }
        assertTrue(joined);
        // Blocks until the new phone accepts connections, so the send below does not run before it
        // listens.
        awaitListening();

        // old phone (SelectPhoneActivity.sendDir): send the backup set folder
        File set = new File(oldPhone, "20261216_120000");
        // Two files of different sizes, one in a subfolder, so both the nesting and each file's
        // bytes are checked.
        byte[] contacts = randomBytes(50000);
        byte[] sms = randomBytes(300);
        write(new File(set, "Contacts/contact.vcf"), contacts);
        write(new File(set, "sms.xml"), sms);
        Record sent = new Record();
        ASSDKAgent oldAgent = new ASSDKAgent(null);
        oldAgent.registerSenderObserver(sent);
        TransferParams file = new TransferParams();
        // filePath gets the set's name and fileName its full path; the received folder is expected
        // under that name in the new phone's folder.
        file.setFilePath(set.getName());
        file.setFileName(set.getPath());
        file.setFileType("folder");
        // The total of both files' sizes.
        file.setTransferredSize(contacts.length + sms.length);
        PeerInfo node = new PeerInfo();
        node.setHost("127.0.0.1");
        // After this call, the sender is expected to report success and the receiver to report OK.
        oldAgent.stopTransfer(node, file);

        assertEquals(FileSendManager.STATUS_SUCCESS, sent.next());
        assertEquals(FileReceiveServer.STATUS_OK, received.next());
        File arrived = new File(newPhone, set.getName());
        // the restore screen is opened with this path
        assertEquals(arrived.getPath(), received.last.getFileName());
        assertArrayEquals(contacts, Files.readAllBytes(new File(arrived, "Contacts/contact.vcf").toPath()));
        assertArrayEquals(sms, Files.readAllBytes(new File(arrived, "sms.xml").toPath()));
        // At least one progress report with a positive offset reached the sender's Record.
        assertTrue(sent.progress > 0);
        newAgent.start();
    }

    @Test
    public void receiverKeepsToTheSetFolderAndReportsADroppedConnection() throws Exception {
        Record received = new Record();
        // The receiver runs alone here, so the raw stream is fully under the test's control.
        FileReceiveServer server = new FileReceiveServer(newPhone.getPath() + "/");
        server.setListener(received);
        server.startServer();

        Socket socket = connect();
        OutputStream out = socket.getOutputStream();
        // Head 00 announces the set folder; head 01 then names a path that climbs out of it with
        // ../.. to the temporary root.
        out.write(head("00", info("/sdcard/set", "set", "folder", 10)));
        out.write(head("01", info("/sdcard/set/../../evil", "evil", "folder", 0)));
        out.flush();
        socket.close();
        // The escaping entry is refused, no OK follows within half a second, and nothing named
        // evil appears beside the receive folder.
        assertEquals(FileReceiveServer.STATUS_INVALID_FILE, received.next());
        assertTrue(received.statuses.poll(500, TimeUnit.MILLISECONDS) == null); // no OK after it
        assertFalse(new File(tmp.getRoot(), "evil").exists());

        socket = connect();
        out = socket.getOutputStream();
        // This time the set announces 5000 bytes and a file of 5000 bytes, but the 08 head is
        // followed by only 1000 bytes before the socket closes.
        out.write(head("00", info("/sdcard/set2", "set2", "folder", 5000)));
        out.write(head("02", info("/sdcard/set2/a.bin", "a.bin", "file", 5000)));
        out.write(("08" + String.format("%012d", 5000)).getBytes());
        out.write(new byte[1000]);
        out.flush();
        socket.close();
        // A stream cut short is reported as a failed connection.
        assertEquals(FileReceiveServer.STATUS_CONNECT_FAILED, received.next());
        server.stopServer();
    }

    @Test
    public void senderReportsAFailedConnectionWhenNoNewPhoneListens() throws Exception {
        File set = new File(oldPhone, "set");
        write(new File(set, "sms.xml"), randomBytes(10));
        Record sent = sendToNewPhone(set);
        // With no one listening on the data port, the sender reports a failed connection and
        // nothing after it.
        assertEquals(FileSendManager.STATUS_CONNECT_FAILED, sent.next());
        assertTrue(sent.statuses.poll(500, TimeUnit.MILLISECONDS) == null);
    }

    @Test
    public void senderReportsNoSuccessWhenTheNewPhoneDropsTheConnection() throws Exception {
        File set = new File(oldPhone, "set");
        // 4 MiB, that is 4194304 bytes, so the send is still running when the far end closes.
        write(new File(set, "a.bin"), randomBytes(4 << 20));
        // A plain ServerSocket stands in for the new phone; it accepts one connection and closes
        // it at once.
        ServerSocket newPhoneEnd = new ServerSocket(ShareConstants.dataPort);
        Record sent = sendToNewPhone(set);
        newPhoneEnd.accept().close();
        newPhoneEnd.close();
        // The cut connection is reported as an I/O error, and no success report follows.
        assertEquals(FileSendManager.STATUS_IO_ERROR, sent.next());
        assertTrue(sent.statuses.poll(500, TimeUnit.MILLISECONDS) == null);
    }

    private static Record sendToNewPhone(File set) {
        Record sent = new Record();
        FileSendManager sender = new FileSendManager();
        sender.setListener(sent);
        TransferParams file = new TransferParams();
        file.setFileName(set.getPath());
        file.setFileType("folder");
        PeerInfo node = new PeerInfo();
        node.setHost("127.0.0.1");
        sender.sendFolder(node, file);
        return sent;
    }

    private void setWifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed state and the connected flag follow the argument, and the network is
        // reported as available either way.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Waits until the receiver listens; the empty probe connection reports no file. */
    private void awaitListening() throws Exception {
        // Since the probe carries no file information, Record drops any report it causes and the
        // queue stays empty for the real transfer.
        connect().close();
    }

    private static Socket connect() throws Exception {
        // Tries every 50 ms for up to 10 seconds, then throws the last connect failure.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Socket("127.0.0.1", ShareConstants.dataPort);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** A head as the sender writes it: command, 12-digit length, json. */
    private static byte[] head(String cmd, String json) {
        // For a 42-byte JSON this writes the command, then 000000000042, then the JSON.
        return (cmd + String.format("%012d", json.getBytes().length) + json).getBytes();
    }

    private static String info(String path, String name, String type, long size) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", 1).put("filename", name).put("filePath", path).put("fileType", type).put("mimeType", 0)
                .put("size", size).put("icon", "").put("md5", "").put("function", "");
        return o.toString();
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeded with the length, so the same size gives the same bytes on every run.
        new Random(n).nextBytes(b);
        return b;
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** What one end of the transfer was told; reports without file information are left out. */
    private static class Record implements ReceiveListener, FileSendListener {
        /**
         * Filled by transfer threads and read by the test thread, so the queue blocks and the
         * other fields are volatile.
         */
        final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
        volatile TransferParams last;
        volatile long progress;

        int next() throws InterruptedException {
            // Fails the test if no status arrives within ten seconds.
            Integer status = statuses.poll(10, TimeUnit.SECONDS);
            assertNotNull("no status reported", status);
            return status;
        }

        @Override
        public void onFileReceived(long totalSize, TransferParams fi) {
        }

        @Override
        public void onFileStatus(TransferParams fi, int status) {
            // Receiver reports without a TransferParams neither queue a status nor replace last.
            if (fi != null) {
                last = fi;
                statuses.add(status);
            }
        }

        @Override
        public void onFileProgress(TransferParams fi, long offset) {
            progress = offset;
        }

        @Override
        public void onStatusChanged(TransferParams info, int status) {
            // Sender statuses are always queued, whatever info holds.
            statuses.add(status);
        }

        @Override
        public void onProgressChanged(TransferParams info, long status) {
            progress = status;
        }
    }
}
