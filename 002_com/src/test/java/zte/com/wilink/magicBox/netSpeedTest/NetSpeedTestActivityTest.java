/*
 * Drives NetSpeedTestActivity under Robolectric against a local download server, whose address is
 * written into the default shared preference speed_test_url before each test and which is stopped
 * after it. connectWifi fakes the Wi-Fi state and a connection through the WifiManager shadow. One
 * test polls the main looper until the result panel appears and checks the sizes and speeds shown;
 * the other turns Wi-Fi off and expects a dialog at once.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.server.DownloadServer;
import zte.com.wilink.util.ResUtil;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedTestActivityTest {
    private DownloadServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new DownloadServer(300_000);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("speed_test_url", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void connectWifi(boolean on) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the enabled state differs between the two tests; the connection info below is set
        // the same way in both.
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // SSID and address are filled in so the activity sees a named connection with an address
        // rather than an empty one.
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
    }

    private String text(NetSpeedTestActivity a, String id) {
        return ((TextView) a.findViewById(ResUtil.getViewId(a, id))).getText().toString();
    }

    @Test
    public void downloadsTheTestFileAndShowsTheResult() throws Exception {
        connectWifi(true);
        NetSpeedTestActivity a = Robolectric.buildActivity(NetSpeedTestActivity.class).setup().get();
        // Results reach the screen through the main looper, which Robolectric runs only when
        // idled, so the loop idles it every 50 ms until the speed panel is visible or 20 seconds
        // pass.
        long end = System.currentTimeMillis() + 20_000;
        while (a.findViewById(ResUtil.getViewId(a, "speed_info_layout")).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked after the loop because the loop also ends on timeout; an unfinished session
        // fails here rather than hanging.
        assertTrue(a.session.isFinished());
        // Both labels show the whole file, which means the download ran to its end.
        assertEquals("292.0 KB", text(a, "all_size"));
        assertEquals("292.0 KBytes", text(a, "has_down"));
        // the download ends within the first second, and its speed is still reported: the average, all
        // its bytes over that one second, is as large as the largest one-second share (the peak)
        assertTrue(Float.parseFloat(text(a, "ave_speed")) > 0);
        assertTrue(a.session.getAverageSpeed() >= a.session.getMaxSpeed());
        View hint = a.findViewById(ResUtil.getViewId(a, "textView_hint"));
        // The hint may be visible with other text; the test fails only when it shows the failure
        // message.
        assertFalse(hint.getVisibility() == View.VISIBLE && text(a, "textView_hint").equals("Speed test failed."));
    }

    @Test
    public void asksToTurnWifiOnWhenItIsOff() throws Exception {
        connectWifi(false);
        NetSpeedTestActivity a = Robolectric.buildActivity(NetSpeedTestActivity.class).setup().get();
        // With Wi-Fi off the panel is visible right after setup, with no polling, and the latest
        // alert dialog is the prompt to turn Wi-Fi on.
        assertEquals(View.VISIBLE, a.findViewById(ResUtil.getViewId(a, "speed_info_layout")).getVisibility());
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
