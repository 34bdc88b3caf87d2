package com.talletia.backup.clouddisk.login;

import android.content.Intent;

import com.baidu.xcloud.account.AccountInfo;
import com.talletia.backup.common.BackupApplication;
import com.talletia.clouddisksdk.ZteCloudAccountClient;
import com.talletia.clouddisksdk.data.LoginResponseInfo;
import com.talletia.clouddisksdk.data.RefreshTokenResponseInfo;
import com.talletia.clouddisksdk.data.ZteAccountInfo;

/**
 * The signed-in cloud disk account and its access token, set by either sign-in screen.
 */
public class BaiduAccountMgr {
    public static final String[] BAIDU_PERMISSIONS = {"basic", "netdisk"};

    private static BaiduAccountMgr instance;

    private ZteAccountInfo account;

    public static synchronized BaiduAccountMgr getInstance() {
        if (instance == null) {
            instance = new BaiduAccountMgr();
        }
        return instance;
    }

    public synchronized boolean isCheckin() {
        return getToken() != null;
    }

    /**
     * The account the cloud disk's account app signed in.
     */
    public synchronized void setAccount(AccountInfo info) {
        if (info == null) {
            account = null;
            return;
        }
        account = new ZteAccountInfo();
        account.userId = info.getUid();
        account.baiduAccountInfo = new ZteAccountInfo.BaiduAccountInfo();
        account.baiduAccountInfo.baidu_token = info.getToken();
    }

    public synchronized void setAccountNull() {
        account = null;
    }

    /**
     * The access token, or null when no account is signed in.
     */
    public synchronized String getToken() {
        if (account == null || account.baiduAccountInfo == null) {
            return null;
        }
        return account.baiduAccountInfo.baidu_token;
    }

    /**
     * Takes the account from the sign-in screen's result ("login_result"); a failed sign-in
     * leaves no account.
     */
    public synchronized void handleLoginResult(Intent data) {
        LoginResponseInfo info = data == null ? null
                : (LoginResponseInfo) data.getSerializableExtra("login_result");
        account = info != null && info.errorCode == 0 ? info.zteAccountInfo : null;
    }

    /**
     * Asks for a new access token with the refresh token; when that fails the account is dropped,
     * so the next call signs in again.
     */
    public synchronized void refreshToken() {
        if (account == null || account.baiduAccountInfo == null) {
            return;
        }
        RefreshTokenResponseInfo response = ZteCloudAccountClient.getInstance(BackupApplication.getContext())
                .refreshToken(account.zteToken, account.baiduAccountInfo.baidu_refresh);
        if (response.errorCode == 0 && response.baiduAccountInfo != null) {
            account.baiduAccountInfo = response.baiduAccountInfo;
        } else {
            account = null;
        }
    }
}
