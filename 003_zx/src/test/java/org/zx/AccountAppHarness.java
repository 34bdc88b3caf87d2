package org.zx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.AuthDelegate;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountChangeListener;
import org.zx.config.AuthConfig;
import org.zx.sso.DbHelper;

import stubs.server.AccountServer;

/**
 * Starts the account server stand-in on a free loopback port for each test and points the app's
 * server settings at it; the app keeps its singletons in statics, which Robolectric keeps from
 * test to test, so they are dropped and the real ZXSSOApplication starts again on this test's
 * context.
 */
public abstract class AccountAppHarness {
    protected AccountServer server;
    protected ZXSSOApplication app;

    @Before
    public void startAccountServer() throws Exception {
        server = new AccountServer().start();
        app = (ZXSSOApplication) RuntimeEnvironment.getApplication();
        setStatic(AuthApiClient.class, "instance", null);
        setStatic(AuthDelegate.class, "sharedService", null);
        setStatic(AccountChangeListener.class, "accountCount", 0);
        setStatic(AccountChangeListener.class, "accountName", null);
        DbHelper.instance = null;
        app.onCreate();
        pointAt(server);
    }

    @After
    public void stopAccountServer() {
        server.stop();
    }

    /** The settings that name the sign-in server and the icon server, set to the stand-in. */
    public static void pointAt(AccountServer server) {
        AuthApiClient.getInstance(null).setServerUrl(server.authUrl());
        AuthConfig.getInstance().setProperty("iconSrvUrl", server.iconUploadUrl());
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until done holds (background tasks post their results to it). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers an account through the app's own client, which leaves it signed in. */
    protected static void signedIn(String email, String password) {
        if (AuthApiClient.getInstance(null).registerUserInfo(email, null, password, null, null, 0, null) != 0) {
            throw new AssertionError("register failed");
        }
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that activity started next, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        }
        return launch(screen, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}
