package org.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentUserInfo;
import org.zx.sso.UserJson;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest extends AccountAppHarness {

    private String loginWith(int logo) {
        AddAccountActivity login = launch(AddAccountActivity.class, null);
        tap(login, logo);
        await(login::isFinishing);
        return AuthApiClient.getInstance(null).getCurrentUser();
    }

    @Test
    public void logsInWithQqAndComesBackToTheSameAccount() {
        String user = loginWith(R.id.qq_logo_view);
        TencentUserInfo qq = new TencentUserInfo(UserJson.getTencentExt(user));
        assertNotNull(qq.getOpenId());
        assertEquals(qq.getNickname(),
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);

        AuthApiClient.getInstance(null).clearAccounts();
        assertEquals(UserJson.getUid(user), UserJson.getUid(loginWith(R.id.qq_logo_view)));
    }

    @Test
    public void logsInWithSinaWeibo() {
        String user = loginWith(R.id.sina_logo_view);
        SinaUserInfo sina = new SinaUserInfo(UserJson.getSinaExt(user));
        assertNotNull(sina.getUid());
        assertEquals("Weibo " + sina.getUid(), sina.getNickname());
        assertEquals(sina.getNickname(),
                AccountManager.get(app).getAccountsByType("org.zx.authenticator.ztecloud")[0].name);
    }
}
