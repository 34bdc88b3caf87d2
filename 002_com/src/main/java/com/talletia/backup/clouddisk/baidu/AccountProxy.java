/*
 * Process-wide singleton that binds to the com.baidu.xcloud AuthService and obtains a Baidu cloud
 * account for the current third-party user. init stores the app credentials and starts binding.
 * getAccountInfo then answers from memory, from the "name_xcloud_account" preferences, or by
 * asking the service for bind details and logging in; createAccountInfo caches and persists the
 * result. Service state is shared through mAuth, mConnection and mConnecting, which
 * bindAccountService's ServiceConnection maintains. Requests made before the service connects
 * start a bind and report "AuthService is not connected", except logout, which queues its listener
 * until onServiceConnected.
 */
package com.talletia.backup.clouddisk.baidu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.account.AuthInfo;
import com.baidu.xcloud.account.AuthResponse;
import com.baidu.xcloud.account.AuthExpireListener;
import com.baidu.xcloud.account.AuthLoginListener;
import com.baidu.xcloud.account.AuthLoginListenerStub;
import com.baidu.xcloud.account.AuthService;
import com.baidu.xcloud.account.AuthServiceStub;
import com.baidu.xcloud.account.BindDetailListenerStub;
import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.Logging;

import java.util.ArrayList;
import java.util.List;

public class AccountProxy
{

    /**
     * Preferences file holding the last account's uid, token and name; read by getAccountInfo,
     * written by createAccountInfo.
     */
    private static final String NAME_PREF_XCLOUD_ACCOUNT = "name_xcloud_account";

    private final static String KEY_PREF_ACCOUNT_UID = "key_account_uid";

    private final static String KEY_PREF_ACCOUNT_TOKEN = "key_account_token";

    private final static String KEY_PREF_ACCOUNT_NAME = "key_account_name";

    private static final String TAG = "AccountProxy";

    /**
     * Set by init; getAccountInfo treats null as init not yet called.
     */
    private Context mContext;

    /**
     * Non-null only between onServiceConnected and a disconnect or close.
     */
    private AuthService mAuth;

    /**
     * Cached account, cleared by close and refilled from preferences or a login.
     */
    private AccountInfo mAccount;

    private String mAppID;

    private String mApiKey;

    private List<String> mPermissions;

    /**
     * Kept so close can unbind with the same object passed to bindService.
     */
    private ServiceConnection mConnection;

    /**
     * 单例
     */
    private static AccountProxy mInstance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized AccountProxy getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AccountProxy();
        }
        return mInstance;
    }

    /**
     * constructor function
     */
    private AccountProxy()
    {
    }

    /**
     * 初始化并连接AuthService
     * 
     * @param context Activity或Application的context
     * @param appid 开发者appid
     * @param apiKey 开发者apiKey
     * @param permissions 向用户申请的权限
     */
    public void init(Context context, String appid, String apiKey, String[] permissions)
    {
        // Stores the application context so the singleton does not keep the calling Activity
        // alive.
        mContext = context.getApplicationContext();
        mAppID = appid;
        mApiKey = apiKey;
        // Copies the array into a fresh list; a null array throws here, and a repeat init replaces
        // earlier values.
        mPermissions = new ArrayList<String>();
        for (String permission : permissions)
        {
            mPermissions.add(permission);
        }

        // Binding is asynchronous: mAuth stays null until onServiceConnected, so an immediate
        // getAccountInfo that needs the service gets "not connected".
        bindAccountService();
    }

    /**
     * 解绑账户认证相关的后台服务
     */
    public void close()
    {
        // Unbinds only once connected; mAccount is cleared regardless, so the next getAccountInfo
        // reloads from preferences.
        if (mAuth != null)
        {
            mContext.unbindService(mConnection);
            mAuth = null;
            mConnection = null;
        }
        mAccount = null;
    }

    /**
     * 获取账户信息，本地无账户则访问后台进行登录
     * 
     * @param listener 登录回调信息
     */
    public void getAccountInfo(final IAccountInfoListener listener, boolean forceLogin)
    {
        if (mContext == null)
        {
            throw new RuntimeException("please init first.");
        }

        if (listener == null)
        {
            throw new RuntimeException("IAccountInfoListener is null.");
        }

        if (mAccount == null)
        {
            SharedPreferences preference = mContext.getSharedPreferences(
                    NAME_PREF_XCLOUD_ACCOUNT, Context.MODE_PRIVATE);
            // Loads the cached account only when both uid and token keys exist; a missing name
            // falls back to the uid, e.g. uid "123" gives account name "123".
            if (preference.contains(KEY_PREF_ACCOUNT_UID)
                    && preference.contains(KEY_PREF_ACCOUNT_TOKEN))
            {
                String userId = preference.getString(KEY_PREF_ACCOUNT_UID, null);
                String accessToken = preference.getString(KEY_PREF_ACCOUNT_TOKEN, null);
                String accountName = preference.getString(KEY_PREF_ACCOUNT_NAME, null);

                if (TextUtils.isEmpty(accountName))
                {
                    accountName = userId;
                }

                mAccount = new AccountInfo(accountName, accessToken, userId);
                mAccount.putExtra("userName", accountName);
            }
        }

        // forceLogin ignores any cached account and asks the service again; otherwise a cached
        // account completes synchronously on the caller's thread.
        if (mAccount != null && !forceLogin)
        {
            listener.onComplete(mAccount);
        }
        else
        {
            queryThirdBindDetails(listener);
        }
    }

    /**
     * 向XCloudService请求绑定详情
     * 
     * @param listener 回调
     */
    private void queryThirdBindDetails(final IAccountInfoListener listener)
    {
        // Starts a bind and fails this request; the caller must retry after the service connects.
        if (mAuth == null)
        {
            bindAccountService();
            listener.onException("AuthService is not connected");
            return;
        }

        AuthInfo authInfo = new AuthInfo(mApiKey, mAppID, mPermissions);

        try
        {
            Logging.d("queryThirdBindDetails begin");
            // The third-party user id sent to the service is the token held by CBZteAccountStatus.
            String thirdUserId = CBZteAccountStatus.getInstance().getToken();
            mAuth.bindAccount(mApiKey, thirdUserId, new BindDetailListenerStub()
            {
                @Override
                public void onFailure(String errorMsg)
                {
                    Logging.d("queryThirdBindDetails errorMsg: " + errorMsg);
                    listener.onException(errorMsg);
                }

                @Override
                public void onSuccess(AuthResponse authResponse)
                {
                    Logging.d(authResponse.toString());
                    // Bind types, as logged: 101 unbound, 102 explicit bind, 103 implicit bind.
                    // Only 103 passes the service's access token on to login. Any other type calls
                    // no listener method.
                    if (101 == authResponse.getBindType())
                    {
                        Logging.d("un bind, login");
                        loginBaiduCloudDisk(listener, null);
                    }
                    else if (102 == authResponse.getBindType())
                    {
                        Logging.d("explicit bind, save");
                        loginBaiduCloudDisk(listener, null);
                    }
                    else if (103 == authResponse.getBindType())
                    {
                        Logging.d("implicit bind, login");
                        loginBaiduCloudDisk(listener, authResponse.getAccessToken());
                    }
                }
            });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller's listener so the response is cached and persisted before onComplete gets
     * the new account.
     */
    private void loginBaiduCloudDisk(final IAccountInfoListener listener,
            String accessTokenThirdBind)
    {
        AuthLoginListener cb = new AuthLoginListenerStub()
        {
            @Override
            public void onFailure(String errorMsg)
            {
                listener.onException(errorMsg);
            }

            @Override
            public void onSuccess(AuthResponse authResponse)
            {
                createAccountInfo(authResponse);
                listener.onComplete(mAccount);
            }

            @Override
            public void onCancel()
            {
                listener.onCancel();
            }
        };

        // Checked again because the service may disconnect between the bind-detail reply and this
        // call.
        if (mAuth == null)
        {
            bindAccountService();
            listener.onException("AuthService is not connected");
            return;
        }

        login(cb, accessTokenThirdBind);
    }

    /**
     * Uses the user name, or the uid when the name is empty. commit writes the uid, token and name
     * synchronously, so a later getAccountInfo, even after a restart, finds them.
     */
    private void createAccountInfo(AuthResponse authResponse)
    {
        String userId = authResponse.getUserId();
        String accountName = authResponse.getUserName();
        String accessToken = authResponse.getAccessToken();
        if (TextUtils.isEmpty(accountName))
        {
            accountName = userId;
        }

        mAccount = new AccountInfo(accountName, accessToken, userId);
        mAccount.putExtra("userName", accountName);

        SharedPreferences preference = mContext.getSharedPreferences(NAME_PREF_XCLOUD_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(KEY_PREF_ACCOUNT_UID, userId);
        editor.putString(KEY_PREF_ACCOUNT_TOKEN, accessToken);
        editor.putString(KEY_PREF_ACCOUNT_NAME, accountName);
        editor.commit();
    }

    /**
     * 向XCloudService服务发起账户登录
     * 
     * @param cb 登录回调
     * @param accessTokenThirdBind 隐式绑定时返回的token，未绑定时为null
     */
    private void login(AuthLoginListener cb, String accessTokenThirdBind)
    {
        // While a bind is in progress, the login is not sent and cb is not called.
        if (mConnecting)
        {
            return;
        }

        AuthInfo authInfo = null;
        final String apiSecretKey = "YOUR_BAIDU_SECRET_KEY";
        String thirdUserId = CBZteAccountStatus.getInstance().getToken();
        // Without a bind token, the AuthInfo carries the permissions and the constant 4; with one,
        // it carries that token and the "ZTE" tag instead.
        if (accessTokenThirdBind == null)
        {
            authInfo = new AuthInfo(mApiKey, mAppID, apiSecretKey, thirdUserId, mPermissions,
                    4);
        }
        else
        {
            authInfo = new AuthInfo(mApiKey, mAppID, apiSecretKey, thirdUserId,
                    accessTokenThirdBind, "ZTE");
        }

        Logging.d("mAppID: " + mAppID);

        try
        {
            mAuth.login(authInfo, cb);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 账户注销
     */
    public void logout(String token, final AuthExpireListener cb)
    {
        // Registers cb as an auth-expire listener for token. If the service is not yet connected,
        // the pair is stored for onServiceConnected; a second call before then replaces the first
        // pair.
        bindAccountService();
        if (mAuth == null)
        {
            mPendingExpireToken = token;
            mPendingExpireListener = cb;
            return;
        }
        try
        {
            mAuth.registerAuthExpireListener(token, cb);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True from bindService until a connection callback, so that a second bind is not started
     * while one is pending.
     */
    private boolean mConnecting;

    private String mPendingExpireToken;

    private AuthExpireListener mPendingExpireListener;

    /**
     * 绑定服务"com.baidu.xcloud.account.AuthService"
     */
    private void bindAccountService()
    {
        // Binds only when neither connected nor connecting.
        if (mAuth == null && !mConnecting)
        {
            mConnecting = true;
            // The explicit package means binding succeeds only with the com.baidu.xcloud app
            // installed.
            Intent intent = new Intent("com.baidu.xcloud.account.AuthService").setPackage("com.baidu.xcloud");
            mConnection = new ServiceConnection()
            {

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    Log.i(TAG, "onServiceDisconnected");
                    // Resets all service state so that the next call rebinds.
                    mAuth = null;
                    mConnection = null;
                    mConnecting = false;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    Log.i(TAG, "onServiceConnected");
                    mAuth = AuthServiceStub.asInterface(service);
                    mConnecting = false;
                    // Delivers an expire registration queued by logout before the connection
                    // existed, then clears it.
                    if (mPendingExpireListener != null)
                    {
                        try
                        {
                            mAuth.registerAuthExpireListener(mPendingExpireToken,
                                    mPendingExpireListener);
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                        mPendingExpireToken = null;
                        mPendingExpireListener = null;
                    }
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not running.
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 获取用户信息回调接口
     */
    public interface IAccountInfoListener
    {

        /**
         * Called when the user cancels the login.
         */
        public void onCancel();

        /**
         * Gets the service's error text or "AuthService is not connected".
         */
        public void onException(String msg);

        /**
         * Gets the cached or newly logged-in account.
         */
        public void onComplete(AccountInfo info);
    }
}
