package org.zx;

import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Test host for every 003_zx test (robolectric.properties): on Android an account listener is called through its
 * handler, the main thread's when none is given, after the accounts have changed; Robolectric's account manager
 * calls it at once. This posts each call, as Android does.
 */
@Implements(AccountManager.class)
public class PostedAccountListeners extends ShadowAccountManager {
    @Implementation
    @Override
    protected void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
            boolean updateImmediately, String[] accountTypes) {
        Handler to = handler != null ? handler : new Handler(Looper.getMainLooper());
        super.addOnAccountsUpdatedListener(accounts -> to.post(() -> listener.onAccountsUpdated(accounts)), handler,
                updateImmediately, accountTypes);
    }
}
