/*
 * Checks the sign-in path of the app and media jobs. With the account service bound to a local
 * AccountAppService, init and then getAccountInfo give an account. Handing that account to the
 * account manager marks the cloud disk as checked in with the same token. The account is cleared
 * first, so the check-in state starts out false.
 */
package com.talletia.backup.clouddisk.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.baidu.xcloud.account.AccountInfo;
import com.talletia.backup.clouddisk.login.BaiduAccountMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.xcloud.AccountAppService;

/**
 * The cloud disk sign-in of the app and media jobs: AccountProxy binds the account app, asks for
 * the bind details, logs in and hands the account to BaiduAccountMgr.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProxyTest {
    @Test
    public void loginThroughTheAccountAppChecksTheCloudDiskIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.baidu.xcloud.account.AuthService").setPackage("com.baidu.xcloud"),
                new ComponentName("com.baidu.xcloud", AccountAppService.class.getName()),
                new AccountAppService().onBind(null));
        BaiduAccountMgr.getInstance().setAccountNull();
        assertFalse(BaiduAccountMgr.getInstance().isCheckin());

        AccountProxy.getInstance().init(app, "appid", "apikey", BaiduAccountMgr.BAIDU_PERMISSIONS);
        // Idling the main looper lets the work that init posted, such as the service connection,
        // run before the account is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        final AccountInfo[] signedIn = new AccountInfo[1];
        // The listener fills signedIn from onComplete and fails the test from onException. The
        // result is read right after the call, so it must have arrived by the time getAccountInfo
        // returns.
        AccountProxy.getInstance().getAccountInfo(new AccountProxy.IAccountInfoListener() {
            public void onCancel() {
            }

            public void onException(String msg) {
                throw new AssertionError(msg);
            }

            public void onComplete(AccountInfo info) {
                signedIn[0] = info;
            }
        }, true);

        assertNotNull(signedIn[0]);
        BaiduAccountMgr.getInstance().setAccount(signedIn[0]);
        assertTrue(BaiduAccountMgr.getInstance().isCheckin());
        assertEquals(signedIn[0].getToken(), BaiduAccountMgr.getInstance().getToken());
    }
}
