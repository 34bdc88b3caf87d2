/*
 * Drives change phone over Wi-Fi with two select screens in one process, one acting as the new
 * phone and one as the old. The first test reports Wi-Fi as connected, takes a free data port and
 * points the change-phone address at loopback. The new phone's receiver must be listening before
 * the old phone gets the UDP announcement. The old phone then sends its call log, and the restore
 * screen must write exactly one call into an emptied log. The other two tests call the sending
 * screen's listener directly and check the status text it shows for partial progress and for a
 * failed connection.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.talletia.aliveshare.util.FileReceiveServer;
import com.talletia.aliveshare.util.FileSendListener;
import com.talletia.aliveshare.util.FileSendManager;
import com.talletia.aliveshare.util.ShareConstants;
import com.talletia.aliveshare.util.TransferParams;
import com.talletia.backup.Screens;
import com.talletia.backup.activity.changephone.ChangePhoneBackupActivity;
import com.talletia.backup.activity.changephone.ChangePhoneRestoreActivity;
import com.talletia.backup.activity.changephone.SelectPhoneActivity;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.data.DataTypeList;
import com.talletia.backup.mmi.R;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * Change phone over Wi-Fi through its screens: two select screens in this JVM stand for the two
 * phones, the transfer runs over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalDataBackupRestoreTest.Wallpaper.class)
public class ChangePhoneOverWifiTest {
    /**
     * The call log's calls table. It is emptied before the restore and counted afterwards.
     */
    private static final Uri CALLS = Uri.parse("content://call_log/calls");

    @Test
    public void oldPhoneSendsItsCallLogAndTheNewPhoneRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalDataBackupRestoreTest.providers();
        LocalDataBackupRestoreTest.putCall();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports a connected Wi-Fi network, which the change-phone
        // screens can query.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Binding to port 0 lets the OS choose a free port. It is closed at once so that the
        // number can be stored in the static dataPort, which both phones in this JVM read.
        ServerSocket probe = new ServerSocket(0);
        ShareConstants.dataPort = probe.getLocalPort();
        probe.close();
        // Loopback is stored under change_phone_ip, so both phones in this process reach each
        // other at 127.0.0.1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("change_phone_ip", "127.0.0.1").commit();
        // a mounted memory card, which the backup asks for; the app is opened from its launcher icon
        LocalDataBackupRestoreTest.mountCard();
        Screens.home();
        changePhone(app, app.getContentResolver());
    }

    @Test
    public void sendingIsNotShownAsFinishedWhileFilesAreStillGoing() throws Exception {
        ChangePhoneBackupActivity backup = sendingScreen();
        TransferParams file = new TransferParams();
        file.setTransferredSize(2048);
        // a quarter of the backup set has gone to the new phone
        sender(backup).onProgressChanged(file, 512);
        // Idling the main looper lets the UI update that the listener posted reach the position
        // text before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("换机完成", ((TextView) backup.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void aFailedSendIsShownAsFailedNotAsFinished() throws Exception {
        ChangePhoneBackupActivity backup = sendingScreen();
        // the new phone could not be reached
        sender(backup).onStatusChanged(new TransferParams(), FileSendManager.STATUS_CONNECT_FAILED);
        shadowOf(Looper.getMainLooper()).idle();
        // A connect failure must show the failure text taken from the resources, not merely
        // something other than the finished text.
        assertEquals(backup.getString(R.string.clouddiskprocessfailed),
                ((TextView) backup.findViewById(R.id.position)).getText().toString());
    }

    /** The old phone's sending screen, once it shows its data. */
    private static ChangePhoneBackupActivity sendingScreen() throws Exception {
        LocalDataBackupRestoreTest.providers();
        LocalDataBackupRestoreTest.mountCard();
        ChangePhoneBackupActivity backup = Screens.start(ChangePhoneBackupActivity.class, new Intent());
        // The data view becomes visible only once the screen has loaded its data. The wait allows
        // up to 10 s.
        assertTrue(Screens.await(() -> backup.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 10000));
        return backup;
    }

    /** The listener that the transfer reports the sending to. */
    private static FileSendListener sender(ChangePhoneBackupActivity backup) throws Exception {
        // The listener is a private field, so it is read by reflection. Renaming the field breaks
        // both listener tests.
        Field sender = ChangePhoneBackupActivity.class.getDeclaredField("dataSenderObserver");
        sender.setAccessible(true);
        return (FileSendListener) sender.get(backup);
    }

    private void changePhone(Application app, ContentResolver resolver) throws Exception {
        // the new phone waits for the old phone's data
        SelectPhoneActivity newPhone = Screens.start(SelectPhoneActivity.class, new Intent());
        newPhone.findViewById(R.id.cb_new_phone).performClick();
        // This wait orders the two phones: the new phone's receiver has to hold the data port
        // before the old phone is started.
        assertTrue(Screens.await(ChangePhoneOverWifiTest::receiverListens, 10000));

        // the old phone finds the new phone by its announcement ("ip;model", as IPAddrSender sends it)
        SelectPhoneActivity oldPhone = Screens.start(SelectPhoneActivity.class, new Intent());
        oldPhone.findViewById(R.id.cb_old_phone).performClick();
        byte[] hello = "127.0.0.1;NewPhone".getBytes();
        DatagramSocket udp = new DatagramSocket();
        // The announcement goes to loopback on UDP port 18764. After its button click, the old
        // phone's select screen must take it as the new phone.
        udp.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), 18764));
        udp.close();
        // afterPause returns the intent of the screen that starts once the connected text is shown
        // and the pause is over.
        Intent next = afterPause(oldPhone, R.string.changePhoneNewPhoneConnected);
        assertEquals(ChangePhoneBackupActivity.class.getName(), next.getComponent().getClassName());

        // the old phone backs up its call log and sends it
        ChangePhoneBackupActivity backup = Screens.start(ChangePhoneBackupActivity.class, next);
        assertTrue(Screens.await(() -> backup.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 10000));
        // The layout ids number the data items from 1, so the list index plus one picks the item:
        // index 2, for example, clicks data_item_3.
        int item = DataTypeList.getDataTypeList().indexOf(DataType.CALLHISTORY) + 1;
        backup.findViewById(app.getResources().getIdentifier("data_item_" + item, "id", app.getPackageName()))
                .performClick();
        backup.findViewById(R.id.operateCircle).performClick();

        // the new phone receives the set and opens the restore screen on it
        next = afterPause(newPhone, R.string.changePhoneWaitRestore);
        assertEquals(ChangePhoneRestoreActivity.class.getName(), next.getComponent().getClassName());
        // The log is emptied before the restore, so the final count of 1 can only come from the
        // received set.
        resolver.delete(CALLS, null, null);
        ChangePhoneRestoreActivity restore = Screens.start(ChangePhoneRestoreActivity.class, next);
        assertTrue(Screens.await(() -> restore.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 10000));
        restore.findViewById(R.id.selectAll).performClick();
        restore.findViewById(R.id.operateCircle).performClick();
        // The restore writes in the background. The count is polled until it reaches exactly 1,
        // for up to 10 s.
        assertTrue(Screens.await(() -> count(resolver) == 1, 10000));
    }

    /** The screen shows the text, waits its 1.5 s and starts the next screen. */
    private static Intent afterPause(SelectPhoneActivity screen, int text) throws Exception {
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        assertTrue(Screens.await(() -> title.getText().toString().equals(screen.getString(text)), 20000));
        // Moving the clock on 2 s passes the screen's 1.5 s pause, so its delayed start has
        // already run when the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The new phone's receiver waits for connections (before the old phone's would take the port). */
    private static boolean receiverListens() {
        // The receiver counts as listening when some FileReceiveServer thread has a frame named
        // accept in its stack, which means it is blocked waiting for a connection.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() instanceof FileReceiveServer && frame.getMethodName().equals("accept")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int count(ContentResolver resolver) {
        Cursor c = resolver.query(CALLS, null, null, null, null);
        // The count is taken before the cursor is closed. Each poll opens and closes its own
        // cursor.
        int n = c.getCount();
        c.close();
        return n;
    }
}
