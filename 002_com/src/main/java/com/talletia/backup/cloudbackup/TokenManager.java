/*
 * Gives a lazily created singleton access to a token and a user image from an external
 * authentication service reached through Android service binding. AuthServiceConnection fills the
 * static service and bound fields when the bind completes and clears them on disconnect. getToken
 * and getUserImage return null on any exception, including when the service is still null.
 */
package com.talletia.backup.cloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.Logger;

import org.zx.AuthComp.IMyService;

public class TokenManager
{
    private static TokenManager instance;
    static boolean bound = false;
    static IMyService service = null;
    /**
     * Read once at class load, so BackupApplication's context must already be available when
     * TokenManager is first used.
     */
    private static Context appContext = BackupApplication.getContext();
    private static ServiceConnection connection = new AuthServiceConnection();

    private TokenManager()
    {
    }

    public static TokenManager getInstance()
    {
        if (instance == null)
            instance = new TokenManager();
        // Runs on every call, not just the first, so a lost connection is bound again the next
        // time the instance is requested; once bound, it returns at once.
        bindAuthService();
        return instance;
    }

    private static void bindAuthService()
    {
        int retries = 10000;
        if (!bound)
        {
            PackageInfo packageInfo;
            try
            {
                // If the package is not installed, no bind happens and service stays null, so
                // getToken returns null.
                packageInfo = appContext.getPackageManager().getPackageInfo("org.zx.AuthComp", 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                packageInfo = null;
                Logger.log("no package org.zx.AuthComp");
            }
            if (packageInfo != null)
            {
                Intent intent = new Intent("org.zx.AuthComp.IMyService");
                intent.setPackage(packageInfo.packageName);
                appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                System.out.println("bindRegisterService context=" + appContext);
                // Spin briefly while waiting for the connection callback
                for (; !bound && retries > 0; retries--)
                {
                }
            }
        }
    }

    public String getToken()
    {
        String token;
        try
        {
            token = service.getToken();
        }
        catch (Exception e)
        {
            Logger.log("myService is null");
            token = null;
        }
        return token;
    }

    public Bitmap getUserImage()
    {
        Bitmap userImage;
        try
        {
            userImage = service.getUserImage();
        }
        catch (Exception e)
        {
            Logger.log("myService is null");
            userImage = null;
        }
        return userImage;
    }

    /**
     * Returns null before the connection callback arrives or after a disconnect.
     */
    public IMyService getService()
    {
        return service;
    }
}
