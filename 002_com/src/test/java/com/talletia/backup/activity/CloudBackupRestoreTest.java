/*
 * Robolectric tests that drive the cloud backup and restore screens end to end against two local
 * stub servers: an account server, which the bound account service registers a user with, and a
 * cloud backup server, whose URL is written into ApplicationConfig. setUp has to run first. It
 * registers table-backed content providers, resets the account statics so the service binds
 * afresh, and idles the main looper so the binding is in place. Tests that need data add a call
 * with call and back it up through the real new-backup screen with backUpToTheCloud. They then
 * reach a cloud screen through the network notice with cloudScreen and read the call log back with
 * numbers.
 */
package com.talletia.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.app.ListFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.talletia.backup.Screens;
import com.talletia.backup.activity.changephone.ChangePhoneRestoreActivity;
import com.talletia.backup.cloudbackup.CBTransModule;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.cloudbackup.newmmi.CBNetStatusActivity;
import com.talletia.backup.cloudbackup.userinfo.CBUser;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.mmi.R;
import com.talletia.backup.presenter.CloudGridFragmentPresenter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.view_blueBG.RestoreHistoryDataFramework;
import com.talletia.backup.view_blueBG.RestoreHistoryDataItemsFragments;
import com.talletia.backup.view_blueBG.RestoreHistoryDataProcessActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.AuthDelegate;
import org.zx.AuthComp.IMyService;
import org.zx.AuthComp.MyService;
import org.zx.sso.DbHelper;

import stubs.providers.TableProvider;
import stubs.server.AccountServer;
import stubs.server.CloudBackupServer;

/** Jobs 1 and 2 of the cloud backup: the call log to the cloud server and back, and an older version back. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = LocalDataBackupRestoreTest.Wallpaper.class)
public class CloudBackupRestoreTest {
    /**
     * The calls table served by the TableProvider registered under call_log in setUp; call,
     * numbers and every delete in these tests go through it.
     */
    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    private ContentResolver resolver;
    private AccountServer accounts;
    private CloudBackupServer cloud;

    @Before
    public void setUp() throws Exception {
        // Each authority in this list gets its own TableProvider, so queries and inserts the app
        // makes on these authorities reach a provider.
        for (String a : new String[] {"call_log", "com.android.contacts", "sms", "mms", "mms-sms",
                "com.android.calendar", "browser"}) {
            Robolectric.setupContentProvider(TableProvider.class, a);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        LocalDataBackupRestoreTest.mountCard();
        // The account app is installed and signed in; its token names the user to the cloud.
        accounts = new AccountServer().start();
        // The account app's singletons are made again on this test's context, trusting this server.
        setStatic(AuthApiClient.class, "instance", null);
        setStatic(AuthDelegate.class, "sharedService", null);
        DbHelper.instance = null;
        // Installing a PackageInfo under the account package's name makes the shadow package
        // manager report that package, so a lookup of it by name succeeds.
        PackageInfo info = new PackageInfo();
        info.packageName = "org.zx.AuthComp";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The one binder from the real MyService serves both the app's bind request and the test's
        // own calls below. The user registered here is therefore held by the same service the app
        // talks to.
        IBinder binder = Robolectric.buildService(MyService.class).create().get().onBind(null);
        // From here on, a bind to this action and package hands back that binder, with no real
        // service connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"),
                new ComponentName("org.zx.AuthComp", MyService.class.getName()), binder);
        IMyService account = IMyService.Stub.asInterface(binder);
        // The server address is set before registerUserInfo so that the registration follows it
        // against the stub account server. The test requires that call to return 0.
        account.setServerAddr(accounts.authUrl());
        assertEquals(0, account.registerUserInfo("ann@example.com", null, "secret12", null, null, 0));
        // The app binds the account app on first use and keeps the binding in statics; the
        // connection arrives on the main looper.
        setStatic(CBZteAccountStatus.class, "mAppContext", app);
        setStatic(CBZteAccountStatus.class, "mIsServiceBinded", false);
        CBZteAccountStatus.getInstance();
        // Idling delivers the queued connection now, before any test step needs the account.
        shadowOf(Looper.getMainLooper()).idle();

        cloud = new CloudBackupServer(new File(app.getFilesDir(), "cloud"), 0).start();
        // The backup URL is a private field of the ApplicationConfig singleton, so reflection
        // points it at the stub cloud server's URL with a trailing slash added.
        Field url = ApplicationConfig.class.getDeclaredField("defaultBackupUrl");
        url.setAccessible(true);
        url.set(ApplicationConfig.getInstance(), cloud.url() + "/");
    }

    @After
    public void tearDown() {
        // Both servers are stopped after each test so that the next setUp can start fresh ones.
        cloud.stop();
        accounts.stop();
    }

    /**
     * Writes a static field by name, private or not, through setAccessible. A wrong name throws
     * NoSuchFieldException and fails the test.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Inserts one call of type 1, the call log's incoming type, with a fixed date and a 42-second
     * duration. Only the number is read back later, so tests tell their rows apart by number
     * alone.
     */
    private void call(String number) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", "1600000001000");
        v.put("duration", "42");
        v.put("type", "1");
        v.put("new", "0");
        resolver.insert(CALLS, v);
    }

    /**
     * Returns the numbers sorted and joined by single spaces. Two rows give "5550101 5550202", and
     * an empty log gives an empty string, which cancelStopsTheCloudRestoreOf checks for.
     */
    private String numbers() {
        StringBuilder out = new StringBuilder();
        Cursor c = resolver.query(CALLS, new String[] {"number"}, null, null, "number");
        while (c.moveToNext()) {
            out.append(c.getString(0)).append(' ');
        }
        c.close();
        return out.toString().trim();
    }

    /** New backup > data with the cloud box: the call log is backed up and uploaded. */
    private void backUpToTheCloud() throws Exception {
        final DataDetailBackupActivity backup = (DataDetailBackupActivity) Screens.start(
                LocalDataBackupRestoreTest.tapGrid(Screens.home(), R.id.newBackupLayout, 0));
        // The data list fills in the background, so the test waits up to 10 seconds before it
        // touches any item.
        assertTrue(Screens.await(() -> backup.dataList != null && !backup.dataList.isEmpty(), 10000));
        for (Data data : backup.dataList) {
            // The condition is true exactly when an item's check state differs from the target:
            // call history checked, everything else unchecked. Clicking the circle toggles that
            // item, so after the loop only the call log is selected.
            if (data.isCheck() != (data.getDataType() == DataType.CALLHISTORY)) {
                data.getCircle().performClick();
            }
        }
        ((CheckBox) backup.findViewById(R.id.checked1)).setChecked(true);
        backup.findViewById(R.id.operateCircle).performClick();
        final TextView position = (TextView) backup.findViewById(R.id.position);
        final String done = backup.getString(R.string.BackupFinishTitle);
        // After the cloud box is checked, the circle starts the backup. Completion is known only
        // when the position label shows the backup-finished title, and the label's last text
        // becomes the failure message if that never happens within 30 seconds.
        assertTrue(position.getText().toString(),
                Screens.await(() -> done.equals(position.getText().toString()), 30000));
    }

    @Test
    public void backsUpTheCallLogToTheCloudAndRestoresIt() throws Exception {
        call("5550101");
        backUpToTheCloud();
        // Emptying the log after the upload means a later 5550101 can only come from the cloud.
        resolver.delete(CALLS, null, null);

        // My data > cloud data: the network notice, the data types, the restore.
        Activity types = cloudScreen(2);
        // On the data types screen reached with OptType 2, the restore menu item starts the
        // restore screen. That screen is then started itself so the restore actually runs.
        shadowOf(types).clickMenuItem(R.id.menu_restore);
        Screens.start(shadowOf(types).getNextStartedActivity());
        // The restore runs in the background; the test polls for up to 30 seconds until the log
        // holds exactly 5550101 and nothing else.
        assertTrue(numbers(), Screens.await(() -> "5550101".equals(numbers()), 30000));
    }

    /** The cloud restore screen gives each data type the size of its upload, not its item count. */
    @Test
    public void cloudRestoreScreenShowsTheUploadedSize() throws Exception {
        call("5550101");
        backUpToTheCloud();
        // Starting the restore screen directly with OptType 2 skips the home screen and the
        // network notice.
        final DataDetailRestoreActivity restore = Screens.start(DataDetailRestoreActivity.class,
                new Intent().putExtra("OptType", 2));
        assertTrue(Screens.await(() -> restore.dataList != null && !restore.dataList.isEmpty(), 20000));
        // The upload holds a single call row, so its item count would be 1. A value above 1000 can
        // only be a byte size.
        assertTrue(restore.dataList.get(0).getSize() > 1000);
    }

    /** The cloud screen of an OptType, reached from the home screen through the network notice. */
    private static Activity cloudScreen(int optType) throws Exception {
        return Screens.start(cloudScreenIntent(optType));
    }

    /** The intent that the network notice starts the cloud screen of an OptType with. */
    private static Intent cloudScreenIntent(int optType) throws Exception {
        // A bare Activity gives the presenter a context whose started intents the shadow records.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGridFragmentPresenter presenter = new CloudGridFragmentPresenter();
        presenter.setContext(home);
        // The presenter starts CBNetStatusActivity for the given OptType. The recorded intent is
        // then launched so that the notice screen exists.
        presenter.handlerBackupToCloud(CBNetStatusActivity.class, optType);
        Activity notice = Screens.start(shadowOf(home).getNextStartedActivity());
        // Tapping next yields the cloud screen's intent without starting it. Callers can then
        // start it, or build it under their own controller as the rotation test does.
        notice.findViewById(R.id.next).performClick();
        return shadowOf(notice).getNextStartedActivity();
    }

    /** The call log's versions, asked for on step one of History data. */
    private static void chooseCallLog(Activity history) {
        ListView types = ((ListFragment) history.getFragmentManager().findFragmentById(R.id.content)).getListView();
        // The data types are a ListFragment in R.id.content, and row 2 is the call log. A row view
        // is built first because performItemClick takes one.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
    }

    @Test
    public void anEmptyCloudHasNoVersionsToShow() throws Exception {
        final Activity history = cloudScreen(3);
        chooseCallLog(history);
        final String noData = history.getString(R.string.CloudBackupNoRestoreDataError);
        // With nothing uploaded, choosing the call log ends in a toast with the no-restore-data
        // message, so the test waits up to 20 seconds for that to become the latest toast.
        assertTrue(Screens.await(() -> noData.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void restoresAnOlderVersionOfTheCallLog() throws Exception {
        call("5550101");
        backUpToTheCloud();
        resolver.delete(CALLS, null, null);
        // A second backup with a different single row gives the cloud two versions of the call
        // log: 5550101 first, then 5550202.
        call("5550202");
        backUpToTheCloud();
        // After this second delete, the older version is the only place 5550101 can come from.
        resolver.delete(CALLS, null, null);

        // History data: the call log's versions, oldest first; the older one is restored.
        final Activity history = cloudScreen(3);
        chooseCallLog(history);
        // When the versions arrive, R.id.content switches to the items fragment. Waiting on its
        // type keeps the data types list from being read as the versions list.
        assertTrue(Screens.await(() -> history.getFragmentManager().findFragmentById(R.id.content)
                instanceof RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsContentFragment, 20000));
        ListView versions = ((ListFragment) history.getFragmentManager().findFragmentById(R.id.content)).getListView();
        // Two backups give exactly two versions. Because the list is oldest first, row 0 is the
        // one holding 5550101.
        assertEquals(2, versions.getCount());
        versions.performItemClick(versions.getAdapter().getView(0, null, versions), 0, 0);
        shadowOf(history).clickMenuItem(3);
        // The restore screen that the menu starts is launched so the restore runs.
        Screens.start(shadowOf(history).getNextStartedActivity());
        assertTrue(numbers(), Screens.await(() -> "5550101".equals(numbers()), 30000));
    }

    /** Turning the phone on the versions list brings the screen back instead of crashing. */
    @Test
    public void theVersionsListSurvivesARotation() throws Exception {
        call("5550101");
        backUpToTheCloud();
        // The screen is built under an ActivityController, not through Screens.start, so that the
        // test can call recreate on it.
        ActivityController<RestoreHistoryDataFramework> screen = Robolectric.buildActivity(
                RestoreHistoryDataFramework.class, cloudScreenIntent(3)).setup().visible();
        final Activity history = screen.get();
        chooseCallLog(history);
        assertTrue(Screens.await(() -> history.getFragmentManager().findFragmentById(R.id.content)
                instanceof RestoreHistoryDataItemsFragments.RestoreHistoryDataItemsContentFragment, 20000));
        // recreate tears the activity down and builds a new instance, as a configuration change
        // does. Idling then runs what the new instance posted before the check is made.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void leavingTheRestoreScreenLetsThePhoneSleep() {
        Intent restore = new Intent().putExtra("type", "5").putExtra("folder", "none");
        // The restore process screen is taken through its whole lifecycle with type 5 and folder
        // none. After destroy, the latest wake lock must no longer be held.
        Robolectric.buildActivity(RestoreHistoryDataProcessActivity.class, restore).setup().pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The sign-in reaches a server whose certificate the phone trusts and refuses one it doesn't. */
    @Test
    public void signInRefusesAnUntrustedServer() throws Exception {
        CBTransModule trans = new CBTransModule(RuntimeEnvironment.getApplication());
        CBUser user = new CBUser("ann@example.com", "secret12");
        String url = accounts.authUrl() + "/userlogin";
        // With the JVM's trust store properties as they are, the request must get any status other
        // than 500.
        assertNotEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, trans.sendAuthRequest(user, url).getStatusCode());
        // Clearing these properties removes the trust store the first request relied on; the same
        // request must then report 500.
        String[] keys = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
        String[] kept = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // clearProperty returns the old value, which is kept so that finally can put it back.
            kept[i] = System.clearProperty(keys[i]);
        }
        try {
            assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, trans.sendAuthRequest(user, url).getStatusCode());
        } finally {
            // Restoring the properties even when the assertion fails keeps later tests able to
            // reach the stub servers over TLS.
            for (int i = 0; i < keys.length; i++) {
                System.setProperty(keys[i], kept[i]);
            }
        }
    }

    /** Cancel during a cloud restore stops it: the call log stays empty. */
    @Test
    public void cancelStopsTheChangePhoneCloudRestore() throws Exception {
        cancelStopsTheCloudRestoreOf(ChangePhoneRestoreActivity.class);
    }

    @Test
    public void cancelStopsTheCloudRestore() throws Exception {
        cancelStopsTheCloudRestoreOf(DataDetailRestoreActivity.class);
    }

    private void cancelStopsTheCloudRestoreOf(Class<? extends Activity> screen) throws Exception {
        call("5550101");
        backUpToTheCloud();
        resolver.delete(CALLS, null, null);
        // Both screens take OptType 2 for a cloud restore and show dataView once the cloud's data
        // list has loaded.
        final Activity restore = Screens.start(screen, new Intent().putExtra("OptType", 2));
        assertTrue(Screens.await(() -> restore.findViewById(R.id.dataView).getVisibility() == View.VISIBLE, 20000));
        restore.findViewById(R.id.selectAll).performClick();
        // mBackupContr is read by reflection to tell when the restore has begun, so every screen
        // class passed here must declare a field of that name.
        Field controller = screen.getDeclaredField("mBackupContr");
        controller.setAccessible(true);
        // the server holds its answer while the user taps cancel
        synchronized (cloud) {
            restore.findViewById(R.id.operateCircle).performClick();
            // The first tap starts the restore. This loop waits up to 10 seconds for mBackupContr
            // to be set, and the second tap on the same circle then cancels while the server is
            // still blocked.
            for (long end = System.currentTimeMillis() + 10000; controller.get(restore) == null
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            restore.findViewById(R.id.operateCircle).performClick();
        }
        // Once the monitor is released, the test waits until no thread is inside
        // CBBackupStack.startRestore and then requires an empty call log.
        assertTrue(Screens.await(() -> !cloudRestoreRuns(), 30000));
        assertEquals("", numbers());
    }

    /**
     * Reports whether any live thread's stack has a startRestore frame in a class whose name ends
     * in CBBackupStack. This is a snapshot, so a restore that has not started yet also reads as
     * not running.
     */
    private static boolean cloudRestoreRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("CBBackupStack") && frame.getMethodName().equals("startRestore")) {
                    return true;
                }
            }
        }
        return false;
    }
}
